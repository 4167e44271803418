package com.bramerel.positioning.positioning;

import lombok.EqualsAndHashCode;
import lombok.Value;
import lombok.experimental.SuperBuilder;

@SuperBuilder(setterPrefix = "set")
@Value
@EqualsAndHashCode(callSuper = true)
public class AccelerometerReading extends SensorReading2
{
  float[] values;
  int accuracy;
  
  @Override
  public SensorType getType()
  {
    return SensorType.Accelerometer;
  }
}
