package com.bramerel.positioning.utils.cache;

import com.bramerel.positioning.positioning.b2;
import com.bramerel.positioning.positioning.c2;
import com.bramerel.positioning.positioning.d2;
import com.bramerel.positioning.positioning.s;
import com.bramerel.positioning.positioning.t;

public class DBDataMapperImpl implements DBDataMapper {

  @Override
  public b2 mapToBuildingEntity(String buildingId) {
    if ( buildingId == null ) {
      return null;
    }

    b2 buildingEntity = new b2();
    buildingEntity.a( buildingId );
    return buildingEntity;
  }

  @Override
  public s mapToFloor(c2 entity) {
    if ( entity == null ) {
      return null;
    }

    s floor = new s();
    floor.b( entity.b() );
    floor.a( entity.c() );
    floor.a( entity.a() );
    return floor;
  }

  @Override
  public c2 mapToFloorEntity(s floor) {
    if ( floor == null ) {
      return null;
    }

    c2 floorEntity = new c2();
    floorEntity.b( floor.b() );
    floorEntity.a( floor.c() );
    floorEntity.a( floor.a() );
    return floorEntity;
  }

  @Override
  public d2 mapToLocationEntity(t location) {
    if ( location == null ) {
      return null;
    }

    d2 locationEntity = new d2();
    locationEntity.a( location.c() );
    locationEntity.a( location.getLatitude() );
    locationEntity.b( location.getLongitude() );
    if ( location.hasAccuracy() ) {
      locationEntity.a( location.getAccuracy() );
    }
    return locationEntity;
  }
}
