package com.bramerel.positioning.positioning.model.dto;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Body of a locate request. A global request carries only the scan; a single-floor request also
 * names the building and floor to search.
 */
@Getter
@Setter
@NoArgsConstructor
public class PositioningRequestBody {
    private List<WIFIData> wifiDataList;
    private String buildingId;
    private String floorId;
}
