/*
 * Key for a Wi-Fi access point in WifiReading maps. Equality and the hash use only the address
 * string; the constructor drops the ssid argument.
 */
package com.bramerel.positioning.positioning;

public class MacAddress {
  public String macAddress;

  public MacAddress(String macAddress, String ssid) {
    this.macAddress = macAddress;
  }

  /**
   * equals calls this on the other object, so a subclass that narrows canEqual keeps equality
   * symmetric.
   */
  public boolean canEqual(Object other) {
    return other instanceof MacAddress;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof MacAddress)) {
      return false;
    } else {
      MacAddress other = (MacAddress)o;
      if (!other.canEqual(this)) {
        return false;
      } else {
        String thisMacAddress = this.getMacAddress();
        String otherMacAddress = other.getMacAddress();
        if (thisMacAddress == null) {
          if (otherMacAddress != null) {
            return false;
          }
        } else if (!thisMacAddress.equals(otherMacAddress)) {
          return false;
        }

        return true;
      }
    }
  }

  @Override
  public int hashCode() {
    // The result is 59 * 1 plus the address hash, or 59 + 43 = 102 for a null address.
    int result = 1;
    String macAddress = this.getMacAddress();
    int hash = result * 59 + (macAddress == null ? 43 : macAddress.hashCode());
    return hash;
  }

  public String getMacAddress() {
    return this.macAddress;
  }
}
