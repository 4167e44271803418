/*
 * Holds an immutable camera state for the map: target coordinate, zoom, tilt, bearing, and the
 * indoor floor and building ID. Builder collects values one at a time, keeping bearing in [0, 360)
 * and tilt in [0, 60], and build() copies them into a new CameraPosition. A Builder can also start
 * from an existing position so that only some fields change.
 */
package com.bramerel.map.mapxusmap.api.map.model;

import androidx.core.math.MathUtils;

/**
 * 相机位置信息
 */
public final class CameraPosition {

    /**
     * 偏移角(航向角)
     */
    public final double bearing;


    /**
     * 相机居中的经纬度
     */
    public final LatLng target;


    /**
     * 相机倾斜角
     */
    public final double tilt;


    /**
     * 放大级别
     */
    public final double zoom;


    /**
     * 相机当前楼层
     */
    public final String floor;


    /**
     * 相机当前建筑物ID
     */
    public final String buildingId;


    /**
     * Parameter order is target, zoom, tilt, bearing, floor, buildingId, which differs from the
     * field order, and build() passes its values in exactly this order.
     */
    public CameraPosition(LatLng target, double zoom, double tilt, double bearing, String floor, String buildingId) {
        this.target = target;
        this.bearing = bearing;
        this.tilt = tilt;
        this.zoom = zoom;
        this.floor = floor;
        this.buildingId = buildingId;
    }


    /**
     * 相机位置参数设置构造类
     */
    public static final class Builder {

        /**
         * Unset bearing, tilt and zoom stay at -1 and unset floor and building ID stay empty, and
         * build() passes these through unchanged. For bearing and tilt, a -1 can only be the
         * default, because their setters never store a negative value.
         */
        private double bearing = -1;

        private LatLng target = null;

        private double tilt = -1;

        private double zoom = -1;

        private String floor = "";

        private String buildingId = "";

        public Builder() {
        }

        /**
         * 设置相机航向角
         *
         * @param bearing 相机航向角
         * @return 相机设置Builder
         */
        public Builder bearing(double bearing) {
            // Subtracts or adds whole turns until the angle lies in [0, 360): 725 becomes 365 and
            // then 5, and -30 becomes 330.
            while (bearing >= 360.0) {
                bearing -= 360.0;
            }
            while (bearing < 0.0) {
                bearing += 360.0;
            }
            this.bearing = bearing;
            return this;
        }

        /**
         * 创建相机信息
         *
         * @return 相机位置
         */
        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing, floor, buildingId);
        }

        /**
         * 设置相机当前的建筑物ID
         *
         * @param buildingId 建筑物ID
         * @return 相机构造器
         */
        public Builder buildingId(String buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        /**
         * 设置相机当前所在楼层
         *
         * @param floor 楼层
         * @return 相机构造器
         */
        public Builder floor(String floor) {
            this.floor = floor;
            return this;
        }

        /**
         * 设置相机的目标经纬度
         *
         * @param location 目标经纬度
         * @return 相机构造器
         */
        public Builder target(LatLng location) {
            target = location;
            return this;
        }

        /**
         * 设置相机倾斜角
         *
         * @param tiltAngle 倾斜角
         * @return 相机构造器
         */
        public Builder tilt(double tiltAngle) {
            // Out-of-range angles are pinned to the nearest bound, so 75 becomes 60 and -5 becomes
            // 0.
            this.tilt = MathUtils.clamp(tiltAngle, 0.0, 60.0);
            return this;
        }

        /**
         * 设置相机放大级别
         *
         * @param zoom 放大级别
         * @return 相机构造器
         */
        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * 以已有的相机位置为初始值创建构造器
         *
         * @param previous 已有的相机位置
         */
        public Builder(CameraPosition previous) {
            // A null previous leaves every field at its default, the same as the no-argument
            // constructor.
            if (previous != null) {
                bearing = previous.bearing;
                target = previous.target;
                tilt = previous.tilt;
                zoom = previous.zoom;
                floor = previous.floor;
                buildingId = previous.buildingId;
            }
        }
    }

}
