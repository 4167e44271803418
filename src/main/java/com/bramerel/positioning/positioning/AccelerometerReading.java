/*
 * Value-style sensor sample holding a float array and an integer accuracy; builder setters use the
 * "set" prefix and getType always returns Accelerometer.
 */
package com.bramerel.positioning.positioning;

import lombok.EqualsAndHashCode;
import lombok.Value;
import lombok.experimental.SuperBuilder;

@SuperBuilder(setterPrefix = "set")
@Value
@EqualsAndHashCode(callSuper = true)
public class AccelerometerReading extends SensorSample
{
  float[] values;
  int accuracy;
  
  @Override
  public SensorType getType()
  {
    return SensorType.Accelerometer;
  }
}
