/*
 * create builds the engine around the application context. ServiceHandler runs on the main looper,
 * reads each message's code, casts its object to the type that code stands for, and calls the
 * matching method on every listener in the shared list, in list order.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bramerel.positioning.positioning.api.BramerelLocation;
import com.bramerel.positioning.positioning.api.BramerelPositioningListener;
import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.core.LocationDataMapper;

import java.util.List;

/**
 * Builds the engine behind BramerelPositioningClient.
 */
public class PositioningEngineFactory {

    public static PositioningEngine create(Context context) {
        // The application context outlives any Activity, so the engine can keep the service bound
        // across screens.
        return new PositioningEngine(context.getApplicationContext());
    }

    /**
     * Carries what BramerelPositioningService reports to the main thread and hands it to the
     * client's listeners: message 1 an ErrorInfo, 3 a PositioningLocation (as BramerelLocation), 4 a
     * DirectionReading (as heading and accuracy).
     */
    public static class ServiceHandler extends Handler {
        /**
         * The sender must attach the object type each code expects, or the cast in handleMessage
         * throws on the main thread.
         */
        public static final int MSG_ERROR = 1;
        public static final int MSG_LOCATION = 3;
        public static final int MSG_DIRECTION = 4;

        private final List<BramerelPositioningListener> listeners;

        public ServiceHandler(List<BramerelPositioningListener> listeners) {
            // Bound to the main looper whatever thread builds it, so listener callbacks always run
            // on the main thread.
            super(Looper.getMainLooper());
            this.listeners = listeners;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR:
                    for (BramerelPositioningListener listener : listeners) {
                        listener.onError((ErrorInfo) msg.obj);
                    }
                    break;
                case MSG_LOCATION:
                    // Mapped once, and the same BramerelLocation object goes to every listener.
                    BramerelLocation location = LocationDataMapper.INSTANCE.mapToBramerelLocation((PositioningLocation) msg.obj);
                    for (BramerelPositioningListener listener : listeners) {
                        listener.onLocationChange(location);
                    }
                    break;
                case MSG_DIRECTION:
                    DirectionReading direction = (DirectionReading) msg.obj;
                    for (BramerelPositioningListener listener : listeners) {
                        // The first value is passed as the orientation, together with the
                        // reading's accuracy.
                        listener.onOrientationChange(direction.getValues()[0], direction.getAccuracy());
                    }
                    break;
                default:
                    // Messages with any other code are ignored.
                    break;
            }
        }
    }
}
