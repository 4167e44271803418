/*
 * Holds an error code with its message and lets the pair pass between Android components as a
 * Parcelable. The main constructor supplies a fallback message when none is given. The Parcel
 * constructor, reached through CREATOR, restores both fields exactly as writeToParcel stored them.
 */
package com.bramerel.map.mapxusmap.positioning;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Indicator which error occurred
 */
public class ErrorInfo implements Parcelable {
    /* error from unknown source */
    public static final int ERROR_UNKNOWN = 100;

    /* error from network */
    public static final int ERROR_NETWORK = 101;

    /* error because of lacking permission */
    public static final int ERROR_LACKS_PERMISSION = 102;

    /* error because of Wi-Fi is disabled */
    public static final int ERROR_WIFI_DISABLED = 103;

    /* error because of system location service is disabled */
    public static final int ERROR_LOCATION_SERVICE_DISABLED = 104;

    /* error because of none sensors are available */
    public static final int ERROR_LACKS_SENSOR = 105;

    /**
     * Code 106 has no specific text, so with a null message it gets "Unknown error".
     */
    public static final int ERROR_NONSUPPORT = 106;

    /* error received from server */
    public static final int ERROR_SERVER_EXCEPTION = 107;

    /* warning */
    public static final int WARNING = 108;

    private int errorCode;

    /**
     * The main constructor leaves this non-null, but setErrorMessage(null) can make it null, and
     * the Parcel constructor keeps that null.
     */
    private String errorMessage;


    public ErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        if (errorMessage != null) {
            this.errorMessage = errorMessage;
        }else {
            // Only the network and server codes get specific text. Every other code, including
            // values outside 100–108, falls to the default, so new ErrorInfo(ERROR_WIFI_DISABLED,
            // null) reads "Unknown error".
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
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public static final Parcelable.Creator<ErrorInfo> CREATOR = new Parcelable.Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel source) {return new ErrorInfo(source);}

        @Override
        public ErrorInfo[] newArray(int size) {return new ErrorInfo[size];}
    };
    @Override
    public int describeContents() {return 0;}


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written before the string, and the Parcel constructor reads them in that same
        // order.
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMessage);

    }

    /**
     * Unlike the main constructor, this one applies no fallback message.
     */
    public ErrorInfo(Parcel in) {
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
    }

}
