/*
 * Draws a seek bar as a FrameLayout whose single child view is the thumb, which moves by changing
 * its left or top margin. A touch centres the thumb under the finger and turns its margin into
 * progress, and setProgress works the other way round; both report to a SeekBar listener and pass
 * null for the bar. The track size comes from the params given to setLayoutParams, so those must
 * be set to pixel sizes larger than the thumb before any touch or setProgress, and setMax must
 * supply a nonzero max.
 */
package forui.android.OmniNotePro.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class CustomSeekBar extends FrameLayout {
    protected int height;
    protected int width;
    protected int max;
    protected int progress;
    protected boolean isVertical=false;
    protected SeekBar.OnSeekBarChangeListener listener;
    protected View thumb;
    protected FrameLayout.LayoutParams thumbParams;

    public CustomSeekBar(Context context) {
        super(context);

        thumb = new View(context);
        // The thumb starts at 1 by 1 pixel until setThumb sizes it from a drawable.
        thumbParams = new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT);
        thumb.setLayoutParams(thumbParams);
        addView(thumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int motionX = (int)motionEvent.getX();
        int motionY = (int)motionEvent.getY();
        int motionAction = motionEvent.getAction();

        // Down, move, up and cancel are all handled alike, and returning true keeps the rest of
        // the gesture coming to this view.
        if(isVertical) {
            if (motionAction == MotionEvent.ACTION_DOWN) {
                verticalMoveThumb(motionY);
            } else if (motionAction == MotionEvent.ACTION_MOVE) {
                verticalMoveThumb(motionY);
            } else if (motionAction == MotionEvent.ACTION_UP) {
                verticalMoveThumb(motionY);
            } else if (motionAction == MotionEvent.ACTION_CANCEL) {
                verticalMoveThumb(motionY);
            }
        } else {
            if (motionAction == MotionEvent.ACTION_DOWN) {
                horizontalMoveThumb(motionX);
            } else if (motionAction == MotionEvent.ACTION_MOVE) {
                horizontalMoveThumb(motionX);
            } else if (motionAction == MotionEvent.ACTION_UP) {
                horizontalMoveThumb(motionX);
            } else if (motionAction == MotionEvent.ACTION_CANCEL) {
                horizontalMoveThumb(motionX);
            }
        }

        return true;
    }

    private void horizontalMoveThumb(int x) {
        // Centres the thumb on the finger, then clamps it inside the track. With width 200, a
        // 20-pixel thumb and max 100, a touch at 110 gives margin 100 and progress 100*100/180 =
        // 55.
        x -= thumbParams.width >> 1;

        if(x < 0) {
            x = 0;
        } else if(x > width - thumbParams.width) {
            x = width - thumbParams.width;
        }
        thumbParams.leftMargin = x;
        thumb.setLayoutParams(thumbParams);
        progress = max * x / (width - thumbParams.width);
        if(listener != null) {
            // fromUser is true here for touches and false in setProgress.
            listener.onProgressChanged(null, progress, true);
        }
    }
    private void verticalMoveThumb(int y) {
        y -= thumbParams.height >> 1;

        if(y < 0) {
            y = 0;
        } else if(y > height - thumbParams.height) {
            y = height - thumbParams.height;
        }
        thumbParams.topMargin = y;
        thumb.setLayoutParams(thumbParams);
        progress = max * y / (height - thumbParams.height);
        if(listener != null) {
            listener.onProgressChanged(null, progress, true);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if(isVertical) {
            // This reverses the touch mapping: progress 55 on a 200-wide track with a 20-wide
            // thumb and max 100 gives margin 180*55/100 = 99.
            thumbParams.topMargin = (height - thumbParams.height) * progress / max;
        } else {
            thumbParams.leftMargin = (width - thumbParams.width) * progress / max;
        }
        thumb.setLayoutParams(thumbParams);
        if(listener != null) {
            listener.onProgressChanged(null, progress, false);
        }
    }

    public void setProgressDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    public void setThumb(Drawable drawable) {
        thumb.setBackgroundDrawable(drawable);
        thumbParams.width = drawable.getMinimumWidth();
        thumbParams.height = drawable.getMinimumHeight();
        if(isVertical) {
            // Subtraction binds tighter than the shift, so this centres the thumb on the cross
            // axis: width 40 and a 20-pixel thumb give margin 10.
            thumbParams.leftMargin = width - thumbParams.width >> 1;
        } else {
            thumbParams.topMargin = height - thumbParams.height >> 1;
        }
        thumb.setLayoutParams(thumbParams);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void rotate(boolean _vertical) {
        if(_vertical != isVertical) {
            isVertical = _vertical;

            // Recentres the thumb on the new cross axis, then setProgress places it along the new
            // main axis at the old progress.
            if(isVertical) {
                thumbParams.leftMargin = width - thumbParams.width >> 1;
            } else {
                thumbParams.topMargin = height - thumbParams.height >> 1;
            }

            setProgress(progress);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams param) {
        super.setLayoutParams(param);
        // These raw param values feed all of the margin and progress math above.
        width = param.width;
        height = param.height;
    }
}
