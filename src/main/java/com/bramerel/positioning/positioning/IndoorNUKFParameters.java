package com.bramerel.positioning.positioning;

import Jama.Matrix;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Parameters of the unscented kalman filter that outputs the location on a floor.
 */
@Builder
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class IndoorNUKFParameters
{
  /**
   * Spread of the first sigma point.
   */
  @Builder.Default
  public double k = getDefaultK();
  /**
   * Controls size of sigma point spread.
   */
  @Builder.Default
  public double alpha =getDefaultAlpha();
  /**
   * Relating all third and fourth moments to second moment for Gaussian norm.
   */
  @Builder.Default
  public double beta =getDefaultBeta() ;
  /**
   * Not read by IndoorNUKFPositioner; the positioner's behaviour does not depend on it.
   */
  @Builder.Default
  public double stateMeanDistanceThreshold = getDefaultStateMeanDistanceThreshold();
  /**
   * Upper bound on the number of estimates recordState keeps in history; must be at least 1.
   */
  @Builder.Default
  public double stateTimeWindowSize = getDefaultStateTimeWindowSize();
  /**
   * The positioner builds every mean and covariance as a 2-element (latitude, longitude) state, so
   * this must stay 2.
   */
  @Builder.Default
  public int stateDimension = getDefaultStateDimension();
  /**
   * Scaling factor describing prediction noise relative to the initial
   * accuracy of the first location estimate
   */
  @Builder.Default
  public double scalingFactor = getDefaultScalingFactor();
  /**
   * Scaling parameter lambda.
   */
  @Builder.Default
  public double lambda = getDefaultLambda();
  /**
   * The number of sigma points to work with. Currently 5.
   */
  @Builder.Default
  public int numOfSigmas = getDefaultNumOfSigmas();
  /**
   * Qk - Prediction/process noise covariance matrix describes error of trust
   * in dead reckoning of position.
   */
  @Builder.Default
  public Matrix predictionNoiseCovarianceMatrix = getDefaultPredictionNoiseCovarianceMatrix();
  
  public static double getDefaultK()
  {
    return 3.0;
  }
  
  public static double getDefaultAlpha()
  {
    return 0.80;
  }
  
  public static double getDefaultBeta()
  {
    return 1.0;
  }
  
  public static double getDefaultStateMeanDistanceThreshold()
  {
    return 15;
  }
  
  public static double getDefaultStateTimeWindowSize()
  {
    return 3;
  }
  
  public static int getDefaultStateDimension()
  {
    return 2;
  }
  
  public static double getDefaultScalingFactor()
  {
    return 0.05;
  }
  
  /**
   * With dimension 2 the mean weights are 1.2/3.2 = 0.375 for the origin and 1/6.4 = 0.15625 for
   * each of the other four, summing to 1.
   */
  public static double getDefaultLambda()
  {
    return 1.2;
  }
  
  /**
   * Must equal 2 * stateDimension + 1: 5 for a 2D state, one origin point plus a plus and minus
   * point per axis.
   */
  public static int getDefaultNumOfSigmas()
  {
    return 5;
  }
  
  /**
   * Used only until start(location) or the first fingerprint replaces processNoise with a value
   * scaled from that estimate.
   */
  public static Matrix getDefaultPredictionNoiseCovarianceMatrix()
  {
    return Matrix.identity(2,2).times(0.100);
  }
}
