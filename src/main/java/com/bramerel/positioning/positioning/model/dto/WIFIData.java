package com.bramerel.positioning.positioning.model.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One access point of a scan as the positioning server takes it: its MAC address and RSSI (dBm).
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class WIFIData {
    private String mac;
    private Integer rssi;
}
