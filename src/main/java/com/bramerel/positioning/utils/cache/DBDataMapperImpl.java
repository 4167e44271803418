/*
 * Implements the mapper with plain field copies. Each method returns null for null input;
 * otherwise it builds a new target object and copies the matching values across, with no lookups
 * or shared state.
 */
package com.bramerel.positioning.utils.cache;

import com.bramerel.positioning.positioning.SensorTag;
import com.bramerel.positioning.positioning.FloorRecord;
import com.bramerel.positioning.positioning.GpsFix;
import com.bramerel.positioning.positioning.Floor;
import com.bramerel.positioning.positioning.PositioningLocation;

public class DBDataMapperImpl implements DBDataMapper {

  @Override
  public SensorTag mapToBuildingEntity(String buildingId) {
    if ( buildingId == null ) {
      return null;
    }

    // Only the label is set from the id; no other field of the new tag is set here.
    SensorTag buildingEntity = new SensorTag();
    buildingEntity.setLabel( buildingId );
    return buildingEntity;
  }

  @Override
  public Floor mapToFloor(FloorRecord entity) {
    if ( entity == null ) {
      return null;
    }

    Floor floor = new Floor();
    // Ordinal, code and id correspond to floorIndex, floorName and venueId; mapToFloorEntity
    // copies the same three pairs in the other direction.
    floor.setOrdinal( entity.getFloorIndex() );
    floor.setCode( entity.getFloorName() );
    floor.setId( entity.getVenueId() );
    return floor;
  }

  @Override
  public FloorRecord mapToFloorEntity(Floor floor) {
    if ( floor == null ) {
      return null;
    }

    FloorRecord floorEntity = new FloorRecord();
    floorEntity.setFloorIndex( floor.getOrdinal() );
    floorEntity.setFloorName( floor.getCode() );
    floorEntity.setVenueId( floor.getId() );
    return floorEntity;
  }

  @Override
  public GpsFix mapToLocationEntity(PositioningLocation location) {
    if ( location == null ) {
      return null;
    }

    GpsFix locationEntity = new GpsFix();
    locationEntity.setTimestamp( location.getTimestamp() );
    locationEntity.setLatitude( location.getLatitude() );
    locationEntity.setLongitude( location.getLongitude() );
    // Accuracy is copied only when the source reports one; otherwise the fix keeps whatever
    // accuracy a new GpsFix starts with.
    if ( location.hasAccuracy() ) {
      locationEntity.setAccuracy( location.getAccuracy() );
    }
    return locationEntity;
  }
}
