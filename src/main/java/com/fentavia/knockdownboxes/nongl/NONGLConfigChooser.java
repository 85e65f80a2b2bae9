/*
 * Chooses an EGL configuration for a GLSurfaceView, asking for RGB565 OpenGL ES 2 with the given
 * depth size and multi-sampling. If nothing matches and samples were requested, it retries with
 * coverage sampling and then with no multi-sampling, throwing if all fail. Each accepted
 * specification is queried twice: once to count matches, then to fetch them. usesCoverageAa
 * reports whether the coverage fallback was the one that succeeded.
 */
package com.fentavia.knockdownboxes.nongl;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class NONGLConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * When true the first matching config is returned as is; otherwise one with 5-bit red is
     * preferred.
     */
    private boolean fullColor;
    private int depthBufferBits;
    private int samplesCount;
    private boolean usesNVidiaCoverageAa = false;

    /**
     * One-element out-parameter reused by every EGL call, both match counts and attribute reads,
     * so it is valid only right after a call.
     */
    private int[] returnValue;

    public NONGLConfigChooser(boolean fullColor, int depthBufferBits, int samplesCount) {
        this.fullColor = fullColor;
        this.depthBufferBits = depthBufferBits;
        this.samplesCount = samplesCount;
        returnValue = new int[1];
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig[] configs;

        // Specify a configuration:
        int[] configSpecification = {
                //Request an RGB565 OpenGL ES 2 configuration with the given depth
                //buffer and, if requested, multi-sampling.
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, depthBufferBits,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, samplesCount > 0 ? 1 : 0,
                EGL10.EGL_SAMPLES, samplesCount,
                EGL10.EGL_NONE
        };

        // A null array of size 0 asks EGL only for the number of matches; a failed call is just
        // logged and the count decides.
        if (!egl.eglChooseConfig(display, configSpecification, null, 0,
                returnValue)) {
            Log.w("NONGL", "Initial eglChooseConfig failed.");
        }


        int numConfigs = returnValue[0];

        // With samplesCount 0 the fallbacks are skipped and the exception below is thrown.
        if (numConfigs <= 0) { // No config found?
            // Try nVidia coverage sampling instead:
            if (samplesCount > 0) {
                Log.w("NONGL", "Couldn't find EGL configuration with normal multi-sampling. Trying nVidia coverage sampling.");
                // Keeps color, depth and ES 2 but asks for one coverage buffer with 2 coverage
                // samples.
                configSpecification = new int[]{
                        EGL10.EGL_RED_SIZE, 5,
                        EGL10.EGL_GREEN_SIZE, 6,
                        EGL10.EGL_BLUE_SIZE, 5,
                        EGL10.EGL_DEPTH_SIZE, depthBufferBits,
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        0x30E0, 1, // EGL_COVERAGE_BUFFERS_NV
                        0x30E1, 2, // EGL_COVERAGE_SAMPLES_NV
                        EGL10.EGL_NONE
                };

                if (!egl.eglChooseConfig(display, configSpecification, null, 0,
                        returnValue)) {
                    Log.w("NONGL", "Attempting nVidia coverage sampling eglChooseConfig failed.");
                }

                numConfigs = returnValue[0];
                if (numConfigs > 0) {
                    usesNVidiaCoverageAa = true;
                }
            }
            if (numConfigs <= 0 && samplesCount > 0) {
                Log.w("NONGL", "Couldn't find EGL configuration with nVidia coverage sampling. Trying no multi-sampling at all.");

                // Zeroed permanently, so later calls on this instance never request
                // multi-sampling.
                samplesCount = 0;
                configSpecification = new int[]{
                        EGL10.EGL_RED_SIZE, 5,
                        EGL10.EGL_GREEN_SIZE, 6,
                        EGL10.EGL_BLUE_SIZE, 5,
                        EGL10.EGL_DEPTH_SIZE, depthBufferBits,
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };

                if (!egl.eglChooseConfig(display, configSpecification, null, 0,
                        returnValue)) {
                    Log.w("NONGL", "Attemping no multi-sampling at all eglChooseConfig failed.");
                } else {
                    Log.w("NONGL", "Attemping no multi-sampling at all worked.");
                }

                numConfigs = returnValue[0];
            }
            if (numConfigs <= 0) { // No config found?
                throw new IllegalArgumentException(
                        "No suitable EGL config found.");
            }
        }

        // Allocate memory for the EGLConfig structures:
        configs = new EGLConfig[numConfigs];

        // Actually, retrieve the EGLConfig structures:
        if (!egl.eglChooseConfig(display, configSpecification, configs,
                numConfigs, returnValue)) {
            // Uses the specification that produced numConfigs, so it fetches the same set that was
            // counted.
            throw new IllegalArgumentException(
                    "Actual configurations retreival using eglChooseConfig failed");
        }

        // The RGB sizes are minimums, so a match may have more bits per channel; the first is used
        // without checking.
        if (fullColor) {
            return configs[0];
        }

        // Else carry on and select a 16-bit color configuration:
        int index = -1;

        // Takes the first config whose red size is exactly 5, as in RGB565 rather than RGB888; a
        // failed read returns 0, which never matches.
        for (int i = 0; i < numConfigs; i++) {
            int colorSize = findConfigAttrib(egl, display, configs[i],
                    EGL10.EGL_RED_SIZE, 0);

            if (colorSize == 5) {
                index = i;
                break;
            }

        }

        // No 5-bit red config matched, so the first config is the fallback.
        if (index == -1) {
            Log.w("NONGL", "Did not find 16bit color config, using first.");
            return configs[0];
        }

        return configs[index];
    }

    private int findConfigAttrib(EGL10 egl, EGLDisplay display,
                                 EGLConfig config, int attribute, int defaultValue) {

        // Reads into the shared returnValue, overwriting any count stored there.
        if (egl.eglGetConfigAttrib(display, config, attribute, returnValue)) {
            return returnValue[0];
        }

        return defaultValue;
    }

    /**
     * True only after chooseConfig found matches with the coverage specification.
     */
    public boolean usesCoverageAa() {
        return usesNVidiaCoverageAa;
    }

}
