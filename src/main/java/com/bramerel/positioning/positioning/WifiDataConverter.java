/*
 * Flattens a WifiReading into WIFIData entries of address and RSSI, in the reading's map order. A
 * null reading gives an empty list.
 */
package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.model.dto.WIFIData;

import java.util.ArrayList;
import java.util.List;

public class WifiDataConverter {
  public static List<WIFIData> toWifiDataList(WifiReading sensor) {
    List<WIFIData> wifiDataList = new ArrayList<>();
    if (sensor != null) {
      sensor.getMacAddresses().forEach((macAddress) -> {
        wifiDataList.add(new WIFIData(macAddress.getMacAddress(), sensor.getSignalAttributes(macAddress).getRssi()));
      });
    }

    return wifiDataList;
  }
}
