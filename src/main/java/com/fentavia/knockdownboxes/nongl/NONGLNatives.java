/*
 * Connects the game's native library to Android. The static block loads the libraries, and the
 * native methods carry lifecycle, frame, touch, key, menu and dialog events into native code. The
 * public static java* methods give static access to textures, files, preferences, audio, sockets,
 * toasts, dialogs and activity control. They share Common.context and Common.currentActivity, a
 * lazily fetched SharedPreferences, and lists of music, sounds and socket clients whose list
 * indices act as integer handles. The texture loaders issue GLES20 calls, so they only work on a
 * thread with a current GL context.
 */
package com.fentavia.knockdownboxes.nongl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NONGLNatives
{
	
	/**
	 * The shared C++ runtime is loaded before the natives library; both must be loaded before any
	 * native method here runs, or the call fails with UnsatisfiedLinkError.
	 */
	static
    {
		System.loadLibrary("c++_shared");
		System.loadLibrary("natives");
    }
	
	/**
	 * Monitor that NonglActivity holds around its resume and pause calls into native code and
	 * around each frame draw, so these never run at the same time.
	 */
	public static Object nativeSyncLock = new Object();
	
	//OnEvent callbacks
	public static native void nativeOnSurfaceChanged(int width, int height);
	public static native void nativeOnSurfaceCreated();
	public static native void nativeOnDrawFrame();
	public static native void nativeOnTouchUp(int pointerId, float x, float y);
	public static native void nativeOnTouchDown(int pointerId, float x, float y);
	public static native void nativeOnTouchDrag(int pointerId, float x, float y);
	public static native void nativeOnResume();
	public static native void nativeOnPause();
    public static native void nativeOnBackPressed();
    public static native void nativeOnMenuPressed();
	/**
	 * Receives the answer from the dialog built by javaYesNoDialog, on the UI thread.
	 */
	public static native void nativeOnYesNoDialogResult(int dialogId, boolean yes);
    
    public static native void nativeOnMenuItemSelected(int menuItemId);
	
	/**
	 * The activity is captured in a final local, so the posted update still has a target if
	 * Common.currentActivity is cleared before it runs; the TextView is only touched on the UI
	 * thread.
	 */
	public static void javaDisplayFps(final float fps)
	{
		if(Common.currentActivity != null && Common.currentActivity instanceof NonglActivity)
		{
			final NonglActivity activity = Common.currentActivity;
			activity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					activity.fpsView.setText(Float.toString(fps));
				}
			});
		}
	}
	
	/**
	 * Returns false while there is no current activity, for example between onPause and the next
	 * onResume.
	 */
	public static boolean javaUsesCoverageAa()
	{
		if(Common.currentActivity != null && Common.currentActivity instanceof NonglActivity)
			return Common.currentActivity.usesCoverageAa();
		else
			return false;
	}
	
	/**
	 * Loads levels named filename + "_mip_" + level + extension + ".pkm" until one is missing; for
	 * "box" and "_hd" it reads box_mip_0_hd.pkm, box_mip_1_hd.pkm and so on. It returns true even
	 * when level 0 is absent, and false on the first level that fails.
	 */
	public static boolean javaLoadCompressedTextureMipMapsFromAssets(int textureId, String filename, String extension)
    {    	
    	String baseFilename = filename + "_mip_";
    	
    	int mipMapLevel = 0;
    	
    	String fileToLoad = baseFilename + mipMapLevel + extension;
    	
    	//load levels until the next mipmap file is missing
    	while(Utils.assetsFileExists(Common.context, fileToLoad + ".pkm"))
    	{
    		if(!javaLoadCompressedTextureFromAssets(textureId, fileToLoad, mipMapLevel))
    		{
    			return false;
    		}
    		++mipMapLevel;
    		fileToLoad = baseFilename + mipMapLevel + extension;
    	}
    	return true;
    }

    /**
     * Uploads into whichever texture is bound to GL_TEXTURE_2D, so the caller must bind it first,
     * as javaLoadTextureFromAssets does. GL_RGB and GL_UNSIGNED_BYTE are the fallback format
     * ETC1Util decodes to when ETC1 is unsupported.
     */
    public static boolean javaLoadCompressedTextureFromAssets(int textureId, String filename, int mipMapLevel)
    {
        InputStream inputStream = null;
        try
        {
        	inputStream = Common.context.getAssets().open(filename + ".pkm");
            ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, mipMapLevel, 0, GLES20.GL_RGB,  GLES20.GL_UNSIGNED_BYTE, inputStream);
            
            // Drains and logs every queued GL error, including ones raised before this call;
            // errors do not make the method return false, only an exception does.
            int err = GLES20.glGetError(); 
            while(err != GLES20.GL_NO_ERROR)
            {
            	Log.w("Java", "Gl error (before or at) loading ETC1 texture: " + err);
            	err = GLES20.glGetError();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        } 
        finally
        {
        	// The stream is closed on every path, and a failure to close is ignored.
        	if(inputStream != null)
        	{
        		try
				{
					inputStream.close();
				}
				catch(IOException e)
				{
				}
        	}
        }
        return true;
    }
    
    /**
     * Filter codes passed by the caller and mapped to GL enums below; codes 2 to 5 also switch on
     * mipmap loading or generation.
     */
    private static final int TEXTURE_FILTER_NEAREST = 0;
    private static final int TEXTURE_FILTER_LINEAR = 1;
    private static final int TEXTURE_FILTER_NEAREST_MIPMAP_NEAREST = 2;
    private static final int TEXTURE_FILTER_NEAREST_MIPMAP_LINEAR = 3;
    private static final int TEXTURE_FILTER_LINEAR_MIPMAP_NEAREST = 4;
    private static final int TEXTURE_FILTER_LINEAR_MIPMAP_LINEAR = 5;

    /**
     * Returns 1 on success and 0 on failure. The ETC1 .pkm files are tried first, then a bitmap
     * decoded from the asset. Wrap and filter parameters are set on the bound texture before any
     * data is uploaded.
     */
    public static int javaLoadTextureFromAssets(int textureId, String filename, String extension, int textureFilterTypeMinification, int textureFilterTypeMagnification)
    {
    	Bitmap bitmap = null;
    	
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		//clamp to edge
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		
		// A code that matches no case is passed to glTexParameterf unchanged, so a raw GL filter
		// enum also works here.
		int glTextureFilterMinification = textureFilterTypeMinification;
		boolean useMipmaps = false;
		
		switch(textureFilterTypeMinification)
		{
		case TEXTURE_FILTER_NEAREST:
			glTextureFilterMinification = GLES20.GL_NEAREST;
			break;
		case TEXTURE_FILTER_LINEAR:
			glTextureFilterMinification = GLES20.GL_LINEAR;
			break;
		case TEXTURE_FILTER_NEAREST_MIPMAP_NEAREST:
			useMipmaps = true;
			glTextureFilterMinification = GLES20.GL_NEAREST_MIPMAP_NEAREST;
			break;
		case TEXTURE_FILTER_NEAREST_MIPMAP_LINEAR:
			useMipmaps = true;
			glTextureFilterMinification = GLES20.GL_NEAREST_MIPMAP_LINEAR;
			break;
		case TEXTURE_FILTER_LINEAR_MIPMAP_NEAREST:
			useMipmaps = true;
			glTextureFilterMinification = GLES20.GL_LINEAR_MIPMAP_NEAREST;
			break;
		case TEXTURE_FILTER_LINEAR_MIPMAP_LINEAR:
			useMipmaps = true;
			glTextureFilterMinification = GLES20.GL_LINEAR_MIPMAP_LINEAR;
			break;
		}
		
		// Only codes 0 and 1 are mapped for magnification; any other value is passed through as
		// is.
		int glTextureFilterMagnification = textureFilterTypeMagnification;
		
		switch(textureFilterTypeMagnification)
		{
		case TEXTURE_FILTER_NEAREST:
			glTextureFilterMagnification = GLES20.GL_NEAREST;
			break;
		case TEXTURE_FILTER_LINEAR:
			glTextureFilterMagnification = GLES20.GL_LINEAR;
			break;
		}
		
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, glTextureFilterMinification);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, glTextureFilterMagnification);
    		
    	// Assumes filename ends in a four-character extension: "box.png" gives "box" and ".png". A
    	// name shorter than four characters throws. The extension parameter is a suffix inserted
    	// before it, so "_hd" looks for box_hd.pkm, box_mip_0_hd.pkm or box_hd.png.
    	String filenameWithoutExtension = filename.substring(0, filename.length() - 4);
    	String extensionOnly = filename.substring(filename.length() - 4); 
    	
    	// Any failure in the ETC1 branch falls through to the bitmap path instead of returning 0.
    	if(ETC1Util.isETC1Supported())
        {
            // A mipmapped filter needs the full chain, starting at the _mip_0 file.
            if(useMipmaps)
            {
            	if(Utils.assetsFileExists(Common.context, filenameWithoutExtension + "_mip_0" + extension + ".pkm"))
            	{
            		if(javaLoadCompressedTextureMipMapsFromAssets(textureId, filenameWithoutExtension, extension))
            			return 1;
            	}
            }
            else
            {
            	// Without mipmaps, a single .pkm is preferred; otherwise only level 0 of the mip
            	// chain is uploaded.
            	if(Utils.assetsFileExists(Common.context, filenameWithoutExtension + extension + ".pkm"))
            	{
            		if(javaLoadCompressedTextureFromAssets(textureId, filenameWithoutExtension + extension, 0))
            			return 1;
            	}
            	else if(Utils.assetsFileExists(Common.context, filenameWithoutExtension + "_mip_0" + extension + ".pkm"))
            	{
            		if(javaLoadCompressedTextureFromAssets(textureId, filenameWithoutExtension + "_mip_0" + extension, 0))
            			return 1;
            	}
            }
        }
        // Throwable also catches OutOfMemoryError from decoding; bitmap then stays null and the
        // method returns 0.
        try 
        {
        	bitmap = Utils.loadBitmapFromAssets(Common.context, filenameWithoutExtension + extension + extensionOnly);
        } 
        catch (Throwable e) 
        {
            e.printStackTrace();
        }
        
        if(bitmap != null)
        {
        	// Stale errors are cleared first, so the check after texImage2D reflects only that
        	// upload.
        	int glError = GLES20.glGetError(); 
        	while(glError != GLES20.GL_NO_ERROR)
        	{
        		Log.w("Java", "Gl error before texImage2D: " + glError);
        		glError = GLES20.glGetError();
        	}
        	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        	// The bitmap is recycled right after the upload, which does not use it afterwards.
        	bitmap.recycle();
        	
        	if(GLES20.glGetError() != GLES20.GL_NO_ERROR)
    		{
    			return 0;
    		}
        	// Mipmaps are generated on the GPU only for bitmaps; the ETC1 path reads them from
        	// files.
        	if(useMipmaps)
        		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        	return 1;
        }
        
        // Reached when no ETC1 load succeeded and the bitmap could not be decoded.
        Log.e("Java", "Couldn't load texture " + filename);
        
    	return 0;
    }
    
    /**
     * Packs height into the upper 16 bits and width into the lower 16; a 512x256 image gives (256
     * << 16) | 512 = 16777728, so width = v & 0xFFFF and height = v >>> 16.
     */
    public static int javaGetTextureDimensionsFromAssets(String filename)
    {
    	Point dimensions = new Point();

    	Utils.getImageBoundsFromAssets(Common.context, filename, dimensions);
    	
    	// x = width, y = height
    	return (dimensions.y << 16) | dimensions.x;
    }
    
    public static byte[] javaLoadFileFromRaw(String resourceName)
    {
    	return Utils.loadFileFromRaw(Common.context, resourceName);
    }
    
    public static byte[] javaLoadFileFromAssets(String resourceName)
    {
    	return Utils.loadFileFromAssets(Common.context, resourceName);
    }
    
    public static byte[] javaLoadApplicationFile(String resourceName)
    {
    	return Utils.loadApplicationFile(Common.context, resourceName);
    }

    /**
     * Decodes with the platform default charset, which is UTF-8 on Android; returns null when the
     * asset loader returns null.
     */
    public static String javaLoadTextFileFromAssets(String resourceName)
    {
        String result = null;
        byte[] resultFileFromAssets = Utils.loadFileFromAssets(Common.context, resourceName);

        if(resultFileFromAssets != null)
        {
            result = new String(resultFileFromAssets);
        }

        return result;
    }

    /**
     * Same as the asset text loader, but reads from application data.
     */
    public static String javaLoadTextApplicationFile(String resourceName)
    {
        String result = null;
        byte[] resultFileFromApplicationData = Utils.loadApplicationFile(Common.context, resourceName);

        if(resultFileFromApplicationData != null)
        {
            result = new String(resultFileFromApplicationData);
        }

        return result;
    }

    public static boolean javaCreateApplicationFile(String filename, String data)
    {
    	return Utils.createApplicationFile(Common.context, filename, data);
    }
    
    public static boolean javaRawFileExists(String resourceName)
    {
    	return Utils.rawFileExists(Common.context, resourceName);
    }

    public static boolean javaAssetsFileExists(String resourceName)
    {
    	return Utils.assetsFileExists(Common.context, resourceName);
    }
    
    public static boolean javaApplicationFileExists(String resourceName)
    {
    	return Utils.applicationFileExists(Common.context, resourceName);
    }
    
    /**
     * Posts to the main looper so it can be called from the GL thread; uses the application
     * context, not an activity.
     */
    public static void javaLongToast(final String toastText)
    {
        Handler handler = new Handler(Common.context.getMainLooper());
        handler.post(new Runnable() 
        {
            public void run() 
            {  
                Toast.makeText(Common.context, toastText, Toast.LENGTH_LONG).show();  
            } 
       });  
    }
    
    public static void javaShortToast(final String toastText)
    {
        Handler handler = new Handler(Common.context.getMainLooper());
        handler.post(new Runnable() 
        {
            public void run() 
            {  
                Toast.makeText(Common.context, toastText, Toast.LENGTH_SHORT).show();  
            } 
       });  
    }
    
    /**
     * Built on the UI thread and not cancelable, so the dialog can only close through one of the
     * two buttons, each reporting dialogId to native code. A current activity is needed both when
     * this is called and when the runnable runs.
     */
    public static void javaYesNoDialog(final int dialogId, final String dialogTitle, final String dialogMessage, final String buttonYesString, final String buttonNoString)
    {
    	Common.currentActivity.runOnUiThread(new Runnable() 
    	{
    		  public void run() 
    		  {
    			    AlertDialog alertDialog = new AlertDialog.Builder(Common.currentActivity).create();
    			    alertDialog.setCancelable(false);
    			 
    			    //Setting Dialog Title
    			    alertDialog.setTitle(dialogTitle);
    			 
    			    //Setting Dialog Message
    			    alertDialog.setMessage(dialogMessage);
    			 
    			    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonYesString, new DialogInterface.OnClickListener() 
    			    {
    			    	public void onClick(DialogInterface dialog, int which) 
    			        {
    			    		nativeOnYesNoDialogResult(dialogId, true);
    			    	}
    			   });
    			    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, buttonNoString, new DialogInterface.OnClickListener() 
    			    {
    			    	public void onClick(DialogInterface dialog, int which) 
    			        {
    			    		nativeOnYesNoDialogResult(dialogId, false);
    			    	}
    			    });
    			 
    			    //Showing Alert Message
    			    alertDialog.show();
    			  
    		  }
    	});
    }
    
    public static void javaBrowseUrl(String url, String urlOnFailure)
    {
    	if(Common.currentActivity != null)
    		Utils.browseUrl(Common.currentActivity, url, urlOnFailure);
    }

    /**
     * Default shared preferences, fetched on first use by any getter or setter below.
     */
    private static SharedPreferences sharedPreferences;
    
	/**
	 * commit() writes synchronously and blocks the calling thread until the value is stored.
	 */
	public static void javaSetBooleanPreference(String key, boolean value)
	{
		if(sharedPreferences == null)
		{
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Common.context);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit(); 
		editor.putBoolean(key, value); 
		editor.commit();
	}
	
	public static boolean javaGetBooleanPreference(String key, boolean defaultValue)
	{
		if(sharedPreferences == null)
		{
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Common.context);
		}
		return sharedPreferences.getBoolean(key, defaultValue);
	}
	
	
	public static void javaSetIntPreference(String key, int value)
	{
		if(sharedPreferences == null)
		{
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Common.context);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit(); 
		editor.putInt(key, value); 
		editor.commit();
	}
	
	public static int javaGetIntPreference(String key, int defaultValue)
	{
		if(sharedPreferences == null)
		{
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Common.context);
		}
		return sharedPreferences.getInt(key, defaultValue);
	}
    
    /**
     * A handle is an index into this list; entries are never removed, so a handle stays valid
     * while the process lives.
     */
    private static ArrayList<Music> loadedMusics = new ArrayList<Music>();
    
    public static int javaLoadMusicFromAssets(String filename)
    {	
    	try
    	{
    		// Any exception during loading returns -1, and that handle throws
    		// IndexOutOfBoundsException if later passed to play or stop.
    		Music music = new Music(Common.context, filename);    	
    		loadedMusics.add(music);
    	}
    	catch(Exception e)
    	{
    		return -1;
    	}
        // Index of the element just appended.
        return loadedMusics.size() - 1;
    }
    
    public static void javaPlayMusic(int music)
    {
    	loadedMusics.get(music).play();		
    }
    
    public static void javaMusicSetLooping(int music, boolean looping)
    {
    	loadedMusics.get(music).setLooping(looping);
    }
    
    public static void javaStopMusic(int music)
    {
    	loadedMusics.get(music).stop();
    }
    
    public static void javaPauseMusic(int music)
    {
    	loadedMusics.get(music).pause();
    }
    
    public static void javaResumeMusic(int music)
    {
    	loadedMusics.get(music).resume();
    }
    
    /**
     * Handles for sounds work like the music handles: a list index, -1 on failure, never removed.
     */
    private static ArrayList<Sound> loadedSounds = new ArrayList<Sound>();
    
    public static int javaLoadSoundFromAssets(String filename)
    {
    	try
    	{
    		Sound sound = new Sound(Common.context, filename);
    		loadedSounds.add(sound);
    	}
    	catch(Exception e)
		{
			return -1;
		}
        return loadedSounds.size() - 1;
    }
    
    public static void javaPlaySound(int sound, float rate, float leftVolume, float rightVolume)
    {
    	loadedSounds.get(sound).play(rate, leftVolume, rightVolume);		
    }
    
    public static void javaStopSound(int sound)
    {
    	loadedSounds.get(sound).stop();
    }
    
    public static void javaPauseSound(int sound)
    {
    	loadedSounds.get(sound).pause();
    }
    
    public static void javaResumeSound(int sound)
    {
    	loadedSounds.get(sound).resume();
    }
    
    public static void javaSoundSetLooping(int sound, boolean looping)
    {
    	loadedSounds.get(sound).setLooping(looping);
    }
    
    /**
     * Goes through the static Sound.mute, not through a single handle.
     */
    public static void javaMuteSounds(boolean mute)
    {
    	Sound.mute(mute);
    }
    
    /**
     * Socket handles are list indices; a closed socket leaves a null slot that the next create
     * reuses.
     */
    private static ArrayList<SocketsClient> socketsClients = new ArrayList<SocketsClient>();
	
	public static int javaCreateSocket(String serverAddress, int serverPort)
	{
		try
		{
			SocketsClient socket = new SocketsClient(serverAddress, serverPort);
			int i;
			// Finds the first null slot: for [a, null, c] the new socket gets 1; with no null
			// slot, i ends equal to size and the socket is appended at that index.
			for(i = 0; i < socketsClients.size(); ++i)
			{
				if(socketsClients.get(i) == null)
					break;
			}
			if(i < socketsClients.size())
				socketsClients.set(i, socket);
			else
				socketsClients.add(socket);
			return i;
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * The slot becomes null, so using this handle again before it is reused throws
	 * NullPointerException.
	 */
	public static void javaCloseSocket(int i)
	{
		SocketsClient socket = socketsClients.get(i);
		socket.close();
		socketsClients.set(i, null);
	}
	
	public static void javaSocketWrite(int i, byte[] bytes)
	{
		SocketsClient socket = socketsClients.get(i);
		socket.write(bytes);
	}
	
	/**
	 * One buffer is shared by all reads, and javaSocketRead returns its data array itself, so the
	 * next read overwrites what the caller got.
	 */
	private static SocketsClient.ByteArrayBuffer readBuffer = new SocketsClient.ByteArrayBuffer();
	
	public static byte[] javaSocketRead(int i)
	{
		readBuffer.reset();
		int read = 0;
		try
		{
			SocketsClient socket = socketsClients.get(i);
			read = socket.recieve(readBuffer);
		}
		catch(Exception e)
		{	
		}
		// Returns null when nothing was read or when the read threw, since read stays 0 in both
		// cases.
		if(read == 0)
			return null;
		else
			return readBuffer.data;
	}

	/**
	 * Set when the class is initialized; javaGetTimeMillis measures from here. As a float it keeps
	 * exact milliseconds only up to 2^24 = 16777216 ms, about 4.7 hours.
	 */
	static long startTime = System.currentTimeMillis();
	
	public static float javaGetTimeMillis()
	{
		return System.currentTimeMillis() - startTime;
	}

    /**
     * Ends the whole process at once, not just the activity.
     */
    public static void javaExit()
    {
        System.exit(0);
    }

    /**
     * onActivityFinished runs before finish() so a subclass can act while the activity is still
     * current.
     */
    public static void javaFinishActivity()
    {
         if(Common.currentActivity != null)
         {
                Common.currentActivity.onActivityFinished();
                Common.currentActivity.finish();
         }
    }

    public static void javaOpenOptionsMenu()
    {
         if(Common.currentActivity != null)
         {
                 Common.currentActivity.runOnUiThread(openOptionsMenuRunnable);
         }
    }

    /**
     * One shared Runnable; it reads Common.currentActivity when it runs on the UI thread, not when
     * it is posted.
     */
    public static Runnable openOptionsMenuRunnable = new Runnable()
    {
           @Override
           public void run()
           {
                 Common.currentActivity.openOptionsMenu();
           }
    };

}
