/*
 * STAND-IN for com.google.android.gms.location.LocationResult
 * (com.google.android.gms:play-services-location).
 * Why: the real package is served, but without the Google Play services app (absent on the JVM
 * and under Robolectric) every call fails; the project's own FusedLocationProviderClient hands
 * locations from android.location.LocationManager over in this holder.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {

  private final List<Location> locations;

  private LocationResult(List<Location> locations) {
    this.locations = locations;
  }

  /** A result holding the given locations, oldest first (copied; nulls are not allowed). */
  public static LocationResult create(List<Location> locations) {
    if (locations == null) {
      throw new NullPointerException("locations");
    }
    List<Location> copy = new ArrayList<>(locations.size());
    for (Location location : locations) {
      if (location == null) {
        throw new NullPointerException("null location in result");
      }
      copy.add(location);
    }
    return new LocationResult(Collections.unmodifiableList(copy));
  }

  /** All locations of this result, oldest first. */
  public List<Location> getLocations() {
    return locations;
  }

  /** The newest location of this result, or null if it holds none. */
  public Location getLastLocation() {
    return locations.isEmpty() ? null : locations.get(locations.size() - 1);
  }

  @Override
  public String toString() {
    return "LocationResult" + locations;
  }
}
