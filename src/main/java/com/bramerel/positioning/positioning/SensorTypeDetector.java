/*
 * Lists the sensor types the device can supply. Hardware sensors reported by SensorManager come
 * first, then RF sources added on every device, then derived types enabled when the sensors they
 * rely on are present.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class SensorTypeDetector {

    public static List<SensorType> detectSensorTypes(Context context){
        SensorManager manager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
        List<SensorType> types = new ArrayList<>();

        // Sensor codes that fromCode does not map yield null and are skipped; the contains check
        // keeps each hardware type once.
        for (Sensor sensor : sensors) {
            SensorType sensorType = SensorType.fromCode(sensor.getType());
            if(sensorType != null && !types.contains(sensorType)){
                types.add(sensorType);
            }
        }

        // A device with an accelerometer but no hardware step counter still gets StepCounter.
        if(!types.contains(SensorType.StepCounter) && types.contains(SensorType.Accelerometer)){
            types.add(SensorType.StepCounter);
        }

        // RF
        types.add(SensorType.Wifi);
        types.add(SensorType.Bluetooth);
        types.add(SensorType.GPS);
        types.add(SensorType.GpsSatellite);
        types.add(SensorType.Cellular);


        //算法
        if(types.contains(SensorType.Gyroscope) && types.contains(SensorType.RotationVector)){
            types.add(SensorType.RotationVectorFused);
        }

        if(types.contains(SensorType.Accelerometer)){
            types.add(SensorType.MotionState);
        }

        if(types.contains(SensorType.Orientation)){
            types.add(SensorType.PostureDetector);
        }

        // RotationVectorFused is added only alongside RotationVector, so in practice Direction
        // follows RotationVector.
        if(types.contains(SensorType.RotationVector) || types.contains(SensorType.RotationVectorFused)){
            types.add(SensorType.Direction);
        }

        return types;
    }
}
