/*
 * Shared static helpers and constants: integer codes for editing modes and handler messages,
 * logging gated by the constant D, lazily created PorterDuff transfer modes, a native-heap logger
 * that compares each call with the previous one, an API-level check, and big-endian conversion
 * between an int and four bytes.
 */
package forui.android.OmniNotePro.Utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

public class GlobalVariable {
	
	private static final String TAG = "Omning";
	/**
	 * D is a compile-time constant, so while it is true every logMecro and errorMecro call writes
	 * to the log under the tag above.
	 */
	private static final boolean D = true;
	
	//모드변경상태
	public static final int ORIGIN_MODE = 1021;
	public static final int WRITE_MODE = 1020;
	public static final int MARGIN_MODE = 1023;	
	public static final int BACK_ERASER_MODE = 1024;
	public static final int PEN_ERASER_MODE = 1025;
	
	public static final int RECT_MODE = 1026;
	public static final int FREE_PATH_MODE = 1027;	
	public static final int DRAW_RECT_MODE = 1032;
	public static final int DRAW_CIRCLE_MODE = 1033;
	
	public static final int FINGER_MOUSE_MODE = 1029;
	public static final int RULER_MODE = 1030;
	public static final int STAMP_MODE = 1031;
	
	//장치모드상태
	public static final int PASTE_MODE = 1028;
	
	// Handler message types
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 2;
	public static final int MESSAGE_TOAST = 3;
	
	public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
	
	/**
	 * Each transfer mode below starts null and is built on the first call to its getter; later
	 * calls return that same instance.
	 */
	private static Xfermode mSRCXfermode = null;
	private static Xfermode mDST_OUTXfermode = null;
	private static Xfermode mDarkenXfermode = null;
	private static Xfermode mClearXfermode = null;
	
	public static final void logMecro( String log ) {
		if(D)
			Log.i(TAG, log);
	}
	
	public static final void errorMecro( String log, Exception e ) {
		if(D)
			Log.e(TAG, log + " : " + e);
	}
	
	public static Xfermode getSRCXfermode() {
		if( mSRCXfermode == null ) {
			mSRCXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		}
		return mSRCXfermode;
	}
	
	public static Xfermode getDST_OUTXfermode() {
		if( mDST_OUTXfermode == null ) {
			mDST_OUTXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		}
		return mDST_OUTXfermode;
	}
	
	public static Xfermode getDarkenXfermode() {
		if( mDarkenXfermode == null ) {
			mDarkenXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
		}
		return mDarkenXfermode;
	}

	public static Xfermode getClearXfermode() {
		if( mClearXfermode == null ) {
			mClearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		}
		return mClearXfermode;
	}

	
	/**
	 * Values from the previous showMemoryState call. Both are zero until it has run once, so the
	 * first call skips the used line, and its size-change line reports the whole heap size.
	 */
	public static long beforeHeapAllocatedSize = 0;
	public static long beforeHeapSize = 0;
	public static void showMemoryState() {
		logMecro("=====showMemoryState=====");
		long max   = Runtime.getRuntime().maxMemory();
		long heapSize = Debug.getNativeHeapSize();
		long heapFreeSize = Debug.getNativeHeapFreeSize();
		long heapAllocatedSize = Debug.getNativeHeapAllocatedSize();
		
		logMecro("heapSize : " + heapSize + ", heapFreeSize : " + heapFreeSize + ", heapAllocatedSize : " + heapAllocatedSize);
		if (beforeHeapAllocatedSize != 0) {
			// Logs previous minus current allocation, so the figure is positive when allocation
			// fell since the last call.
			logMecro("used : " + (beforeHeapAllocatedSize - heapAllocatedSize));
		}
		if (beforeHeapSize != heapSize) {
			logMecro("heapSize Change : " + (heapSize - beforeHeapSize) + ", max : " + max);
		}
		
		beforeHeapAllocatedSize = heapAllocatedSize;
		beforeHeapSize = heapSize;
	}
	
	public static boolean isTablet() {
		// True for API level 11 and above, since GINGERBREAD_MR1 is 10; screen size is not
		// consulted.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			return true;
		}
		return false;
	}
	
	
	public static byte[] toByte(int i) {
	    // Big-endian: the most significant byte goes first, so 0x01020304 becomes {1, 2, 3, 4}.
	    byte[] result = new byte[4];
	    
	    result[0] = (byte)((i >> 24) & 0xFF);
	    result[1] = (byte)((i >> 16) & 0xFF);
	    result[2] = (byte)((i >> 8) & 0xFF);
	    result[3] = (byte)((i >> 0) & 0xFF);
	    return result;
	}
	
	public static int toInt(byte[] bytes) {
		if( bytes != null && bytes.length == 4 ) {
			// Masking with 0xFF stops sign extension, so byte -1 contributes 255; {1, 2, 3, 4}
			// gives 0x01020304.
			return (bytes[0] & 0xFF) << 24 |
				       (bytes[1] & 0xFF) << 16 |
				       (bytes[2] & 0xFF) << 8 |
				       (bytes[3] & 0xFF) << 0;
		} else {
			// Null, or any length other than four, yields 0, the same result as decoding four zero
			// bytes.
			return 0;
		}
	}
}
