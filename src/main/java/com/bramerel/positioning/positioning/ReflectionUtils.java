/*
 * Looks up a public no-argument method by name through reflection, invokes it, and unboxes its
 * Integer result.
 */
package com.bramerel.positioning.positioning;

import java.lang.reflect.Method;

public final class ReflectionUtils {

    public static int invokeIntMethod(Object classInstance, String getGnssYearOfHardware) throws Exception {
        Method method = classInstance.getClass().getMethod(getGnssYearOfHardware);
        return (Integer) method.invoke(classInstance);
    }
}
