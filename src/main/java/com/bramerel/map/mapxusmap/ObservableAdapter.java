package com.bramerel.map.mapxusmap;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter of the v1 floor wheel that observers can watch for data changes.
 */
public interface ObservableAdapter {
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getItemCount();

    View getView(int index, View convertView, ViewGroup parent);

    View getView(View convertView, ViewGroup parent);
}
