/*
 * Static helpers for an Android app: checks for installed packages and network state, clipboard
 * and view-background calls that pick an API by SDK level, bitmap loading, and byte reads and
 * writes for raw resources, assets and a per-package folder on external storage. Bitmap loading
 * first reads only the image bounds, then chooses a sample size under a memory cap in
 * loadClosestBitmap, then stretches, letterboxes or center-crops the result to an exact size.
 * Those steps reuse static Options, Rect, Paint, Canvas and Point objects, and each use is wrapped
 * in synchronized on the object it touches. The load*BestFit* methods compose these steps and
 * recycle the intermediate bitmap only when a new one was made.
 */
package com.fentavia.knockdownboxes.nongl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;

public class Utils {
	/**
	 * Memory cap for a decoded bitmap, counted at 4 bytes per pixel, so about 1,050,000 pixels.
	 */
	private static final int MAX_BITMAP_SIZE_BYTES = 4200000;
	
	/**
	 * Scans the full installed-package list linearly and compares names exactly; the list is
	 * fetched before the null checks run.
	 */
	public static boolean isApplicationIstalledByPackageName(Context context, String packageName) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		
		// Check for valid input data.
		if (packages == null) return false;
		if (packageName == null) return false;
		
		// Loop package list.
		for (PackageInfo packageInfo : packages) {
			if (packageName.equals(packageInfo.packageName))
				return true;
		}

		// Package not found.
		return false;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when there is no active network; getActiveNetworkInfo is called twice, so both
		// calls must see a network for true.
		return ((cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isConnectedOrConnecting());
	}
	
