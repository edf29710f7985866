/*
 * Seek bar that paints a colour gradient behind the thumb, using a ShapeDrawable sized 445 by 18
 * through Lib.intRatio and switched to 18 by 445 when rotated upright. setShader lays the gradient
 * along the current axis and reads the thumb size, so it belongs after setThumb and rotate.
 */
package forui.android.OmniNotePro.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;

import forui.android.OmniNotePro.Utils.Lib;

public class HSVSeekBar extends CustomSeekBar {
    private ShapeDrawable drawable;
    private Context mContext;

    public HSVSeekBar(Context context) {
        super(context);
        mContext = context;

        drawable = new ShapeDrawable();
        drawable.setBounds(new Rect(0, 0, Lib.intRatio(context, true, 445), Lib.intRatio(context, false, 18)));

        // This replaces the top-left gravity that the parent constructor set.
        thumbParams.gravity = Gravity.FILL_VERTICAL;
        thumb.setLayoutParams(thumbParams);
    }

    @Override
    public void rotate(boolean vertical) {
        if(vertical != isVertical) {
            if(vertical) {
                drawable.setBounds(new Rect(0, 0, Lib.intRatio(mContext, true, 18), Lib.intRatio(mContext, false, 445)));
            } else {
                drawable.setBounds(new Rect(0, 0, Lib.intRatio(mContext, true, 445), Lib.intRatio(mContext, false, 18)));
            }
            // Sets isVertical, moves the thumb to the new axis and places it at the same progress.
            super.rotate(vertical);
        }
    }

    public void setShader(int[] colors) {
        if(isVertical) {
            int t = thumbParams.height >> 1;
            // The gradient runs from half a thumb in at each end, so the colour under the thumb's
            // centre matches its position, and CLAMP holds the end colours beyond those points; a
            // 30-pixel thumb starts it at 15.
            drawable.getPaint().setShader(new LinearGradient(0, t, 0, Lib.floatRatio(mContext, false, 445) - t, colors, null, Shader.TileMode.CLAMP));
        } else {
            int l = thumbParams.width >> 1;
            drawable.getPaint().setShader(new LinearGradient(l, 0, Lib.floatRatio(mContext, true, 445) - l, 0, colors, null, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The gradient is drawn before super so that it sits beneath anything else drawn.
        drawable.draw(canvas);
        super.onDraw(canvas);
    }
}
