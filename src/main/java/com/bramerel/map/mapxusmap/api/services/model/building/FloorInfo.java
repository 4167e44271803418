/*
 * Describes one floor with an id, a code, a sequence number and two flags, and passes it through a
 * Parcel. writeToParcel and the Parcel constructor use the same field order: id, code, sequence,
 * signalMap, visualMap.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

public class FloorInfo implements Parcelable {

  private String id;
  private String code;
  private int sequence;
  private boolean signalMap;
  private boolean visualMap;

  public String getCode() {
    return code;
  }

  public String getId() {
    return id;
  }

  public int getSequence() {
    return sequence;
  }

  public boolean isSignalMap() {
    return signalMap;
  }

  public boolean isVisualMap() {
    return visualMap;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public void setSignalMap(boolean signalMap) {
    this.signalMap = signalMap;
  }

  public void setVisualMap(boolean visualMap) {
    this.visualMap = visualMap;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.code);
    dest.writeInt(this.sequence);
    // Booleans are stored as single bytes, 1 for true and 0 for false, and the Parcel constructor
    // reads them as bytes in this same order.
    dest.writeByte(this.signalMap ? (byte) 1 : (byte) 0);
    dest.writeByte(this.visualMap ? (byte) 1 : (byte) 0);
  }

  public FloorInfo() {
  }

  public FloorInfo(Parcel in) {
    this.id = in.readString();
    this.code = in.readString();
    this.sequence = in.readInt();
    // Any non-zero byte reads back as true, so a written 1 restores true and a written 0 restores
    // false.
    this.signalMap = in.readByte() != 0;
    this.visualMap = in.readByte() != 0;
  }

  public static final Creator<FloorInfo> CREATOR = new Creator<FloorInfo>() {
    @Override
    public FloorInfo createFromParcel(Parcel source) {
      return new FloorInfo(source);
    }

    @Override
    public FloorInfo[] newArray(int size) {
      return new FloorInfo[size];
    }
  };
}
