/*
 * Wraps a routing reply made of hints, info and a list of paths. Gson fills it, binding hints and
 * info by their @SerializedName keys and paths by its field name. It is also a Parcelable that
 * writes and reads the three fields in the same order: hints, info, then paths.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponseDto implements Parcelable {
    @SerializedName("hints")
    private HintDto hints;
    @SerializedName("info")
    private InfoDto info;
    private List<PathDto> paths;

    public RouteResponseDto() {
    }


    public HintDto getHints() {
        return hints;
    }

    public InfoDto getInfo() {
        return info;
    }

    public List<PathDto> getPaths() {
        return paths;
    }

    public void setHints(HintDto hints) {
        this.hints = hints;
    }

    public void setInfo(InfoDto info) {
        this.info = info;
    }

    public void setPaths(List<PathDto> paths) {
        this.paths = paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable handles null by writing a null marker, so a missing hints or info object
        // comes back as null from readParcelable.
        parcel.writeParcelable(this.hints, i);
        parcel.writeParcelable(this.info, i);
        // Paired with createTypedArrayList in the Parcel constructor. A null list is written as a
        // count of -1 and read back as null, not as an empty list.
        parcel.writeTypedList(paths);

    }

    public static final Creator<RouteResponseDto> CREATOR = new Creator<RouteResponseDto>() {
        @Override
        public RouteResponseDto createFromParcel(Parcel parcel) {
            return new RouteResponseDto(parcel);
        }

        @Override
        public RouteResponseDto[] newArray(int i) {
            return new RouteResponseDto[i];
        }
    };

    public RouteResponseDto(Parcel parcel) {
        this.hints = parcel.readParcelable(HintDto.class.getClassLoader());
        this.info = parcel.readParcelable(InfoDto.class.getClassLoader());
        // Elements are rebuilt through PathDto.CREATOR, so PathDto must keep its own read and
        // write order in step.
        this.paths = parcel.createTypedArrayList(PathDto.CREATOR);
    }

}
