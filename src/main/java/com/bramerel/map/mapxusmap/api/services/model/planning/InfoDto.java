package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * About the answer: the copyrights and the time the service took, in milliseconds.
 */
public class InfoDto implements Parcelable {
    private List<String> copyrights;
    private Long took;

    public InfoDto() {
    }

    public List<String> getCopyrights() {
        return copyrights;
    }

    public void setCopyrights(List<String> copyrights) {
        this.copyrights = copyrights;
    }

    public Long getTook() {
        return took;
    }

    public void setTook(Long took) {
        this.took = took;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.copyrights);
        // writeValue, unlike writeLong, also records a null, so an unset took survives the round
        // trip as null.
        dest.writeValue(this.took);
    }

    protected InfoDto(Parcel in) {
        this.copyrights = in.createStringArrayList();
        this.took = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<InfoDto> CREATOR = new Creator<InfoDto>() {
        @Override
        public InfoDto createFromParcel(Parcel source) {
            return new InfoDto(source);
        }

        @Override
        public InfoDto[] newArray(int size) {
            return new InfoDto[size];
        }
    };
}
