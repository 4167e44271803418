/*
 * Holds one step of a planned route: distance, heading, sign, interval, text, time, floor, points,
 * building id, type and street name. Gson fills it from JSON and uses SerializedName keys for the
 * two snake-case fields. It can also be sent through a Parcel, with writeToParcel and the Parcel
 * constructor kept in step.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.List;

public class InstructionDto implements Parcelable {
    private Double distance;
    private Double heading;
    private Integer sign;
    private Integer[] interval;
    private String text;
    private Long time;
    private String floor;
    private List<IndoorLatLng> indoorPoints;
    /**
     * Gson reads this field from the JSON key building_id instead of the field name, and
     * streetName below works the same way with street_name.
     */
    @SerializedName("building_id")
    private String buildingId;
    private String type;
    @SerializedName("street_name")
    private String streetName;

    public String getBuildingId() {
        return buildingId;
    }

    public Double getDistance() {
        return distance;
    }

    public String getFloor() {
        return floor;
    }

    public Double getHeading() {
        return heading;
    }

    public List<IndoorLatLng> getIndoorPoints() {
        return indoorPoints;
    }

    public Integer[] getInterval() {
        return interval;
    }

    public Integer getSign() {
        return sign;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getText() {
        return text;
    }

    public Long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setHeading(Double heading) {
        this.heading = heading;
    }

    public void setIndoorPoints(List<IndoorLatLng> indoorPoints) {
        this.indoorPoints = indoorPoints;
    }

    public void setInterval(Integer[] interval) {
        this.interval = interval;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is buildingId, distance, heading, sign, interval, text, time, floor, type,
        // streetName, indoorPoints, which is not declaration order. The Parcel constructor must read in this
        // same order.
        dest.writeString(this.buildingId);
        // writeValue tags each boxed number with its type, so a null Double, Integer or Long comes
        // back as null instead of failing on unboxing.
        dest.writeValue(this.distance);
        dest.writeValue(this.heading);
        dest.writeValue(this.sign);
        // writeArray writes a length and then each element as a tagged value, and a null array is
        // written with length -1.
        dest.writeArray(this.interval);
        dest.writeString(this.text);
        dest.writeValue(this.time);
        dest.writeString(this.floor);
        dest.writeString(this.type);
        dest.writeString(this.streetName);
        // The list goes through writeValue, so the Parcel stores it as a generic list of tagged
        // values that readValue rebuilds.
        dest.writeValue(this.indoorPoints);
    }

    public InstructionDto() {
    }

    public InstructionDto(Parcel in) {
        this.buildingId = in.readString();
        this.distance = (Double) in.readValue(Double.class.getClassLoader());
        this.heading = (Double) in.readValue(Double.class.getClassLoader());
        this.sign = (Integer) in.readValue(Integer.class.getClassLoader());
        // readArray returns an Object[], which cannot be cast to Integer[], so copyOf builds a
        // real Integer[] of the same length. For example, an interval of {3, 7} comes back as
        // Integer[]{3, 7}, and a null array stays null.
        Object[] interval = in.readArray(Integer[].class.getClassLoader()); this.interval = interval == null ? null : java.util.Arrays.copyOf(interval, interval.length, Integer[].class);
        this.text = in.readString();
        this.time = (Long) in.readValue(Long.class.getClassLoader());
        this.floor = in.readString();
        this.type = in.readString();
        this.streetName = in.readString();
        // The cast is unchecked, because the element types come from the tags written by
        // writeValue and the IndoorLatLng class loader is used to find their class.
        this.indoorPoints = (List<IndoorLatLng>) in.readValue(IndoorLatLng.class.getClassLoader());
    }

    public static final Creator<InstructionDto> CREATOR = new Creator<InstructionDto>() {
        @Override
        public InstructionDto createFromParcel(Parcel source) {
            return new InstructionDto(source);
        }

        @Override
        public InstructionDto[] newArray(int size) {
            return new InstructionDto[size];
        }
    };
}
