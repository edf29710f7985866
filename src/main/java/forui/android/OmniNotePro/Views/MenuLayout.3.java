package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.DrawingTools.PenHolder;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

@SuppressLint("WrongCall")
public class MenuLayout extends FrameLayout {

    private Context mContext;

    private PenHolder penHolder;
    private RotatableLayout[] openLayoutList;
    private RulerToolLayout rulerToolLayout;
    private StatusScheduleManager statusScheduleManager;


    /**
     * Panel for the eraser width: a seek bar plus a preview of the current size.
     */
    private class EraserLayout extends RotatableLayout {
        private CustomSeekBar eraserSizeBar;
        private SizeView eraserSizeView;
        private float eraserSize;

        public EraserLayout(Context context) {
            super(context);
            // init layout
            setBackgroundResource(R.drawable.eraser_adjust_bg);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(283, 79, Gravity.LEFT | Gravity.TOP);
            layoutParams.topMargin = Lib.intRatio(context, false, 83);
            setLayoutParams(layoutParams);

            // init Size Bar
            eraserSizeBar = new CustomSeekBar(context);
            FrameLayout.LayoutParams eraserSizeBarLayoutParams = new FrameLayout.LayoutParams(
                    Lib.intRatio(context, true, 200), Lib.intRatio(context, false, 40), Gravity.LEFT | Gravity.TOP);
            eraserSizeBarLayoutParams.leftMargin = Lib.intRatio(context, true, 70);
            eraserSizeBarLayoutParams.topMargin = Lib.intRatio(context, false, 18);
            eraserSizeBar.setLayoutParams(eraserSizeBarLayoutParams);
            eraserSizeBar.setBackgroundColor(Color.TRANSPARENT);
            eraserSizeBar.setThumb(getResources().getDrawable(R.drawable.top_pen_stroke_adjuster));
            // Together with the 0.05 step in the listener, this caps the width at 51.
            eraserSizeBar.setMax(1000);
            addView(eraserSizeBar);

            // define size view
            eraserSizeView = new SizeView(context, new Rect(
                    Lib.intRatio(context, true, 10), Lib.intRatio(context, false, 9),
                    Lib.intRatio(context, true, 65), Lib.intRatio(context, false, 65))
            );
            eraserSizeView.setBackgroundColor(Color.TRANSPARENT);
            addView(eraserSizeView);


            // define listener for seek bar.
            eraserSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress 0..1000 to a width of 1..51, e.g. progress 200 gives 1 + 200 *
                    // 0.05 = 11. The constructor's initial setProgress uses the inverse, (width -
                    // 1) * 20.
                    eraserSize = 1 + progress * 0.05f;
                    eraserSizeView.setSize(eraserSize);
                    eraserSizeView.invalidate();
                    // Pen slot 5 is the one this bar controls; the constructor reads the same slot
                    // to set the starting position.
                    PenHolder.Pen pen = penHolder.getPen(5);
                    pen.setStrokeWidth(eraserSize);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // initialize size
            eraserSizeBar.setProgress((int) ((penHolder.getPen(5).getStrokeWidth() - 1) * 20));
        }

        @Override
        public void setHorizontal(ViewGroup root) {
            // Repeats the constructor's placement so returning from vertical mode restores it.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(283, 79, Gravity.LEFT | Gravity.TOP);
            layoutParams.topMargin = Lib.intRatio(mContext, false, 83);
            setLayoutParams(layoutParams);

        }

