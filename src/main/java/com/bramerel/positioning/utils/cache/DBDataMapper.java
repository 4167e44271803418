/*
 * Declares MapStruct conversions between the positioning model types and their stored record
 * forms, with one shared INSTANCE that callers use instead of creating their own mapper.
 */
package com.bramerel.positioning.utils.cache;

import com.bramerel.positioning.positioning.SensorTag;
import com.bramerel.positioning.positioning.FloorRecord;
import com.bramerel.positioning.positioning.GpsFix;
import com.bramerel.positioning.positioning.Floor;
import com.bramerel.positioning.positioning.PositioningLocation;

import org.mapstruct.factory.Mappers;

public interface DBDataMapper {
    /**
     * Mappers.getMapper loads the implementation named after this interface with an Impl suffix,
     * here DBDataMapperImpl, once when the interface is initialized.
     */
    DBDataMapper INSTANCE = Mappers.getMapper(DBDataMapper.class);

    SensorTag mapToBuildingEntity(String buildingId);

    Floor mapToFloor(FloorRecord entity);

    FloorRecord mapToFloorEntity(Floor floor);

    GpsFix mapToLocationEntity(PositioningLocation location);
}
