/*
 * Holds one planned route path: totals for distance, weight, time and transfers, a bbox array, the
 * encoded-points flag with its geometry, the indoor points and the InstructionDto steps. Gson
 * fills it from JSON, and it can also be sent through a Parcel. writeToParcel and the Parcel
 * constructor use the same order, which puts pointsEncoded before bbox, unlike the declarations.
 * The instruction list is nested in the Parcel through InstructionDto.CREATOR.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.List;

public class PathDto implements Parcelable {
    private Double distance;
    private Double weight;
    private Long time;
    private Integer transfers;
    private Double[] bbox;
    /**
     * Gson maps the JSON key points_encoded to this field.
     */
    @SerializedName("points_encoded")
    private Boolean pointsEncoded;
    private LineString points;
    private List<IndoorLatLng> indoorPoints;
    private List<InstructionDto> instructions;

    public Double[] getBbox() {
        return bbox;
    }

    public Double getDistance() {
        return distance;
    }

    public List<IndoorLatLng> getIndoorPoints() {
        return indoorPoints;
    }

    public List<InstructionDto> getInstructions() {
        return instructions;
    }

    public LineString getPoints() {
        return points;
    }

    public Boolean getPointsEncoded() {
        return pointsEncoded;
    }

    public Long getTime() {
        return time;
    }

    public Integer getTransfers() {
        return transfers;
    }

    public Double getWeight() {
        return weight;
    }

    public void setBbox(Double[] bbox) {
        this.bbox = bbox;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setIndoorPoints(List<IndoorLatLng> indoorPoints) {
        this.indoorPoints = indoorPoints;
    }

    public void setInstructions(List<InstructionDto> instructions) {
        this.instructions = instructions;
    }

    public void setPoints(LineString points) {
        this.points = points;
    }

    public void setPointsEncoded(Boolean pointsEncoded) {
        this.pointsEncoded = pointsEncoded;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setTransfers(Integer transfers) {
        this.transfers = transfers;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed totals use writeValue so that a missing value stays null after unparcelling.
        dest.writeValue(this.distance);
        dest.writeValue(this.weight);
        dest.writeValue(this.time);
        dest.writeValue(this.transfers);
        dest.writeValue(this.pointsEncoded);
        // bbox is written as a tagged-value array, and a null array is written with length -1.
        dest.writeArray(this.bbox);
        dest.writeParcelable(this.points, flags);
        // Typed lists write a count and then each element without a class name, and a null list
        // writes -1, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.indoorPoints);
        dest.writeTypedList(this.instructions);
    }

    public PathDto() {
    }

    public PathDto(Parcel in) {
        this.distance = (Double) in.readValue(Double.class.getClassLoader());
        this.weight = (Double) in.readValue(Double.class.getClassLoader());
        this.time = (Long) in.readValue(Long.class.getClassLoader());
        this.transfers = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pointsEncoded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readArray yields an Object[], and copyOf turns it into a real Double[]. For example,
        // four corner values come back as a Double[] of length 4, and null stays null.
        Object[] bbox = in.readArray(Double[].class.getClassLoader()); this.bbox = bbox == null ? null : java.util.Arrays.copyOf(bbox, bbox.length, Double[].class);
        this.points = in.readParcelable(LineString.class.getClassLoader());
        // These reads must use the same element Creators as the writeTypedList calls, in the same
        // order: points first, then instructions.
        this.indoorPoints = in.createTypedArrayList(IndoorLatLng.CREATOR);
        this.instructions = in.createTypedArrayList(InstructionDto.CREATOR);
    }

    public static final Creator<PathDto> CREATOR = new Creator<PathDto>() {
        @Override
        public PathDto createFromParcel(Parcel source) {
            return new PathDto(source);
        }

        @Override
        public PathDto[] newArray(int size) {
            return new PathDto[size];
        }
    };
}
