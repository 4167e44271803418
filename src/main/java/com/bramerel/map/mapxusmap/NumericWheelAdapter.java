/*
 * Wheel adapter that shows the consecutive integers from minValue to maxValue inclusive, either as
 * plain numbers or through a String.format pattern.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelAdapter {

  /**
   * The default max value
   */
  public static final int DEFAULT_MAX_VALUE = 9;

  /**
   * The default min value
   */
  private static final int DEFAULT_MIN_VALUE = 0;

  // Values
  private int minValue;
  private int maxValue;

  // format
  private String format;

  /**
   * Constructor.
   */
  public NumericWheelAdapter(Context context) {
    this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
  }

  /**
   * Constructor.
   */
  public NumericWheelAdapter(Context context, int minValue, int maxValue) {
    this(context, minValue, maxValue, null);
  }

  /**
   * Constructor.
   */
  public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
    super(context);

    this.minValue = minValue;
    this.maxValue = maxValue;
    this.format = format;
  }

  @Override
  public CharSequence getItem(int index) {
    if (index >= 0 && index < getItemCount()) {
      // Example: min 5, max 12 gives 8 items; index 3 maps to 8, shown as "8", or as "08" with
      // format "%02d".
      int value = minValue + index;
      return format != null ? String.format(format, value) : Integer.toString(value);
    }
    return null;
  }

  @Override
  public int getItemCount() {
    // The range is inclusive, so the defaults 0..9 give 10 items. When maxValue is below minValue
    // the count is zero or negative, and getItem returns null for every index.
    return maxValue - minValue + 1;
  }
}
