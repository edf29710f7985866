/*
 * Previews a pen stroke size as a circle of diameter r drawn over a background drawable, centred
 * in the view. The Rect constructor places the view at the given rect with no background. The
 * other constructor places it top-right over the top preview drawable. rotate switches between a
 * side layout at top-left with the side drawable and that top layout, recomputing the centre each
 * time. setSize changes only the circle.
 */
package forui.android.OmniNotePro.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.Utils.Lib;

public class SizeView extends View{

	private Paint mPaint;
	/**
	 * Stroke diameter; the circle is drawn with radius r/2.
	 */
	private float r;

	private boolean isVertical = false;

	private Drawable d;

	private float halfWidth,halfHeight,halfR;

	private Context mContext;

	public SizeView(Context context, Rect rect) {
		super(context);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		r = 1;
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(rect.width(),rect.height(), Gravity.TOP | Gravity.LEFT);
		p.leftMargin = rect.left;
		p.topMargin = rect.top;
		this.setLayoutParams(p);

		int w = p.width;
		int h = p.height;

		halfWidth = w/2f;
		halfHeight = h/2f;
		halfR = r/2f;
	}

	public SizeView(Context context) {
		super(context);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		r = 1;
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 82), Lib.intRatio(context, false, 83	), Gravity.TOP | Gravity.RIGHT
				);
		param.rightMargin = Lib.intRatio(context, true, 20);
		param.topMargin = Lib.intRatio(context, false, 15);
		this.setLayoutParams(param);

		int w = param.width;
		int h = param.height;

		d = this.getResources().getDrawable(R.drawable.top_pen_stroke_preview);
		d.setBounds(0, 0, w, h);

		halfWidth = w/2f;
		halfHeight = h/2f;
		halfR = r/2f;
	}

	public void rotate(boolean isVertical){
		// Returns at once when the orientation is unchanged, so rotate(false) on a new view does
		// nothing, even one built from a Rect.
		if(isVertical == this.isVertical)
			return;

		this.isVertical = isVertical;
		if(this.isVertical){
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 61), Lib.intRatio(mContext, false, 61), Gravity.TOP | Gravity.LEFT
			);
			param.leftMargin = Lib.intRatio(mContext, true, 5);
			param.topMargin = Lib.intRatio(mContext, false, 800);
			this.setLayoutParams(param);

			int w = param.width;
			int h = param.height;

			d = this.getResources().getDrawable(R.drawable.side_pen_stroke_preview);
			d.setBounds(0, 0, w, h);

			halfWidth = w/2f;
			halfHeight = h/2f;
			halfR = r/2f;
		}else{
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 82), Lib.intRatio(mContext, false, 83), Gravity.TOP | Gravity.RIGHT
			);
			param.rightMargin = Lib.intRatio(mContext, true, 20);
			param.topMargin = Lib.intRatio(mContext, false, 15);
			this.setLayoutParams(param);

			int w = param.width;
			int h = param.height;

			d = this.getResources().getDrawable(R.drawable.top_pen_stroke_preview);
			d.setBounds(0, 0, w, h);

			halfWidth = w/2f;
			halfHeight = h/2f;
			halfR = r/2f;
		}
	}

	/**
	 * Setting 10 gives a 5 px radius. The center point is not touched.
	 */
	public void setSize(float r){
		this.r = r;
		halfR = r/2f;
	}

	public void onDraw(Canvas canvas) {
		if(d != null){
			d.draw(canvas);
		}
		// Drawn after the drawable so the circle sits on top, using the paint's default color and
		// fill style.
		canvas.drawCircle(halfWidth, halfHeight, halfR, mPaint);
	};
}
