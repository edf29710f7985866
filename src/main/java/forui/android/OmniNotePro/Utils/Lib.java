/*
 * Scales layout sizes designed for an 800 by 1280 screen to the actual display, and decodes
 * resource bitmaps at a requested size. The display's pixel size is read again on each call.
 */
package forui.android.OmniNotePro.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Lib {
	public static boolean noteVer_Pro = false;
	
	public static final int BUILDWIDTH = 800;
	public static final int BUILDHEIGHT = 1280;
	
	
	public static Bitmap getBitmap (Context context, int bmResId, int bmWidth, int bmHeight)
	{
		// Decodes the resource at full size, then returns a filtered copy scaled to exactly
		// bmWidth by bmHeight, ignoring aspect ratio.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bmResId),bmWidth,bmHeight , true);
	}
	
	
	public static int intRatio(Context context, boolean isWidth, int originalsize)
	{
		if(isWidth)
		{
			// Multiplying by 1.f forces float division: 400 on a 1080-pixel-wide display gives 400
			// / 800 * 1080 = 540, truncated toward zero.
			return (int)(originalsize * 1.f / BUILDWIDTH * getDisplaySize(context, isWidth));
		}
		else
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				int dpi = context.getResources().getDisplayMetrics().densityDpi;
				if(dpi == 320)
				{
					return (int)(originalsize * 1.f / BUILDHEIGHT * getDisplaySize(context, isWidth));
				}
				else
				{
					// Below API 11 with a density other than 320 dpi, heights divide by 1295
					// instead of 1280.
					return (int)(originalsize * 1.f / 1295 * getDisplaySize(context, isWidth));
				}
			}
			else
			{
				return (int)(originalsize * 1.f / BUILDHEIGHT * getDisplaySize(context, isWidth));
			}
		}
	}
	
	public static float floatRatio(Context context, boolean isWidth, float originalsize)
	{
		if(isWidth)
		{
			return originalsize / BUILDWIDTH * getDisplaySize(context, isWidth);
		}
		else
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				int dpi = context.getResources().getDisplayMetrics().densityDpi;
				if(dpi == 320)
				{
					return originalsize / BUILDHEIGHT * getDisplaySize(context, isWidth);
				}
				else
				{
					return originalsize / 1295 * getDisplaySize(context, isWidth);
				}
			}
			else
			{
				// Unlike intRatio, heights on API 11 and above divide by 1232, so the two methods
				// can differ for the same input.
				return originalsize / 1232 * getDisplaySize(context, isWidth);
			}
		}
	}
	
	public static int getDisplaySize(Context context, boolean isWidth)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		winManager.getDefaultDisplay().getMetrics(metrics);
		if(isWidth)
			return metrics.widthPixels;
		else
			return metrics.heightPixels;
	}
}
