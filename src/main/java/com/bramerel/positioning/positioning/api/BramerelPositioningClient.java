/*
 * Process-wide singleton that fronts a positioning engine and ties it to one Android lifecycle
 * owner at a time. The first getInstance call builds the engine, sets up Cognito and registers the
 * client as an observer, and later calls only move that observation to a different owner. Pause,
 * resume and destroy events of the current owner are forwarded to the engine. Starting, listeners,
 * options, floor and mode changes are plain pass-through calls that the app makes itself. The
 * owner is static state guarded by the class lock in getInstance and stop.
 */
package com.bramerel.positioning.positioning.api;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.bramerel.map.auth.CognitoContext;
import com.bramerel.positioning.positioning.PositioningEngine;
import com.bramerel.positioning.positioning.PositioningEngineFactory;

public class BramerelPositioningClient implements LifecycleObserver {
    private static final String TAG = "BramerelPositioningClient";

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built instance made by
     * another thread.
     */
    private static volatile BramerelPositioningClient INSTANCE;

    /**
     * Owner currently observed; it becomes null after its destroy event, so the next getInstance
     * call attaches to whatever owner it is given.
     */
    private static LifecycleOwner LIFECYCLE_OWNER;

    private final PositioningEngine mPositioningEngine;

    /**
     * Uses Cognito's default setup, while the other constructor passes an explicit identity pool
     * and region.
     */
    private BramerelPositioningClient(LifecycleOwner owner, Context context) {
        mPositioningEngine = PositioningEngineFactory.create(context);
        CognitoContext.initCognito(context);
        owner.getLifecycle().addObserver(this);
        LIFECYCLE_OWNER = owner;
    }

    private BramerelPositioningClient(LifecycleOwner owner,
                                    Context context,
                                    String identityPoolId,
                                    String region) {
        mPositioningEngine = PositioningEngineFactory.create(context);
        CognitoContext.initCognito(context, identityPoolId, region);
        owner.getLifecycle().addObserver(this);
        LIFECYCLE_OWNER = owner;
    }

    /**
     * Context, identity pool and region matter only on the very first call; after that they are
     * ignored and only the owner is compared, so owner must be non-null. Example: built with
     * activity A and then called from activity B, the client stops observing A and starts
     * observing B, keeping the same engine.
     */
    public static BramerelPositioningClient getInstance(LifecycleOwner owner,
                                                      Context context,
                                                      String identityPoolId,
                                                      String region) {
        if (BramerelPositioningClient.INSTANCE == null) {
            synchronized (BramerelPositioningClient.class) {
                if (BramerelPositioningClient.INSTANCE == null) {
                    BramerelPositioningClient.INSTANCE = new BramerelPositioningClient(owner, context, identityPoolId, region);
                }
            }
        } else {
            synchronized (BramerelPositioningClient.class){
                if (!owner.equals(LIFECYCLE_OWNER)) {
                    if (LIFECYCLE_OWNER != null) {
                        LIFECYCLE_OWNER.getLifecycle().removeObserver(BramerelPositioningClient.INSTANCE);
                    }
                    LIFECYCLE_OWNER = owner;
                    owner.getLifecycle().addObserver(BramerelPositioningClient.INSTANCE);
                }
            }
        }
        return BramerelPositioningClient.INSTANCE;
    }

    public static BramerelPositioningClient getInstance(LifecycleOwner owner, Context context) {
        if (BramerelPositioningClient.INSTANCE == null) {
            synchronized (BramerelPositioningClient.class) {
                if (BramerelPositioningClient.INSTANCE == null) {
                    BramerelPositioningClient.INSTANCE = new BramerelPositioningClient(owner, context);
                }
            }
        } else {
            synchronized (BramerelPositioningClient.class){
                if (!owner.equals(LIFECYCLE_OWNER)) {
                    if (LIFECYCLE_OWNER != null) {
                        LIFECYCLE_OWNER.getLifecycle().removeObserver(BramerelPositioningClient.INSTANCE);
                    }
                    LIFECYCLE_OWNER = owner;
                    owner.getLifecycle().addObserver(BramerelPositioningClient.INSTANCE);
                }
            }
        }
        return BramerelPositioningClient.INSTANCE;
    }

    /**
     * Stops the engine on each destroy event of the observed owner, then, under the class lock,
     * drops the owner only if it is in the DESTROYED state, so the client does not keep it after
     * it is gone.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void stop(){
        mPositioningEngine.stop();
        synchronized (BramerelPositioningClient.class) {
            if (LIFECYCLE_OWNER != null
                    && LIFECYCLE_OWNER.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                LIFECYCLE_OWNER.getLifecycle().removeObserver(this);
                LIFECYCLE_OWNER = null;
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause(){
        mPositioningEngine.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume(){
        mPositioningEngine.resume();
    }

    public void addPositioningListener(BramerelPositioningListener listener){
        mPositioningEngine.addPositioningListener(listener);
    }

    public void removePositioningListener(BramerelPositioningListener listener){
        mPositioningEngine.removePositioningListener(listener);
    }

    public void setPositioningOption(BramerelPositioningOption option){
        mPositioningEngine.setPositioningOption(option);
    }

    /**
     * No lifecycle callback calls this, so positioning begins only when the app invokes it; resume
     * and pause just forward to the engine.
     */
    public void start(){
        mPositioningEngine.start();
    }

    public void changeFloor(BramerelFloor floor){
        mPositioningEngine.changeFloor(floor);
    }

    public void changeMode(PositioningMode mode){
        mPositioningEngine.changeMode(mode);
    }

}
