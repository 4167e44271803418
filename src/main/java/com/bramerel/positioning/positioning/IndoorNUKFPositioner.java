/*
 * Fuses step-based dead reckoning with Wi-Fi fingerprint fixes in an unscented Kalman filter whose
 * state is a latitude/longitude column. Fingerprint maps are reduced on the caller's thread to a
 * weighted mean and diagonal spread, while all filter work is queued on a single-thread executor,
 * so fingerprint corrections and step predictions run one at a time in submission order inside the
 * history monitor. A fix either seeds the state or corrects it with a linear Kalman update; each
 * step spreads sigma points around the state, moves them by the step's bearing and distance, and
 * recombines them into a prediction. Each new estimate goes through recordState and is then pushed
 * to observers.
 */
package com.bramerel.positioning.positioning;

import Jama.Matrix;

import com.bramerel.positioning.positioning.model.dto.LatLon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An assembly of dead reckoning model wrapped in an unscented kalman filter
 * for predicting the next location and calculating truer location.
 */
public class IndoorNUKFPositioner extends ObservableLocationSource
{
  
  /**
   * sigmaPoints only works with stateDimension 2 and numOfSigmas 5 (2n+1): it builds a fixed 2x2
   * root matrix and writes rows 0 to 2n.
   */
  public final IndoorNUKFParameters parameters;
  /**
   * Qk
   */
  public Matrix processNoise;
  /**
   * Latest estimates, oldest first, capped at stateTimeWindowSize by recordState; its monitor also
   * keeps filter tasks and the reset in stop from interleaving.
   */
  public final List<StateEstimate> history = new ArrayList<>();

  /**
   * Guards creation, shutdown and submission on executor, so a task is never handed to an executor
   * while it is being replaced.
   */
  public final Lock lock = new ReentrantLock();
  public AtomicReference<String> sourceId = new AtomicReference<>();
  public AtomicReference<StateEstimate> state = new AtomicReference<>();
  public AtomicReference<Floor> venue = new AtomicReference<>();
  /**
   * Null until start, deliver or onSourceChanged creates it.
   */
  public ExecutorService executor;

  public IndoorNUKFPositioner(IndoorNUKFParameters parameters)
  {
    this.parameters = parameters;
    // Starting Qk from the parameters; initialState or the first fingerprint fix later overwrites
    // it with values scaled from measured variance.
    this.processNoise = parameters.getPredictionNoiseCovarianceMatrix();
    String s = "IndoorNUKFPositioner: " + parameters.toString();
  }
  
  @Override
  public void start()
  {
    // Only the caller that flips started from false to true creates the executor.
    if(started.compareAndSet(false, true)) {
      lock.lock();
      try {
        executor = Executors.newSingleThreadExecutor();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        lock.unlock();
      }
    }
  }
  
  // Starts the filter initialized by a known location
  @Override
  public void deliver(PositioningLocation initialLocation)
  {
    // Acts only when not yet started; after start() this returns without seeding, and the filter
    // then waits for a fingerprint to initialise it.
    if(started.compareAndSet(false, true)) {
      StateEstimate initial = initialState(initialLocation);
      state.set(initial);
      // Without a source id the location is only forwarded; sourceId and venue stay unset.
      if (initialLocation.getSourceId() == null) {
        notifyObservers(initialLocation);
      } else {
        sourceId.set(initialLocation.getSourceId());
        venue.set(initialLocation.getSource());
        notifyObservers(initialLocation);
      }
      lock.lock();
      try {
        executor = Executors.newSingleThreadExecutor();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        lock.unlock();
      }
    }
  }
  @Override
  public void stop()
  {
    if(started.compareAndSet(true, false)) {
      lock.lock();
      try {
        // Interrupts a running task and discards queued ones; each task checks the interrupt flag
        // before touching the filter.
        executor.shutdownNow();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        lock.unlock();
      }
      // Taking the history monitor waits for a filter task already inside its block, so the reset
      // never overlaps an update.
      synchronized (history) {
        reset();
      }
    }
  }
  public void reset()
  {
    // Fresh references are installed instead of setting the old ones to null.
    this.state = new AtomicReference<>();
    this.sourceId = new AtomicReference<>();
    this.venue = new AtomicReference<>();
    history.clear();
  }
  
