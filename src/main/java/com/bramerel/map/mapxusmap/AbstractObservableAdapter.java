/*
 * Lets an adapter keep a list of DataSetObserver objects and tell each of them when its data
 * changed or became invalid. Subclasses call the notify methods after changing their data, and
 * getView returns null unless a subclass overrides it.
 */
package com.bramerel.map.mapxusmap;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractObservableAdapter implements ObservableAdapter {

    /**
     * Created only on the first registration, so both notify methods and unregister do nothing
     * until an observer has been added.
     */
    private List<DataSetObserver> observers;

    public void notifyDataSetChanged() {
        if (observers != null) {
            for (DataSetObserver dataSetObserver : observers) {
                dataSetObserver.onChanged();
            }
        }
    }

    public void notifyDataSetInvalidated() {
        if (observers != null) {
            for (DataSetObserver dataSetObserver : observers) {
                dataSetObserver.onInvalidated();
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<>();
        }
        // The list does not check for duplicates, so an observer registered twice is notified
        // twice per call.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        return null;
    }
}
