/*
 * Contract for a positioning algorithm: register four listener kinds, poll the display location,
 * raw reading, status and motion state, and release or clear it.
 */
package com.bramerel.positioning.positioning;

//定位算法接口
public interface PositionSource{

    //注册监听者
    void addLocationListener(SensorTag l);
    void addMotionListener(GpsFix l);
    void addReadingListener(FloorRecord l);
    void addStatusListener(TimedEvent l);

    //拿到用于展示的定位数据
    SensorTag getLastLocation();
    //拿到原始数据
    FloorRecord getReading();
    //拿到状态
    TimedEvent getStatus();
    //拿到运动状态
    GpsFix getMotionState();

    void release();

    void clear();


}
