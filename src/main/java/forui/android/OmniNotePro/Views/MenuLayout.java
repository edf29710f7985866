package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import forui.android.OmniNotePro.DrawingTools.PenHolder;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

@SuppressLint("WrongCall")
public class MenuLayout extends FrameLayout {
    private OnCanvasMenuListener onCanvasMenuListener;
    private Context mContext;
    private StatusScheduleManager statusScheduleManager;
    private FrameLayout menuLayout;
    private IconContainerView containerView;
    public MenuView menuView;
    private RulerToolLayout rulerToolLayout;
    private RotatableLayout[] openLayoutList;
    private PenHolder penHolder;

    // Docks the menu again when the icon container is dragged near the edge, otherwise moves the container
    private void iconContainerMove(float xpos, float ypos) {
        // The dock edge depends on orientation: in horizontal mode only x below 50 docks the menu,
        // in vertical mode only y below 50 does. Docking rotates the menu back before showing it.
        if(xpos < 50.0f && statusScheduleManager.vertical == false) {
            menuView.rotate();
            containerView.setVisibility(GONE);
            menuLayout.setVisibility(VISIBLE);
        } else if(ypos < 50.0f && statusScheduleManager.vertical == true) {
            menuView.rotate();
            containerView.setVisibility(GONE);
            menuLayout.setVisibility(VISIBLE);
        } else if(ypos >= 50.0f && xpos >= 50.0f) {
            if(!containerView.isShown()) {
                containerView.setVisibility(VISIBLE);
            }
            if(menuLayout.isShown()) {
                if(!statusScheduleManager.showMenu) {
                    menuLayout.setVisibility(GONE);
                    rulerToolLayout.setVisibility(GONE);
                }
            }
            containerView.move(xpos, ypos);
        } else {
            if(containerView.isShown()) {
                containerView.setVisibility(GONE);
            }
            if(!menuLayout.isShown()) {
                menuLayout.setVisibility(VISIBLE);
            }
        }
    }

