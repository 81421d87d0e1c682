/*
 * Supplies a GLSurfaceView whose EGL setup is fixed in its constructor. A context factory requests
 * an OpenGL ES 2 context, and a config chooser requires 8-bit RGB with no alpha and a depth buffer
 * of at least 16 bits. GLSurfaceView only accepts these before setRenderer is called.
 */
package cn.garretix.samples.helloar;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLView extends GLSurfaceView {

    public GLView(Context context) {
        super(context);
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser());
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory
    {
        /**
         * Used as the attribute key in the context attribute list; paired with the value 2, it
         * asks eglCreateContext for an ES 2 context.
         */
        private static int contextClientVersion = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
        {
            int[] attrib = {contextClientVersion, 2, EGL10.EGL_NONE};

            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib);
        }
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            egl.eglDestroyContext(display, context);
        }
    }

    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        /**
         * Queries EGL twice. The first call passes a null array to count the configs that meet the
         * 4-bit minimums in attrSpec, and the second fills an array of that size. EGL can return
         * larger sizes than those minimums, so the loop keeps the first config with exactly
         * 8/8/8/0 RGBA and at least 16 depth bits. It returns null if no config matches.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            // 4 = EGL_OPENGL_ES2_BIT
            int[] attrSpec = {
                    EGL10.EGL_RED_SIZE,         4,
                    EGL10.EGL_GREEN_SIZE,       4,
                    EGL10.EGL_BLUE_SIZE,        4,
                    EGL10.EGL_RENDERABLE_TYPE,  4,
                    EGL10.EGL_NONE
            };

            int[] value = new int[1];

            egl.eglChooseConfig(display, attrSpec, null, 0, value);

            int configsCount = value[0];
            if (configsCount <= 0) {
                throw new IllegalArgumentException("fail to choose EGL configs");
            }

            EGLConfig[] configs = new EGLConfig[configsCount];
            egl.eglChooseConfig(display, attrSpec, configs, configsCount, value);
            for (EGLConfig config : configs) {
                int depth = 0, r = 0, g = 0, b = 0, a = 0;
                int[] intValue = new int[1];
                // A failed attribute query leaves the value at 0, so a config whose depth can't be
                // read is skipped.
                if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, intValue)) { depth = intValue[0]; }
                if (depth < 16) { continue; }
                if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, intValue)) { r = intValue[0]; }
                if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, intValue)) { g = intValue[0]; }
                if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, intValue)) { b = intValue[0]; }
                if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, intValue)) { a = intValue[0]; }
                if (r == 8 && g == 8 && b == 8 && a == 0) { return config; }
            }

            return null;
        }
    }

}
