/*
 * Base for location sources that push PositioningLocation values to LocationListener2 observers.
 * Subclasses supply start, stop and deliver, and notifyObservers calls onLocation on each observer
 * in the order they were added.
 */
package com.bramerel.positioning.positioning;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ObservableLocationSource extends PositioningListener {

    protected final AtomicBoolean started = new AtomicBoolean(false);
    private final List<LocationListener2> observers;

    public ObservableLocationSource() {
        observers = new ArrayList<>();
    }

    public abstract void start();

    public abstract void stop();

    /**
     * Duplicates are not checked, so an observer added twice is called twice for each location.
     */
    public void addObserver(LocationListener2 observer) {
        observers.add(observer);
    }

    public abstract void deliver(PositioningLocation location);

    public void notifyObservers(PositioningLocation location) {
        String message ="notifyAllObservers: " +location.toString();
        for (LocationListener2 o : observers)
            o.onLocation(location);
    }

    /**
     * The default does nothing; subclasses that react to floor changes override it.
     */
    public void onSourceChanged(Floor floor) {}
}