    private class ColorOpenLayout extends RotatableLayout {
        private boolean isVerticalMode;
        private float[] tmpHSVColor;

        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                //setSelected
                if (!v.isSelected()) {
                    for (ColorButton item : colorButtonList) {
                        item.setSelected(false);
                    }
                    v.setSelected(true);
                    initColor(((ColorButton) v).getColor(), ((ColorButton) v).getPaintAlpha());
                }
            }
        };
        private FrameLayout swatchLayout;
        private ColorButton[] colorButtonList;

        private int[] colorList;
        private ImageButton hsbToggleBtn;
        private ImageButton hsbBtn;
        private View tranceText;
        private SimpleColorButton colorBtn;
        private HSVSeekBar hueSeekbBar, saturationSeekBar, brightnessSeekBar;
        private CustomSeekBar alphaSeekBar;
        private FrameLayout hsbLayout;
        private View swatchTableView;
        private float[] mHSVColor;
        private View lineView;
        public void initColor(int color, int alpha) {
            statusScheduleManager.penColor = color;
            statusScheduleManager.penAlpha = alpha;
            Color.colorToHSV(statusScheduleManager.penColor, mHSVColor);
            // Hue keeps its 0 to 360 range, truncated. Saturation and value are scaled from 0..1
            // to 0..100, for example 0.456 becomes 45.
            int hue = (int) mHSVColor[0];
            int saturation = (int) (mHSVColor[1] * 100.0f);
            int value = (int) (mHSVColor[2] * 100.0f);
            hueSeekbBar.setProgress(hue);
            saturationSeekBar.setProgress(saturation);
            brightnessSeekBar.setProgress(value);
            // The alpha bar is inverted, so it shows transparency: alpha 255 gives progress 0, and
            // alpha 55 gives progress 200.
            alphaSeekBar.setProgress(255- statusScheduleManager.penAlpha);
            colorBtn.setColor(statusScheduleManager.penColor);
            colorBtn.setPaintAlpha(statusScheduleManager.penAlpha);
            colorBtn.invalidate();

            // The saturation bar runs from grey (saturation 0) to full saturation, at the current
            // hue and brightness. tmpHSVColor is scratch space, so mHSVColor is left unchanged.
            tmpHSVColor[0] = mHSVColor[0];
            tmpHSVColor[1] = 0.0f;
            tmpHSVColor[2] = mHSVColor[2];
            int tmpColorLow = Color.HSVToColor(tmpHSVColor);
            tmpHSVColor[0] = mHSVColor[0];
            tmpHSVColor[1] = 1.0f;
            tmpHSVColor[2] = mHSVColor[2];
            int tmpColorHigh = Color.HSVToColor(tmpHSVColor);
            saturationSeekBar.setShader(new int[]{tmpColorLow, tmpColorHigh});

            // The brightness bar runs from black (value 0) to full brightness, at the current hue
            // and saturation.
            tmpHSVColor[0] = mHSVColor[0];
            tmpHSVColor[1] = mHSVColor[1];
            tmpHSVColor[2] = 0.0f;
            tmpColorLow = Color.HSVToColor(tmpHSVColor);
            tmpHSVColor[0] = mHSVColor[0];
            tmpHSVColor[1] = mHSVColor[1];
            tmpHSVColor[2] = 1.0f;
            tmpColorHigh = Color.HSVToColor(tmpHSVColor);
            brightnessSeekBar.setShader(new int[]{tmpColorLow, tmpColorHigh});
            // The shared pen gets the same color and alpha as the stored status, so new strokes
            // match the swatch.
            penHolder.getPen().setColor(statusScheduleManager.penColor);
            penHolder.getPen().setAlpha(statusScheduleManager.penAlpha);
        }
    }

    public MenuLayout(Context context) {
        super(context);
        mContext = context;
        penHolder = PenHolder.getInstance();
        statusScheduleManager = StatusScheduleManager.getInstance();

        menuLayout = new FrameLayout(context);
        addView(menuLayout);

        // The container is added after menuLayout, so it draws above it. It starts hidden until
        // the menu is dragged away.
        containerView = new IconContainerView(context);
        containerView.setVisibility(GONE);
        addView(containerView);

        menuView = new MenuView(context);
        menuLayout.addView(menuView);

        rulerToolLayout = new RulerToolLayout(context);

        //openLayoutList
        PenOpenLayout penOpenLayout = new PenOpenLayout(context, menuView.penBtn);
        ColorOpenLayout colorOpenLayout = new ColorOpenLayout(context, menuView.colorBtn);
        ToolOpenLayout toolOpenLayout = new ToolOpenLayout(context, menuView.toolBtn);
        EraserLayout eraserLayout = new EraserLayout(context);

        // Every open layout starts hidden.
        openLayoutList = new RotatableLayout[] {
                penOpenLayout, //pen
                colorOpenLayout, //color
                toolOpenLayout, //tool
                eraserLayout,
        };

        for (RotatableLayout layout : openLayoutList) {
            menuLayout.addView(layout);
            layout.setVisibility(GONE);
        }

        rulerToolLayout.setVisibility(GONE);
        // The ruler layout is added last, so it draws above the open layouts.
        menuLayout.addView(rulerToolLayout);
    }




    public void setOnCanvasMenuListener (OnCanvasMenuListener eventsListener) {
        onCanvasMenuListener = eventsListener;
    }
    public void closePopupLayer() {
        menuView.closePopupLayer();
    }

    private class SimpleColorButton extends ImageButton {
        private RectF btnRect;
        private Paint paint;

        public SimpleColorButton(Context context) {
            super(context);

            // The true flag is used for x values and false for y values.
            btnRect = new RectF(Lib.floatRatio(context, true,12.0f), Lib.floatRatio(context,false,10.0f),
                    Lib.floatRatio(context,true,51.0f), Lib.floatRatio(context, false,52.0f));
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xff990000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The swatch is drawn before super.onDraw, so the button's own image draws on top of
            // it.
            canvas.drawRoundRect(btnRect,
                    Lib.floatRatio(mContext, true,7.0f), Lib.floatRatio(mContext, false,7.0f), paint);
            super.onDraw(canvas);
        }
        private void setColor(int color) {
            paint.setColor(color);
        }
        private void setPaintAlpha(int alpha) {
            paint.setAlpha(alpha);
        }
    }
}
