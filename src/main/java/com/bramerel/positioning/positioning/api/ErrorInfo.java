/*
 * Parcelable error report holding a code from the constants 100 to 108 and a message, with a
 * fallback message when none is given.
 */
package com.bramerel.positioning.positioning.api;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorInfo implements Parcelable {
    public static final int ERROR_UNKNOWN = 100;

    public static final int ERROR_NETWORK = 101;

    public static final int ERROR_LACKS_PERMISSION = 102;

    public static final int ERROR_WIFI_DISABLED = 103;

    public static final int ERROR_LOCATION_SERVICE_DISABLED = 104;

    public static final int ERROR_LACKS_SENSOR = 105;

    public static final int ERROR_NONSUPPORT = 106;

    public static final int ERROR_SERVER_EXCEPTION = 107;

    /**
     * Shares the same numbering as the error codes and travels in the same errorCode field.
     */
    public static final int WARNING = 108;

    private int errorCode;

    private String errorMessage;

    /**
     * A null message is replaced by a default, and only the network and server codes get a
     * specific text. Example: (101, null) gives "Network error", (102, null) gives "Unknown
     * error", and (102, "x") keeps "x".
     */
    public ErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;

        if (errorMessage != null) {
            this.errorMessage = errorMessage;
        } else {
            switch (errorCode) {
                case ERROR_NETWORK:
                    this.errorMessage = "Network error";
                    break;
                case ERROR_SERVER_EXCEPTION:
                    this.errorMessage = "Server exception";
                    break;
                default:
                    this.errorMessage = "Unknown error";
                    break;
            }
        }
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the code and then the message; the Parcel constructor below must read them back in
     * this same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMessage);
    }

    public ErrorInfo(Parcel in){
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
    }

    /**
     * Android finds this creator through the static field name CREATOR when it unparcels the
     * object.
     */
    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        public ErrorInfo createFromParcel(Parcel source) {
            return new ErrorInfo(source);
        }

        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };
}
