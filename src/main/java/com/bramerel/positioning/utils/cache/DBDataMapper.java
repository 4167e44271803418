package com.bramerel.positioning.utils.cache;

import com.bramerel.positioning.positioning.b2;
import com.bramerel.positioning.positioning.c2;
import com.bramerel.positioning.positioning.d2;
import com.bramerel.positioning.positioning.s;
import com.bramerel.positioning.positioning.t;

import org.mapstruct.factory.Mappers;

public interface DBDataMapper {
    DBDataMapper INSTANCE = Mappers.getMapper(DBDataMapper.class);

    b2 mapToBuildingEntity(String buildingId);

    s mapToFloor(c2 entity);

    c2 mapToFloorEntity(s floor);

    d2 mapToLocationEntity(t location);
}
