/*
 * Static helpers shared across the camera code: UI fades and visibility, read-once flags and
 * last-picture records kept in SharedPreferences, API-level checks, file and directory probes,
 * pinch geometry, clamping, and coordinate mapping. Preference flags live in two stores:
 * OTHER_PREFERENCES holds the private flags, and the default preferences hold the last scanned
 * picture and the storage choice. Several getters also write, so calling them changes what later
 * calls return.
 */
package com.evbeto.android.corecamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class Util {
	/**
	 * These are the raw MotionEvent hover action codes: move 7, enter 9, exit 10.
	 */
	public static final int ACTION_HOVER_ENTER = 9;
	public static final int ACTION_HOVER_LEAVE = 10;
	public static final int ACTION_HOVER_ON_HOVER = 7;

	public static void showFatalError(Context context, String errorMsg) {
		Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
	}

	/**
	 * When the scan completes, both new-picture broadcasts are sent even if uri is null. The path
	 * and uri are saved only for a non-null uri, and getLastPicture and getLastUri read them back
	 * later.
	 */
	public static void addFileToMediaScanner(final Context context,
			String file) {
		MediaScannerConnection.scanFile(context, new String[] { file }, null,new MediaScannerConnection.OnScanCompletedListener() 
				{
					public void onScanCompleted(String path, Uri uri) {
						context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
						context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
						if(uri!=null){
						SharedPreferences global_prefs = PreferenceManager.getDefaultSharedPreferences(context);	
						global_prefs.edit().putString(KEY_LAST_SCANNED_PICTURE,path).putString(KEY_LAST_SCANNED_URI, uri.toString() ).commit();
						}
					}
				});
	}	

	/**
	 * Sets the enabled state at once and fades alpha to 1.0 when enabled or 0.4 when disabled.
	 */
	public static void setImageButtonState(View v, boolean enabled) {
		v.setEnabled(enabled);
		ViewPropertyAnimator.animate(v).alpha(enabled?ALPHA_ENABLED_F:ALPHA_DISABLED_F);
	}
	
	/**
	 * The view becomes VISIBLE when a fade-in starts, so the fade can be seen. It becomes GONE
	 * only when a fade-out ends, so it fades before giving up its layout space.
	 */
	public static void animateVisibility(final View view, final boolean visible) {
		ViewPropertyAnimator.animate(view).alpha(visible?1.0f:0.0f).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (visible) view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!visible) view.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}
	public static void setVisibility(View v, boolean visible) {
		if (v!=null) v.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Reads the static int field named variableName from class c through reflection. Any failure,
	 * such as a missing name, returns -1.
	 */
	public static int getResId(String variableName, Context context, Class<?> c) {
		int result;
		try {
			Field idField = c.getDeclaredField(variableName);
			result = idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	public static void setFirstTime(Context context, boolean firstTime) {
		SharedPreferences prefs = context.getSharedPreferences(Util.OTHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_FIRST_TIME, firstTime);
		editor.commit();
	}
	
	/**
	 * This is a read-once flag: it returns the stored value (true if never set) and then stores
	 * false, so every later call returns false.
	 */
	public static boolean getFirstTime(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(Util.OTHER_PREFERENCES, Context.MODE_PRIVATE);
		boolean ret = prefs.getBoolean(KEY_FIRST_TIME, true);
		setFirstTime(context, false);
		return ret;
	}
	
	/**
	 * Returns false only on the first call, because it always stores true before returning.
	 */
	public static boolean getAlreadyAskedForCollaboration(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(Util.OTHER_PREFERENCES, Context.MODE_PRIVATE);
		boolean ret = prefs.getBoolean(KEY_ALREADY_ASKED_FOR_COLLABORATION, false);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(KEY_ALREADY_ASKED_FOR_COLLABORATION, true);
		edt.commit();
		return ret;
	}
	
	/**
	 * Returns the previous flag and then always stores true, so only the first call can return
	 * false.
	 */
	public static boolean getTurnedPro(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(Util.OTHER_PREFERENCES, Context.MODE_PRIVATE);
		boolean ret = prefs.getBoolean(KEY_TURNED_PRO, false);

		
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(KEY_TURNED_PRO, true);
		edt.commit();
		return ret;
	}		
	
	/**
	 * Returns an empty string when no picture has been recorded.
	 */
	public static String getLastPicture(Context context) {
		SharedPreferences global_prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return global_prefs.getString(KEY_LAST_SCANNED_PICTURE, "");
	}
	
	/**
	 * Returns null when no uri has been stored, instead of parsing an empty string.
	 */
	public static Uri getLastUri(Context context) {
		SharedPreferences global_prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String sUri = global_prefs.getString(KEY_LAST_SCANNED_URI, "");
		return (sUri.length()>0)?Uri.parse(sUri):null;
	}
	
	/**
	 * A background thread re-shows the toast once a second for reviewTime-2 iterations, with at
	 * least one. For example, reviewTime 5 shows it three times, and reviewTime 2 or less shows it
	 * once.
	 */
	public static void showPhotoReviewToast(Context context, Bitmap bmp, final int reviewTime) {
		final Toast ImageToast = new Toast(context);
		LinearLayout toastLayout = new LinearLayout(context);
		toastLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(context);
		image.setImageBitmap(bmp);
		toastLayout.addView(image);
		ImageToast.setView(toastLayout);
		ImageToast.setDuration(Toast.LENGTH_SHORT);
		ImageToast.setGravity(Gravity.CENTER,0,0);

		Thread t = new Thread() {
		    public void run() {
		    	int tm = reviewTime-2;
		    	try {
		    		do {
		    			ImageToast.show();
		    			sleep(1000);
		    		} while (--tm > 0);
		    	}catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		};
		t.start();
	}

	/**
	 * The keys below index the private OTHER_PREFERENCES file, except the two last-scanned keys,
	 * which go to the default preferences.
	 */
	public static final String OTHER_PREFERENCES = "camera_fv5_other_preferences"; 
	public static final String KEY_IS_LITE = "scan_media";
	private static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_TURNED_PRO = "verify_media";
	
	public static final String KEY_LAST_SCANNED_PICTURE="last_picture";
	public static final String KEY_LAST_SCANNED_URI="last_uri";
	private static final String KEY_FIRST_TIME = "first_time";
	private static final String KEY_ALREADY_ASKED_FOR_COLLABORATION = "already_asked_for_collaboration";
	
	/**
	 * A stored true flag means lite. Otherwise, a package name without "lite" means not lite. A
	 * lite-named package counts as lite unless UtilValidation.val finds a matching device account.
	 */
	public static boolean isLite(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(OTHER_PREFERENCES, Context.MODE_PRIVATE);
		boolean is_lite = prefs.getBoolean(KEY_IS_LITE, false);

		if (is_lite) return true;
		else {
			boolean packageIsLite = context.getPackageName().toLowerCase().contains("lite"); 			
			if (!packageIsLite) {
				return false;
			} else {
				return !UtilValidation.val(context);
			}
		} 
	}

	public static void setLite(Context context, boolean visible) { 
		final SharedPreferences prefs = context.getSharedPreferences(OTHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(KEY_IS_LITE, visible);
		edt.commit();
	}
	
	/**
	 * setImageButtonState uses the float alphas.
	 */
	private static final float ALPHA_ENABLED_F = 1.0f;
	private static final int ALPHA_ENABLED = 255;
	private static final int ALPHA_DISABLED = 100;
	private static final float ALPHA_DISABLED_F = 0.4f;
	
	/**
	 * Each check uses >=, so it is true on the named release and every later one.
	 */
	public static boolean isIcs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	public static boolean isIcsMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}
	
	public static boolean isJellyBeanMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	public static boolean isJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}	

	
	public static boolean isGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}	
	
	public static boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static boolean isKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Returns true only for an existing directory; a regular file at the path gives false.
	 */
	public static boolean pathExists(String path) {
		File fpath = new File(path);
		return fpath.isDirectory() && fpath.exists();
	}
	
	/**
	 * An empty name returns false before any File is built.
	 */
	public static boolean fileExists(String fileName) {
		if (fileName.length()==0) return false;
		File file = new File(fileName);
		return file.isFile() && file.exists();
	}

	/**
	 * Gives the distance between the first two pointers. If reading them throws
	 * IllegalArgumentException, it returns 0 instead.
	 */
	public static float getPinchDistance(MotionEvent event) {
        float result = 0;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            result = FloatMath.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
        	
        } 
        return result;
	}

	/**
	 * Needs two pointers; there is no guard here. The sums are halved and truncated toward zero.
	 */
	public static void getPinchMidPoint(Point pt, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1));
        float y = (event.getY(0) + event.getY(1));
        pt.set((int)(x/2),(int)(y/2));
	}

	public static float getDist(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x1-x2, y1-y2);
	}	
	
	/**
	 * clampLo raises v to at least the bound, and clampHi lowers it to at most the bound.
	 */
	public static int clampLo(int v, int lodf) {
		return v>=lodf?v:lodf;
	}
	public static float clampLo(float v, float lodf) {
		return v<lodf?lodf:v;
	}	
	public static int clampHi(int v, int hdf) {
		return v<=hdf?v:hdf;
	}	
	public static float clampHi(float v, float hdf) {
		return v>hdf?hdf:v;
	}
	/**
	 * The upper bound is tested first, so clamp(15,0,10) is 10 and clamp(-3,0,10) is 0. If lodf is
	 * greater than hdf, values above hdf return hdf.
	 */
	public static int clamp(int v, int lodf, int hdf) {
		if (v>hdf) return hdf;
		if (v<lodf) return lodf;
		return v;
	}	
	public static float clamp(float v, float lodf, float hdf) {
		if (v>hdf) return hdf;
		if (v<lodf) return lodf;
		return v;
	}		
	
    /**
     * Uses the same nearest-pixel rounding as the view's dpToPx.
     */
    public static int getPixelsFromDp(float dp, Resources resources) {
        final float scale = resources.getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    
    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getVersion(Context context) {
    	String result = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			result = packageInfo.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return result;
	}
    
    /**
     * Returns true only when the stored version equals the current one. Otherwise it stores the
     * current version and returns false, so the first call after an install or update returns
     * false once.
     */
    public static boolean getVersionNotified(Context context) {
    	final SharedPreferences prefs = context.getSharedPreferences(Util.OTHER_PREFERENCES, Context.MODE_PRIVATE);
    	String lastUpdate = prefs.getString(KEY_LAST_UPDATE, ""); 
    	String currentVersion = getVersion(context);
    	if (lastUpdate.equals(currentVersion)) return true;
    	else {
    		SharedPreferences.Editor edt = prefs.edit();
    		edt.putString(KEY_LAST_UPDATE, currentVersion);
    		edt.commit();
    		return false;
    	}
    }

    /**
     * Maps Surface rotation constants to degrees. ROTATION_0 and any unknown value give 0.
     */
    public static int getDegreesFromOrientation(int CameraInfo_Orientation) {
    	int result = 0;
    	switch (CameraInfo_Orientation) {
    	case Surface.ROTATION_90: result = 90; break;
    	case Surface.ROTATION_180: result = 180; break;
    	case Surface.ROTATION_270: result = 270; break;
    	}
    	return result;
    }

	/**
	 * Returns 0 when either side is 0, avoiding a division by zero. For example, 1920x1080 gives
	 * about 1.777.
	 */
	public static float getRatio(int width, int height) {		
		return (width==0 || height==0)?0:(((float)width)/(float)height);
	}
	
	/**
	 * Shifts a rect from the -1000..1000 space to 0..2000, then scales it onto 0..w and 0..h. For
	 * example, with w = 2000 a left of -500 becomes 500/2000*2000 = 500.
	 */
	static public Rect mapRect1000Back(Rect r, int w, int h) {
		Rect ret = new Rect(r);
		ret.offset(1000, 1000);
		ret.left = (int)((ret.left/2000.0f)*w);
		ret.top = (int)((ret.top/2000.0f)*h);
		ret.right = (int)((ret.right/2000.0f)*w);
		ret.bottom = (int)((ret.bottom/2000.0f)*h);
		return ret;
	}
	
	/**
	 * Checks writability by writing one byte to a test file and deleting it. A missing directory
	 * or a failed write returns false.
	 */
	public static boolean isDirWritable(String dirName, Context context) {
		boolean ret = false;
		File directoryFile = new File(dirName);
		if (directoryFile.exists()) {		
			File testFile = new File(directoryFile,".camerafv5");
			try (OutputStream os = new FileOutputStream(testFile)) {
				os.write(0);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			testFile.delete();
			ret = true;
		}
		return ret;
	}
	
	
	/**
	 * Writes the storage_location preference as "1" and commits it immediately.
	 */
	public static void setStorageInternal(Context context) {
		SharedPreferences global_prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		global_prefs.edit().putString("storage_location", "1").commit();
	}
	
}