	/**
	 * Any failure, including a missing clipboard service, is swallowed, so the copy can fail
	 * silently.
	 */
	public static void copyTextToClipboard(Context context, String textToCopy) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		
		// Reflection keeps this working on both the old and the new clipboard API.
		try {
			if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
				Object myClip = context.getSystemService(Context.CLIPBOARD_SERVICE);
				myClip.getClass().getMethod("setText", java.lang.CharSequence.class).invoke(myClip, textToCopy);
			} else {
				Object myClip = context.getSystemService(Context.CLIPBOARD_SERVICE);
				Class<?> ClipData = Class.forName("android.content.ClipData");
				// The clip gets the fixed label "Copied Text"; only the second argument carries
				// the caller's text.
				Object ClipDataObj = ClipData.getMethod("newPlainText", java.lang.CharSequence.class, java.lang.CharSequence.class).invoke(null, "Copied Text", textToCopy);
				myClip.getClass().getMethod("setPrimaryClip", ClipData).invoke(myClip, ClipDataObj);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Calls setBackground on API 16 and up and setBackgroundDrawable below that, both by
	 * reflection; errors are ignored and leave the background unchanged.
	 */
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		
		try {
			if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.getClass().getMethod("setBackground", Drawable.class).invoke(view, drawable);
			}
			else {
				view.getClass().getMethod("setBackgroundDrawable", Drawable.class).invoke(view, drawable);
			}
		} catch (Exception e) {}
	}

	/**
	 * Shared by both bounds readers, so each locks it for the whole set, decode and read sequence.
	 */
	private static BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
	public static void getImageBounds(String filename, Point dimensions) { 
        synchronized(boundsOptions) {
	        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; zeroing
	        // them first makes an unreadable file report 0 x 0 rather than a previous caller's
	        // size.
	        boundsOptions.inJustDecodeBounds = true;
	        boundsOptions.outWidth           = 0;
	        boundsOptions.outHeight          = 0;
	
	        try { BitmapFactory.decodeFile(filename, boundsOptions); } catch(Exception e) {}
	
	        dimensions.x = boundsOptions.outWidth;
	        dimensions.y = boundsOptions.outHeight;
        }
	}

	/**
	 * Same as getImageBounds but reads from the app's assets; the stream is closed in every path
	 * and failures leave 0 x 0.
	 */
	public static void getImageBoundsFromAssets(Context context, String name, Point dimensions) {
        synchronized(boundsOptions) {
            boundsOptions.inJustDecodeBounds = true;
            boundsOptions.outWidth = 0;
            boundsOptions.outHeight = 0;

            InputStream in = null;
            try {
                in = context.getAssets().open(name);
                BitmapFactory.decodeStream(in, null, boundsOptions);
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                    }
                }
            }

            dimensions.x = boundsOptions.outWidth;
            dimensions.y = boundsOptions.outHeight;
        }
	}
	
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	private static Point boundsDimensions = new Point();
	/**
	 * Reads the file's bounds itself; use the three-argument form when the size is already known.
	 */
	public static Bitmap loadClosestBitmap(String filename, Point dimensions) {
		return loadClosestBitmap(filename, null, dimensions);
	}
	/**
	 * Decodes the file at the largest integer downsampling that still keeps both sides at or above
	 * dimensions, then raises it further to stay under MAX_BITMAP_SIZE_BYTES; the result is close
	 * to, not exactly, the requested size.
	 */
	public static Bitmap loadClosestBitmap(String filename, Point imageDimensions, Point dimensions) {
		int w;
		int h;
		
		// Locks boundsDimensions and then, inside getImageBounds, boundsOptions.
		if (imageDimensions == null) {
	        synchronized(boundsDimensions) {
	        	getImageBounds(filename, boundsDimensions);
		        w = boundsDimensions.x;
		        h = boundsDimensions.y;
	        }
		} else {
	        w = imageDimensions.x;
	        h = imageDimensions.y;
		}
        
        // For 2000x1500 to 500x500, min(4, 3) gives 3, so no side drops below its target; when the
        // image is smaller than the target on either side the integer division gives 0 and the
        // memory loop is skipped.
        int factor = Math.min(w / dimensions.x, h / dimensions.y);
        
        // Increase the sample size until the decoded bitmap fits the memory limit.
        if (factor > 0) {
        	// For 4000x3000 to 1000x1000, factor 3 gives 1333*1000*4 = 5,332,000 bytes, over the
        	// cap, so it rises to 4: 1000*750*4 = 3,000,000.
        	while (((w / factor) * (h / factor) * 4) > MAX_BITMAP_SIZE_BYTES)
        		factor++;
        }
        
        // decodeOptions is shared by all callers, so it is set and used while locked.
        synchronized(decodeOptions) {
	        decodeOptions.inScaled     = false;
	        decodeOptions.inSampleSize = factor;
	        
	        return BitmapFactory.decodeFile(filename, decodeOptions);
        }
	}
	
	private static Rect scaleSrc = new Rect();
	private static Rect scaleDest = new Rect();
	private static Paint scalePaint = new Paint();
	private static Canvas scaleCanvas = new Canvas();
	/**
	 * Returns a bitmap of exactly the requested size, stretched without keeping aspect ratio. The
	 * decoded source is recycled unless it is returned as is, so callers must not keep it. Returns
	 * null when the file cannot be decoded.
	 */
	public static Bitmap loadScaledBitmap(String filename, Point dimensions) {
		Bitmap source = loadClosestBitmap(filename, dimensions);
		
		if (source == null) return null;
		
		// An exact-size decode is returned as is, without copying or recycling.
		if ((source.getWidth() == dimensions.x) && (source.getHeight() == dimensions.y))
			return source;
		
		// Stretches both axes independently to the exact target.
		Bitmap destination = Bitmap.createScaledBitmap(source, dimensions.x, dimensions.y, true);
		
		// When createScaledBitmap gives null, a blank ARGB_8888 bitmap is filled by drawing the
		// whole source into the whole target with filtering and dithering.
		if (destination == null) {
			destination = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
			
			synchronized(scaleCanvas) {
				scaleCanvas.setBitmap(destination);
				scaleSrc.set(0, 0, source.getWidth(), source.getHeight());
				scaleDest.set(0, 0, dimensions.x, dimensions.y);
				scalePaint.setFilterBitmap(true);
				scalePaint.setDither(true);
				scaleCanvas.drawBitmap(source, scaleSrc, scaleDest, scalePaint);
			}
		}
		
		// Reached only when a new bitmap was made, so the returned bitmap is never the one
		// recycled here.
		source.recycle();
		
		return destination;
	}
	
	private static Rect paddingSrc = new Rect();
	private static Rect paddingDest = new Rect();
	private static Paint paddingPaint = new Paint();
	private static Canvas paddingCanvas = new Canvas();
	private static Point paddingImageDimensions = new Point();
	private static Point paddingScaleDimensions = new Point();
	/**
	 * Fits the whole source inside dimensions keeping aspect ratio, centered over the background
	 * drawable, which shows in the leftover bars; returns srcBitmap itself when it already has the
	 * exact size, so callers must compare identity before recycling.
	 */
	public static Bitmap createBitmapBestFitPadding(Bitmap srcBitmap, Point dimensions, Drawable background) {
        final int srcWidth = srcBitmap.getWidth();
        final int srcHeight = srcBitmap.getHeight();		
	
		if ((srcWidth == dimensions.x) && (srcHeight == dimensions.y)) return srcBitmap;
		
        // One scale, the smaller of the two ratios, is used for both sides: 400x200 into 300x300
        // gives min(0.75, 1.5) = 0.75, so 300x150.
        final int scaleWidth = (int) (Math.min(((float) dimensions.x) / srcWidth, ((float) dimensions.y) / srcHeight) * srcWidth);
        final int scaleHeight = (int) (Math.min(((float) dimensions.x) / srcWidth, ((float) dimensions.y) / srcHeight) * srcHeight);

        Bitmap dstBitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
		
        synchronized(paddingCanvas) {
	        paddingCanvas.setBitmap(dstBitmap);
	        
	        // The background is drawn over the full target first, so the scaled image lands on top
	        // of it.
	        background.setBounds(0, 0, dimensions.x, dimensions.y);
	        background.draw(paddingCanvas);
	        
	        paddingSrc.set(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
	        // Centers the scaled rectangle; for 300x150 in 300x300 this is (0, 75, 300, 225).
	        paddingDest.set(	(int) ((dimensions.x - scaleWidth) * 0.5f), 
	        				(int) ((dimensions.y - scaleHeight) * 0.5f), 
	        				(int) ((dimensions.x + scaleWidth) * 0.5f), 
	        				(int) ((dimensions.y + scaleHeight) * 0.5f));
	        paddingPaint.setFilterBitmap(true);
	        paddingPaint.setDither(true);
	        paddingCanvas.drawBitmap(srcBitmap, paddingSrc, paddingDest, paddingPaint);
        }

        return dstBitmap;
	}
	
	/**
	 * Returns null when the file has no readable bounds; otherwise decodes near the fit size and
	 * pads to exactly dimensions.
	 */
	public static Bitmap loadBitmapBestFitPadding(String filename, Point dimensions, Drawable background) {
        Bitmap tmp;

        synchronized(paddingImageDimensions) {
            getImageBounds(filename, paddingImageDimensions);
            
            final int imageWidth = paddingImageDimensions.x;
            final int imageHeight = paddingImageDimensions.y;
            
            // A file that cannot be read has no size to fit, and gives no bitmap.
            if (imageWidth <= 0 || imageHeight <= 0) return null;
            
    		// The fit size, not dimensions, is passed to loadClosestBitmap, so the sample factor
    		// keeps the decoded image at or above the size it will be drawn at.
    		final int scaleWidth = (int) (Math.min(((float) dimensions.x) / imageWidth, ((float) dimensions.y) / imageHeight) * imageWidth);
            final int scaleHeight = (int) (Math.min(((float) dimensions.x) / imageWidth, ((float) dimensions.y) / imageHeight) * imageHeight);
            
            synchronized(paddingScaleDimensions) {
            	paddingScaleDimensions.x = scaleWidth;
            	paddingScaleDimensions.y = scaleHeight;
            	// Passing the known bounds skips a second bounds read; lock order here is
            	// paddingImageDimensions, paddingScaleDimensions, then decodeOptions.
            	tmp = loadClosestBitmap(filename, paddingImageDimensions, paddingScaleDimensions);
            }
		}
    		
		Bitmap dst = createBitmapBestFitPadding(tmp, dimensions, background);
		
		// createBitmapBestFitPadding can return its input, in which case tmp is the result and
		// must stay alive.
		if (dst != tmp) tmp.recycle();
    	
		return dst;
	}

	private static Rect cropSrc = new Rect();
	private static Rect cropDest = new Rect();
	private static Paint cropPaint = new Paint();
	private static Canvas cropCanvas = new Canvas();
	private static Point cropImageDimensions = new Point();
	private static Point cropScaleDimensions = new Point();
	/**
	 * Fills dimensions completely keeping aspect ratio, cutting equal margins off the longer axis;
	 * returns srcBitmap itself when it already has the exact size.
	 */
	public static Bitmap createBitmapBestFitCropping(Bitmap srcBitmap, Point dimensions) {
        final int srcWidth = srcBitmap.getWidth();
        final int srcHeight = srcBitmap.getHeight();
		
		if ((srcWidth == dimensions.x) && (srcHeight == dimensions.y)) return srcBitmap;
        
        // f is the larger ratio, so the scaled source covers the target on both axes; fx and fy
        // are then the fractions of each source side that stay visible.
        final float f = Math.max(((float) dimensions.x) / srcWidth, ((float) dimensions.y) / srcHeight);
        final float fx = ((float) dimensions.x) / srcWidth / f;
        final float fy = ((float) dimensions.y) / srcHeight / f;
        
        // For 400x200 into 300x300: f = max(0.75, 1.5) = 1.5, fx = 0.5, fy = 1, so a 200x200
        // region is kept.
        final int width = (int) (fx * srcWidth);
        final int height = (int) (fy * srcHeight);
        
        Bitmap dstBitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
        
        synchronized(cropCanvas) {
        	cropCanvas.setBitmap(dstBitmap);
        	
        	// Centers the kept region in the source; for the 200x200 case this is (100, 0, 300,
        	// 200), drawn over the whole target.
        	cropSrc.set(	(int) ((srcWidth - width) * 0.5f), 
        					(int) ((srcHeight - height) * 0.5f), 
        					(int) ((srcWidth + width) * 0.5f), 
        					(int) ((srcHeight + height) * 0.5f));
        	cropDest.set(0, 0, dimensions.x, dimensions.y);
        	cropPaint.setFilterBitmap(true);
        	cropPaint.setDither(true);
        	cropCanvas.drawBitmap(srcBitmap, cropSrc, cropDest, cropPaint);
        }
        
        return dstBitmap;
	}
	
	/**
	 * Returns null when the file has no readable bounds; otherwise decodes near the covering size
	 * and crops to exactly dimensions.
	 */
	public static Bitmap loadBitmapBestFitCropping(String filename, Point dimensions) {
        Bitmap tmp;

        synchronized(cropImageDimensions) {
            getImageBounds(filename, cropImageDimensions);
            
            final int imageWidth = cropImageDimensions.x;
            final int imageHeight = cropImageDimensions.y;
            
            // A file that cannot be read has no size to fit, and gives no bitmap.
            if (imageWidth <= 0 || imageHeight <= 0) return null;
            
    		// Uses the larger ratio so both decoded sides can cover the target: 2000x1000 into
    		// 300x300 gives 0.3, so 600x300, and loadClosestBitmap then samples by min(3, 3) = 3.
    		final int scaleWidth = (int) (Math.max(((float) dimensions.x) / imageWidth, ((float) dimensions.y) / imageHeight) * imageWidth);
            final int scaleHeight = (int) (Math.max(((float) dimensions.x) / imageWidth, ((float) dimensions.y) / imageHeight) * imageHeight);
            
            synchronized(cropScaleDimensions) {
            	cropScaleDimensions.x = scaleWidth;
            	cropScaleDimensions.y = scaleHeight;
            	// Same lock order as the padding loader, on the crop set of objects.
            	tmp = loadClosestBitmap(filename, cropImageDimensions, cropScaleDimensions);
            }
		}
    		
		Bitmap dst = createBitmapBestFitCropping(tmp, dimensions);
		
		if (dst != tmp) tmp.recycle();
    	
		return dst;
	}
	
	/**
	 * Has the media scanner index the file and, once it reports a URI, opens an image viewer on
	 * it; nothing happens if the path is not a regular file.
	 */
	public static void previewImage(final Context context, String filename) {
		MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_VIEW);
				shareIntent.setDataAndType(uri, "image/*");
				// The new-task flag lets startActivity work when context is not an Activity, since
				// the callback runs outside one.
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(shareIntent);
			}
		};

		File file = new File(filename);
		if (file.isFile()) MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, listener);
	}
	
    /**
     * Decodes a whole asset at full size; returns null and prints the stack trace when the asset
     * cannot be opened or decoded.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String name) {
        Bitmap bitmap = null;
        InputStream is = null;
        
        try {
            is = context.getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException e) { }
            }
        }
        
        return bitmap;
    }
	
	/**
	 * Maps an asset-style path to a raw resource name: "sounds/Boom.ogg" becomes "sounds_boom"; a
	 * name with no '.' makes substring throw.
	 */
	private static String adjustRawFileName(String filename) {
		String result = filename.substring(0, filename.lastIndexOf('.'));
		
		result = result.replace('/', '_');
		result = result.toLowerCase();
		
		return result;
	}
	
    /**
     * Looks the resource up by derived name in the app's own package and returns its full bytes,
     * or null when it is missing or reading fails.
     */
    public static byte[] loadFileFromRaw(Context context, String filename) {
    	byte[] result = null;
    	
    	filename = adjustRawFileName(filename);

    	Resources resources = context.getResources(); 
    	int id = resources.getIdentifier(filename, "raw", context.getPackageName());
    	
    	// getIdentifier returns 0 when no raw resource has that name.
    	if (id == 0) return null;
    		
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        
        try {
            is = resources.openRawResource(id);
            // available() only sizes the first buffer; the loop below reads until end of stream,
            // so a low estimate still gives all bytes.
            bos = new ByteArrayOutputStream(16 + is.available());
            
            byte[] b = new byte[65536];
            
            while (true) {
            	int length = is.read(b);
            	if (length == -1) break;
            	bos.write(b, 0, length);
            }
            
            result = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                	bos.close();
                } catch (IOException e) {
                }
            }
            
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        
        return result;
    }
    
    /**
     * Uses the same name mapping and lookup as loadFileFromRaw, without opening the resource.
     */
    public static boolean rawFileExists(Context context, String filename) {
    	filename = adjustRawFileName(filename);

    	Resources resources = context.getResources(); 
    	int id = resources.getIdentifier(filename, "raw", context.getPackageName());
    	
    	return (id != 0);
    }

    /**
     * Returns all bytes of the asset, or null when it cannot be opened or read.
     */
    public static byte[] loadFileFromAssets(Context context, String name) {
        byte[] result = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        
        try {
            is = context.getAssets().open(name);
            bos = new ByteArrayOutputStream(16 + is.available());
            
            byte[] b = new byte[65536];
            
            while (true) {
            	int length = is.read(b);
            	if (length == -1) break;
            	bos.write(b, 0, length);
            }
            
            result = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                	bos.close();
                } catch (IOException e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        
        return result;
    }
    
    /**
     * Opening the asset is the test; any exception means false, and the stream is closed on
     * success.
     */
    public static boolean assetsFileExists(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
        } catch(Exception e) {
        	return false;
        } finally {
            if (is != null) {
                try {
                	is.close();
                } catch (IOException e) {
                }
            }
        }
        
        return true;
    }
    
    /**
     * Builds the path under external storage's Android/data/<package> folder; nothing is created
     * or checked.
     */
    public static File getApplicationFile(Context context, String filename) {
		String extFilesPath = Environment.getExternalStorageDirectory().getAbsolutePath();		
		return new File(extFilesPath + "/Android/data/" + context.getPackageName() + "/" + filename);
    }
    
    /**
     * Returns null when the file is missing or unreadable, since FileNotFoundException is caught
     * with the rest.
     */
    public static byte[] loadApplicationFile(Context context, String filename) {
        byte[] result = null;
        
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        
        try {
        	File file = Utils.getApplicationFile(context, filename);
            is = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
                        
            byte[] b = new byte[1024];
            
            while (true) {
            	int length = is.read(b);
            	
            	if (length == -1) break;
            	
            	bos.write(b, 0, length);
            }
            
            result = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                	bos.close();
                } catch (IOException e) {
                }
            }
            
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        
        return result;
    }
    
    /**
     * Same path as getApplicationFile, but creates any missing parent folders; the file itself is
     * not created.
     */
    public static File createApplicationFile(Context context, String filename) {
		String extFilesPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(extFilesPath + "/Android/data/" + context.getPackageName() + "/" + filename);
		
		File folder = file.getParentFile();
		// mkdirs result is ignored; an existing folder is not an error.
		if (folder != null) folder.mkdirs();

		return file;
    }
    
    /**
     * Writes content as the whole file, replacing any previous contents, and returns false when
     * the stream cannot be opened.
     */
    public static boolean createApplicationFile(Context context, String filename, String content) {
    	File file = createApplicationFile(context, filename);

    	PrintStream ps = null;
    	
    	boolean result = true;
    	
    	try {
			ps = new PrintStream(file);
			
			ps.print(content);
			ps.flush();
		} catch (Exception e) {
			result = false;
			Log.e("Java", "File creation error: " + filename);
			e.printStackTrace();
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}

    	return result;
    }
    
    public static boolean applicationFileExists(Context context, String filename) {
    	return Utils.getApplicationFile(context, filename).exists();
    }
    
	/**
	 * Opens url in a viewer; only if that throws, retries the same intent with fallbackUrl, and a
	 * second failure or a null fallback ends quietly.
	 */
	public static void browseUrl(Context context, String url, String fallbackUrl) {
		Intent browse = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );

		try {
			context.startActivity(browse);
		} catch(Exception e) {
			if (fallbackUrl != null) {
				browse.setData(Uri.parse(fallbackUrl));
				
				try {
					context.startActivity(browse);
				} catch(Exception e2) {}
			}
		}
	}
	
	/**
	 * Rounds up to a power of two: 5 gives 8, 8 gives 8.
	 */
	public static int nextPot(int value) {
		// (value - 1) & value is 0 for powers of two and for 0, so 0 returns 0.
		if ((value-1 & value) == 0) return value;
		
		// Tries 1 through 2^30 in order and returns the first one at least value.
		for(int i=0; i<31; i++) {
			if ((1 << i) >= value) return (1 << i);
		}
		
		// Reached when value is above 2^30.
		return 0;
	}
	
}
