/*
 * Turns vertical touch drags, flings and programmatic scrolls into a stream of integer y deltas
 * sent to a FlingListener. Drag deltas are reported straight from onTouchEvent. Flings and
 * startFling instead drive a Scroller, which the Handler steps one message at a time, each pass
 * reporting lastY minus the new position. A msgScroll chain runs until the Scroller finishes, then
 * calls onFinish and one msgIdle pass that calls onStop. onStart and onStop are paired through the
 * started flag.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Helper class for Fling gesture handling
 */
public class FlingHelper {

    /**
     * Animation length in milliseconds that startFling uses when it is given a duration of 0.
     */
    private static final int DEFAULT_DURATION = 400;
    public static final int MIN_DELTA = 1;

    private final int msgScroll = 0;
    private final int msgIdle = 1;

    private Context context;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private float lastTouchY;
    private int lastY;
    private FlingListener listener;
    /**
     * True between onStart and onStop, so each is sent once per gesture however often
     * startListener or stopListener run.
     */
    private boolean started;

    public FlingHelper(Context context, FlingListener listener) {
        // gestureListener is already set here because field initializers run before the
        // constructor body.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Advances the scroller and reports the scrolled distance to the listener
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // computeScrollOffset moves getCurrY to the current animation position, and delta is
            // the previous position minus the new one: a Scroller moving 0, 30, 70 reports -30,
            // then -40.
            scroller.computeScrollOffset();
            int cur = scroller.getCurrY();
            int delta = lastY - cur;
            lastY = cur;
            if (delta != 0) {
                listener.onScroll2(delta);
            }

            // Once the final y is reached, the Scroller is forced finished, so this pass ends the
            // chain instead of posting again.
            if (Math.abs(cur - scroller.getFinalY()) < 1) {
                cur = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(msg.what);
            } else if (msg.what == msgScroll) {
                finishFling();
            } else {
                stopListener();
            }


        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {

                    // Flings start at y 0 with the velocity negated and no bounds. A downward
                    // fling (positive velocityY) drives currY negative, so the Handler reports
                    // positive deltas, the same sign as a downward drag.
                    lastY = 0;
                    scroller.fling(0, lastY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE,
                            Integer.MAX_VALUE);
                    sendMessage(msgScroll);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                    return true;
                }
            };

    private void finishFling() {
        listener.onFinish();
        sendMessage(msgIdle);
    }

    private void startListener() {
        if (!started) {
            started = true;
            listener.onStart();
        }
    }

    public void stopFling() {
        scroller.forceFinished(true);
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    public void stopListener() {
        if (started) {
            listener.onStop();
            started = false;
        }
    }

    /**
     * Scrolls by the given distance on the y axis; a duration of 0 uses the default duration.
     */

    public void startFling(int initialVelocity, int duration) {
        scroller.forceFinished(true);
        lastY = 0;

        // initialVelocity is used as a distance: startFling(100, 0) animates currY from 0 to 100
        // over 400 ms, and the listener receives negative deltas summing to -100.
        scroller.startScroll(0, 0, 0, initialVelocity,
                duration != 0 ? duration : DEFAULT_DURATION);
        sendMessage(msgScroll);
        startListener();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any animation and drops queued messages before drag deltas
                // begin; started is left unchanged.
                lastTouchY = event.getY();
                scroller.forceFinished(true);
                cancelMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast drops the fraction, and lastTouchY moves only after a whole pixel is
                // reported, so small moves add up: 0.4 px reports nothing, then a further 0.7 px
                // reports 1.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startListener();
                    listener.onScroll2(delta);
                    lastTouchY = event.getY();
                }
                break;
        }
        // When the detector does not consume the up event, as when no fling was recognized, the
        // drag ends through finishFling.
        if (!gestureDetector.onTouchEvent(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                finishFling();
            }
        }
        return true;
    }


    /**
     * Removing queued messages first means a new send replaces the running chain rather than
     * running beside it.
     */
    private void sendMessage(int msgIdle) {
        cancelMessages();
        handler.sendEmptyMessage(msgIdle);
    }

    private void cancelMessages() {
        handler.removeMessages(msgScroll);
        handler.removeMessages(msgIdle);
    }

    public static interface FlingListener {
        void onStart();

        void onStop();

        void onScroll2(int delta);

        void onFinish();
    }
}
