package com.bramerel.positioning.positioning;

/**
 * Holds a free-text label, which stays null until setLabel is called.
 */
public class SensorTag {
    private int level = 1;

    private String label;

    /**
     *  set label to the sensor tag
     * @param label new label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
