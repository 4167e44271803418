/*
 * Turns drawable resources into Bitmaps keyed by fixed image names, either from the icons a
 * WalkRouteResource supplies or from the module's bundled drawables. Every entry is made the same
 * way: the drawable is loaded through ResourcesCompat with no theme, then converted by Mapbox's
 * BitmapUtils. Each call builds a new HashMap, and no state is kept. Both maps use the same keys,
 * except "east-blue-arrow-01", which only the resource-based map can hold.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.res.ResourcesCompat;

import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.bramerel.map.mapxusmap.R;
import com.bramerel.map.mapxusmap.overlay.model.WalkRouteResource;

import java.util.HashMap;

public class ResourceUtils {



    /**
     * Each icon id is checked in turn, and a bitmap is added only when the id is non-zero, since 0
     * is Android's null resource id. Unset icons are left out of the result rather than mapped to
     * null. A non-zero id that names no drawable makes ResourcesCompat.getDrawable throw
     * Resources.NotFoundException.
     */
    public static HashMap<String ,Bitmap> getChangedImageMap(WalkRouteResource resource, Context context){
        HashMap<String ,Bitmap> map = new HashMap<>();

        // The arrow has no entry in getDefaultImageMap, so this is the only place
        // "east-blue-arrow-01" is filled.
        if (resource.getArrowIcon() != 0)
            map.put("east-blue-arrow-01", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getArrowIcon(),null)));

        if (resource.getElevatorUpIcon() != 0)
            map.put("elevator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getElevatorUpIcon(),null)));

        if (resource.getElevatorDownIcon() != 0)
            map.put("elevator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getElevatorDownIcon(),null)));

        if (resource.getEscalatorUpIcon() != 0)
            map.put("escalator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getEscalatorUpIcon(),null)));

        if (resource.getEscalatorDownIcon() != 0)
            map.put("escalator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getEscalatorDownIcon(),null)));

        if (resource.getRampUpIcon() != 0)
            map.put("ramp_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getRampUpIcon(),null)));

        if (resource.getRampDownIcon() != 0)
            map.put("ramp_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getRampDownIcon(),null)));

        if (resource.getStairsUpIcon() != 0)
            map.put("stairs_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getStairsUpIcon(),null)));

        if (resource.getStairsDownIcon() != 0)
            map.put("stairs_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getStairsDownIcon(),null)));

        // The markers use hyphenated keys and the other icons use underscores, spelled the same as
        // in getDefaultImageMap.
        if (resource.getStartIcon() != 0)
            map.put("start-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getStartIcon(),null)));

        if (resource.getEndIcon() != 0)
            map.put("end-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getEndIcon(),null)));

        if (resource.getBuildingGateIcon() != 0)
            map.put("building_gate", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),resource.getBuildingGateIcon(),null)));
        // A resource whose only non-zero ids are the start and end icons yields two entries,
        // "start-marker" and "end-marker". If every id is zero, the map is empty.
        return map;
    }

    /**
     * Eleven drawables are loaded without any checks, so the result always has eleven entries and
     * no arrow.
     */
    public static HashMap<String ,Bitmap> getDefaultImageMap(Context context){
        HashMap<String ,Bitmap> map = new HashMap<>();

        map.put("elevator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.elevator_up,null)));

        map.put("elevator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.elevator_down,null)));

        map.put("escalator_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.escalator_up,null)));

        map.put("escalator_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.escalator_down,null)));

        map.put("ramp_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.ramp_up,null)));

        map.put("ramp_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.ramp_down,null)));

        map.put("stairs_up", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.stairs_up,null)));

        map.put("stairs_down", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.stairs_down,null)));

        // Here the key names differ from the drawable names: the markers come from green_marker
        // and red_marker, and "building_gate" below comes from gate_building.
        map.put("start-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.green_marker,null)));

        map.put("end-marker", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.red_marker,null)));

        map.put("building_gate", BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.gate_building,null)));
        return map;
    }
}
