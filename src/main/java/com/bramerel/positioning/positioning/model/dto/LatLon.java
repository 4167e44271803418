package com.bramerel.positioning.positioning.model.dto;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A position of the distribution the positioning server answers, with its weight. Equal points
 * (same lat and lon) are one key of a distribution.
 */
@Getter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"lat", "lon"})
public class LatLon {
    private double lat;
    private double lon;
    private double weight;

    /**
     * Turns the server's points into a distribution whose weights sum to 1. Equal points add up;
     * points without weights count equally. Null or empty gives an empty map.
     */
    public static Map<LatLon, Double> convertToLatLonDistribution(List<LatLon> latLons) {
        Map<LatLon, Double> distribution = new LinkedHashMap<>();
        if (latLons == null || latLons.isEmpty()) {
            return distribution;
        }
        double total = 0;
        for (LatLon latLon : latLons) {
            total += latLon.getWeight();
        }
        for (LatLon latLon : latLons) {
            double weight = total > 0 ? latLon.getWeight() / total : 1.0 / latLons.size();
            distribution.merge(latLon, weight, Double::sum);
        }
        return distribution;
    }
}
