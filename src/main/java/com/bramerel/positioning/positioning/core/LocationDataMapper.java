package com.bramerel.positioning.positioning.core;

import com.bramerel.positioning.positioning.Floor;
import com.bramerel.positioning.positioning.PositioningLocation;
import com.bramerel.positioning.positioning.api.BramerelFloor;
import com.bramerel.positioning.positioning.api.BramerelLocation;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;

/**
 * MapStruct generates the implementation at build time, and INSTANCE is that generated mapper.
 * Properties are matched by name, so renaming a field in any of these types changes what gets
 * copied; the location's sourceId and source are named explicitly as building id and floor.
 */
@Mapper
public interface LocationDataMapper {

    LocationDataMapper INSTANCE = Mappers.getMapper(LocationDataMapper.class);

    @Mapping(source = "sourceId", target = "buildingId")
    @Mapping(source = "source", target = "bramerelFloor")
    BramerelLocation mapToBramerelLocation(PositioningLocation positioningLocation);
    BramerelFloor mapToBramerelFloor(Floor floor);
    Floor mapToFloor(BramerelFloor bramerelFloor);
}
