package com.bramerel.positioning.positioning;

import android.location.GnssMeasurement;

import java.util.Comparator;
import java.util.List;
import java.util.OptionalDouble;
import java.util.stream.Collectors;

public class IndoorOutdoorDetector extends PositionProvider {

    /**
     * detects indoor/outdoor from gnss features
     *
     * @param args measurement count and average of the strongest cn0 values
     * @return Environment
     */
    public Environment detect(Double[] args) {
        return detectByThreshold(args);
    }

    private Environment detectIndoor(Double[] args) {
        if (args[0] <= 33.5) {
            return Environment.INDOOR;
        }
        return Environment.OUTDOOR;
    }

    /**
     * If the average of the top-four C/N0 values is above 27.375, the result is OUTDOOR. Otherwise
     * it is INDOOR only when there are at most 33 measurements. For example, 20 measurements
     * averaging 25 give INDOOR.
     */
    private Environment detectByThreshold(Double[] args) {
        if (args[1] <= 27.375) {
            return detectIndoor(args);
        }
        return Environment.OUTDOOR;
    }

    @Override
    public Environment locate(final GnssReading lastGnss) {
        // No reading, or a reading with no measurements, counts as INDOOR.
        if (lastGnss == null) {
            return Environment.INDOOR;
        }
        List<GnssMeasurement> gnssMeasurements = lastGnss.getGnssMeasurements();
        if (gnssMeasurements != null && gnssMeasurements.size() != 0) {
            double top4Cn0s = averageTopCn0(gnssMeasurements, 4);
            return detect(new Double[]{(double) gnssMeasurements.size(), top4Cn0s});
        }
        return Environment.INDOOR;
    }

    /**
     * Average the top-cn0s
     *
     * @param gnssMeasurements measurements to read cn0 values from
     * @param top              number of strongest values to average
     * @return the average, or 0 if top is negative
     */
    private double averageTopCn0(final List<GnssMeasurement> gnssMeasurements, int top) {
        // With top 0, the sublist is empty, the average is absent, and the result is also 0.
        if (top < 0) {
            return 0;
        }
        List<Double> cn0s
            = gnssMeasurements.stream().map(GnssMeasurement::getCn0DbHz).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        double avg;
        if (cn0s.size() >= top) {
            OptionalDouble avgOpt
                = cn0s.subList(0, top).stream().mapToDouble(val -> val).average();
            avg = avgOpt.isPresent() ? avgOpt.getAsDouble() : 0;
        }
        else {
            // When there are fewer values than top, the sum is still divided by top, so the
            // missing values count as 0. For example, 30 and 20 with top 4 give 12.5.
            avg = cn0s.stream().mapToDouble(val -> val).sum() / (double) top;
        }
        return avg;
    }
}