  @Override
  public void onSourceChanged(Floor newSource)
  {
    if (started.get()){
      lock.lock();
      try {
        // Replacing the executor drops updates still queued for the previous floor; the venue is
        // switched under the same lock so later tasks see it.
        executor.shutdownNow();
        venue.set(newSource);
        executor = Executors.newSingleThreadExecutor();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        lock.unlock();
      }
    }
  }
  
  @Override
  public void onReading(SensorSample reading)
  {
    // readings are not used by this positioner
    started.get();
  }
  
  @Override
  public void onFingerprintChange(String sourceId, Floor source,
      Map<LatLon, Double> latLonProbMap, long timeMillis)
  {
    if (!started.get()) return;
    
    // state vector: fingerprint location and covariance
    Matrix stateVector = weightedMean(latLonProbMap);
    Matrix covarianceMatrix = fingerprintSpread(stateVector, latLonProbMap);
    StateEstimate stateEstimate = new StateEstimate(stateVector, covarianceMatrix);
    lock.lock();
    try {
      if(!executor.isTerminated()) {
        executor.submit(() -> {
          synchronized (history) {
            if (!Thread.currentThread().isInterrupted()) {
              updateWithFingerprint(source, sourceId, stateEstimate, timeMillis);
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      lock.unlock();
    }
  }
  
  // Add observations from wifi finger print
  private void updateWithFingerprint(Floor source, String sourceId, StateEstimate stateEstimate, long timeMillis)
  {
    // Set venue and reset if venue changed
    if(venue.get()==null || (venue.get()!=null && !venue.get().equals(source))) {
      reset();
    }
    this.sourceId.set(sourceId);
    venue.set(source);
    
    // check if kalman filter state is correct, if first time then initialize by fingerprint, else apply kalman
    if (state.get() == null) {
      recordState(null, stateEstimate, UpdateType.MEASUREMENT_WIFI_FINGERPRINTING, source);
      float accuracy = accuracy(stateEstimate.getCovariance());
      PositioningLocation result = new PositioningLocation(sourceId, source,
          state.get().getMean().get(0,0),
          state.get().getMean().get(1,0),
          timeMillis, accuracy);
      
      // Qk becomes proportional to the fingerprint's own variances; e.g. a latitude variance of
      // 1e-8 with scaling 0.05 gives 5e-10.
      this.processNoise = new Matrix(new double[][]{
          {stateEstimate.getCovariance().get(0,0) * parameters.getScalingFactor(),0},
          {0,stateEstimate.getCovariance().get(1,1) * parameters.getScalingFactor()}});
      notifyObservers(result);
    } else {
      // apply Kalman
      StateEstimate predicted_StateEstimate_ = state.get();
      //matrix from location error
      Matrix innovation = stateEstimate.getMean().minus(predicted_StateEstimate_.getMean());
      // With an identity observation the gain is K = P(P+R)^-1; e.g. equal predicted and measured
      // variances give K = 0.5, moving the estimate halfway toward the fix.
      Matrix kalmanGain = predicted_StateEstimate_.getCovariance()
          .times((predicted_StateEstimate_.getCovariance()
              .plus(stateEstimate.getCovariance()))
              .inverse());   // Calculate Kalman gain
      StringBuilder sb = new StringBuilder("onWifiFingerprintingChange: Kalman Gain: ");
      sb.append("lat:").append(kalmanGain.get(0,0));
      sb.append(", lon:").append(kalmanGain.get(1,1));
      String s = sb.toString();
      // Corrected mean x + K*innovation and covariance (I-K)P, which shrinks as trust in the fix
      // grows.
      StateEstimate filtered_StateEstimate =
          new StateEstimate(predicted_StateEstimate_.getMean().plus(kalmanGain.times(innovation)),
              (Matrix.identity(parameters.getStateDimension(), parameters.getStateDimension()).minus(kalmanGain)
                  .times(predicted_StateEstimate_.getCovariance())));
  
      float accuracy = accuracy(filtered_StateEstimate.getCovariance());
      recordState(predicted_StateEstimate_, filtered_StateEstimate, UpdateType.MEASUREMENT_WIFI_FINGERPRINTING, source);
      
      notifyObservers(new PositioningLocation(sourceId, source,
          state.get().getMean().get(0,0),
          state.get().getMean().get(1,0),
          timeMillis, accuracy));
    }
  }

  @Override
  public void onStepUpdate(FloorPosition fp, long timeMillis)
  {
    if (!started.get()) {
      return;
    }
    
    // Adding the trail from pedestrian using nonlinear kalman filter
    if (state.get() != null) {
      lock.lock();
      try {
        if(!executor.isTerminated()) {
          executor.submit(new Runnable() {
            @Override
            public void run() {
              synchronized (history) {
              // Set by shutdownNow from stop or onSourceChanged; the task then leaves the state
              // untouched.
              if (Thread.currentThread().isInterrupted()) return;
              // generate sigma points based on the current estimate and previous motion
              StateEstimate currentState = state.get();
              // Sigma points are spread around the current estimate, each moved by the same step,
              // then recombined into the predicted mean and covariance.
              Matrix sigmaPoints = sigmaPoints(currentState);
              Matrix domSigmaPoints = moveSigmaPoints(fp, sigmaPoints);
              StateEstimate predictedState = predict(domSigmaPoints);
              Floor source = venue.get();
              
              recordState(currentState, predictedState, UpdateType.PREDICTION, source);
  
              float accuracy = accuracy(predictedState.getCovariance());
              PositioningLocation result = new PositioningLocation(sourceId.get(), venue.get(),
                  state.get().getMean().get(0,0),
                  state.get().getMean().get(1,0),
                  timeMillis, accuracy);
              notifyObservers(result);
              }
              
            }
          });
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        lock.unlock();
      }
    }
  }
  
  /**
   * The fix's accuracy is treated as three standard deviations; e.g. 30 m is about 2.70e-4
   * degrees, so sigma is 8.99e-5 and the variance about 8.09e-9 degrees squared on both axes.
   */
  public final StateEstimate initialState(PositioningLocation location)
  {
    
    Matrix mean = new Matrix(new double[][]{{location.getLatitude()},{location.getLongitude()}});
    // Accuracy is 3 sigma away from mean, 1 sigma is one standard deviation away from mean
    double variance = Math.pow(GeoMath.metersToDegrees(location.getAccuracy())/3.0,2.0);
    Matrix covariance = new Matrix(new double[][]{{variance,0},{0,variance}});
  
  
    // Qk is reset from this variance times scalingFactor (0.05 by default, about 4.0e-10 here).
    this.processNoise = new Matrix(new double[][]{
        {variance * parameters.getScalingFactor(),0}
        ,{0,variance * parameters.getScalingFactor()}});
    
    return new StateEstimate(mean, covariance);
  }
  
  /**
   * Returns a stateDimension x numOfSigmas matrix: column 0 is the mean, columns 1..n add and
   * columns n+1..2n subtract one row of a diagonal root of (n+lambda)P, taken as square roots of
   * the diagonal only.
   */
  public final Matrix sigmaPoints(StateEstimate stateEstimate)
  {
    double[][] sigmaPoints = new double[parameters.getNumOfSigmas()][parameters.getStateDimension()];
    
    // Scaling... the 2D space here. Behind the curtain we take (2 * STATE_DIMENSION) sigma points
    Matrix scaledOriginalCovariance = stateEstimate.getCovariance().times((parameters.getStateDimension() + parameters.getLambda()));
    
    // Sigma matrix scale the square root vector of covariance to sigma points.
    Matrix choleskyMatrix = new Matrix(new double[][]{
        {Math.sqrt(scaledOriginalCovariance.get(0,0)),0.0},
        {0.0,Math.sqrt(scaledOriginalCovariance.get(1,1))}});
    
    // Mean column flattened to a {lat, lon} array, used as-is as sigma point 0.
    double[] sigmaOriginPoint = stateEstimate.getMean().transpose().getArray()[0];
    sigmaPoints[0] = sigmaOriginPoint;
    // With n = 2 this fills rows 1 and 2 with mean plus, and rows 3 and 4 with mean minus, the
    // scaled standard deviations.
    for (int i = 0; i < parameters.getStateDimension(); i ++){
      double[] vector = choleskyMatrix.getArray()[i];
      // add
      sigmaPoints[i+1] = addScaled(sigmaOriginPoint, vector, 1.0);
      // subtract
      sigmaPoints[parameters.getStateDimension() + i + 1] = addScaled(sigmaOriginPoint, vector, -1.0);
    }
    // Transposed so each column is one sigma point, matching moveSigmaPoints and predict.
    return new Matrix(sigmaPoints).transpose(); // Sigma point matrix
  }
  
  public final double[] addScaled(double[] vec, double[] scaleVec, double coeff){
    double[] result = new double[vec.length];
    for (int i = 0; i < result.length; i ++){
      result[i] = vec[i] + scaleVec[i] * coeff;
    }
    return result;
  }
  
  /**
   * Every sigma point is pushed by the same bearing and distance via GeoMath.destination; the
   * result keeps the column-per-point layout.
   */
  public final Matrix moveSigmaPoints(FloorPosition fp, Matrix sigmaPoints){
    double[][] moved = new double[sigmaPoints.getColumnDimension()][sigmaPoints.getRowDimension()];
    for (int index = 0; index < parameters.getNumOfSigmas(); index ++) {
      moved[index] = GeoMath.destination(sigmaPoints.get(0,index),sigmaPoints.get(1,index),fp.getBearing(),fp.getDistance());
    }
    return new Matrix(moved).transpose();
  }
  
  /**
   * Defaults n = 2 and lambda = 1.2 give wm0 = 1.2/3.2 = 0.375 and four weights of 1/6.4 =
   * 0.15625, which sum to 1.
   */
  public final Matrix meanWeights()
  {
    // weights for monte carlo accumulation of all possible motion
    // the original sigma point has a big difference toward monte carlo result
    // while the left rights balance out
    double wm_0 = parameters.getLambda()/(parameters.getStateDimension() + parameters.getLambda());
    double w_others = 1/(2.0*(parameters.getStateDimension() + parameters.getLambda()));
    
    double[][] weights = new double[parameters.getNumOfSigmas()][1];
    weights[0][0] = wm_0;
    for(int i = 1; i< parameters.getNumOfSigmas(); i++){
      weights[i][0] = w_others;
    }
    return new Matrix(weights); // Weights vector
  }
  
  public final Matrix covarianceWeights()
  {
    // With defaults wc0 = 0.375 + (1 - 0.64 + 1.0) = 1.735; the other weights equal the mean
    // weights.
    double wc_0 = parameters.getLambda()/(parameters.getStateDimension() + parameters.getLambda())
        + (1-Math.pow(parameters.getAlpha(),2) + parameters.getBeta());
    double w_others = 1/(2.0*(parameters.getStateDimension() + parameters.getLambda()));
    
    double[][] weights = new double[parameters.getNumOfSigmas()][1];
    weights[0][0] = wc_0;
    for(int i = 1; i< parameters.getNumOfSigmas(); i++){
      weights[i][0] = w_others;
    }
    return new Matrix(weights); // Weights vector
  }
  
  /**
   * implement prediction equation:
   * 1. weigh the sum of moved sigma points, also called unscented transform
   * 2. update predicted covariance by adding noise
   * 3. return prediction state
   */

  public final StateEstimate predict(Matrix domSigmaPoints)
  {
    Matrix Wm_ = meanWeights();
    Matrix Wc_ = covarianceWeights();
  
    // sigma point already including origin sigma point
  
    // Calculate the predicted state
    Matrix predicted_state_mean = domSigmaPoints.times(Wm_);
    Matrix predicted_state_covariance = weightedCovariance(domSigmaPoints, predicted_state_mean, Wc_);
    
    // Update covariance/scatter matrix for projection of prediction error(Qk)
    Matrix scatter_matrix;
    // Without Qk the prediction covariance is the sigma spread alone.
    if (processNoise == null) {
      scatter_matrix = predicted_state_covariance;
    } else {
      scatter_matrix = predicted_state_covariance.plus(processNoise);
    }
    
    return new StateEstimate(predicted_state_mean, scatter_matrix);
  }
  
  /**
   * Reports 3 sigma of the wider axis converted to meters along the equator; e.g. a variance of
   * 1e-8 gives 3e-4 degrees, about 33.4 m.
   */
  public final float accuracy(Matrix covarianceMatrix)
  {
    double stdLatitude = 3.0 * Math.sqrt(
        Math.max(
            covarianceMatrix.get(0,0),
            covarianceMatrix.get(1,1)));
    return (float) GeoMath.haversineDistance(0,0,0,stdLatitude);
  }
  
  /**
   * Sums w_i (x_i - mean)(x_i - mean)^T over all sigma columns into a stateDimension-square
   * matrix.
   */
  public final Matrix weightedCovariance(Matrix domSigmaPoints, Matrix meanState, Matrix weights)
  {
    Matrix covariance = new Matrix(parameters.getStateDimension(), parameters.getStateDimension());
    for(int i = 0; i< parameters.getNumOfSigmas(); i++){
      Matrix diff = domSigmaPoints.getMatrix(0, parameters.getStateDimension()-1, i, i).minus(meanState);
      double w = weights.get(i,0);
      covariance = covariance.plus(diff.times(diff.transpose()).times(w));
    }
    return covariance;
  }
  /**
   * Probability-weighted position; the weights are used as given, so for a true mean they must sum
   * to 1, e.g. 0.5 and 0.5 on latitudes 10 and 12 give 11; an empty map yields (0, 0).
   */
  public final Matrix weightedMean(Map<LatLon, Double> fingerprint){
    double latitude = 0;
    double longitude = 0;
    for(LatLon point : fingerprint.keySet()){
      double proportion = fingerprint.get(point);
      latitude += proportion * point.getLat();
      longitude += proportion * point.getLon();
    }
    return new Matrix(new double[][]{{latitude},{longitude}});
  }
  /**
   * Weighted variance of latitudes and longitudes about the given mean, kept diagonal so no
   * lat/lon correlation is carried into the update.
   */
  public final Matrix fingerprintSpread(Matrix mean, Map<LatLon, Double> fingerprint){
    double latitude = mean.get(0,0);
    double longitude = mean.get(1,0);
    double latitudeSpread = 0;
    double longtitudeSpread = 0;
    for(LatLon point : fingerprint.keySet()){
      double weight = fingerprint.get(point);
      latitudeSpread += Math.pow(latitude - point.getLat(),2.0) * weight;
      longtitudeSpread += Math.pow(longitude - point.getLon(),2.0) * weight;
    }
    return new Matrix(new double[][]{{latitudeSpread,0},{0,longtitudeSpread}});
  }

  /**
   * Only filtered is stored; it becomes the current state and the newest history entry.
   */
  public void recordState(StateEstimate predicted, StateEstimate filtered, UpdateType updateType, Floor floor){
    state.set(filtered);
    // With the default window of 3, adding a fourth estimate first drops the oldest one.
    if (history.size() >= parameters.stateTimeWindowSize){
      history.remove(0);
    }
    history.add(filtered);
  }
  
  public enum UpdateType
  {
    PREDICTION, MEASUREMENT_WIFI_FINGERPRINTING, MEASUREMENT_GPS;
  }
}
