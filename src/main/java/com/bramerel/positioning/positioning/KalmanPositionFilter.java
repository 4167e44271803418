/*
 * Fuses GPS fixes and steps into a latitude/longitude estimate held as a 2x1 mean and a 2x2
 * covariance in degrees. A GPS fix becomes an estimate that is blended into the current one by a
 * Kalman update; a step moves the estimate by an unscented prediction over sigma points shifted by
 * the step. Both run as tasks on one single-thread executor, so they apply in submission order,
 * and each result joins a short history used for outlier gating and goes to observers. start or
 * deliver must run before readings are accepted.
 */
package com.bramerel.positioning.positioning;

import android.location.Location;

import Jama.CholeskyDecomposition;
import Jama.Matrix;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KalmanPositionFilter extends ObservableLocationSource {

    public final KalmanConfig config;
    /**
     * Recent estimates, oldest first, capped at the config's gate threshold by storeState.
     */
    public final List<StateEstimate> states = new ArrayList<>();
    /**
     * Held around each creation, submission and shutdown of executor, so submitters wait while
     * stop shuts it down.
     */
    public final Lock lock = new ReentrantLock();
    public ExecutorService executor;
    public AtomicReference<StateEstimate> currentState = new AtomicReference<>();

    public KalmanPositionFilter(KalmanConfig config) {
        this.config = config;
    }

    /**
     * Only the first call creates the executor. No estimate is seeded, so steps are ignored until
     * a GPS reading arrives.
     */
    @Override
    public void start() {
        if (started.compareAndSet(false, true)) {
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

    /**
     * When not yet started, seeds the estimate from a known location, passes that location to
     * observers and creates the executor; otherwise it does nothing.
     */
    @Override
    public void deliver(PositioningLocation location) {
        if (started.compareAndSet(false, true)) {
            StateEstimate state = createState(location);
            currentState.set(state);
            if (location.getSourceId() == null) {
                notifyObservers(location);
            } else {
                notifyObservers(location);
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

    /**
     * Treats accuracy as a 3-sigma radius: converted to degrees and divided by 3 it gives sigma,
     * which is squared onto both axes with no cross term. An accuracy of 0.0003 degrees gives a
     * variance of 1e-8.
     */
    public final StateEstimate createState(PositioningLocation location) {
        Matrix mean = new Matrix(new double[][]{{location.getLatitude()}, {location.getLongitude()}});
        double sigma = GeoMath.metersToDegrees(location.getAccuracy()) / 3.0D;
        double var = Math.pow(sigma, 2.0D);
        Matrix cov = new Matrix(new double[][]{{var, 0.0D}, {0.0D, var}});
        return new StateEstimate(mean, cov);
    }

    /**
     * Returns the covariance weights predict uses. With builder defaults the stored config has
     * noiseScale 1.2, stateCount 2, alpha 0.8 and beta 1, so the first weight is 1.2/3.2 + (1 -
     * 0.64 + 1) = 1.735 and the other four are 1/6.4 = 0.15625.
     */
    public Matrix processNoise() {
        double k = this.config.getNoiseScale() / ((double)this.config.getStateCount() + this.config.getNoiseScale());
        double b = 1.0D - Math.pow(this.config.getAlpha(), 2.0D) + this.config.getBeta();
        double top = k + b;
        double bottom = 1.0D / (2.0D * ((double)this.config.getStateCount() + this.config.getNoiseScale()));
        double[][] mx = new double[this.config.getSigmaCount()][1];
        mx[0][0] = top;
        for(int i = 1; i < this.config.getSigmaCount(); ++i) {
            mx[i][0] = bottom;
        }

        return new Matrix(mx);
    }

    /**
     * Returns the mean weights predict uses. This is the same column without the alpha and beta
     * term, so with defaults the weights are 0.375 + 4 × 0.15625 = 1.
     */
    public Matrix measurementNoise() {
        double k = this.config.getNoiseScale() / ((double)this.config.getStateCount() + this.config.getNoiseScale());
        double top = k;
        double bottom = 1.0D / (2.0D * ((double)this.config.getStateCount() + this.config.getNoiseScale()));
        double[][] mx = new double[this.config.getSigmaCount()][1];
        mx[0][0] = top;
        for(int i = 1; i < this.config.getSigmaCount(); ++i) {
            mx[i][0] = bottom;
        }

        return new Matrix(mx);
    }

    public void reset() {
        this.currentState = new AtomicReference();
        this.states.clear();
    }

    /**
     * Takes only GPS samples while started. Variances come from moving accuracy meters north and
     * east with GeoMath.destination, then squaring the latitude offset of the first point and the
     * longitude offset of the second. The update itself runs later on the executor thread.
     */
    @Override
    public void onReading(SensorSample reading) {
        if (!started.get()) {
            return;
        }

        if(!SensorType.GPS.equals(reading.getType())){
            return;
        }

        Location location = ((GpsReading)reading).getLocation();
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        float accuracy = location.getAccuracy();
        double[] northPoint = GeoMath.destination(lat, lng, 0, accuracy);
        double[] eastPoint = GeoMath.destination(lat, lng, 90, accuracy);
        StateEstimate stateEstimate = new StateEstimate(
                new Matrix(new double[][]{{lat}, {lng}}),
                new Matrix(new double[][]{{Math.pow(northPoint[0]-lat,2), 0}, {0, Math.pow(eastPoint[1]-lng,2)}})
        );

        lock.lock();
        try{
            if(!executor.isTerminated()){
                executor.submit(() -> updateWithReading(stateEstimate, reading, accuracy));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
    }

    @Override
    public void stop() {
        // Only a running filter is shut down. Queued tasks are dropped, running ones interrupted
        // and awaited, and the estimate and history are cleared.
        if (started.compareAndSet(true, false)) {
            lock.lock();
            try {
                executor.shutdownNow();
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                lock.unlock();
            }
            reset();
        }
    }

    /**
     * Runs on the executor. Sigma points from the current estimate are each moved by the step,
     * recombined by predict, stored and emitted with the step's timestamp.
     */
    private void predictAndUpdate(FloorPosition step, long stepTimestamp) {
        StateEstimate cs = currentState.get();
        Matrix sigmas = generateSigmaPoints(cs);
        Matrix prediction = projectSigmaPoints(step, sigmas);
        StateEstimate s = predict(prediction);
        storeState(cs, s);
        float accuracy = accuracyFromCovariance(s.getCovariance());
        PositioningLocation location = new PositioningLocation(null, null, s.getMean().get(0, 0), s.getMean().get(1, 0), stepTimestamp, accuracy);
        notifyObservers(location);
    }

    /**
     * The new mean is the sigma matrix times the mean weights. The spread uses the covariance
     * weights, and the configured noise is added so each step widens the estimate.
     */
    public StateEstimate predict(Matrix sigmas) {
        Matrix Wm = measurementNoise();
        Matrix Wc = processNoise();
        Matrix x = sigmas.times(Wm);
        Matrix covariance = computeCovariance(sigmas, x, Wc);
        return new StateEstimate(x, covariance.plus(this.config.getNoise()));
    }

    /**
     * A reading that fails the gate clears the filter, so it reseeds from that fix and reports the
     * fix's own accuracy. Otherwise the gain K = P(P+R)^-1 blends the means with an identity
     * measurement model. With equal P and R, K is one half, the mean lands halfway between them
     * and the covariance halves.
     */
    private void updateWithReading(StateEstimate reading, SensorSample r, float meters) {
        if (this.isOutlier(this.states, reading)) {
            this.reset();
        }
        if (this.currentState.get() == null) {
            this.currentState.set(reading);
            PositioningLocation l = new PositioningLocation(null, null, this.currentState.get().getMean().get(0, 0), this.currentState.get().getMean().get(1, 0), r.getTimestamp(), meters);
            this.notifyObservers(l);
        } else {
            StateEstimate last = this.currentState.get();
            Matrix innovation = reading.getMean().minus(last.getMean());
            Matrix kalmanGain = last.getCovariance().times(last.getCovariance().plus(reading.getCovariance()).inverse());
            Matrix mean = last.getMean().plus(kalmanGain.times(innovation));
            Matrix covariance = Matrix.identity(this.config.getStateCount(), this.config.getStateCount()).minus(kalmanGain).times(last.getCovariance());
            StateEstimate s = new StateEstimate(mean, covariance);
            this.storeState(last, s);
            float accuracy = accuracyFromCovariance(covariance);
            PositioningLocation l = new PositioningLocation(null, null, mean.get(0, 0), mean.get(1, 0), r.getTimestamp(), accuracy);
            this.notifyObservers(l);
        }
    }

    /**
     * Queues a prediction only once an estimate exists, since sigma points need a covariance to
     * decompose.
     */
    @Override
    public void onStepUpdate(FloorPosition step, long stepTimestamp) {
        if (!started.get()) {
            return;
        }
        StateEstimate cs = this.currentState.get();
        if (cs != null) {
            this.lock.lock();
            try {
                if (!this.executor.isTerminated()) {
                    this.executor.submit(() -> {
                        this.predictAndUpdate(step, stepTimestamp);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Evicts the oldest entry before appending once the history reaches the threshold. With
     * builder defaults the stored threshold is 3.0, so three estimates are kept.
     */
    public void storeState(StateEstimate cs, StateEstimate ns) {
        this.currentState.set(ns);
        if (this.states.size() >= KalmanConfig.getGateThreshold(this.config)) {
            this.states.remove(0);
        }
        this.states.add(ns);
    }

    /**
     * Takes three sigma of the larger variance and measures it as a longitude arc from (0, 0)
     * along the equator with GeoMath.haversineDistance. A variance of 1e-8 gives an arc of 3e-4
     * degrees.
     */
    public final float accuracyFromCovariance(Matrix covariance) {
        return (float) GeoMath.haversineDistance(
                0, 0,
                0, 3*Math.sqrt(Math.max(covariance.get(0, 0), covariance.get(1,1)))
        );
    }

    /**
     * Gates only when the history is exactly full, so a young filter accepts everything. A reading
     * is an outlier only if every stored mean lies beyond gateDistance from it; with builder
     * defaults that means 3 estimates and a distance of 15.
     */
    public boolean isOutlier(List<StateEstimate> states, StateEstimate reading) {
        if (states.size() != KalmanConfig.getGateThreshold(this.config)) {
            return false;
        } else {
            for (StateEstimate state : states) {
                double distance = GeoMath.haversineDistance(
                        state.getMean().get(0, 0), state.getMean().get(1, 0),
                        reading.getMean().get(0, 0), reading.getMean().get(1, 0));
                if (distance <= KalmanConfig.getGateDistance(this.config)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Sums, for each sigma column, its weight times the outer product of its offset from x; the
     * loop runs sigmaCount times.
     */
    public Matrix computeCovariance(Matrix sigmas, Matrix x, Matrix Wc) {
        Matrix covariance = new Matrix(
                this.config.getStateCount(), this.config.getStateCount()
        );
        for (int i = 0; i < this.config.getSigmaCount(); ++i) {
            Matrix subtracted = sigmas.getMatrix(0, this.config.getStateCount() - 1, i, i).minus(x);
            double var = Wc.get(i, 0);
            covariance = covariance.plus(subtracted.times(subtracted.transpose()).times(var));
        }
        return covariance;
    }

    /**
     * Each sigma point is replaced by GeoMath.destination along the step's bearing and distance,
     * whose result must hold latitude then longitude; the returned matrix keeps one column per
     * point.
     */
    public Matrix projectSigmaPoints(FloorPosition step, Matrix sigmas) {
        double[][]projection = new double[sigmas.getColumnDimension()][sigmas.getRowDimension()];
        for (int i = 0; i < this.config.getSigmaCount(); ++i) {
            projection[i] = GeoMath.destination(sigmas.get(0, i), sigmas.get(1, i), step.getBearing(), step.getDistance());
        }
        return new Matrix(projection).transpose();
    }

    /**
     * Builds 2n+1 points for n = stateCount: the mean, then the mean plus and minus each row of
     * the Cholesky factor of the covariance scaled by n + noiseScale. With n = 2 this fills the
     * five rows sigmaCount reserves. The factor is only meaningful for a symmetric positive
     * definite covariance.
     */
    public Matrix generateSigmaPoints(StateEstimate state) {
        double[][] sigmaPoints = new double[this.config.getSigmaCount()][this.config.getStateCount()];
        Matrix S = state.getCovariance().times(this.config.getStateCount() + this.config.getNoiseScale());
        CholeskyDecomposition decomposition = new CholeskyDecomposition(S);
        Matrix L = decomposition.getL();
        double[][] fs = state.getMean().transpose().getArray();
        sigmaPoints[0] = fs[0];
        for (int i = 0; i < this.config.getStateCount(); ++i) {
            double[] row = L.getArray()[i];
            sigmaPoints[i + 1] = scaleAndAdd(fs[0], row, 1);
            sigmaPoints[i + 1 + this.config.getStateCount()] = scaleAndAdd(fs[0], row, -1);
        }
        return new Matrix(sigmaPoints).transpose();
    }

    public double[] scaleAndAdd(double[] state, double[] cholMatrixRow, double alpha) {
        double[] mx = new double[state.length];
        for (int i = 0; i < state.length; ++i) {
            mx[i] = state[i] + cholMatrixRow[i] * alpha;
        }
        return mx;
    }

    public static class KalmanConfigBuilder {
        /**
         * Identity times the square of 0.1 meters in degrees; this is the per-step noise predict
         * adds by default.
         */
        public static final Matrix defaultNoise = Matrix.identity(2, 2).times(Math.pow(GeoMath.metersToDegrees(0.1D), 2.0D));
        public double alpha = 3.0D;
        public double beta = 0.8D;
        public double gateDistance = 1.0D;
        public double gateThreshold = 15.0D;
        public double noiseScale = 3.0D;
        public Matrix noiseMatrix;

        public KalmanConfigBuilder() {
            this.noiseMatrix = KalmanConfigBuilder.defaultNoise;
        }

        public static KalmanConfigBuilder builder() {
            return new KalmanConfigBuilder();
        }

        /**
         * The sixth argument is beta² (alpha + 2) - 2, which with defaults is 0.64 × 5 - 2 = 1.2.
         * A state count of 2 and a sigma count of 5 match 2 × 2 + 1 sigma points.
         */
        public KalmanConfig build() {
            return new KalmanConfig(
                    this.alpha, this.beta, this.gateDistance, this.gateThreshold,
                    this.noiseScale, this.beta * this.beta * (this.alpha + 2.0D) - 2.0D,
                    2, 5, this.noiseMatrix
            );
        }
    }

    public static class KalmanConfig {
        public final double alpha;
        public final double beta;
        public final double gateDistance;
        public final double gateThreshold;
        public final double noiseScale;
        public final Matrix noise;
        public final int stateCount;
        public final int sigmaCount;

        // Each value is stored one parameter over; the first parameter is ignored.
        public KalmanConfig(double alpha, double beta, double gateDistance, double gateThreshold, double noiseScale, double k, int stateCount, int sigmaCount, Matrix noise) {
            this.alpha = beta;
            this.beta = gateDistance;
            this.gateDistance = gateThreshold;
            this.gateThreshold = noiseScale;
            this.noiseScale = k;
            this.stateCount = stateCount;
            this.sigmaCount = sigmaCount;
            this.noise = noise;
        }

        public static double getGateThreshold(KalmanConfig config) {
            return config.gateThreshold;
        }

        public static double getGateDistance(KalmanConfig config) {
            return config.gateDistance;
        }

        public double getNoiseScale() {
            return this.noiseScale;
        }

        public int getSigmaCount() {
            return this.sigmaCount;
        }

        public Matrix getNoise() {
            return this.noise;
        }

        public int getStateCount() {
            return this.stateCount;
        }

        public String toString() {
            return (new Gson()).toJson(this);
        }

        public double getAlpha() {
            return alpha;
        }

        public double getBeta() {
            return beta;
        }

    }
}
