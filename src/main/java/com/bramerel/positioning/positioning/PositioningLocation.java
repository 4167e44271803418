/*
 * Android Location subclass that also carries a source identifier and the Floor it belongs to.
 * Accuracy is kept in its own field rather than in the base class.
 */
package com.bramerel.positioning.positioning;

import android.location.Location;

public class PositioningLocation extends Location{
    /**
     * Backs getAccuracy and setAccuracy; this class never writes the base Location accuracy.
     */
    private float accuracy;
    private String sourceId;
    /** used for callback to distinguish where this location belongs to */
    private Floor source;

    public PositioningLocation(){
        super("BRAMEREL");
    }

    /**
     * Latitude, longitude and time go through the base Location setters, while sourceId, source
     * and accuracy are stored in this class.
     */
    public PositioningLocation(String sourceId, Floor source, double latitude, double longitude, long timestamp, float accuracy) {
        super("BRAMEREL");
        this.sourceId = sourceId;
        this.source = source;
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.setTime(timestamp);
        this.accuracy = accuracy;
    }
    public String getSourceId(){
        return this.sourceId;
    }
    public void setSource(Floor floor){
        this.source = floor;
    }
    public Floor getSource(){
        return source;
    }
    /**
     * Alias for the base getTime value set by the constructor.
     */
    public long getTimestamp(){
        return getTime();
    }
    @Override
    public float getAccuracy(){
        return accuracy;
    }
    @Override
    public void setAccuracy(float accuracy){
        this.accuracy = accuracy;
    }
    /**
     * Always true, even after the no-argument constructor, where accuracy stays 0.
     */
    @Override
    public boolean hasAccuracy(){
        return true;
    }
}
