/*
 * Hosts the native renderer. onCreate builds a GLES 2.0 GLSurfaceView with a NONGLConfigChooser
 * and the Controller renderer, and places it under the layout's other views. Controller forwards
 * surface and frame callbacks to native code, and SuperGLSurfaceView turns touches into normalized
 * coordinates for native code. Rendering is on demand: each frame requests the next while
 * renderContinuously is set. onResume and onPause update Common.currentActivity, the paused flag
 * and native state under NONGLNatives.nativeSyncLock, which onDrawFrame also takes, so no frame
 * reaches native code after a pause.
 */
package com.fentavia.knockdownboxes.nongl;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavia.knockdownboxes.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NonglActivity extends Activity
{
	private GLSurfaceView glView;
	
	private NONGLConfigChooser nonglConfigChooser;
	
	private boolean renderContinuously = true;
	
	private boolean fullColor = false;
	private int depthBufferBits = 0;
	private int samplesCount = 0;
	
    public TextView fpsView;

    private int layoutId;
    
    /**
     * The framework creates activities with a no-argument constructor, so a subclass must pass
     * layoutId through super(layoutId). The layout must contain fpsView and rootLayout.
     */
    public NonglActivity(int layoutId)
    {
    	 this.layoutId = layoutId;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Set first, because the NONGLNatives helpers read Common.context.
        Common.context = getApplicationContext();

        setContentView(layoutId);
        
        fpsView = findViewById(R.id.fpsView);

        glView = new SuperGLSurfaceView(this); 
        
        glView.setEGLContextClientVersion(2);
        // fullColor, depthBufferBits and samplesCount keep their defaults here: false, 0 and 0.
        glView.setEGLConfigChooser(nonglConfigChooser = new NONGLConfigChooser(fullColor, depthBufferBits, samplesCount));

        glView.setRenderer(new Controller());
        // Continuous rendering is emulated by requestRender in onDrawFrame, which lets
        // setRenderModeContinuously stop and restart it.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        ViewGroup rootLayout = findViewById(R.id.rootLayout);
        // Index 0 puts the GL view beneath the layout's other children, such as fpsView.
        rootLayout.addView(glView, 0);
    }
    
    /**
     * Turning it on needs one requestRender, because the previous frame stopped requesting new
     * ones.
     */
    public void setRenderModeContinuously(boolean renderContinously)
    {
    	renderContinuously = renderContinously;
		if(renderContinously)
			glView.requestRender();
    }
    
    public boolean usesCoverageAa()
    {
    	if(nonglConfigChooser.usesCoverageAa())
    		return true;
    	return false;
    }
    
    /**
     * Written and read under nativeSyncLock, from the UI thread and the GL thread.
     */
    private boolean paused = false;

    @Override
    protected void onResume() 
    {
    	synchronized (NONGLNatives.nativeSyncLock)
    	{
            Log.e("NONGL", "resume");
        	paused = false;
            // Set before nativeOnResume, so java* calls made during resume find an activity.
            Common.currentActivity = this;
            super.onResume();
            NONGLNatives.nativeOnResume();
            // Queues a frame, because a draw skipped while paused ended the request chain.
            glView.requestRender();
		}
    	// Outside the lock: the GL thread takes it to draw, and resuming waits on that thread.
    	glView.onResume();
    }
    
    @Override
    protected void onPause() 
    {
    	synchronized (NONGLNatives.nativeSyncLock)
    	{
            Log.e("NONGL", "pause");
        	paused = true;
            // Native code is paused while Common.currentActivity is still set, and it is cleared
            // only afterwards.
            NONGLNatives.nativeOnPause();
        	
	        Common.currentActivity = null;
	        super.onPause();
		}
    	// Outside the lock, which a frame being drawn holds; pausing waits for the GL thread.
    	glView.onPause();
    }

    @Override
	public void onBackPressed() 
	{
		// super is not called, so Back does not finish the activity; native code decides, for
		// example through javaFinishActivity.
		NONGLNatives.nativeOnBackPressed();
	}
    
    public void onActivityFinished()
    {
           
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The menu key is consumed and given to native code; other keys get the default handling.
    	if(keyCode == KeyEvent.KEYCODE_MENU)
    	{
    		NONGLNatives.nativeOnMenuPressed();
    		return true;
    	}
    	else
    	{
    		return super.onKeyDown(keyCode, event);
    	}
    }

	class Controller implements GLSurfaceView.Renderer
	{
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            // Fixed GL state for 2D drawing: no depth test, and standard alpha blending.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glEnable(GLES20.GL_DITHER);
        	NONGLNatives.nativeOnSurfaceCreated();
        }

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			NONGLNatives.nativeOnSurfaceChanged(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			synchronized (NONGLNatives.nativeSyncLock) 
         	{
            	 // While paused, no frame is drawn and none is requested, so drawing stays stopped
            	 // until onResume requests a render.
            	 if(paused)
            		 return;
    			 NONGLNatives.nativeOnDrawFrame();
    			 if(renderContinuously)
    				 glView.requestRender();
 			}
		}
	}
	
	class SuperGLSurfaceView extends GLSurfaceView
	{
		/**
		 * Pointer ids from 20 up get no drag reports, but their down and up events are still
		 * forwarded.
		 */
		private static final int MAX_POINTERS_COUNT = 20; 
		
		static final int ACTION_DOWN = 0; 
		static final int ACTION_DRAG = 1; 
		static final int ACTION_UP = 2;
		
		private long lastDragTime;
		private static final long MIN_INTER_DRAG_TIME_MILLIS = 16;
		
		public SuperGLSurfaceView(Context context)
		{
			super(context);
		}

		class PointerState
		{
			float x;
			float y;
		}
		
		private PointerState[] pointersState;
		
		@Override
		public boolean onTouchEvent(MotionEvent event) 
		{
			// Allocated on the first touch, with every position starting at 0,0.
			if(pointersState == null)
			{
				pointersState = new PointerState[MAX_POINTERS_COUNT];
				for(int i = 0; i < pointersState.length; ++i)
				{
					pointersState[i] = new PointerState();
				}
			}
			
		    int action = event.getAction();

		    long currentTime = System.currentTimeMillis();
		    int actionCode = action & MotionEvent.ACTION_MASK;

		    // throttle drag events
		    if(actionCode == MotionEvent.ACTION_MOVE)
			{
				// Moves less than 16 ms after the last accepted one are dropped. With moves at 0,
				// 10 and 20 ms, the one at 10 is dropped and the one at 20 passes (20 - 0 >= 16).
				if ((currentTime - lastDragTime) < MIN_INTER_DRAG_TIME_MILLIS) 
				{
					return true;
				}
				lastDragTime = currentTime;
			}
			
		    switch(actionCode) 
		    {
	            case MotionEvent.ACTION_DOWN:
	                normalizeAndReportTouch(ACTION_DOWN, event.getPointerId(0), event.getX(), event.getY());
	                break;
		        case MotionEvent.ACTION_POINTER_DOWN:
		        	// Pointer-down and pointer-up events carry the index of the changed pointer in
		        	// these action bits.
		        	int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		        	normalizeAndReportTouch(ACTION_DOWN, event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex));
		            break;
		        case MotionEvent.ACTION_MOVE:
		        	//a move event carries all pointers, so each one is reported separately
					for(int i = 0, n = event.getPointerCount(); i < n; ++i)
					{
						float x = event.getX(i);
						float y = event.getY(i);
						int pointerId = event.getPointerId(i);
						if(pointerId < MAX_POINTERS_COUNT)
						{
							// Only pointers whose position changed are reported, since one move
							// event lists every pointer.
							if(pointersState[pointerId].x != x || pointersState[pointerId].y != y)
							{
								normalizeAndReportTouch(ACTION_DRAG, pointerId, x, y);
								pointersState[pointerId].x = x;
								pointersState[pointerId].y = y;
							}
						}
					}
		            break;
	            case MotionEvent.ACTION_POINTER_UP:
	            	pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            	normalizeAndReportTouch(ACTION_UP, event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex));
	            	break;
		        case MotionEvent.ACTION_UP:
		            normalizeAndReportTouch(ACTION_UP, event.getPointerId(0), event.getX(), event.getY());
		            break;
		    }
		    return true;
		}
		
		private void normalizeAndReportTouch(int action, int id, float x, float y)
		{
			int width = getWidth();
			int height = getHeight();

			// Converts to 0..1 with y flipped so that 0 is the bottom: with width 480 and height
			// 800, the point (120, 200) becomes (0.25, 0.75).
			x /= width;
			y = (height - y) / height;
			
			switch(action)
			{
		        case ACTION_DOWN:
		        	NONGLNatives.nativeOnTouchDown(id, x, y);
		            break;
		        case ACTION_UP:
		        	NONGLNatives.nativeOnTouchUp(id, x, y);
		            break;
		        case ACTION_DRAG:
		        	NONGLNatives.nativeOnTouchDrag(id, x, y);
		            break;
			}
		}
	}

}
