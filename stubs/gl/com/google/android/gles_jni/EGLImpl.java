// Stand-in for the device's GL driver, on the test class path only: the real one is native code.
// Every call succeeds, and each handle asked for is a live one.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10
{
    private final EGLDisplay display = new EGLDisplayImpl(1);

    /**
     * The attribs are ignored here, and the single config is always returned; EGL returns only
     * configs that match them.
     */
    @Override public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count)
    {
        return eglGetConfigs(display, configs, size, count);
    }

    @Override public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count)
    {
        if(configs != null && size > 0)
        {
            configs[0] = new EGLConfigImpl(1);
        }
        count[0] = 1;
        return true;
    }

    @Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs)
    {
        return new EGLContextImpl(1);
    }

    @Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
    {
        return true;
    }

    @Override public EGLContext eglGetCurrentContext()
    {
        return new EGLContextImpl(1);
    }

    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs)
    {
        return new EGLSurfaceImpl(1);
    }

    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs)
    {
        return new EGLSurfaceImpl(1);
    }

    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs)
    {
        return new EGLSurfaceImpl(1);
    }

    @Override public EGLSurface eglGetCurrentSurface(int readdraw)
    {
        return new EGLSurfaceImpl(1);
    }

    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay)
    {
        return display;
    }

    @Override public EGLDisplay eglGetCurrentDisplay()
    {
        return display;
    }

    @Override public boolean eglInitialize(EGLDisplay display, int[] version)
    {
        version[0] = 1;
        version[1] = 4;
        return true;
    }

    @Override public int eglGetError()
    {
        // Always EGL_SUCCESS here; EGL reports the error of the last failed call on the thread.
        return EGL_SUCCESS;
    }

    @Override public String eglQueryString(EGLDisplay display, int name)
    {
        // Empty for every name here; EGL gives the vendor, version or extension string asked for.
        return "";
    }

    @Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
    {
        // value is left unwritten here and in the two query methods below; EGL stores the result
        // in value[0].
        return true;
    }

    @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value)
    {
        return true;
    }

    @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value)
    {
        return true;
    }

    @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap)
    {
        return true;
    }

    @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context)
    {
        return true;
    }

    @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface)
    {
        return true;
    }

    @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
    {
        return true;
    }

    @Override public boolean eglReleaseThread()
    {
        return true;
    }

    @Override public boolean eglTerminate(EGLDisplay display)
    {
        return true;
    }

    @Override public boolean eglWaitGL()
    {
        return true;
    }

    @Override public boolean eglWaitNative(int engine, Object bindTarget)
    {
        return true;
    }
}
