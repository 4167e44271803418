/*
 * Connects a PositioningManager engine to a list of PositioningListener callbacks. Engine events
 * arrive through the EngineListener overrides and are passed on to every listener: indoor state
 * changes, fingerprint locations with probabilities, and errors. The engine is also added as one
 * of those listeners. Raw sensor samples enter through the ReadingListener returned by
 * getInternalListener. Direction samples are remembered, and each step sample is paired with the
 * last direction to report a step update. start clears building, floor and direction before
 * starting the engine; pause only stops it.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;

import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.model.dto.LatLon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 控制定位引擎运行
 */
public class PositioningAgent extends EngineListener {

    private final PositioningManager engine;

    /**
     * addListener keeps this list free of duplicates and nulls, and listeners are notified in the
     * order they were added.
     */
    private final List<PositioningListener> listeners = new ArrayList<>();

    /**
     * Most recent direction sample. Step samples produce no step update until one arrives, and
     * clearState resets it to null.
     */
    private DirectionReading lastDirection;

    private final AtomicReference<String> buildingId = new AtomicReference<>();
    private final AtomicReference<Floor> floor = new AtomicReference<>();

    /**
     * The engine gets a default EngineConfig inside a PressureFloorChangeDetector, plus the given
     * provider. The agent and engine then register with each other, so engine events reach this
     * agent and agent callbacks reach the engine.
     */
    public PositioningAgent(Context context, AgentConfig agentConfig, PositionProvider rssiLocationProvider) {
        EngineConfig modeManagerConfiguration = EngineConfig.builder().build();
        this.engine = new PositioningManager(context, new PressureFloorChangeDetector(modeManagerConfiguration), rssiLocationProvider);
        this.engine.addListener(this);
        addListener(engine);
    }

    public void start() {
        // Clearing first means a restart never reports a building, floor or direction left over
        // from the previous run.
        clearState();
        engine.start();
    }

    public void pause() {
        engine.stop();
    }

    public final void clearState() {
        buildingId.set(null);
        floor.set(null);
        lastDirection = null;
    }

    //the ReadingListener forwards sensor readings to the registered listeners
    private ReadingListener internalListener = new ReadingListener() {
        @Override
        public void onReading(SensorSample reading) {
            // The sample's type decides the cast. Only Direction, StepCounter and StepDetector get
            // extra handling before the general dispatch.
            switch (reading.getType()) {
                case Direction:
                    DirectionReading direction = (DirectionReading) reading;
                    //just save the direction for the step use
                    lastDirection = direction;
                    for (PositioningListener listener : listeners) {
                        listener.onDirection(direction);
                    }
                    break;
                case StepCounter:
                case StepDetector:
                    // Both step types are cast to StepReading and handled in the same way.
                    StepReading stepReading = (StepReading) reading;
                    // step event is combined with the lastDirection.
                    if (lastDirection != null) {
                        // A deviation of exactly -1f suppresses the step update. Otherwise the
                        // position takes the first direction value, that deviation, the step
                        // length and 0.0. Example: a direction value of 90, deviation 5 and step
                        // length 0.7 give FloorPosition(90, 5, 0.7, 0.0).
                        if (lastDirection.getDeviation() != -1f) {
                            FloorPosition fp = new FloorPosition(lastDirection.getValues()[0],
                                    lastDirection.getDeviation(),
                                    stepReading.getStepLength(),
                                    0.0);
                            for (PositioningListener listener : listeners) {
                                // The timestamp comes from the step sample, not from the direction
                                // sample.
                                listener.onStepUpdate(fp, stepReading.getTimestamp());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // Runs for every sample after the switch. Direction and step samples therefore reach
            // listeners twice: once through their specific callback and once here.
            for (PositioningListener listener : listeners) {
                listener.onReading(reading);
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }
    };

    public ReadingListener getInternalListener() {
        return this.internalListener;
    }


    /**
     * passes the floor change to the engine
     */
    public void changeFloor(Floor floor) {
        String message = "changeFloor: " + floor.getName();
        // Only forwards the floor to the engine. The stored floor field is not changed here; it is
        // set only in onLocate.
        this.engine.onFloorInfo(floor);
    }


    @Override
    public void onLocationUpdate(long timeMillis, boolean indoorState) {
        for (PositioningListener listener : listeners) {
            listener.onStateChanged(timeMillis, indoorState);
        }
    }

    @Override
    public void onLocate(String buildingId,
                         Floor floor,
                         Map<LatLon, Double> latLonWithProbability,
                         long timestamp
    ) {
        String message = "onWifiFingerprintingChange: buildingId " + buildingId + " floor " + floor.getName()
                + "latLon size " + latLonWithProbability.keySet().size();
        // The latest building and floor are stored in atomic references before any listener is
        // notified. clearState sets both back to null.
        this.buildingId.set(buildingId);
        this.floor.set(floor);
        for (PositioningListener listener : listeners) {
            listener.onFingerprintChange(buildingId, floor, latLonWithProbability, timestamp);
        }
    }


    @Override
    public void onError(ErrorInfo errorInfo) {
        for (PositioningListener listener : listeners) {
            listener.onError(errorInfo);
        }
    }

    /**
     * Null listeners are ignored, and so are listeners already present, judged by equals through
     * contains.
     */
    public void addListener(PositioningListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static class AgentConfig {

        public AgentConfig(int directionTimeWindowSize) {
        }

        public static int defaultDirectionTimeWindowSize() {
            return getDefaultWindowSize();
        }

        public static AgentConfigBuilder builder() {
            return new AgentConfigBuilder();
        }

        public static int getDefaultWindowSize() {
            return 10;
        }

        public static class AgentConfigBuilder {
            private boolean directionTimeWindowSizeSet;
            private int directionTimeWindowSizeValue;

            /**
             * When directionTimeWindowSizeSet is false, windowSize becomes 10 from
             * getDefaultWindowSize. When it is true, the stored value is used as is.
             */
            public AgentConfig build() {
                int value = directionTimeWindowSizeValue;
                // fall back to the default window size when none was set
                int windowSize = !directionTimeWindowSizeSet ? AgentConfig.defaultDirectionTimeWindowSize() : value;
                return new AgentConfig(windowSize);
            }

            @Override
            public String toString() {
                return "AgentStateManager.Configuration.ConfigurationBuilder(directionTimeWindowSize$value=" + directionTimeWindowSizeValue + ")";
            }
        }
    }
}
