package com.bramerel.map.mapxusmap.api.map.utils;

/**
 * Class loader for ServiceLoader: classes and the META-INF/services resources come from the
 * parent, the SDK's own loader.
 */
public class ServiceLoaderClassLoader extends ClassLoader {

    public ServiceLoaderClassLoader(ClassLoader parent) {
        super(parent);
    }
}
