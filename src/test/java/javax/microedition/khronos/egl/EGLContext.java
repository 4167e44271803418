package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Host stand-in for tests and the start command: Robolectric has no EGL driver (the platform's
 * EGLContext fails in its native init with an Error), so this copy, found first on the test class
 * path, answers as a device without GL would: with an exception that the app's GL probe catches.
 */
public abstract class EGLContext {
    public static EGL getEGL() {
        throw new UnsupportedOperationException("no EGL on this host");
    }

    public abstract GL getGL();
}
