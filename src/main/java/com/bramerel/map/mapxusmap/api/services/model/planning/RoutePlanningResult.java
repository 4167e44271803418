/*
 * Extends SearchResult with one RouteResponseDto and makes the pair Parcelable. The superclass
 * fields are written first and the route after them, and the Parcel constructor reads them in that
 * order through super(in).
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

/**
 * A planned route, or the error when none was found.
 */
public class RoutePlanningResult extends SearchResult implements Parcelable {
    private RouteResponseDto routeResponseDto;

    public RoutePlanningResult() {
    }

    public RouteResponseDto getRouteResponseDto() {
        return routeResponseDto;
    }

    public void setRouteResponseDto(RouteResponseDto routeResponseDto) {
        this.routeResponseDto = routeResponseDto;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable stores the class name along with the object, so a null routeResponseDto
        // is written and read back as null.
        dest.writeParcelable(this.routeResponseDto, flags);
    }

    protected RoutePlanningResult(Parcel in) {
        // super(in) must run before the route is read, because the superclass's fields come first
        // in the Parcel.
        super(in);
        this.routeResponseDto = in.readParcelable(RouteResponseDto.class.getClassLoader());
    }

    public static final Creator<RoutePlanningResult> CREATOR = new Creator<RoutePlanningResult>() {
        @Override
        public RoutePlanningResult createFromParcel(Parcel source) {
            return new RoutePlanningResult(source);
        }

        @Override
        public RoutePlanningResult[] newArray(int size) {
            return new RoutePlanningResult[size];
        }
    };
}
