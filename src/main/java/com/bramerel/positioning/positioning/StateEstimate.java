/*
 * Plain holder for one filter estimate: a 2x1 latitude/longitude mean and its 2x2 covariance,
 * stored without copying.
 */
package com.bramerel.positioning.positioning;

import Jama.Matrix;

public class StateEstimate
{
  // (2,1)
  public Matrix mean;
  // (2,2)
  public Matrix covariance;
  
  public StateEstimate(Matrix mean, Matrix covariance)
  {
    this.mean = mean;
    this.covariance = covariance;
  }
  
  public Matrix getCovariance()
  {
    return covariance;
  }
  
  public Matrix getMean()
  {
    return mean;
  }
}