        @Override
        public void setVertical(ViewGroup root) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    Lib.intRatio(mContext, true, 283), Lib.intRatio(mContext, false, 79), Gravity.LEFT | Gravity.TOP);
            layoutParams.topMargin = Lib.intRatio(mContext, false, 10);
            layoutParams.leftMargin = Lib.intRatio(mContext, true, 83);
            setLayoutParams(layoutParams);
        }

        @Override
        public void setVisible(boolean b) {

        }
    }


    /**
     * Color panel. Switching orientation moves the color buttons, hsbBtn and alphaSeekBar between
     * this panel and root.
     */
    private class ColorOpenLayout extends RotatableLayout {
        private ColorButton[] colorButtonList;
        private View tranceText, lineView;
        private CustomSeekBar alphaSeekBar;
        private ImageButton hsbBtn;
        private boolean isVerticalMode;



        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // consume all touches so they don't reach views below
            return true;
        }

        @Override
        public void setHorizontal(ViewGroup root) {
            // The flag makes repeated calls no-ops. This matters because the steps below re-parent
            // views, and adding a view that already has a parent throws IllegalStateException.
            if(!isVerticalMode)
                return;
            else
                isVerticalMode = false;

            setBackgroundResource(R.drawable.color_base);
            FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams(
                    Lib.intRatio(mContext, true,563) ,Lib.intRatio(mContext, false, 628), Gravity.LEFT| Gravity.TOP);
            layoutParams.leftMargin = Lib.intRatio(mContext, true, 145);
            layoutParams.topMargin = Lib.intRatio(mContext, false, 83);
            setLayoutParams(layoutParams);

            //color button
            for(int i = 0 ; i < colorButtonList.length; i ++){
                // In horizontal mode the buttons are children of this panel; in vertical mode they
                // live in root. They must leave root before being added here.
                root.removeView(colorButtonList[i]);
                int left = 30 + i * 80, top = 20;
                StatusScheduleManager.btnSetLayoutParams(colorButtonList[i], Lib.intRatio(mContext,true,left), Lib.intRatio(mContext,false,top));
                // setMargin takes positions relative to root. This panel sits at left 145 and top
                // 83, so the button's top 20 becomes 103. For i = 2, left = 190 and the x margin
                // is 335.
                colorButtonList[i].setMargin(Lib.floatRatio(mContext,true,145 + left), Lib.floatRatio(mContext,false, 103));
                addView(colorButtonList[i]);
            }

            //add hsb button
            root.removeView(hsbBtn);
            // hsbBtn is not re-added in horizontal mode. If it is selected, its own click handler
            // runs so its selected state is cleared.
            if(hsbBtn.isSelected()){
                hsbBtn.performClick();
            }
            alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_trans_bar_top));
            FrameLayout.LayoutParams alphaSeekLayoutParams = new FrameLayout.LayoutParams(
                    Lib.intRatio(mContext,true, 477), Lib.intRatio(mContext,false,54),Gravity.LEFT | Gravity.TOP
            );
            alphaSeekLayoutParams.leftMargin = Lib.intRatio(mContext,true,30);
            alphaSeekLayoutParams.topMargin = Lib.intRatio(mContext,false,130);
            alphaSeekBar.setLayoutParams(alphaSeekLayoutParams);
            // Runs after isVerticalMode is updated, so the bar rotates for the new orientation.
            alphaSeekBar.rotate(isVerticalMode);
            root.removeView(alphaSeekBar);
            addView(alphaSeekBar);

            // tranceText and lineView exist only in horizontal mode; setVertical removes them.
            addView(tranceText);
            addView(lineView);

        }

        @Override
        public void setVertical(ViewGroup root) {
            if(isVerticalMode)
                return;
            else
                isVerticalMode = true;

            // Switching to vertical always hides the ruler tool.
            rulerToolLayout.setVisibility(GONE);

            setBackgroundResource(R.drawable.color_base_small);
            FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams(
                    Lib.intRatio(mContext, true,563) ,Lib.intRatio(mContext, false, 414), Gravity.LEFT| Gravity.TOP);
            layoutParams.leftMargin = Lib.intRatio(mContext, true, 80);
            layoutParams.topMargin = Lib.intRatio(mContext, false, 570);
            setLayoutParams(layoutParams);

            //color button
            for(int i = 0 ; i < colorButtonList.length; i ++){
                removeView(colorButtonList[i]);
                // Buttons stack in one column 65 apart, e.g. i = 2 gives top 450. They sit in
                // root, so the margin equals the layout position.
                int left = 4, top = 320 + i * 65;
                StatusScheduleManager.btnSetLayoutParams(colorButtonList[i], Lib.intRatio(mContext,true,left), Lib.intRatio(mContext,false,top));
                colorButtonList[i].setMargin(Lib.floatRatio(mContext,true,left), Lib.floatRatio(mContext,false, top));
                root.addView(colorButtonList[i]);
            }

            removeView(tranceText);
            removeView(lineView);


            //add hsb button
            root.addView(hsbBtn);
            alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_trans_bar_side));
            FrameLayout.LayoutParams alphaSeekLayoutParams = new FrameLayout.LayoutParams(
                    Lib.intRatio(mContext,true, 52), Lib.intRatio(mContext,false,162),Gravity.LEFT | Gravity.TOP
            );
            alphaSeekLayoutParams.leftMargin = Lib.intRatio(mContext,true,10);
            alphaSeekLayoutParams.topMargin = Lib.intRatio(mContext,false,780);
            alphaSeekBar.setLayoutParams(alphaSeekLayoutParams);
            alphaSeekBar.rotate(isVerticalMode);
            // Remove from this panel first so the bar has no parent when root adds it.
            removeView(alphaSeekBar);
            root.addView(alphaSeekBar);


        }

        /**
         * Only views that can be re-parented into root are toggled. In vertical mode they don't
         * follow this panel's own visibility. tranceText and lineView are not touched.
         */
        @Override
        public void setVisible(boolean b) {
            if(b){
                for(int i = 0 ; i < colorButtonList.length; i ++)
                    colorButtonList[i].setVisibility(VISIBLE);
                hsbBtn.setVisibility(VISIBLE);
                alphaSeekBar.setVisibility(VISIBLE);
            } else {
                for(int i = 0 ; i < colorButtonList.length; i ++)
                    colorButtonList[i].setVisibility(GONE);
                hsbBtn.setVisibility(GONE);
                alphaSeekBar.setVisibility(GONE);
            }
        }

        private class ColorButton extends IconableButton {
            private Paint paint;
            private RectF btnRect;

            public ColorButton(Context context) {
                super(context);
                btnRect = new RectF(
                        Lib.intRatio(context,true,12), Lib.intRatio(context, false, 12),
                        Lib.intRatio(context,true,51), Lib.intRatio(context, false, 52));
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(0xFF990000);
            }

            private void setColor(int color) {
                paint.setColor(color);
            }

            private void setPaintAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            private int getColor() {
                return paint.getColor();
            }

            private int getPaintAlpha() {
                return paint.getAlpha();
            }

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawRoundRect(btnRect, 7, 7, paint);

                super.onDraw(canvas);
            }

            @Override
            public OnClickListener getOnIconClickListener() {
                // Color and alpha are captured now. Later setColor calls don't change what an
                // already returned listener applies.
                final int color = paint.getColor(), alpha = paint.getAlpha();
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // close eraser layout
                        RotatableLayout eraserLayout = openLayoutList[3];
                        if (eraserLayout.isShown()) {
                            eraserLayout.setVisibility(GONE);
                            statusScheduleManager.setEraser = false;
                        }

                        initColor(color, alpha);
                    }
                };
            }

            @Override
            public IconDrawable getOnIconDrawable() {
                // The copied Paint keeps the icon's color fixed even if the button's paint changes
                // later. Both edges get +5, so the rectangle shifts rather than grows, e.g. 12..51
                // becomes 17..56.
                final Paint p = new Paint(paint);
                final RectF r = new RectF(
                        btnRect.left + Lib.intRatio(mContext, true, 5), btnRect.top + Lib.intRatio(mContext, false, 5),
                        btnRect.right + Lib.intRatio(mContext, true, 5), btnRect.bottom + Lib.intRatio(mContext, false, 5));
                return new IconDrawable() {
                    public void onIconDraw(Canvas canvas) {
                        canvas.drawRoundRect(r, 7, 7, p);
                    }
                };
            }

        }
    }


    /**
     * Draws a button's icon; a ColorButton returns one that paints its color swatch.
     */
    public interface IconDrawable {
        void onIconDraw(Canvas canvas);
    }
}
