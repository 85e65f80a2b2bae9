/*
 * Checks NONGLConfigChooser against a small EGL10 implementation that answers config queries from
 * a fixed list. The chooser has to pick a config by red size, fall back from multi-sampling to
 * coverage sampling to neither, report whether it ended on coverage, and throw when nothing
 * matches. DeviceEgl looks at only two kinds of spec entry, so each test decides which attempt
 * succeeds through its two flags.
 */
package com.fentavia.knockdownboxes.nongl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fentavia.knockdownboxes.GameActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NONGLConfigChooserTest {
    /**
     * An EGLConfig carrying only a red channel size, which DeviceEgl hands back for any attribute
     * query.
     */
    static class Config extends EGLConfig {
        final int redSize;

        Config(int redSize) {
            this.redSize = redSize;
        }
    }

    /**
     * Stands for a device's EGL: its configs, and whether it has multi-sampling and nVidia coverage
     * sampling. Only the two calls the chooser makes do anything.
     */
    static class DeviceEgl implements EGL10 {
        /**
         * Returned in this order for every spec that passes the flag checks.
         */
        final Config[] configs;
        final boolean multiSampling;
        final boolean coverage;

        DeviceEgl(boolean multiSampling, boolean coverage, Config... configs) {
            this.multiSampling = multiSampling;
            this.coverage = coverage;
            this.configs = configs;
        }

        /**
         * Walks the attribute/value pairs up to EGL_NONE: a nonzero EGL_SAMPLE_BUFFERS request
         * fails unless multiSampling is set, and any entry keyed 0x30E0 fails unless coverage is
         * set.
         */
        public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] found, int size, int[] count) {
            boolean matches = true;
            for (int i = 0; spec[i] != EGL_NONE; i += 2) {
                if (spec[i] == EGL_SAMPLE_BUFFERS && spec[i + 1] > 0) matches &= multiSampling;
                if (spec[i] == 0x30E0) matches &= coverage;
            }
            // On a match count[0] is the number of configs, otherwise 0; with found null this
            // answers the size query, and otherwise up to size configs are copied in list order.
            count[0] = matches ? configs.length : 0;
            if (found != null) System.arraycopy(configs, 0, found, 0, Math.min(size, count[0]));
            return true;
        }

        /**
         * Every query writes the red size, but only an EGL_RED_SIZE query reports success.
         */
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            value[0] = ((Config) config).redSize;
            return attribute == EGL_RED_SIZE;
        }

        /**
         * The remaining EGL10 methods return false, null or EGL_SUCCESS and affect nothing.
         */
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object n) { return null; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    @Test
    public void picksTheFiveBitRedConfig() {
        // The 5-bit red config comes second, after an 8-bit one, so the chooser has to look past
        // the first match instead of taking it.
        Config rgb565 = new Config(5);
        // Multi-sampling is present, so the first spec the chooser tries can match.
        DeviceEgl egl = new DeviceEgl(true, false, new Config(8), rgb565);
        NONGLConfigChooser chooser = new NONGLConfigChooser(false, 16, 4);
        assertSame(rgb565, chooser.chooseConfig(egl, null));
        // The match came without coverage sampling, so coverage anti-aliasing is reported off.
        assertFalse(chooser.usesCoverageAa());
    }

    @Test
    public void fallsBackToCoverageThenToNoMultiSamplingAndThrowsWithNothing() {
        // javaUsesCoverageAa reads the activity's chooser, so a launched activity has to hold one.
        NonglActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        NONGLConfigChooser coverage = new NONGLConfigChooser(false, 16, 4);
        Config config = new Config(5);
        // Without multi-sampling but with coverage, the coverage attempt is the one that finds the
        // config.
        assertSame(config, coverage.chooseConfig(new DeviceEgl(false, true, config), null));
        assertTrue(coverage.usesCoverageAa());
        // The private field is replaced so the static query reads this chooser.
        ReflectionHelpers.setField(activity, "nonglConfigChooser", coverage);
        assertTrue(NONGLNatives.javaUsesCoverageAa());

        NONGLConfigChooser plain = new NONGLConfigChooser(false, 16, 4);
        // With neither flag, only a spec asking for neither multi-sampling nor coverage matches,
        // and coverage is reported off.
        assertSame(config, plain.chooseConfig(new DeviceEgl(false, false, config), null));
        assertFalse(plain.usesCoverageAa());

        // Both flags are set but the list is empty, so every attempt counts zero and the chooser
        // throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new NONGLConfigChooser(false, 16, 4).chooseConfig(new DeviceEgl(true, true), null));
    }
}
