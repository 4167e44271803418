/*
 * Produces a filtered compass heading by combining several Android sensors. The magnetometer gives
 * a magnetic direction, which gets a declination once a location arrives. In fused mode the
 * gyroscope integrates a quaternion that is pulled toward the rotation vector, or trusted alone
 * once the magnetic field looks reliable; otherwise rotation vector samples are used directly.
 * Every accepted orientation goes through updateHeading, which smooths yaw over a 20-sample window
 * and calls notifyReading. One shared instance comes from getInstance, and start registers the
 * listeners.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class DirectionSensor extends SensorReading implements LocationListener2 {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object.
     */
    public static volatile DirectionSensor instance;

    /**
     * panicCounter must exceed this, that is reach 31, before a panic reset is considered.
     */
    private final static int PANIC_RESET_DELAY = 30;

    public final SensorManager sensorManager;

    /**
     * Chooses gyroscope fusion in the listener and decides which sensors are registered.
     */
    public final boolean rotationVectorFused;

    public final List<Sensor> sensors = new ArrayList<>();

    //    Mathematical Computation of Quaternions
    public final Quaternion gyroRotation = new Quaternion();
    /**
     * Gyro-integrated orientation, stored like rotationVectorOrientation with w last and negated.
     */
    public final Quaternion fusedOrientation = new Quaternion();
    public final Quaternion rotationVectorOrientation = new Quaternion();

    // Estimated by the location
    public float declination = 0f;
    /**
     * Limits declination to the first location after each resetState.
     */
    public boolean declinationSet = false;

    /**
     * Latest magnetometer heading in degrees, in 0–360 before declination is added.
     */
    public double direction = 0;
    public double magneticStrength = 0;
    public double angularVelocity = 0;

    /**
     * Smoothed heading, also the reference for unwrapping the next sample.
     */
    public float heading;
    public float headingStdDev;

    public boolean directionSet = false;
    public long gyroTimestamp;

    /**
     * Integrated gyro yaw in radians. It is static, so every instance shares it, and it is seeded
     * from the rotation vector heading when direction is first set.
     */
    public static double accumulatedRadians = 0;

    public int panicCounter = 0;
    public boolean magneticReliable = false;
    public boolean accelerating = false;
    /**
     * Latest magnetometer accuracy. Calibration needs at least 2, and each DirectionReading
     * carries it.
     */
    public int accuracy2;
    public int sampleCount = 0;

    /**
     * 100-sample windows, filled only while accelerating, that judge whether the magnetic heading
     * agrees with the gyro.
     */
    public DescriptiveStatistics deltaAngleStats = new DescriptiveStatistics(100);
    public DescriptiveStatistics accumulatedAngleStats = new DescriptiveStatistics(100);
    public DescriptiveStatistics magneticStrengthStats = new DescriptiveStatistics(100);

    public DescriptiveStatistics headingWindowStats = new DescriptiveStatistics(20);

    public final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Dispatches on the sensor type mapped to SensorType. Unlisted types are ignored.
            switch (SensorType.fromCode(event.sensor.getType())) {
                case Gyroscope: {
                    // Gyro events are ignored until a rotation vector event has set the direction.
                    if (!directionSet) {
                        return;
                    }

                    String.format("gyroscope");

                    // Integration needs a previous timestamp. While it is 0, the event only
                    // records its time below.
                    if (gyroTimestamp != 0) {

                        // Event timestamps are nanoseconds. For example, a 20,000,000 ns gap gives
                        // 0.02 s.
                        float timestamp = 1.0f / 1000000000.0f * (event.timestamp - gyroTimestamp);
                        final double dT = timestamp;

                        // A gap over 0.2 s resets state, so a rotation vector event must set the
                        // direction again.
                        if (dT > 0.2) {
                            resetState();
                            String.format("Gyro Timeout! Direction need be reinitialised!");
                            return;
                        }

                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];

                        // Adds the negated z rate, for example z = -0.5 rad/s over 0.02 s adds
                        // 0.01 rad.
                        accumulatedRadians += -z * timestamp;

                        final float currentDirection = computeHeading(fusedOrientation);

                        String.format("accumulated rotate radian is %f, current direction is %f",
                                accumulatedRadians, currentDirection);

                        // Magnetic direction minus integrated gyro yaw, in degrees. A steady value
                        // means the two differ only by an offset.
                        final float deltaAngle = (float) (direction - Math.toDegrees(accumulatedRadians));

                        String.format("delta angle is %f", deltaAngle);

                        if (accelerating) {
                            deltaAngleStats.addValue(deltaAngle);
                            accumulatedAngleStats.addValue(Math.toDegrees(accumulatedRadians));
                            magneticStrengthStats.addValue(magneticStrength);

                            // Magnetic data is accepted only with a full 100-sample window,
                            // accuracy at least 2, delta-angle spread below 2.5°, strength spread
                            // below 2, and accumulated-angle spread above 1.2°, meaning the device
                            // actually turned.
                            if (deltaAngleStats.getN() == 100 && accuracy2 >= 2 &&
                                    Math.abs(deltaAngleStats.getStandardDeviation()) < 2.5 &&
                                    Math.abs(magneticStrengthStats.getStandardDeviation()) < 2 &&
                                    Math.abs(accumulatedAngleStats.getStandardDeviation()) > 1.2f) {

                                // The gap to the fused heading becomes a rate over dT that is
                                // subtracted from z, so this step turns the orientation toward the
                                // magnetic heading. For example, 2° over 0.02 s removes about 1.75
                                // rad/s.
                                double correctedVirtualYaw = direction - currentDirection;

                                double deltaAngleInRads = Math.toRadians(correctedVirtualYaw);
                                z -= deltaAngleInRads / dT;
                                panicCounter = 0;
                                deltaAngleStats.clear();
                                magneticReliable = true;

                                String.format("Reliable magnetic filed is detected.");
                            }

                        }
                        // Above 0.05 rad/s the axis is normalised. Below that, the raw components
                        // are kept rather than dividing by a tiny magnitude.
                        angularVelocity = Math.sqrt(x * x + y * y + z * z);

                        String.format("rotation velocity is %f", angularVelocity);

                        if (angularVelocity > 0.05f) {
                            x /= angularVelocity;
                            y /= angularVelocity;
                            z /= angularVelocity;
                        }
                        // Step angle is rate times dT. The quaternion uses half of it, as
                        // axis-angle quaternions do.
                        double theta = angularVelocity * dT;
                        double thetaOverTwo = theta / 2.0f;
                        double sinThetaOverTwo = Math.sin(thetaOverTwo);
                        double cosThetaOverTwo = Math.cos(thetaOverTwo);
                        // Rotation quaternion for this time step from the normalised axis and angle
                        gyroRotation.setX((float) (sinThetaOverTwo * x));
                        gyroRotation.setY((float) (sinThetaOverTwo * y));
                        gyroRotation.setZ((float) (sinThetaOverTwo * z));
                        // W is negated to match the stored convention of both orientation
                        // quaternions.
                        gyroRotation.setW(-(float) cosThetaOverTwo);

                        // Applies this step's rotation to the fused orientation.
                        gyroRotation.multiply(fusedOrientation, fusedOrientation);

                        // A magnitude near 1 means gyro and rotation vector agree, and the
                        // magnitude picks the branch below.
                        double dotProd = fusedOrientation.dot(rotationVectorOrientation);

                        // Once magnetic data is reliable, the gyro result is kept. Panic counts
                        // only when the orientations diverge (below 0.85) while yaw exceeds five
                        // turns or the rate exceeds 10 rad/s.
                        if (magneticReliable) {
                            if (Math.abs(dotProd) < 0.85f &
                                    (Math.abs(accumulatedRadians) > 10 * Math.PI | angularVelocity > 10)) {
                                panicCounter++;
                            }
                            updateGyroRotation(fusedOrientation);
                        } else if (Math.abs(dotProd) < 0.85f) {

                            // Without reliable magnetic data, the gyro result is kept on
                            // divergence. Only a large one, below 0.65, counts toward panic.
                            if (Math.abs(dotProd) < 0.65f) {
                                panicCounter++;
                            }

                            updateGyroRotation(fusedOrientation);

                        } else {
                            // On agreement, it moves 0.5% toward the rotation vector each step to
                            // bleed off gyro drift, and clears the panic count.
                            Quaternion nextRotation = new Quaternion();
                            fusedOrientation.slerp(rotationVectorOrientation, nextRotation, 0.005f);

                            updateGyroRotation(nextRotation);

                            fusedOrientation.set(nextRotation);

                            panicCounter = 0;
                        }

                        // A reset waits while the device still rotates at 1 rad/s or more.
                        if (panicCounter > PANIC_RESET_DELAY) {
                            if (angularVelocity < 1.0) {
                                resetState();
                                String.format("Performing Panic-reset. Direction should be reinitialised");
                            } else {
                                String.format(
                                        "Panic reset delayed due to ongoing motion (user is still shaking the device). Gyroscope Velocity: %.2f > 1",
                                        angularVelocity);
                            }
                        }
                    }

                    // Recorded for every gyro event once direction is set.
                    gyroTimestamp = event.timestamp;
                    break;
                }
                case MagneticField: {
                    accuracy2 = event.accuracy;

                    // atan2(-x, y) in degrees, shifted into 0–360. For example, x = -10 and y = 10
                    // give 45°.
                    double magneticDirection = Math.atan2(-event.values[0], event.values[1]);
                    magneticDirection = (Math.toDegrees(magneticDirection) + 360) % 360;
                    direction = magneticDirection;

                    direction += declination;

                    // Euclidean norm of all three axes, used by the reliability check.
                    double ms = event.values[0] * event.values[0] +
                            event.values[1] * event.values[1] +
                            event.values[2] * event.values[2];
                    ms = Math.sqrt(ms);
                    magneticStrength = ms;

                    String.format("mag north is %f; Declination is %f.",
                            direction,
                            declination);
                    break;
                }
                case RotationVector: {

                    String.format("rotation vector yaw is %f",
                            computeHeadingFromVector(event.values));

                    // In fused mode this only updates the reference orientation, and the first
                    // event seeds the fused orientation, gyro timestamp and accumulated yaw.
                    // Otherwise samples go straight to handleRotationEvent.
                    if (rotationVectorFused) {
                        float[] gyro = new float[4];
                        SensorManager.getQuaternionFromVector(gyro, event.values);
                        rotationVectorOrientation.set(gyro[1], gyro[2], gyro[3], -gyro[0]);

                        if (!directionSet) {
                            fusedOrientation.set(rotationVectorOrientation);
                            directionSet = true;
                            gyroTimestamp = event.timestamp;

                            accumulatedRadians = Math.toRadians(computeHeadingFromVector(event.values));

                            String.format("Direction has been set from rotation vector!");
                        }
                    } else {
                        handleRotationEvent(event);
                    }
                    break;
                }
                case LinearAcceleration: {
                    // Calibration samples are collected only while y-axis linear acceleration
                    // exceeds 0.25.
                    accelerating = event.values[1] > 0.25;
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Double-checked locking creates one shared instance on the first call.
     */
    public static DirectionSensor getInstance(final Context context, final int accuracy) {
        if (instance == null) {
            synchronized (DirectionSensor.class) {
                if (instance == null) {
                    instance = new DirectionSensor(context, accuracy);
                } else {
                    instance.accuracy = accuracy;
                }
            }
        }

        return instance;
    }

    /**
     * Gyroscope plus rotation vector in fused mode, rotation vector alone otherwise; then
     * magnetometer and linear acceleration in both cases.
     */
    public DirectionSensor(Context context, int accuracy) {
        this.context = context;
        this.type = SensorType.Direction;
        this.accuracy = accuracy;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // 是否有融合旋转器
        rotationVectorFused = SensorTypeDetector.detectSensorTypes(context).contains(SensorType.RotationVectorFused);

        // 如果有融合传感器
        if (rotationVectorFused) {
            sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
            sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        } else {
            sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        }

        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION));

        String message = "DirectionSensor: Use fused " + rotationVectorFused;
    }

    @Override
    public void onLocation(PositioningLocation location) {
        if (!declinationSet) {
            declinationSet = true;

            GeomagneticField geomagneticField = new GeomagneticField((float) location.getLatitude(),
                    (float) location.getLongitude(),
                    0,
                    location.getTimestamp());

            declination = geomagneticField.getDeclination();
        }
    }

    @Override
    public void start() {
        started = true;

        // An accuracy of -1 marks the sensor started but registers nothing and notifies no one.
        if (accuracy != -1) {
            for (Sensor sensor : sensors) {
                sensorManager.registerListener(
                        sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
            resetState();

            if (listener != null) {
                listener.onStarted(getType());
            }
        }
    }

    @Override
    public void stop() {
        started = false;

        for (Sensor sensor : sensors) {
            sensorManager.unregisterListener(sensorListener, sensor);
        }

        if (listener != null) {
            listener.onStopped(getType());
        }
    }

    @Override
    public SensorType getType() {
        return type;
    }

    /**
     * Clears fusion, calibration and smoothing state, and zeroes declination until the next
     * location. The quaternions, heading and gyroTimestamp are left unchanged.
     */
    public final void resetState() {
        directionSet = false;
        declinationSet = false;
        magneticReliable = false;
        accelerating = false;
        sampleCount = 0;
        panicCounter = 0;

        accumulatedRadians = 0;
        deltaAngleStats.clear();
        headingWindowStats.clear();
        accumulatedAngleStats.clear();
        magneticStrengthStats.clear();

        declination = 0;
    }

    /**
     * Flips w back to the platform sign before converting.
     */
    public final float computeHeading(final Quaternion quaternion) {
        Vector4 vec = quaternion.clone();
        vec.setW(-vec.getW());
        return computeHeadingFromVector(vec.getValues());
    }

    /**
     * Azimuth in degrees in 0–360. For example, -90° becomes 270°.
     */
    public final float computeHeadingFromVector(float[] rotationVector) {
        float[] matrix = new float[9];
        SensorManager.getRotationMatrixFromVector(matrix, rotationVector);

        final float[] orientation = new float[3];
        SensorManager.getOrientation(matrix, orientation);

        orientation[0] = (float) Math.toDegrees(orientation[0]);
        orientation[0] = (orientation[0] < 0) ? orientation[0] + 360 : orientation[0];

        return orientation[0];
    }

    public final void handleRotationEvent(SensorEvent event) {
        // Accuracy acts as a decimation step; with 3, samples 0, 3, 6… are emitted. An accuracy of
        // 0 or 1 emits every sample.
        if (accuracy <= 1 || sampleCount % accuracy == 0) {
            updateHeading(event.values);
        }
        sampleCount++;
    }

    /**
     * Same decimation as handleRotationEvent, sharing sampleCount. The quaternion goes to
     * updateHeading with w flipped back.
     */
    public final void updateGyroRotation(Quaternion nextRotation) {
        if (accuracy <= 1 || sampleCount % accuracy == 0) {
            Vector4 vec = nextRotation.clone();
            vec.setW(-vec.getW());

            updateHeading(vec.getValues());
        }
        sampleCount++;
    }

    /**
     * New window of the same size with delta added to every stored value. The input window is left
     * untouched.
     */
    public final DescriptiveStatistics shiftStatistics(final float delta, final DescriptiveStatistics statistics) {

        DescriptiveStatistics newStatistics = new DescriptiveStatistics(statistics.getWindowSize());

        double[] values = statistics.getValues();
        for (double sample : values) {
            newStatistics.addValue(sample + delta);
        }

        return newStatistics;
    }

    /**
     * Converts a rotation vector to azimuth, pitch and roll in degrees. Once 20 samples are held,
     * the azimuth is replaced with the smoothed heading and its standard deviation.
     */
    public final void updateHeading(final float[] rotationVector) {
        final float[] matrix = new float[9];
        SensorManager.getRotationMatrixFromVector(matrix, rotationVector);

        final float[] orientation = new float[3];
        SensorManager.getOrientation(matrix, orientation);

        orientation[0] = (float) Math.toDegrees(orientation[0]);
        // 转化到0~360
        orientation[0] = (orientation[0] < 0) ? orientation[0] + 360 : orientation[0];
        orientation[1] = (float) Math.toDegrees(orientation[1]);
        orientation[2] = (float) Math.toDegrees(orientation[2]);

        DirectionReading directionReading = DirectionReading.builder()
                .accuracy(accuracy2)
                .timestamp(System.currentTimeMillis())
                .values(orientation)
                .build();

        // Smooth the heading
        headingWindowStats.addValue(directionReading.getValues()[0]);
        // Until the window is full, the raw azimuth is emitted unsmoothed.
        if (headingWindowStats.getN() == 20) {

            // Unwrap the direction
            if (directionReading.getValues()[0] - heading > 180) {
                // Replace the latest heading with a negative
                headingWindowStats.replaceMostRecentValue(directionReading.getValues()[0] - 360);
            } else if (directionReading.getValues()[0] - heading < -180) {
                // For example, with heading 350° a new 5° gives -345, so 365 is stored.
                headingWindowStats.replaceMostRecentValue(directionReading.getValues()[0] + 360);
            }
            // Get the mean wrap it and use as current filtered heading
            float mean = (float) headingWindowStats.getMean();
            // Wraps into 0–360. For example, a mean of 362 gives 2, and -3 gives 357.
            heading = mean + 360;
            heading %= 360;

            // Adjust the statistics
            headingWindowStats = shiftStatistics(heading - mean, headingWindowStats);

            // Classify the reading with the standard deviation
            headingStdDev = (float) headingWindowStats.getStandardDeviation();
            directionReading.setValues(new float[]{heading, orientation[1], orientation[2]});
            directionReading.setDeviation(headingStdDev);
        }

        // heading is reassigned from the emitted value, so the next unwrap compares against it.
        String.format("Final direction is %f", heading = directionReading.getValues()[0]);

        notifyReading(directionReading);
    }
}
