/*
 * Holds the map SDK's global state in static fields, filled in by either init overload. Each init
 * stores the application context, then bind finds every IMapServiceProvider through ServiceLoader
 * and keeps the first one. Next it sets up Cognito and, only if a provider was bound, creates and
 * initializes that provider's map context. Until init runs, getContext and getMapServiceProvider
 * return null.
 */
package com.bramerel.map.mapxusmap.api.map;

import android.content.Context;

import com.bramerel.map.auth.CognitoContext;
import com.bramerel.map.mapxusmap.api.map.interfaces.IMapServiceProvider;
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMapContext;
import com.bramerel.map.mapxusmap.api.map.utils.ServiceLoaderClassLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 地图上下文
 */
public class BramerelMapContext {

    /**
     * tag
     */
    private static final String TAG = "BramerelMapContext";
    /**
     * Assigned only when init finds a provider, so it stays null when no provider is present.
     */
    private static IBramerelMapContext bramerelMapContextImpl;
    private static Context mContext;
    private static IMapServiceProvider mapServiceProvider;

    private BramerelMapContext() {
    }

    /**
     * Bind.
     */
    private static void bind() {
        // When the list is empty, mapServiceProvider is not cleared and keeps any value from an
        // earlier init call.
        List<IMapServiceProvider> providers = findServiceProviders();
        reportMultipleBindingAmbiguity(providers);
        if (!providers.isEmpty()) {
            // ServiceLoader order decides the winner: if providers A and B are found, A is bound
            // and B is only reported.
            mapServiceProvider = providers.get(0);
            reportActualBinding();
        }
    }

    private static List<IMapServiceProvider> findServiceProviders() {
        // Iterating a ServiceLoader creates each provider, so a provider that cannot be loaded
        // throws ServiceConfigurationError out of init.
        ServiceLoader<IMapServiceProvider> serviceLoader = ServiceLoader.load(IMapServiceProvider.class, new ServiceLoaderClassLoader(BramerelMapContext.class.getClassLoader()));
        List<IMapServiceProvider> iMapServiceProviders = new ArrayList<>();
        for (IMapServiceProvider provider : serviceLoader) {
            iMapServiceProviders.add(provider);
        }
        return iMapServiceProviders;
    }

    /**
     * 获取上下文
     *
     * @return 应用上下文
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 获取IMapServiceProvider
     *
     * @return map service provider
     */
    public static IMapServiceProvider getMapServiceProvider() {
        return mapServiceProvider;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Keeping the application context rather than the given one stops this static field from
        // holding a shorter-lived component.
        mContext = context.getApplicationContext();
        bind();
        // Cognito is set up even when no map provider was bound.
        CognitoContext.initCognito(mContext);
        if (mapServiceProvider != null) {
            bramerelMapContextImpl = mapServiceProvider.getBramerelMapContext();
            bramerelMapContextImpl.init(mContext);
        }
    }

    private static boolean isAmbiguousProviderList(List<IMapServiceProvider> providerList) {
        // One or zero providers count as unambiguous and are not reported.
        return providerList.size() > 1;
    }

    private static void reportActualBinding() {
        if (mapServiceProvider != null) {
            String.format("reportActualBinding: Actual provider is of type [%s]", mapServiceProvider);
        }
    }

    private static void reportMultipleBindingAmbiguity(List<IMapServiceProvider> providers) {
        if (isAmbiguousProviderList(providers)) {
            for (IMapServiceProvider provider : providers) {
                String.format("reportMultipleBindingAmbiguity: Found provider [%s]", provider.toString());
            }
        }
    }

    /**
     * Init basic map context
     *
     * @param context        the context
     * @param userPoolId     the user pool id
     * @param userPoolAppId the app client id
     */
    public static void init(Context context, String userPoolId, String userPoolAppId) {
        mContext = context.getApplicationContext();
        bind();
        // The steps match the one-argument init; only this Cognito call differs, because it passes
        // the user pool IDs.
        CognitoContext.initCognito(mContext, userPoolId, userPoolAppId);
        if (mapServiceProvider != null) {
            bramerelMapContextImpl = mapServiceProvider.getBramerelMapContext();
            bramerelMapContextImpl.init(mContext);
        }
    }
}
