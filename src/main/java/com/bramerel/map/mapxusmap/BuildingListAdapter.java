/*
 * Supplies building rows to an Android list. It holds a list of IndoorBuilding, inflates
 * building_item rows with a cached ViewHolder, shows each building's name, and highlights the row
 * whose id matches the selected building. No method here calls notifyDataSetChanged, so after
 * changing the buildings, the selection or the gravity the caller must do so for the list to
 * redraw.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BuildingListAdapter extends BaseAdapter {

  private List<IndoorBuilding> buildings = new ArrayList<>();
  private Context context;
  private Object lock = new Object();
  private IndoorBuilding selectedBuilding;

  private int gravity = Gravity.LEFT;

  public BuildingListAdapter(Context context) {
    this.context = context;
  }

  public void clear() {
    synchronized (lock) {
      if (buildings != null) {
        buildings.clear();
      }
    }
  }

  /**
   * Replaces the contents in place rather than swapping in the caller's collection, so later
   * changes to that collection do not reach the adapter.
   */
  public void setBuildings(Collection<IndoorBuilding> buildings) {
    synchronized (lock) {
      this.buildings.clear();
      this.buildings.addAll(buildings);
    }
  }

  public void setGravity(int gravity) {
    this.gravity = gravity;
  }

  @Override
  public int getCount() {
    return buildings.size();
  }

  @Override
  public Object getItem(int position) {
    return buildings.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so it follows the row's place and not the building.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    View view;

    // A new row is inflated once and its name TextView is cached in the tag, so recycled rows skip
    // findViewById.
    if (convertView == null) {
      holder = new ViewHolder();
      view = LayoutInflater.from(context).inflate(R.layout.building_item, null);
      holder.nameView = (TextView) view.findViewById(R.id.building_name_tv);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (ViewHolder) view.getTag();
    }

    holder.nameView.setText(buildings.get(position).getBuildingName());

    // Rows match by building id with equals, not by object identity; with no selection, no row is
    // highlighted. Both branches set background and colour because a recycled row may still carry
    // the highlight from its last use.
    if (null != selectedBuilding && selectedBuilding.getBuildingId()
            .equals(buildings.get(position).getBuildingId())) {
      holder.nameView.setBackgroundResource(R.drawable.building_item_highlight_bg);
      holder.nameView.setTextColor(context.getResources().getColor(android.R.color.white));
    } else {
      holder.nameView.setBackgroundResource(R.drawable.building_item_bg);
      holder.nameView.setTextColor(context.getResources().getColor(R.color.selector_text_grey));
    }

    // Changes the name view's existing LinearLayout params so text aligns by the adapter-wide
    // gravity, LEFT by default; the cast needs the name view's parent in building_item to be a
    // LinearLayout.
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
    layoutParams.gravity = gravity;

    return view;
  }

  /**
   * Only stores the selection; rows change on their next getView.
   */
  public void setSelectedBuilding(IndoorBuilding building) {
    this.selectedBuilding = building;
  }

  /**
   * No duplicate check, so adding the same building twice shows it twice.
   */
  public void addBuilding(IndoorBuilding building) {
    synchronized (lock) {
      buildings.add(building);
    }
  }

  public void addBuildings(Collection<IndoorBuilding> buildings) {
    synchronized (lock) {
      this.buildings.addAll(buildings);
    }
  }

  public final class ViewHolder {

    public TextView nameView;
  }
}
