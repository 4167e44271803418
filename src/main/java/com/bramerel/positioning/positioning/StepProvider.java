/*
 * Singleton step detector that counts steps from accelerometer magnitude. start resets all state
 * and registers the accelerometer, and each event goes to processSample. That method spends the
 * first 50 samples measuring the mean interval between samples. After that it smooths the
 * magnitude with a moving average and watches for a peak followed by a valley. Each accepted drop
 * raises stepCount and emits a StepCounterReading through notifyReading. All detection state is
 * held in instance fields and is cleared only by start.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class StepProvider extends SensorReading {

    private static volatile StepProvider instance;
    private final SensorManager sensorManager;
    private final Sensor stepSensor;
    private float[] smoothingBuffer;
    private int windowSize;
    private float averageInterval;
    private long startTime;
    private long sampleCount;
    private long calibrationTime;
    private float bufferSum;
    private float lastMagnitude;
    private long lastTimestamp;
    private long lastStepTime;
    private float lastPeakValue;
    private long lastPeakTime;
    private float peakValue;
    private long peakTime;
    private boolean peakDetected;
    private boolean rising;
    private int stepCount;
    private Sensor accelerometer;

    /**
     * The step sensor is looked up by the StepCounter code, but detection uses the accelerometer
     * registered in start.
     */
    StepProvider(Context context, int accuracy) {
        this.context = context;
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.type = SensorType.StepCounter;
        this.stepSensor = sensorManager.getDefaultSensor(this.type.getCode());
        this.accuracy = accuracy;
    }

    /**
     * Creates the instance once with double-checked locking; later calls only overwrite accuracy
     * with frequency and ignore the context.
     */
    public static StepProvider getInstance(Context context, int frequency){
        if(instance == null){
            synchronized (StepProvider.class){
                if (instance == null){
                    instance = new StepProvider(context, frequency);
                }else{
                    instance.accuracy = frequency;
                }
            }
        }else{
            instance.accuracy = frequency;
        }
        return instance;
    }

    @Override
    public SensorType getType() {
        return this.type;
    }

    private final SensorEventListener listener6 = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Samples are stamped with wall-clock milliseconds, so the time thresholds in
            // processSample are in milliseconds.
            if (event.sensor.getType() == SensorType.Accelerometer.getCode()) {
                processSample(event.values, System.currentTimeMillis(), event.accuracy);
            }
        }
    };

    @Override
    public void start() {
        this.started = true;
        // With -1 the provider is marked started but nothing is registered.
        if (accuracy != -1) {
            // Runs before registration so that no event sees stale peak state or a buffer sized
            // for an earlier sample rate.
            reset();
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(
                    this.listener6,
                    accelerometer,
                    SensorManager.SENSOR_DELAY_FASTEST);
            if (this.listener != null) {
                listener.onStarted(this.type);
            }
        }
    }

    @Override
    public void stop() {
        this.started = false;
        if (stepSensor != null)
            sensorManager.unregisterListener(listener6, stepSensor);
        if (accelerometer != null)
            sensorManager.unregisterListener(listener6, accelerometer);
        if (this.listener != null) {
            listener.onStopped(this.type);
        }
    }

    private void reset(){
        this.smoothingBuffer = null;
        // smooth is not reached until calibration has set averageInterval, which also replaces
        // this width and allocates the buffer.
        this.windowSize = 4;
        this.averageInterval = 0;
        this.startTime = 0;
        this.sampleCount = 0;
        this.calibrationTime = 0;
        this.bufferSum = 0;
        this.lastMagnitude = 0;
        this.lastTimestamp = 0;
        this.lastStepTime = 0;
        this.lastPeakValue = 0;
        this.lastPeakTime = 0;
        this.peakValue = 0;
        this.peakTime = 0;
        this.peakDetected = false;
        // Starting as rising means the first fall can record a peak, while a rise cannot count a
        // step before any peak exists.
        this.rising = true;
        this.stepCount = 0;
    }

    public void processSample(float[] values, long timestamp, int accuracy) {

        // averageInterval stays 0 until calibration, so these first samples are only timed, not
        // analysed.
        if (averageInterval == 0) {
            if (startTime == 0)
                startTime = timestamp;

            sampleCount++;

            // Calibrate with some samples
            final long calibrationSamples = 50;

            if (sampleCount == calibrationSamples) {
                this.calibrationTime = timestamp;
                // Mean gap over the 49 intervals between sample 1 and sample 50; for example, 980
                // ms across 49 intervals gives 20 ms.
                averageInterval = (float) ((timestamp - startTime) / (double) (calibrationSamples - 1));
                // Sizes the moving average to about 60 ms of samples: 20 ms gives 3 slots and 5 ms
                // gives 12. Intervals longer than 60 ms truncate to 0 and are raised to 1.
                windowSize = (int) (60 / averageInterval);
                if (windowSize == 0)
                    windowSize = 1;
                smoothingBuffer = new float[windowSize];
            }
        } else {

            // Check peak
            long previousTimestamp = this.lastTimestamp;
            float previousMagnitude = this.lastMagnitude;

            // Length of the acceleration vector, which includes gravity, so at rest it stays near
            // gravity whatever the phone's orientation.
            float magnitude = (float) Math.sqrt(
                    Math.pow(values[0], 2)
                            + Math.pow(values[1], 2)
                            + Math.pow(values[2], 2)
            );
            magnitude = smooth(magnitude);

            // The checks below compare this value with the previous smoothed one, so a peak or
            // valley is recognised one sample late, at previousTimestamp.
            lastMagnitude = magnitude;
            lastTimestamp = timestamp;

            // A rise after a fall means previousMagnitude was a valley.
            if (magnitude > previousMagnitude && !rising) {
                lastPeakValue = previousMagnitude;
                lastPeakTime = previousTimestamp;

                rising = true;

                // Check step
                if (peakValue - previousMagnitude > 2.8F && previousTimestamp - lastStepTime > 300 && peakDetected) {
                    lastStepTime = previousTimestamp;
                    // Clearing the flag means each peak can produce at most one step.
                    peakDetected = false;

                    stepCount++;
                    notifyReading(StepCounterReading.builder()
                            .timestamp(timestamp)
                            .counter(stepCount)
                            .accuracy(accuracy)
                            .build());
                    String message = "Replace *Step counter get :" + stepCount;
                }
            }

            // A fall after a rise means previousMagnitude was a local maximum.
            if (this.lastMagnitude < previousMagnitude && rising) {
                // This maximum becomes the stored peak if it exceeds the current one. It also does
                // so if it lies more than 1.0 above the last valley and more than 250 ms after the
                // stored peak's time, since && binds tighter than ||.
                if (previousMagnitude > peakValue
                        || (previousMagnitude - lastPeakValue) > 1.0 && previousTimestamp - peakTime > 250) {
                    peakValue = previousMagnitude;
                    peakTime = previousTimestamp;

                    peakDetected = true;
                }

                rising = false;
            }
        }
    }

    // Moving average over the last windowSize magnitudes.
    private float smooth(float value) {
        // The oldest value leaves the running sum and the new one enters before the shift, so the
        // sum matches the buffer contents. With window 3 holding [10, 9, 8] and a value of 11, the
        // sum goes 27 - 8 + 11 = 30, the buffer becomes [11, 10, 9] and the result is 10.
        bufferSum = bufferSum - smoothingBuffer[windowSize - 1] + value;

        for (int i = windowSize - 1; i >= 0; i--) {
            if (i == 0)
                smoothingBuffer[i] = value;
            else
                smoothingBuffer[i] = smoothingBuffer[i - 1];
        }
        // During the first windowSize - 1 calls the unfilled slots count as zero, which pulls the
        // average down.
        return bufferSum / windowSize;
    }
}
