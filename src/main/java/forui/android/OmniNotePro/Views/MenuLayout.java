/*
 * Builds the note editor's floating menu. It has a bar that docks along the top or down the left
 * side, pop-out panels for pens, colors, tools, eraser size and ruler shapes, and a draggable
 * container where buttons can be dropped as shortcut icons. Each control writes its choice into
 * the shared StatusScheduleManager singleton and the current PenHolder pen, and passes document
 * actions such as undo, save, clear or new page to the OnCanvasMenuListener set on it.
 * MenuView.rotate flips statusScheduleManager.vertical and calls setHorizontal or setVertical on
 * every panel in openLayoutList, and in vertical mode some panels move their controls into the
 * side bar itself. Dragging the bar away from its edge swaps it for IconContainerView through
 * iconContainerMove, and dragging an IconableButton past its slop creates a temporary icon that
 * snaps into the container's grid on release. The openLayoutList slots are fixed: 0 pen, 1 color,
 * 2 tool, 3 eraser.
 */
package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.DrawingTools.PenHolder;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener.MenuList;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener;
import forui.android.OmniNotePro.Utils.GlobalVariable;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

import java.util.Enumeration;
import java.util.Formatter;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Lib.floatRatio and Lib.intRatio are called with true for horizontal values and false for
 * vertical ones throughout this file.
 * <p>
 * Lint's WrongCall check is silenced because the icon drawable calls a button's onDraw directly to
 * paint it into an icon.
 */
@SuppressLint("WrongCall")
public class MenuLayout extends FrameLayout {
    /**
     * Receives menu actions such as UNDO, CLEAR or PDF. It may stay null, and every call site in
     * this file checks it before calling onMenuStart.
     */
    private OnCanvasMenuListener onCanvasMenuListener;
    /**
     * Kept so that methods running after construction, such as rotate and the
     * setVertical/setHorizontal overrides, can scale design units through Lib.intRatio and
     * Lib.floatRatio.
     */
    private Context mContext;
    /**
     * Shared singleton that holds pen color, alpha, size, drawing mode, orientation and the
     * eraser, writeable and showMenu flags. Every panel reads and writes it directly rather than
     * keeping its own copy.
     */
    private StatusScheduleManager statusScheduleManager;
    /**
     * Inner frame that holds the bar, the four panels and the ruler tool. It is hidden while the
     * icon container stands in for the bar, and shown again when the container is docked.
     */
    private FrameLayout menuLayout;
    /**
     * Icon container, hidden at first. It replaces menuLayout on screen while the bar is dragged
     * away from the edge, and it holds the shortcut icons.
     */
    private IconContainerView containerView;
    public MenuView menuView;
    /**
     * Ruler shape chooser. It is shown by pen index 4 and hidden by most other panel actions.
     */
    private RulerToolLayout rulerToolLayout;
    /**
     * Panels in fixed slots: 0 pen, 1 color, 2 tool, 3 eraser. Code all over the file reads these
     * slots by number, such as openLayoutList[3] for the eraser, so the order set in the
     * constructor must not change.
     */
    private RotatableLayout[] openLayoutList;
    /**
     * Pen singleton. getPen() returns the current pen and getPen(i) returns pen i. Pen 5 is the
     * one the eraser button and eraser panel use.
     */
    private PenHolder penHolder;

    // Docks the menu again when the icon container is dragged near the edge, otherwise moves the container
    private void iconContainerMove(float xpos, float ypos) {
        // In horizontal mode, a drag that comes within 50 px of the left edge rotates the bar to
        // vertical and shows it again in place of the container. For example, xpos 30 with
        // vertical false takes this branch.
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
            // move() places the light icon under the finger and snaps every other icon to its cell
            // relative to it.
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

	/**
	 * Color picker panel with six preset buttons, a transparency bar, and an HSB bar group that
	 * swaps with a swatch image. Each control writes statusScheduleManager.penColor or penAlpha
	 * and mirrors the result onto the selected preset, colorBtn and the pen. Switching orientation
	 * moves the color buttons, hsbBtn and alphaSeekBar between this panel and root.
	 */
    private class ColorOpenLayout extends RotatableLayout {
        /**
         * False at construction, so a first setHorizontal call returns at once. It guards both
         * directions so that children are never moved between this panel and the bar twice.
         */
        private boolean isVerticalMode;
        /**
         * Scratch HSV array for the gradient end colors of the saturation and brightness bars.
         * Using it leaves mHSVColor, the current color, untouched.
         */
        private float[] tmpHSVColor;

        /**
         * Shared by all six presets. A click on an unselected preset clears every preset first, so
         * at most one stays selected, and then loads that preset's stored color and alpha. A click
         * on the preset that is already selected does nothing.
         */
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
        /**
         * Six presets whose paint color is edited in place by the bars, the alpha bar and the
         * swatch. A preset therefore keeps the last color that was set while it was selected, not
         * its starting color.
         */
        private ColorButton[] colorButtonList;

        /**
         * Starting preset colors, read only once when the presets are built.
         */
        private int[] colorList;
        private ImageButton hsbToggleBtn;
        private ImageButton hsbBtn;
        private View tranceText;
        /**
         * Bar button that previews the current color. It is passed in by MenuLayout and is not
         * added to this panel.
         */
        private SimpleColorButton colorBtn;
        private HSVSeekBar hueSeekbBar, saturationSeekBar, brightnessSeekBar;
        private CustomSeekBar alphaSeekBar;
        private FrameLayout hsbLayout;
        private View swatchTableView;
        /**
         * Current color as HSV: hue in degrees 0-360, saturation and value in 0-1. Each HSB bar
         * listener changes one component and rebuilds penColor from all three.
         */
        private float[] mHSVColor;
        private View lineView;
        /**
         * Loads a color and alpha into the shared state and then brings every dependent view in
         * line: the three HSB bars, the alpha bar, the preview button, both gradient shaders and
         * the current pen. setProgress can fire the bars' change listeners, which also write
         * penColor, so the preview reads penColor only after those calls.
         */
        public void initColor(int color, int alpha) {
            statusScheduleManager.penColor = color;
            statusScheduleManager.penAlpha = alpha;
            Color.colorToHSV(statusScheduleManager.penColor, mHSVColor);
            // Hue is truncated to whole degrees and saturation and value to whole percent, to
            // match the bar ranges 0-359 and 0-100. For example, saturation 0.456 becomes progress
            // 45.
            int hue = (int) mHSVColor[0];
            int saturation = (int) (mHSVColor[1] * 100.0f);
            int value = (int) (mHSVColor[2] * 100.0f);
            hueSeekbBar.setProgress(hue);
            saturationSeekBar.setProgress(saturation);
            brightnessSeekBar.setProgress(value);
            // The alpha bar shows transparency, so alpha 255 (opaque) puts the thumb at 0 and
            // alpha 0 puts it at 255.
            alphaSeekBar.setProgress(255- statusScheduleManager.penAlpha);
            colorBtn.setColor(statusScheduleManager.penColor);
            colorBtn.setPaintAlpha(statusScheduleManager.penAlpha);
            colorBtn.invalidate();

            // The saturation gradient runs from saturation 0 to saturation 1 at the current hue
            // and value. For pure red at value 1, that is white to red.
            tmpHSVColor[0] = mHSVColor[0];
            tmpHSVColor[1] = 0.0f;
            tmpHSVColor[2] = mHSVColor[2];
            int tmpColorLow = Color.HSVToColor(tmpHSVColor);
            tmpHSVColor[0] = mHSVColor[0];
            tmpHSVColor[1] = 1.0f;
            tmpHSVColor[2] = mHSVColor[2];
            int tmpColorHigh = Color.HSVToColor(tmpHSVColor);
            saturationSeekBar.setShader(new int[]{tmpColorLow, tmpColorHigh});

            // The brightness gradient runs from value 0, which is always black, to the color at
            // full value with the current hue and saturation.
            tmpHSVColor[0] = mHSVColor[0];
            tmpHSVColor[1] = mHSVColor[1];
            tmpHSVColor[2] = 0.0f;
            tmpColorLow = Color.HSVToColor(tmpHSVColor);
            tmpHSVColor[0] = mHSVColor[0];
            tmpHSVColor[1] = mHSVColor[1];
            tmpHSVColor[2] = 1.0f;
            tmpColorHigh = Color.HSVToColor(tmpHSVColor);
            brightnessSeekBar.setShader(new int[]{tmpColorLow, tmpColorHigh});
            // The pen gets both color and alpha, since the pen's color value may carry its own
            // alpha that the separate setAlpha then overrides.
            penHolder.getPen().setColor(statusScheduleManager.penColor);
            penHolder.getPen().setAlpha(statusScheduleManager.penAlpha);
        }

		/**
		 * Builds the panel at its horizontal place below the bar, creates every control, and wires
		 * the listeners. Order matters: preset 0 is clicked before the bar listeners are attached,
		 * so the setProgress calls inside initColor do not yet feed back into penColor.
		 */
		public ColorOpenLayout(final Context context, 
				final SimpleColorButton btn) {
			
			super(context);
			// colorBtn must be set before the preset click below, because initColor draws into it.
			this.colorBtn = btn;
			
			mHSVColor = new float[3];
			tmpHSVColor = new float[3];
			
			// Seeds the HSV from whatever penColor the shared state already holds. The preset
			// click at the end then replaces it with black.
			Color.colorToHSV(statusScheduleManager.penColor, mHSVColor);
			
			setBackgroundResource(R.drawable.color_base);
			
			// Panel size 563 by 628 design units, placed at 145, 100 so that it hangs below the
			// horizontal bar.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 563), 
					 Lib.intRatio(context, false, 628), 
					 Gravity.LEFT|Gravity.TOP);
			
			lp.leftMargin = Lib.intRatio(context, true, 145);
			lp.topMargin  = Lib.intRatio(context, false, 100);
			
			setLayoutParams(lp);
			
			colorButtonList = new ColorButton[6];
			colorList = new int[6];
			colorList[0] = Color.BLACK;
			colorList[1] = Color.RED;
			colorList[2] = Color.YELLOW;
			colorList[3] = Color.GREEN;
			colorList[4] = Color.CYAN;
			colorList[5] = Color.BLUE;
			
			// Each preset sits 80 units apart, starting at 30 inside the panel. setMargin records
			// the same spot in menu coordinates (panel left 145 plus the offset, top 103), so a
			// dragged-out icon appears under the finger. For example, preset 2 is at left 190 in
			// the panel and 335 in the menu.
			for(int i=0; i<colorButtonList.length; i++) {
				
				colorButtonList[i] = new ColorButton(context);
				
				// ATTR_COLOR is set so that an icon made from this preset draws a face; the
				// default attribute would draw nothing.
				colorButtonList[i].setAttrId(IconContainerView.Icon.ATTR_COLOR);
				colorButtonList[i].setColor(colorList[i]);
						
				StatusScheduleManager.btnMake(colorButtonList[i], 
						getResources(), 
						R.drawable.color_seleced_base, 
						R.drawable.icon_color, 
						android.R.attr.state_selected, 
						Lib.intRatio(context, true,  (80*i) + 30), 
						Lib.intRatio(context, false, 20));
			
				colorButtonList[i].setOnClickListener(clickListener);
				// When a preset is dragged out in horizontal mode, this bar button is clicked
				// first to close the panel.
				colorButtonList[i].setRootBtn(btn);
				colorButtonList[i].setMargin
				(Lib.floatRatio(context, true, (80*i)+30+145), 
				 Lib.floatRatio(context, false, 103));

				addView(colorButtonList[i]);
			}

			
			// hsbBtn is added to the bar only in vertical mode, by setVertical. There it shows or
			// hides this whole panel, while the presets and alpha bar stay in the bar.
			hsbBtn = new ImageButton(context);
			StatusScheduleManager.btnMake(hsbBtn, 
					getResources(), 
					R.drawable.icon_select_on_bar, 
					R.drawable.icon_color_hsb, 
					android.R.attr.state_selected, 
					Lib.intRatio(context, true,  14-10),
					Lib.intRatio(context, false, 710));

			hsbBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selected means the panel is open. Deselecting hides it, which setHorizontal
					// relies on when it clicks a selected hsbBtn.
					v.setSelected(!v.isSelected());
					if(v.isSelected()) {
						setVisibility(View.VISIBLE);
					}
					else{
						setVisibility(View.GONE);
					}
				}
			});

			tranceText = new View(context);
			FrameLayout.LayoutParams tranceTextlp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 157), 
					 Lib.intRatio(context, false, 25), 
					 Gravity.LEFT|Gravity.TOP);
			
			tranceTextlp.leftMargin = Lib.intRatio(context, true, 30);
			tranceTextlp.topMargin  = Lib.intRatio(context, false, 90);
			
			tranceText.setLayoutParams(tranceTextlp);
			tranceText.setBackgroundResource(R.drawable.color_text_transparency);
			
			addView(tranceText);
			
			// Transparency bar with range 0-255. Its progress is 255 minus penAlpha, in both
			// initColor and its listener.
			alphaSeekBar = new CustomSeekBar(context);
			FrameLayout.LayoutParams alphaSeeklp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 477), 
					 Lib.intRatio(context, false, 54), 
					 Gravity.LEFT|Gravity.TOP);
			
			alphaSeeklp.leftMargin = Lib.intRatio(context, true, 30);
			alphaSeeklp.topMargin  = Lib.intRatio(context, false, 130);

			alphaSeekBar.setLayoutParams(alphaSeeklp);
			alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_trans_bar_top));
			alphaSeekBar.setThumb(getResources().getDrawable(R.drawable.color_trans_adjuster));
			alphaSeekBar.setMax(255);
			
			addView(alphaSeekBar);
			
			
			// Separator between the alpha row and the HSB or swatch area. setVertical removes it
			// and setHorizontal puts it back.
			lineView = new View(context);
			FrameLayout.LayoutParams lineViewlp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 548), 
					 Lib.intRatio(context, false, 2), 
					 Gravity.LEFT|Gravity.TOP);
			
			lineViewlp.leftMargin = Lib.intRatio(context, true, 6);
			lineViewlp.topMargin  = Lib.intRatio(context, false, 210);
			
			lineView.setLayoutParams(lineViewlp);
			lineView.setBackgroundResource(R.drawable.color_line);
			addView(lineView);
			
			
			// Hue gradient that starts and ends on red, because hue 0 and hue 360 are the same
			// color. The six steps match the 0-359 range of the hue bar.
			int[] mColors = new int[7];
			mColors[0] = Color.RED;
			mColors[1] = Color.YELLOW;
			mColors[2] = Color.GREEN;
			mColors[3] = Color.CYAN;
			mColors[4] = Color.BLUE;
			mColors[5] = Color.MAGENTA;
			mColors[6] = Color.RED;

			// Holds the three HSB labels and bars. It is anchored to the bottom-left so it sits
			// under the alpha row.
			hsbLayout = new FrameLayout(context);
			FrameLayout.LayoutParams hslp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 510), 
					 Lib.intRatio(context, false, 355), 
					 Gravity.LEFT|Gravity.BOTTOM);
			
			
			hslp.leftMargin = Lib.intRatio(context, true,  10);
			hslp.bottomMargin  = Lib.intRatio(context, false, 60);

			hsbLayout.setLayoutParams(hslp);

			addView(hsbLayout);
			
			
			// Uses the very same layout params object as hsbLayout, so both take the same spot.
			// The toggle button keeps exactly one of them visible.
			swatchLayout = new FrameLayout(context);
			swatchLayout.setLayoutParams(hslp);

			addView(swatchLayout);
			swatchLayout.setVisibility(View.GONE);
			
			View hueText = new View(context);
			FrameLayout.LayoutParams hueTextlp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 157), 
					 Lib.intRatio(context, false, 25), 
					 Gravity.LEFT|Gravity.TOP);
			
			hueTextlp.leftMargin = Lib.intRatio(context, true, 30);
			hueTextlp.topMargin  = Lib.intRatio(context, false, 10);
			
			hueText.setLayoutParams(hueTextlp);
			hueText.setBackgroundResource(R.drawable.color_text_hue);
			
			hsbLayout.addView(hueText);

			hueSeekbBar = new HSVSeekBar(context);
			FrameLayout.LayoutParams hueSeekbBarlp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 445), 
					 Lib.intRatio(context, false, 44), 
					 Gravity.LEFT|Gravity.TOP);
			
			hueSeekbBarlp.leftMargin = Lib.intRatio(context, true, 30);
			hueSeekbBarlp.topMargin  = Lib.intRatio(context, false, 40);

			hueSeekbBar.setLayoutParams(hueSeekbBarlp);
			hueSeekbBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_hsb_sb_bar));
			hueSeekbBar.setThumb(getResources().getDrawable(R.drawable.color_hsb_adjuster));
			// Range 0-359 matches hue in whole degrees, as set from mHSVColor[0] in initColor.
			hueSeekbBar.setMax(359);
			
			hsbLayout.addView(hueSeekbBar);

			
			View saturationText = new View(context);
			FrameLayout.LayoutParams saturationTextlp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 157), 
					 Lib.intRatio(context, false, 25), 
					 Gravity.LEFT|Gravity.TOP);
			
			saturationTextlp.leftMargin = Lib.intRatio(context, true, 30);
			saturationTextlp.topMargin  = Lib.intRatio(context, false, 110);
			
			saturationText.setLayoutParams(saturationTextlp);
			saturationText.setBackgroundResource(R.drawable.color_text_saturation);
			
			hsbLayout.addView(saturationText);

			saturationSeekBar = new HSVSeekBar(context);
			FrameLayout.LayoutParams saturationSeekBarlp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 445), 
					 Lib.intRatio(context, false, 44), 
					 Gravity.LEFT|Gravity.TOP);
			
			saturationSeekBarlp.leftMargin = Lib.intRatio(context, true, 30);
			saturationSeekBarlp.topMargin  = Lib.intRatio(context, false, 140);

			saturationSeekBar.setLayoutParams(saturationSeekBarlp);
			saturationSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_hsb_sb_bar));
			saturationSeekBar.setThumb(getResources().getDrawable(R.drawable.color_hsb_adjuster));
			// Saturation and brightness bars use 0-100, and their listeners divide by 100 to get
			// the 0-1 HSV component.
			saturationSeekBar.setMax(100);
			
			hsbLayout.addView(saturationSeekBar);

			
			View brightnessText = new View(context);
			FrameLayout.LayoutParams brightnessTextlp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 157), 
					 Lib.intRatio(context, false, 25), 
					 Gravity.LEFT|Gravity.TOP);
			
			brightnessTextlp.leftMargin = Lib.intRatio(context, true, 30);
			brightnessTextlp.topMargin  = Lib.intRatio(context, false, 210);
			
			brightnessText.setLayoutParams(brightnessTextlp);
			brightnessText.setBackgroundResource(R.drawable.color_text_brightness);
			
			hsbLayout.addView(brightnessText);

			brightnessSeekBar = new HSVSeekBar(context);
			FrameLayout.LayoutParams brightnessSeekBarlp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 445), 
					 Lib.intRatio(context, false, 44), 
					 Gravity.LEFT|Gravity.TOP);
			
			brightnessSeekBarlp.leftMargin = Lib.intRatio(context, true, 30);
			brightnessSeekBarlp.topMargin  = Lib.intRatio(context, false, 240);

			brightnessSeekBar.setLayoutParams(brightnessSeekBarlp);
			brightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_hsb_sb_bar));
			brightnessSeekBar.setThumb(getResources().getDrawable(R.drawable.color_hsb_adjuster));
			brightnessSeekBar.setMax(100);
			
			hsbLayout.addView(brightnessSeekBar);

			
			swatchTableView = new View(context);
			
			swatchTableView.setBackgroundResource(R.drawable.color_swatch);
			// drawing cache is read back to pick the touched color
			swatchTableView.setDrawingCacheEnabled(true);

			// The swatch is centered in swatchLayout at 489 by 246 design units.
			FrameLayout.LayoutParams askLP = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 489),
				 	Lib.intRatio(context, false, 246),
				 	Gravity.CENTER);
			
			swatchTableView.setLayoutParams(askLP);
			swatchLayout.addView(swatchTableView);
			
			hsbToggleBtn = new ImageButton(context);
			
			// The toggle's art follows its selected state: selected shows one image and unselected
			// the other. Its click listener flips that state each time.
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[]{android.R.attr.state_selected},
					getResources().getDrawable(R.drawable.color_toggle_swatch));
			drawable.addState(new int[]{-android.R.attr.state_selected},
					getResources().getDrawable(R.drawable.color_toggle_hsb));
			
			hsbToggleBtn.setBackgroundDrawable(drawable);
			
			FrameLayout.LayoutParams hsbToggleBtnlp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 240), 
					 Lib.intRatio(context, false, 34), 
					 Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			
			hsbToggleBtnlp.bottomMargin = Lib.intRatio(context, false, 30);

			hsbToggleBtn.setLayoutParams(hsbToggleBtnlp);
			addView(hsbToggleBtn);
			
			
			// Only the hue bar's gradient is fixed. The saturation and brightness gradients are
			// rebuilt whenever the color changes.
			hueSeekbBar.setShader(mColors);
			
			// Rebuilds penColor from the HSV just read, before both gradients are derived from it.
			statusScheduleManager.penColor = Color.HSVToColor(mHSVColor);
			
			tmpHSVColor[0] = mHSVColor[0];
			tmpHSVColor[1] = 0;
			tmpHSVColor[2] = mHSVColor[2];
			int color0 = Color.HSVToColor(tmpHSVColor);
			
			tmpHSVColor[1] = 1;

			int color1 = Color.HSVToColor(tmpHSVColor);
			saturationSeekBar.setShader(new int[] {color0, color1});
			
			tmpHSVColor[0] = mHSVColor[0];
			tmpHSVColor[1] = mHSVColor[1];
			tmpHSVColor[2] = 0;
			color0 = Color.HSVToColor(tmpHSVColor);

			tmpHSVColor[2] = 1;
			color1 = Color.HSVToColor(tmpHSVColor);
			
			brightnessSeekBar.setShader(new int[] {color0, color1});
			
			// Loads black, preset 0's color, with full alpha. This runs the shared click listener,
			// which selects preset 0, and initColor, which sets the pen.
			colorButtonList[0].performClick();
			
			// Writes penAlpha and mirrors it onto the selected preset (the loop stops at the
			// first, and only, one), the preview and the pen. penColor itself does not change
			// here.
			alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onProgressChanged(SeekBar seekBar, 
						int progress, 
						boolean fromUser) {
	                
					// the bar shows transparency, so alpha is its inverse
					statusScheduleManager.penAlpha = 
							255 - progress;

					for(ColorButton btn : colorButtonList) {
						if(btn.isSelected()) {
							btn.setColor(statusScheduleManager.penColor);
							btn.setPaintAlpha(statusScheduleManager.penAlpha);
							btn.invalidate();
							break;
						}
					}

					colorBtn.setColor(statusScheduleManager.penColor);
					colorBtn.setPaintAlpha(statusScheduleManager.penAlpha);
					colorBtn.invalidate();

					penHolder.getPen().setColor(statusScheduleManager.penColor);
					penHolder.getPen().setAlpha(statusScheduleManager.penAlpha);
	      }
				
			});
			
			// Handles down and move alike, so dragging across the swatch keeps picking colors.
			// Points outside the view's drawing rect are ignored but still consumed, so the last
			// color picked stays.
			swatchTableView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					int x = (int)event.getX();
					int y = (int)event.getY();
					
					Rect outRect = new Rect();
					// getDrawingRect gives the view's bounds in its own coordinates, the same
					// space as the touch x and y.
					v.getDrawingRect(outRect);
					
					if(outRect.contains(x, y)) {
						// Reads the pixel under the finger from the drawing cache enabled above.
						// Its color becomes penColor.
						final int picked = v.getDrawingCache().getPixel(x, y);
						statusScheduleManager.penColor = picked;
						
						Color.colorToHSV(statusScheduleManager.penColor, mHSVColor);
				        
				        // Same truncation as initColor. For example, a picked hue of 200.7 moves
				        // the hue bar to 200.
				        int hue = (int)(mHSVColor[0]);
				        int saturation = (int)(mHSVColor[1] * 100.0f);
				        int brightness = (int)(mHSVColor[2] * 100.0f);

				        hueSeekbBar.setProgress(hue);
				        saturationSeekBar.setProgress(saturation);
				        brightnessSeekBar.setProgress(brightness);
				        // The bars' listeners set the colour from their whole-number positions; the
				        // touched pixel's own colour is the one kept.
				        statusScheduleManager.penColor = picked;
				        Color.colorToHSV(picked, mHSVColor);
				        
				        colorBtn.setColor(statusScheduleManager.penColor);
				        colorBtn.setPaintAlpha(statusScheduleManager.penAlpha);
				        colorBtn.invalidate();
				          
						// The gradients are rebuilt from the picked pixel's exact HSV, which was
						// restored just above.
						tmpHSVColor[0] = mHSVColor[0];
						tmpHSVColor[1] = 0;
						tmpHSVColor[2] = mHSVColor[2];
						int color0 = Color.HSVToColor(tmpHSVColor);
						
						tmpHSVColor[0] = mHSVColor[0];
						tmpHSVColor[1] = 1;
						tmpHSVColor[2] = mHSVColor[2];
						int color1 = Color.HSVToColor(tmpHSVColor);
						
						saturationSeekBar.setShader(new int[] {color0, color1});
						
						tmpHSVColor[0] = mHSVColor[0];
						tmpHSVColor[1] = mHSVColor[1];
						tmpHSVColor[2] = 0;
						color0 = Color.HSVToColor(tmpHSVColor);

						tmpHSVColor[0] = mHSVColor[0];
						tmpHSVColor[1] = mHSVColor[1];
						tmpHSVColor[2] = 1;
						color1 = Color.HSVToColor(tmpHSVColor);
						
						brightnessSeekBar.setShader(new int[] {color0, color1});
						// The pen, the preview and the selected preset all take the picked color
						// with the current alpha; alpha does not change on a swatch pick.
						penHolder.getPen().setColor(statusScheduleManager.penColor);
						penHolder.getPen().setAlpha(statusScheduleManager.penAlpha);
						
						colorBtn.setColor(statusScheduleManager.penColor);
				        colorBtn.setPaintAlpha(statusScheduleManager.penAlpha);
						for(ColorButton btn : colorButtonList) {
							if(btn.isSelected()) {
								btn.setColor(statusScheduleManager.penColor);
						        btn.setPaintAlpha(statusScheduleManager.penAlpha);
								btn.invalidate();
								break;
							}
						}
						colorBtn.invalidate();
						
						return true;
					}
					else {
						return true;
					}
					
				}
			});
			
			// Hue is taken straight from the progress, and penColor is rebuilt with the current
			// saturation and value. For example, progress 120 with saturation and value at 1 gives
			// pure green. A hue change moves the ends of both the saturation and the brightness
			// gradients, so both shaders are rebuilt and redrawn.
			hueSeekbBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onProgressChanged(SeekBar seekBar, 
						int progress, 
						boolean fromUser) {
					
					mHSVColor[0] = progress;
					statusScheduleManager.penColor = Color.HSVToColor(mHSVColor);
					
					for(ColorButton btn : colorButtonList) {
						if(btn.isSelected()) {
							btn.setColor(statusScheduleManager.penColor);
							btn.setPaintAlpha(statusScheduleManager.penAlpha);
							btn.invalidate();
							break;
						}
					}
					
					colorBtn.setColor(statusScheduleManager.penColor);
					colorBtn.setPaintAlpha(statusScheduleManager.penAlpha);
					colorBtn.invalidate();
					
					tmpHSVColor[0] = mHSVColor[0];
					tmpHSVColor[1] = 0;
					tmpHSVColor[2] = mHSVColor[2];
					int color0 = Color.HSVToColor(tmpHSVColor);
					
					tmpHSVColor[0] = mHSVColor[0];
					tmpHSVColor[1] = 1;
					tmpHSVColor[2] = mHSVColor[2];

					int color1 = Color.HSVToColor(tmpHSVColor);
					saturationSeekBar.setShader(new int[] {color0, color1});
					saturationSeekBar.invalidate();
					
					tmpHSVColor[0] = mHSVColor[0];
					tmpHSVColor[1] = mHSVColor[1];
					tmpHSVColor[2] = 0;
					color0 = Color.HSVToColor(tmpHSVColor);

					tmpHSVColor[0] = mHSVColor[0];
					tmpHSVColor[1] = mHSVColor[1];
					tmpHSVColor[2] = 1;
					color1 = Color.HSVToColor(tmpHSVColor);
					
					brightnessSeekBar.setShader(new int[] {color0, color1});
					brightnessSeekBar.invalidate();
					
					penHolder.getPen().setColor(statusScheduleManager.penColor);
					penHolder.getPen().setAlpha(statusScheduleManager.penAlpha);

	      }
				
			});
			
			// Progress 0-100 becomes saturation 0-1; for example, 50 gives 0.5. penColor and its
			// copies on the selected preset, the preview and the pen are updated.
			saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onProgressChanged(SeekBar seekBar, 
						int progress, 
						boolean fromUser) {
					
					mHSVColor[1] = progress / 100.0f;
					statusScheduleManager.penColor = Color.HSVToColor(mHSVColor);
					
					for(ColorButton btn : colorButtonList) {
						if(btn.isSelected()) {
							btn.setColor(statusScheduleManager.penColor);
							btn.setPaintAlpha(statusScheduleManager.penAlpha);
							btn.invalidate();
							break;
						}
						
					}
					
					colorBtn.setColor(statusScheduleManager.penColor);
					colorBtn.setPaintAlpha(statusScheduleManager.penAlpha);
					colorBtn.invalidate();
					
					penHolder.getPen().setColor(statusScheduleManager.penColor);
					penHolder.getPen().setAlpha(statusScheduleManager.penAlpha);
		    }
				
			});
			
			// Progress 0-100 becomes value 0-1. Only the saturation gradient is rebuilt, because
			// its ends use the current value, while the brightness gradient's ends are fixed at
			// value 0 and 1.
			brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onProgressChanged(SeekBar seekBar, 
						int progress, 
						boolean fromUser) {
					
					mHSVColor[2] = progress / 100.0f;
					statusScheduleManager.penColor = Color.HSVToColor(mHSVColor);
					
					for(ColorButton btn : colorButtonList) {
						if(btn.isSelected()) {
							btn.setColor(statusScheduleManager.penColor);
							btn.setPaintAlpha(statusScheduleManager.penAlpha);
							btn.invalidate();
							break;
						}
					}
					
					colorBtn.setColor(statusScheduleManager.penColor);
					colorBtn.setPaintAlpha(statusScheduleManager.penAlpha);
					colorBtn.invalidate();
					
					tmpHSVColor[0] = mHSVColor[0];
					tmpHSVColor[1] = 0;
					tmpHSVColor[2] = mHSVColor[2];
					int color0 = Color.HSVToColor(tmpHSVColor);
					
					tmpHSVColor[0] = mHSVColor[0];
					tmpHSVColor[1] = 1;
					tmpHSVColor[2] = mHSVColor[2];

					int color1 = Color.HSVToColor(tmpHSVColor);
					saturationSeekBar.setShader(new int[] {color0, color1});
					saturationSeekBar.invalidate();
					
					penHolder.getPen().setColor(statusScheduleManager.penColor);
					penHolder.getPen().setAlpha(statusScheduleManager.penAlpha);
	      }
				
			});

			// Selected means the swatch is showing. A click while selected returns to the HSB
			// bars, otherwise it shows the swatch, and then the state is flipped. It starts
			// unselected, with the HSB bars visible.
			hsbToggleBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(v.isSelected())
					{
						hsbLayout.setVisibility(View.VISIBLE);
						swatchLayout.setVisibility(View.GONE);
					}
					else
					{
						hsbLayout.setVisibility(View.GONE);
						swatchLayout.setVisibility(View.VISIBLE);
					}

					v.setSelected(v.isSelected() ? false : true);
				}
			});
		}

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // consume all touches so they don't reach views below
            return true;
        }

        /**
         * Undoes setVertical. It pulls the presets, hsbBtn and alphaSeekBar back from root into
         * this panel at their horizontal spots and restores the full-size background. If the panel
         * is not in vertical mode it returns at once, so a second call does nothing.
         */
        @Override
        public void setHorizontal(ViewGroup root) {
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
                // Each preset is taken out of the bar and placed again 80 units apart. setMargin
                // adds the panel's left offset of 145 so that drag points map to menu coordinates.
                root.removeView(colorButtonList[i]);
                int left = 30 + i * 80, top = 20;
                StatusScheduleManager.btnSetLayoutParams(colorButtonList[i], Lib.intRatio(mContext,true,left), Lib.intRatio(mContext,false,top));
                colorButtonList[i].setMargin(Lib.floatRatio(mContext,true,145 + left), Lib.floatRatio(mContext,false, 103));
                addView(colorButtonList[i]);
            }

            //add hsb button
            root.removeView(hsbBtn);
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
            // isVerticalMode is already false here, so the bar is turned back to its horizontal
            // form.
            alphaSeekBar.rotate(isVerticalMode);
            root.removeView(alphaSeekBar);
            addView(alphaSeekBar);

            // tranceText and lineView were removed by setVertical. Adding them again restores the
            // horizontal layout.
            addView(tranceText);
            addView(lineView);

        }

        /**
         * Moves the panel to the smaller base beside the side bar and moves the presets, hsbBtn
         * and the alpha bar into root, the side bar. The presets stack 65 units apart starting at
         * 320; for example, preset 3 goes to top 515. setMargin gets the same numbers, since root
         * sits at the menu origin.
         */
        @Override
        public void setVertical(ViewGroup root) {
            if(isVerticalMode)
                return;
            else
                isVerticalMode = true;

            // The ruler tool is hidden because the color controls take over the side bar.
            rulerToolLayout.setVisibility(GONE);

            setBackgroundResource(R.drawable.color_base_small);
            FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams(
                    Lib.intRatio(mContext, true,563) ,Lib.intRatio(mContext, false, 414), Gravity.LEFT| Gravity.TOP);
            layoutParams.leftMargin = Lib.intRatio(mContext, true, 80);
            // The panel sits at left 80, just right of the 83-wide side bar, starting at top 570.
            layoutParams.topMargin = Lib.intRatio(mContext, false, 570);
            setLayoutParams(layoutParams);

            //color button
            for(int i = 0 ; i < colorButtonList.length; i ++){
                removeView(colorButtonList[i]);
                int left = 4, top = 320 + i * 65;
                StatusScheduleManager.btnSetLayoutParams(colorButtonList[i], Lib.intRatio(mContext,true,left), Lib.intRatio(mContext,false,top));
                colorButtonList[i].setMargin(Lib.floatRatio(mContext,true,left), Lib.floatRatio(mContext,false, top));
                root.addView(colorButtonList[i]);
            }

            // The transparency label and separator have no place in the narrow layout and are not
            // shown in vertical mode.
            removeView(tranceText);
            removeView(lineView);


            //add hsb button
            root.addView(hsbBtn);
            // Side image and 52 by 162 size for the alpha bar, which is placed in the bar at top
            // 780. rotate(true) turns it upright.
            alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_trans_bar_side));
            FrameLayout.LayoutParams alphaSeekLayoutParams = new FrameLayout.LayoutParams(
                    Lib.intRatio(mContext,true, 52), Lib.intRatio(mContext,false,162),Gravity.LEFT | Gravity.TOP
            );
            alphaSeekLayoutParams.leftMargin = Lib.intRatio(mContext,true,10);
            alphaSeekLayoutParams.topMargin = Lib.intRatio(mContext,false,780);
            alphaSeekBar.setLayoutParams(alphaSeekLayoutParams);
            alphaSeekBar.rotate(isVerticalMode);
            removeView(alphaSeekBar);
            root.addView(alphaSeekBar);


        }

        /**
         * Toggles only the controls that can sit in the bar (presets, hsbBtn, alpha bar); the
         * panel's own visibility stays as it is. The finger-mode runnables call this with false
         * when finger mode turns on and with true when it turns off.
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

        /**
         * Preset button that paints a rounded square in its paint color under its normal image. It
         * also provides the click action and face for an icon dragged into the container.
         */
        private class ColorButton extends IconableButton {
            private Paint paint;
            private RectF btnRect;

            public ColorButton(Context context) {
                super(context);
                btnRect = new RectF(
                        Lib.intRatio(context,true,12), Lib.intRatio(context, false, 12),
                        Lib.intRatio(context,true,51), Lib.intRatio(context, false, 52));
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Placeholder color. The constructor loop sets each preset's real color right
                // after creating it.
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
                // The square is drawn first, and super.onDraw then paints the button image over
                // it.
                canvas.drawRoundRect(btnRect, 7, 7, paint);

                super.onDraw(canvas);
            }

            /**
             * Color and alpha are captured when the icon is created. The icon keeps that color
             * even if this preset is changed later.
             */
            @Override
            public OnClickListener getOnIconClickListener() {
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
                // Copies the paint so that later setColor calls on this preset do not change the
                // icon's face.
                final Paint p = new Paint(paint);
                // The icon's square is the button's rectangle shifted 5 units right and down.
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
     * Builds the view tree. menuLayout holds the bar, the four panels and the ruler tool, and
     * containerView starts hidden above it. The order of steps matters: both singletons are
     * fetched before any panel, because panel constructors read penHolder and
     * statusScheduleManager. The bar exists before the panels, which take its buttons. The ruler
     * tool exists before the pen panel, whose constructor clicks pen 0 and changes the ruler's
     * visibility.
     */
    public MenuLayout(Context context) {
        super(context);
        mContext = context;
        penHolder = PenHolder.getInstance();
        statusScheduleManager = StatusScheduleManager.getInstance();

        menuLayout = new FrameLayout(context);
        // menuLayout is added before containerView, so the container draws and receives touches
        // above the bar.
        addView(menuLayout);

        containerView = new IconContainerView(context);
        containerView.setVisibility(GONE);
        addView(containerView);

        menuView = new MenuView(context);
        menuLayout.addView(menuView);

        // Created here but added to menuLayout only at the end, so that it is layered above the
        // panels.
        rulerToolLayout = new RulerToolLayout(context);

        //openLayoutList
        PenOpenLayout penOpenLayout = new PenOpenLayout(context, menuView.penBtn);
        // The color panel takes the bar's colorBtn, which it updates as a preview of the current
        // color.
        ColorOpenLayout colorOpenLayout = new ColorOpenLayout(context, menuView.colorBtn);
        ToolOpenLayout toolOpenLayout = new ToolOpenLayout(context, menuView.toolBtn);
        EraserLayout eraserLayout = new EraserLayout(context);

        openLayoutList = new RotatableLayout[] {
                penOpenLayout, //pen
                colorOpenLayout, //color
                toolOpenLayout, //tool
                eraserLayout,
        };

        // Panels are added after the bar so that they draw over it. All of them start hidden until
        // their bar button opens them.
        for (RotatableLayout layout : openLayoutList) {
            menuLayout.addView(layout);
            layout.setVisibility(GONE);
        }

        rulerToolLayout.setVisibility(GONE);
        menuLayout.addView(rulerToolLayout);
    }




    public void setOnCanvasMenuListener (OnCanvasMenuListener eventsListener) {
        onCanvasMenuListener = eventsListener;
    }
    /**
     * Closes whichever panel is open in horizontal mode and hides the ruler.
     */
    public void closePopupLayer() {
        menuView.closePopupLayer();
    }

	/** Small button that shows the current pen color as a rounded square */
	private class SimpleColorButton extends ImageButton{


		/** Paint for the color square */
		private Paint paint;
		
		/** Bounds of the color square */
		private RectF btnRect;

		  
		/**
		 * constructor
		 * 
		 * @param context
			*/
		public SimpleColorButton(final Context context) {
			super(context);
			
			// The square spans 12-51 by 10-52 design units. Its corner radii are scaled in onDraw.
			btnRect    = new RectF(Lib.floatRatio(context, true, 12), 
									Lib.floatRatio(context, false, 10), 
									Lib.floatRatio(context, true, 51), 
									Lib.floatRatio(context, false, 52));
			paint     = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Placeholder. The color panel's initColor sets the real pen color during
			// construction.
			paint.setColor(Color.rgb(153, 0, 0));
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			
			canvas.drawRoundRect(btnRect, 
				 
				 				Lib.floatRatio(MenuLayout.this.mContext, true, 7), 
				 			    Lib.floatRatio(MenuLayout.this.mContext, false, 7), 
				 			    paint);
			
			// The square is drawn before super.onDraw, so the button's own image is painted on top
			// of it.
			// The radii use the outer mContext, which must be set before the first draw.
			super.onDraw(canvas);
			
		}
	


		private void setPaintAlpha(int alpha) {
			paint.setAlpha(alpha);
		}


		private void setColor(int penColor) {
			paint.setColor(penColor);
		}
	}

    /**
     * Eraser size panel. A 0-1000 bar sets the stroke width of pen 5, and a SizeView shows the
     * size. Unlike the other panels it never moves controls into the bar; it only changes its own
     * position.
     */
    private class EraserLayout extends RotatableLayout {
        private CustomSeekBar eraserSizeBar;
        private SizeView eraserSizeView;
        /**
         * Last width set by the bar. It is kept only for the preview and the pen.
         */
        private float eraserSize;

        public EraserLayout(Context context) {
            super(context);
            // init layout
            setBackgroundResource(R.drawable.eraser_adjust_bg);
            // Width and height here are raw pixels, while the top margin is scaled.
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
            // 1000 steps give a width resolution of 0.05 through the mapping in the listener.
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
                    // Maps progress 0-1000 to width 1-51 in steps of 0.05; for example, progress
                    // 200 gives width 11.
                    eraserSize = 1 + progress * 0.05f;
                    eraserSizeView.setSize(eraserSize);
                    eraserSizeView.invalidate();
                    // Pen 5 is written directly, not the current pen, so erasing does not change
                    // the selected drawing pen.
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
            // No guard is needed: the layout params are simply replaced on each call, and no
            // children move.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(283, 79, Gravity.LEFT | Gravity.TOP);
            layoutParams.topMargin = Lib.intRatio(mContext, false, 83);
            setLayoutParams(layoutParams);

        }

        /**
         * Vertical placement puts the panel at left 83, just past the side bar's width, near the
         * top.
         */
        @Override
        public void setVertical(ViewGroup root) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    Lib.intRatio(mContext, true, 283), Lib.intRatio(mContext, false, 79), Gravity.LEFT | Gravity.TOP);
            layoutParams.topMargin = Lib.intRatio(mContext, false, 10);
            layoutParams.leftMargin = Lib.intRatio(mContext, true, 83);
            setLayoutParams(layoutParams);
        }

        /**
         * Does nothing. The finger-mode runnables still call it along with the other panels.
         */
        @Override
        public void setVisible(boolean b) {

        }
    }

    /**
     * Draws an icon's face. Icon.onDraw calls it with the canvas already moved to the icon's
     * corner plus a small inset.
     */
    public interface IconDrawable {
        void onIconDraw(Canvas canvas);
    }

    /**
     * Holds dragged-out shortcut icons on a grid of WIDTH by HEIGHT cells around the light icon at
     * cell 0,0. Cells are stored in iconTable by leftIndex * LEFT_K + topIndex and linked to their
     * four neighbors, so a dropped icon can only snap to a free side of an icon already there.
     * Moving the container changes currentLeft and currentTop, and every icon is then repositioned
     * from its cell indexes.
     */
    public class IconContainerView extends View {
        /**
         * Touch slop in pixels. A press must move more than this on either axis before it becomes
         * a drag.
         */
        private static final int MOVE_ = 15;
        private static final int STATE_NONE = 1;
        private static final int STATE_MOVE = 2;
        private int currentLeft = 0;
        private int currentTop = 0;
        /**
         * STATE_NONE until the slop is passed, then STATE_MOVE until the finger lifts.
         */
        private int currentState = STATE_NONE;
        /**
         * Icon being pressed, dragged or dropped. It is null when nothing is held.
         */
        private Icon currentIcon;
        /**
         * Fixed at cell 0,0 and never removed. A tap toggles showMenu and a drag moves the whole
         * container. Its face is drawn by the container, not by Icon.onDraw.
         */
        private Icon lightIcon;
        /**
         * True while the light icon is held, as opposed to currentIcon for ordinary icons.
         */
        private boolean pressed;
        private Drawable lightHideDrawable, lightShowDrawable;
        private Drawable backDrawable, backPressDrawable, backShadowDrawable;
        private float startX, startY;
        private Hashtable<Integer, Icon> iconTable;
        /**
         * Key multiplier for cells. For example, with LEFT_K 1500, cell (2, 1) has key 3001 and
         * cell (-1, 0) has key -1500. Keys stay distinct as long as topIndex stays much smaller
         * than LEFT_K.
         */
        private int LEFT_K;
        /**
         * Cell size and shadow size in pixels, all scaled from design units in the constructor.
         */
        private int WIDTH, HEIGHT, SHADOW_WIDTH, SHADOW_HEIGHT;

        /**
         * One grid cell. It holds the button it came from, its screen rect, its click action and
         * face, and links to the four neighbors.
         */
        public class Icon {
            public static final int ATTR_LIGHT = 0;
            public static final int ATTR_PEN = 1;
            public static final int ATTR_COLOR = 2;
            public static final int ATTR_TOOL = 3;
            public static final int ATTR_ETC = -1;
            private int leftIndex,topIndex;
            private RectF mRect;
            private IconableButton mIconableButton;
            private boolean selected;
            private int mAttr;
            private boolean pressed;
            private Icon leftIcon, rightIcon, topIcon, bottomIcon;
            /**
             * Side chosen by the last containPer call: 1 left, 2 top, 3 right, 4 bottom. It is
             * read only right after that call.
             */
            private int way;

            private IconDrawable iconDrawable;
            private View.OnClickListener mClickListener;
            public void setOnIconClickListener(View.OnClickListener onClickListener) {
                mClickListener = onClickListener;
            }
            public void setOnIconDrawable(IconDrawable iconDrawable) {
                this.iconDrawable = iconDrawable;
            }

            /**
             * Rects use the outer WIDTH and HEIGHT, so icons may only be created after the
             * container's constructor has set those sizes.
             */
            private Icon(IconableButton iconableButton) {
                mIconableButton = iconableButton;
                // The attribute comes from the button. An ATTR_LIGHT value (0) makes onDraw skip
                // the face.
                mAttr = iconableButton.attr;
                mRect = new RectF(0, 0, WIDTH, HEIGHT);
            }

            private Icon() {
                mAttr = ATTR_LIGHT;
                mRect = new RectF(0, 0, WIDTH, HEIGHT);
            }

            /**
             * Clears both ends of each link, so no neighbor keeps pointing at this icon once it
             * leaves the grid.
             */
            private void breakLink() {
                if(leftIcon != null) {
                    leftIcon.rightIcon = null;
                    leftIcon = null;
                }
                if(topIcon != null) {
                    topIcon.bottomIcon = null;
                    topIcon = null;
                }
                if(rightIcon != null) {
                    rightIcon.leftIcon = null;
                    rightIcon = null;
                }
                if (bottomIcon != null) {
                    bottomIcon.topIcon = null;
                    bottomIcon = null;
                }
            }

            /**
             * Free position used while dragging; it is not tied to a cell.
             */
            private void move(float x, float y) {
                mRect.offsetTo(x, y);
            }

            /**
             * Snaps the rect to its cell relative to the container origin. For example, cell (1,
             * 0) with WIDTH 75 and currentLeft 100 gives a left edge of 175.
             */
            private void moved() {
                mRect.offsetTo(currentLeft + leftIndex * WIDTH, currentTop + topIndex * HEIGHT);
            }

            // Largest overlap of tmpIcon with a free neighbour slot; way records the side (1 left, 2 top, 3 right, 4 bottom)
            private float containPer(Icon tmpIcon) {
                // Returns an overlap area in square pixels, not a percentage. It returns 0 if
                // tmpIcon touches no free slot, and way then keeps its previous value. On equal
                // areas the earlier side wins, because the comparison is strict.
                float maxPer = 0;
                float per;
                RectF rect = new RectF();

                if(leftIcon == null) {
                    // Candidate slot one cell to the left, checked only when no icon is linked
                    // there.
                    RectF rf = new RectF(mRect.left - WIDTH, mRect.top, mRect.right - WIDTH, mRect.bottom);
                    if(rect.setIntersect(rf, tmpIcon.mRect)) {
                        per = rect.width() * rect.height();
                        if(per > maxPer) {
                            maxPer = per;
                            way = 1;
                        }
                    }
                }

                if(topIcon == null) {
                    RectF rf = new RectF(mRect.left, mRect.top - HEIGHT, mRect.right, mRect.bottom - HEIGHT);
                    if(rect.setIntersect(rf, tmpIcon.mRect)) {
                        per = rect.width() * rect.height();
                        if(per > maxPer) {
                            maxPer = per;
                            way = 2;
                        }
                    }
                }

                if(rightIcon == null) {
                    RectF rf = new RectF(mRect.left + WIDTH, mRect.top, mRect.right + WIDTH, mRect.bottom);
                    if(rect.setIntersect(rf, tmpIcon.mRect)) {
                        per = rect.width() * rect.height();
                        if(per > maxPer) {
                            maxPer = per;
                            way = 3;
                        }
                    }
                }

                if(bottomIcon == null) {
                    RectF rf = new RectF(mRect.left, mRect.top + HEIGHT, mRect.right, mRect.bottom + HEIGHT);
                    if(rect.setIntersect(rf, tmpIcon.mRect)) {
                        per = rect.width() * rect.height();
                        if(per > maxPer) {
                            maxPer = per;
                            way = 4;
                        }
                    }
                }
                return maxPer;
            }

            /**
             * Stores the cell indexes and moves the rect onto that cell at once.
             */
            private void setPosition(int left, int top) {
                this.leftIndex = left;
                this.topIndex = top;
                moved();
            }

            private boolean isSelect(float x, float y) {
                return mRect.contains(x, y);
            }

            /**
             * The listener gets a null view. Every icon listener in this file ignores its
             * argument.
             */
            private void performClick() {
                if(mClickListener != null) mClickListener.onClick(null);
            }

            private void invalidateIcon() {
                // Invalidates the shadow's size, which is larger than the cell, so that shadow
                // edges are repainted too.
                invalidate((int) mRect.left, (int) mRect.top, (int) mRect.left + SHADOW_WIDTH, (int) mRect.top + SHADOW_HEIGHT);
            }

            private void drawShadow(Canvas canvas) {
                canvas.save();
                canvas.translate(mRect.left, mRect.top);
                backShadowDrawable.draw(canvas);
                canvas.restore();
            }

            /**
             * Pressed or selected icons draw the pressed background. The face is inset by 7 and 5
             * pixels.
             */
            private void onDraw(Canvas canvas) {
                if(mAttr != ATTR_LIGHT) {
                    canvas.save();
                    canvas.translate(mRect.left, mRect.top);
                    if (this.pressed || this.selected) {
                        backPressDrawable.draw(canvas);
                    } else {
                        backDrawable.draw(canvas);
                    }
                    canvas.translate(7, 5);
                    if(iconDrawable != null) iconDrawable.onIconDraw(canvas);
                    canvas.restore();
                }
            }
        }

        /**
         * Sizes are computed first, because the light icon created at the end builds its rect from
         * WIDTH and HEIGHT.
         */
        private IconContainerView(Context context) {
            super(context);
            LEFT_K = Lib.intRatio(context, true, 1500);
            WIDTH = Lib.intRatio(context, true, 75);
            HEIGHT = Lib.intRatio(context, false, 75);
            SHADOW_WIDTH = Lib.intRatio(context, true, 82+1);
            SHADOW_HEIGHT = Lib.intRatio(context, false, 88+1);
            iconTable = new Hashtable<Integer, Icon>();
            lightHideDrawable = getResources().getDrawable(R.drawable.light_hidemenu);
            lightShowDrawable = getResources().getDrawable(R.drawable.light_showmenu);
            backDrawable = getResources().getDrawable(R.drawable.mymenu_up);
            backPressDrawable = getResources().getDrawable(R.drawable.mymenu_down);
            backShadowDrawable = getResources().getDrawable(R.drawable.mymenu_shadow);
            // The light drawables are 6 units taller than the button backgrounds.
            lightHideDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 87+1));
            lightShowDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 87+1));
            backDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 81+1));
            backPressDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 81+1));
            backShadowDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 81+1));

            lightIcon = new Icon();
            // Cell 0,0 anchors the grid. Every later icon links to it directly or through
            // neighbors.
            lightIcon.setPosition(0,0);
            addToTable(lightIcon);
        }

        /**
         * Stores the icon under its key, replacing any icon already stored there. It then links
         * the icon both ways with any icon in each of the four adjacent cells.
         */
        private void addToTable(Icon icon) {
            iconTable.put(icon.leftIndex * LEFT_K + icon.topIndex, icon);

            Icon ii = getToTable(icon.leftIndex - 1, icon.topIndex);
            if(ii != null) {
                ii.rightIcon = icon;
                icon.leftIcon = ii;
            }

            ii = getToTable(icon.leftIndex, icon.topIndex - 1);
            if(ii != null) {
                ii.bottomIcon = icon;
                icon.topIcon = ii;
            }

            ii = getToTable(icon.leftIndex + 1, icon.topIndex);
            if(ii != null) {
                ii.leftIcon = icon;
                icon.rightIcon = ii;
            }

            ii = getToTable(icon.leftIndex, icon.topIndex+1);
            if(ii != null) {
                ii.topIcon = icon;
                icon.bottomIcon = ii;
            }
        }

        /**
         * Removes the entry for the icon's key and unlinks currentIcon. Its only caller passes
         * currentIcon.
         */
        private void removeToTable(Icon icon) {
            iconTable.remove(icon.leftIndex * LEFT_K + icon.topIndex);
            currentIcon.breakLink();
        }

        private Icon getToTable(int left, int top) {
            return iconTable.get(left * LEFT_K + top);
        }

        /**
         * Clears showMenu. It is called when a drag ends with the container hidden, so the bar is
         * shown again without the menu flag.
         */
        private void reset() {
            statusScheduleManager.showMenu = false;
        }

        /**
         * Puts the light icon's corner 25 and 27 units up and left of the finger, so the finger
         * sits near its middle. Every icon then snaps to its cell from the new origin.
         * Invalidating before and after each move repaints both the old and the new area.
         */
        private void move(float x, float y) {
            currentLeft = (int) x - Lib.intRatio(mContext, true, 25);
            currentTop = (int) y - Lib.intRatio(mContext, false, 27);
            Icon icon;
            for(Enumeration<Icon> e = iconTable.elements();e.hasMoreElements();) {
                icon = e.nextElement();
                icon.invalidateIcon();
                icon.moved();
                icon.invalidateIcon();
            }
        }

        /**
         * Bar buttons and tool buttons may appear in the container only once: a second drag of the
         * same button returns false and creates nothing. Preset, pen and eraser buttons are not
         * checked and can be added any number of times. The new icon is centered on the finger and
         * takes its click action and face from the button at this moment.
         */
        private boolean createTmpIcon(IconableButton iconableButton, float x, float y) {
            if(iconableButton instanceof MenuView.MenuIconableButton
                    || iconableButton instanceof ToolOpenLayout.ToolButton) {
                Icon icon;
                for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                    icon = e.nextElement();
                    if(icon.mIconableButton == iconableButton) return false;
                }
            }

            currentIcon = new Icon(iconableButton);
            // WIDTH >> 1 is half a cell, so the icon's center lands on the point given.
            currentIcon.move(x - (WIDTH >> 1), y - (HEIGHT >> 1));
            currentIcon.invalidateIcon();
            currentIcon.setOnIconClickListener(iconableButton.getOnIconClickListener());
            currentIcon.setOnIconDrawable(iconableButton.getOnIconDrawable());
            return true;
        }

        /**
         * Does nothing unless createTmpIcon made an icon. The old and new areas are both
         * invalidated.
         */
        private void moveTmpIcon(float x, float y) {
            if(currentIcon != null) {
                currentIcon.invalidateIcon();
                currentIcon.move(x - (WIDTH >> 1), y - (HEIGHT >> 1));
                currentIcon.invalidateIcon();
            }
        }

        /**
         * Drops the temporary icon. It finds the grid icon whose free neighbor slot overlaps it
         * most and places it in that slot; if nothing overlaps, the icon is discarded. Either way
         * currentIcon is cleared and the whole view redrawn. For example, if the best match is
         * cell (0, 0) with way 3, the new icon goes to (1, 0).
         */
        private void addTmpIcon() {
            if(currentIcon != null) {
                float per;
                float maxPer = 0;
                Icon maxIcon = null;
                Icon icon;
                for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                    icon = e.nextElement();
                    per = icon.containPer(currentIcon);
                    if (per > maxPer) {
                        maxPer = per;
                        maxIcon = icon;
                    }
                }
                if (maxIcon != null) {
                    int leftIndex = maxIcon.leftIndex;
                    int topIndex = maxIcon.topIndex;
                    if (maxIcon.way == 1) leftIndex--;
                    else if (maxIcon.way == 2) topIndex--;
                    else if (maxIcon.way == 3) leftIndex++;
                    else if (maxIcon.way == 4) topIndex++;
                    currentIcon.setPosition(leftIndex, topIndex);
                    addToTable(currentIcon);
                }
                currentIcon = null;
            }
            invalidate();
        }

        /**
         * Down selects the first icon under the finger; a touch on no icon returns false so it can
         * reach views below. Move past MOVE_ starts a drag: the light icon moves the container,
         * and any other icon is lifted out of the grid. Up ends the gesture: a tap on the light
         * icon toggles the bar, a tap on an icon runs its action, and a dragged icon snaps the
         * same way as in addTmpIcon.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();
            if(action == MotionEvent.ACTION_DOWN) {
                Icon icon;
                for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                    icon = e.nextElement();
                    if (icon.isSelect(x, y)) {
                        if (icon != lightIcon) {
                            currentIcon = icon;
                            currentIcon.pressed = true;
                            currentIcon.invalidateIcon();
                        } else {
                            pressed = true;
                        }
                        startX = x;
                        startY = y;
                        // Returning true on down claims the rest of the gesture for this view.
                        return true;
                    }
                }
                return false;
            } else if(action == MotionEvent.ACTION_MOVE) {
                if(pressed) {
                    if(currentState == STATE_NONE) {
                        // For example, moving 16 px from the start passes the 15 px slop and the
                        // drag begins.
                        if(Math.abs(startX - x) > MOVE_ || Math.abs(startY - y) > MOVE_) {
                            currentState = STATE_MOVE;
                        }
                    } else if(currentState == STATE_MOVE) {
                        iconContainerMove(x, y);
                    }
                } else {
                    // A move with neither the light icon nor an icon held is left to other views.
                    if(currentIcon == null) return false;
                    if(currentState == STATE_NONE) {
                        if(Math.abs(startX - x) > MOVE_ || Math.abs(startY - y) > MOVE_) {
                            currentState = STATE_MOVE;
                            currentIcon.pressed = false;
                            currentIcon.invalidateIcon();
                            currentIcon.move(x - (WIDTH >> 1), y - (HEIGHT >> 1));
                            currentIcon.invalidateIcon();
                            // Taking the icon out of the table frees its old cell, so it can be
                            // dropped back there or anywhere else.
                            removeToTable(currentIcon);
                        }
                    } else if(currentState == STATE_MOVE) {
                        currentIcon.invalidateIcon();
                        currentIcon.move(x - (WIDTH >> 1), y - (HEIGHT >> 1));
                        currentIcon.invalidateIcon();
                    }
                }
            } else if(action == MotionEvent.ACTION_UP) {
                if(pressed) {
                    pressed = false;
                    if(currentState == STATE_NONE) {
                        // A tap on the light icon shows or hides the bar next to the container.
                        statusScheduleManager.showMenu = !statusScheduleManager.showMenu;
                        if(statusScheduleManager.showMenu) menuLayout.setVisibility(VISIBLE);
                        else menuLayout.setVisibility(GONE);
                        lightIcon.invalidateIcon();
                    } else if(currentState == STATE_MOVE) {
                        // containerView is this view. If the drag docked the bar and hid the
                        // container, showMenu is cleared.
                        if(!containerView.isShown()) containerView.reset();
                    }
                    currentState = STATE_NONE;
                } else {
                    if(currentIcon == null) return false;
                    if(currentState == STATE_NONE) {
                        currentIcon.pressed = false;
                        // Runs the action captured from the source button when the icon was made.
                        currentIcon.performClick();
                        currentIcon.invalidateIcon();
                        currentIcon = null;
                    } else if (currentState == STATE_MOVE) {
                        // Same snapping as addTmpIcon. With no overlap the lifted icon is dropped
                        // from the container, since it was already removed from the table.
                        float per;
                        float maxPer = 0;
                        Icon maxIcon = null;
                        Icon icon;
                        for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                            icon = e.nextElement();
                            per = icon.containPer(currentIcon);
                            if (per > maxPer) {
                                maxPer = per;
                                maxIcon = icon;
                            }
                        }
                        if (maxIcon != null) {
                            int leftIndex = maxIcon.leftIndex;
                            int topIndex = maxIcon.topIndex;
                            if (maxIcon.way == 1) leftIndex--;
                            else if (maxIcon.way == 2) topIndex--;
                            else if (maxIcon.way == 3) leftIndex++;
                            else if (maxIcon.way == 4) topIndex++;
                            currentIcon.setPosition(leftIndex, topIndex);
                            addToTable(currentIcon);
                        }
                        currentIcon = null;
                        invalidate();
                    }
                    currentState = STATE_NONE;
                }
            }
            return true;
        }

        /**
         * Draws in layers: every shadow, then the dragged icon's shadow, then every face, then the
         * light drawable at the container origin, and last the dragged icon. A pressed icon is
         * still in the table and is drawn there. Once a drag clears pressed, it is drawn last,
         * above everything.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            Icon icon;
            for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                icon = e.nextElement();
                icon.drawShadow(canvas);
            }
            if(currentIcon != null && !currentIcon.pressed) currentIcon.drawShadow(canvas);
            for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                icon = e.nextElement();
                icon.onDraw(canvas);
            }
            canvas.save();
            canvas.translate(currentLeft, currentTop);
            if(statusScheduleManager.showMenu) {
                lightShowDrawable.draw(canvas);
            } else {
                lightHideDrawable.draw(canvas);
            }
            canvas.restore();
            if(currentIcon != null && !currentIcon.pressed) currentIcon.onDraw(canvas);
        }
    }

    /**
     * Base for buttons that can be dragged out of a panel or the bar into the icon container.
     * Subclasses supply the icon's click action and face. setMargin must give the button's
     * top-left corner in menu coordinates, because drag points are offset by it to reach container
     * coordinates.
     */
    public abstract class IconableButton extends ImageButton {
        /**
         * Whether this drag created a temporary icon. Later moves drag it only in that case.
         */
        private boolean isCreate;
        private float left, top;

        /**
         * Buttons are draggable by default.
         */
        private boolean iconable = true;
        /**
         * Must be set to a value other than ATTR_LIGHT, which is the default 0, or the icon made
         * from this button draws no face.
         */
        private int attr;
        /**
         * Bar button that owns this button's panel. It is clicked to close the panel when a drag
         * begins in horizontal mode.
         */
        private View rootBtn;
        public IconableButton(Context context) {
            super(context);
        }

        public void setMargin(float left, float top) {
            this.left = left;
            this.top = top;
        }

        public void setRootBtn(View rootBtn) {
            this.rootBtn = rootBtn;
        }

        public void setIconable(boolean iconable) {
            this.iconable = iconable;
        }

        public void setAttrId(int attr) {
            this.attr = attr;
        }

        public abstract View.OnClickListener getOnIconClickListener();

        public abstract IconDrawable getOnIconDrawable();

        /**
         * Replaces the default click handling. Down presses the button. A move more than 40 px
         * outside its bounds unpresses it and, if the container is showing, creates a temporary
         * icon that later moves then drag. Up clicks the button if it is still pressed, or drops
         * the temporary icon otherwise. Returning true keeps the whole gesture here.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    if(isPressed()) {
                        performClick();
                        setPressed(false);
                    } else {
                        // If no icon was created, addTmpIcon only redraws the container.
                        containerView.addTmpIcon();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    // Dragging beyond a 40px slop turns the button into a temporary icon
                    if(x < -40 || x >= getWidth() + 40 || y < -40 || y >= getHeight() + 40) {
                        // The first move past the slop, while the button is still pressed, is the
                        // one that creates the icon.
                        if (isPressed()) {
                            setPressed(false);
                            if(iconable && containerView.isShown()) {
                                // In horizontal mode the owning panel is closed before the icon is
                                // created.
                                if(rootBtn != null && rootBtn.isSelected()
                                        && !statusScheduleManager.vertical) {
                                    rootBtn.performClick();
                                }
                                // Button-local x and y plus the stored margin give container
                                // coordinates. For example, pen 1 has margin 255, so x 300 puts
                                // the icon's center at 555.
                                isCreate = containerView.createTmpIcon(this, left + x, top + y);
                            }
                        } else {
                            if (iconable && containerView.isShown()) {
                                if(isCreate) {
                                    containerView.moveTmpIcon(left + x, top + y);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture only clears the pressed look. No click and no drop
                    // happens.
                    if(isPressed()) setPressed(false);
                    break;
            }
            return true;
        }
    }

    /**
     * The bar itself. It holds the pen/finger toggle, the pen, color and tool buttons that open
     * panels 0-2, the eraser button, and undo, redo, back and home. It is laid out along the top
     * at first, and rotate() moves it down the side. Dragging on its background moves the icon
     * container through iconContainerMove.
     */
    public class MenuView extends FrameLayout {
        /**
         * Container visibility when the touch went down. A drag that starts while the container is
         * already shown is ignored by the bar.
         */
        private boolean containerShown;
		/**
		 * Fires once the eraser has been held 500 ms. On release, the flag it sets makes the touch
		 * end eraser mode instead of counting as a tap.
		 */
		private Handler longClickHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				statusScheduleManager.menuViewEraserLongClick = true;
			}
		};

        private ImageButton penFingerToggle;

        private ImageButton penBtn;
        private StateListDrawable horizontalPenImageDrawable, verticalPenImageDrawable;
        private StateListDrawable horizontalFingerImageDrawable, verticalFingerImageDrawable;
        private StateListDrawable horizontalPenFingerBackgroundDrawable, verticalPenFingerBackgroundDrawable;

        private SimpleColorButton colorBtn;

        /**
         * Runs DOUBLE_CLICK_TIME after a single eraser tap with no second tap. It toggles the
         * eraser panel, and closing the panel also ends eraser mode. Opening it first closes any
         * open pen, color or tool panel in horizontal mode and hides the ruler.
         */
        private Handler clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(openLayoutList[3].isShown()) {
                    openLayoutList[3].setVisibility(GONE);
                    statusScheduleManager.setEraser = false;
                } else {
                    if(!statusScheduleManager.vertical) {
                        if(penBtn.isSelected()) penBtn.performClick();
                        if(colorBtn.isSelected()) colorBtn.performClick();
                        if(toolBtn.isSelected()) toolBtn.performClick();
                    }
                    openLayoutList[3].setVisibility(VISIBLE);
                    rulerToolLayout.setVisibility(GONE);
                }
            }
        };

        private EarserIconableButton eraser;

        private ImageButton toolBtn;

        private MenuIconableButton undoBtn, redoBtn;
        private LayerDrawable horizontalFingerLayerDrawable, verticalFingerLayerDrawable;
        private LayerDrawable horizontalPenLayerDrawable, verticalPenLayerDrawable;
        private ImageButton backBtn;
        private ImageButton homeBtn;
        private View verticalLine1, verticalLine2;


		/**
		 * Undo or redo button. Both the button and any icon made from it send the same MenuList
		 * value.
		 */
		private class MenuIconableButton extends IconableButton {
			private MenuList menuList;

			public MenuIconableButton(Context context, MenuList menuList) {
				super(context);
				this.menuList = menuList;
			}

			@Override
			public View.OnClickListener getOnIconClickListener() {
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCanvasMenuListener != null) {
							onCanvasMenuListener.onMenuStart(menuList);
						}
					}
				};
			}

			@Override
			public IconDrawable getOnIconDrawable() {
				return new IconDrawable() {
					@Override
					public void onIconDraw(Canvas canvas) {
						MenuIconableButton.this.onDraw(canvas);
					}
				};
			}
		}

		public MenuView(Context context) {
			super(context);
			// Starts as the horizontal top bar, 800 by 83 design units. rotate() swaps this for
			// the side bar.
			setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			
			FrameLayout.LayoutParams layoutParams = new LayoutParams(
				Lib.intRatio(context, true, 800),
				Lib.intRatio(context, false, 83),
				Gravity.LEFT | Gravity.TOP
			);
			
			setLayoutParams(layoutParams);

			// The horizontal toggle images are loaded as bitmaps scaled to 176 by 30. The vertical
			// ones below are used as resource drawables.
			BitmapDrawable horizontalPenFingerBackgroundDrawable_select =
					new BitmapDrawable(Lib.getBitmap(context, R.drawable.top_toggle_finger_selected, Lib.intRatio(context, true, 176), Lib.intRatio(context, false, 30)));
			BitmapDrawable horizontalPenFingerBackgroundDrawable_Unselect =
					new BitmapDrawable(Lib.getBitmap(context, R.drawable.top_toggle_pen_selected, Lib.intRatio(context, true, 176), Lib.intRatio(context, false, 30)));
			BitmapDrawable horizontalPenImageDrawable_press =
					new BitmapDrawable(Lib.getBitmap(context, R.drawable.top_toggle_pen_pressed, Lib.intRatio(context, true, 176), Lib.intRatio(context, false, 30)));
			BitmapDrawable horizontalPenImageDrawable_Unpress =
					new BitmapDrawable(Lib.getBitmap(context, R.drawable.top_toggle_pen_unpressed, Lib.intRatio(context, true, 176), Lib.intRatio(context, false, 30)));
			BitmapDrawable horizontalFingerImageDrawable_press =
					new BitmapDrawable(Lib.getBitmap(context, R.drawable.top_toggle_finger_pressed, Lib.intRatio(context, true, 176), Lib.intRatio(context, false, 30)));
			BitmapDrawable horizontalFingerImageDrawable_Unpress =
					new BitmapDrawable(Lib.getBitmap(context, R.drawable.top_toggle_finger_unpressed, Lib.intRatio(context, true, 176), Lib.intRatio(context, false, 30)));
			Log.i("Ji", "image width = " + horizontalFingerImageDrawable_Unpress.getBitmap().getWidth() + " / height = " + horizontalFingerImageDrawable_Unpress.getBitmap().getHeight());	

			// The toggle's background follows the selected state, showing one art for finger
			// selected and another for pen. Its foreground follows the pressed state for either
			// the pen or the finger art.
			horizontalPenFingerBackgroundDrawable = new StateListDrawable();
			horizontalPenFingerBackgroundDrawable.addState(new int[] { android.R.attr.state_selected }, horizontalPenFingerBackgroundDrawable_select);
			horizontalPenFingerBackgroundDrawable.addState(new int[] { -android.R.attr.state_selected }, horizontalPenFingerBackgroundDrawable_Unselect);

			horizontalPenImageDrawable = new StateListDrawable();
			horizontalPenImageDrawable.addState(new int[] { android.R.attr.state_pressed }, horizontalPenImageDrawable_press);
			horizontalPenImageDrawable.addState(new int[] { -android.R.attr.state_pressed }, horizontalPenImageDrawable_Unpress);

			horizontalFingerImageDrawable = new StateListDrawable();
			horizontalFingerImageDrawable.addState(new int[] { android.R.attr.state_pressed }, horizontalFingerImageDrawable_press);
			horizontalFingerImageDrawable.addState(new int[] { -android.R.attr.state_pressed }, horizontalFingerImageDrawable_Unpress);

			// Both layer drawables share one background object, so a state set through one also
			// shows in the other's background.
			horizontalFingerLayerDrawable = new LayerDrawable(new Drawable[] { horizontalPenFingerBackgroundDrawable, horizontalFingerImageDrawable });
			horizontalPenLayerDrawable = new LayerDrawable(new Drawable[] { horizontalPenFingerBackgroundDrawable, horizontalPenImageDrawable });

			verticalPenFingerBackgroundDrawable = new StateListDrawable();
			verticalPenFingerBackgroundDrawable.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.side_toggle_finger_selected));
			verticalPenFingerBackgroundDrawable.addState(new int[] { -android.R.attr.state_selected }, getResources().getDrawable(R.drawable.side_toggle_pen_selected));

			verticalPenImageDrawable = new StateListDrawable();
			verticalPenImageDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.side_toggle_pen_pressed));
			verticalPenImageDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.side_toggle_pen_unpressed));

			verticalFingerImageDrawable = new StateListDrawable();
			verticalFingerImageDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.side_toggle_finger_pressed));
			verticalFingerImageDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.side_toggle_finger_unpressed));

			verticalFingerLayerDrawable = new LayerDrawable(new Drawable[] { verticalPenFingerBackgroundDrawable, verticalFingerImageDrawable });
			verticalPenLayerDrawable = new LayerDrawable(new Drawable[] { verticalPenFingerBackgroundDrawable, verticalPenImageDrawable });


			// Built with pen 5, the pen that the eraser panel sizes.
			eraser = new EarserIconableButton(context, penHolder.getPen(5));
			
			StateListDrawable eraserBackgroundDrawable = new StateListDrawable();
			eraserBackgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.eraser_base_down));
			eraserBackgroundDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.eraser_base_up));

			eraser.setBackgroundDrawable(eraserBackgroundDrawable);
			eraser.setImageResource(R.drawable.icon_eraser);
			
			eraser.setAttrId(IconContainerView.Icon.ATTR_ETC);
			
			// The eraser sits at the bar's top-left corner in both orientations, since rotate
			// never moves it.
			FrameLayout.LayoutParams eraserLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 74), Lib.intRatio(context, false, 74), Gravity.LEFT | Gravity.TOP);
			eraser.setLayoutParams(eraserLayoutParams);
			addView(eraser);

			penFingerToggle = new ImageButton(context);
			// No background, so the layered image supplies all of the toggle's art.
			penFingerToggle.setBackgroundDrawable(null);
			penFingerToggle.setImageDrawable(horizontalPenLayerDrawable);
			FrameLayout.LayoutParams penFingerLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 176), Lib.intRatio(
					context, false, 40), Gravity.LEFT | Gravity.TOP);
			Log.i("Ji", "penFingerLayoutParams_width = " + penFingerLayoutParams.width);
			penFingerLayoutParams.leftMargin = Lib.intRatio(context, true, 80);
			penFingerLayoutParams.topMargin = Lib.intRatio(context, false, 20);
			penFingerToggle.setLayoutParams(penFingerLayoutParams);
			addView(penFingerToggle);

			penBtn = new ImageButton(context);
			StatusScheduleManager.btnMake(penBtn, getResources(), R.drawable.icon_select_on_bar, R.drawable.icon_pen,
					android.R.attr.state_selected, Lib.intRatio(context, true, 290),
					Lib.intRatio(context, false, 2));
			addView(penBtn);

			colorBtn = new SimpleColorButton(context);
			StatusScheduleManager.btnMake(colorBtn, getResources(), R.drawable.icon_select_on_bar, R.drawable.icon_color,
					android.R.attr.state_selected, Lib.intRatio(context, true, 370),
					Lib.intRatio(context, false, 2));
			addView(colorBtn);

			toolBtn = new ImageButton(context);
			StatusScheduleManager.btnMake(toolBtn, getResources(), R.drawable.icon_select_on_bar, R.drawable.icon_tool,
					android.R.attr.state_selected, Lib.intRatio(context, true, 450),
					Lib.intRatio(context, false, 2));
			addView(toolBtn);
			
			undoBtn = new MenuIconableButton(context, MenuList.UNDO);
			StatusScheduleManager.btnMake(undoBtn, getResources(), R.drawable.icon_select_on_bar, R.drawable.icon_undo,
					android.R.attr.state_pressed, Lib.intRatio(context, true, 540),
					Lib.intRatio(context, false, 2));
			// undo and redo are the only bar buttons with margins, since they are the only
			// draggable ones among the four action buttons.
			undoBtn.setMargin(Lib.floatRatio(context, true, 540),
					Lib.floatRatio(context, false, 2));	
			undoBtn.setAttrId(IconContainerView.Icon.ATTR_ETC);
			addView(undoBtn);
			
			redoBtn = new MenuIconableButton(context, MenuList.REDO);
			StatusScheduleManager.btnMake(redoBtn, getResources(), R.drawable.icon_select_on_bar, R.drawable.icon_redo,
					android.R.attr.state_pressed, Lib.intRatio(context, true, 605),
					Lib.intRatio(context, false, 2));
			redoBtn.setMargin(Lib.floatRatio(context, true, 605),
					Lib.floatRatio(context, false, 2));	
			redoBtn.setAttrId(IconContainerView.Icon.ATTR_ETC);
			addView(redoBtn);

			backBtn = new ImageButton(context);
			StatusScheduleManager.btnMake(backBtn, getResources(), R.drawable.icon_select_on_bar, R.drawable.icon_back,
					android.R.attr.state_pressed, Lib.intRatio(context, true, 670),
					Lib.intRatio(context, false, 2));
			addView(backBtn);

			homeBtn = new ImageButton(context);
			StatusScheduleManager.btnMake(homeBtn, getResources(), R.drawable.icon_select_on_bar, R.drawable.icon_home,
					android.R.attr.state_pressed, Lib.intRatio(context, true, 735),
					Lib.intRatio(context, false, 2));
			addView(homeBtn);

			verticalLine1 = new View(context);
			verticalLine1.setBackgroundResource(R.drawable.side_bar_line);
			FrameLayout.LayoutParams verticalLine1LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(
					context, true, 73), Lib.intRatio(context, false, 2), Gravity.LEFT | Gravity.TOP);
			// The separators are placed in side-bar coordinates. The panel button listeners and
			// rotate move them again.
			verticalLine1LayoutParams.topMargin = Lib.intRatio(context, false, 900);
			verticalLine1.setLayoutParams(verticalLine1LayoutParams);
			addView(verticalLine1);

			verticalLine2 = new View(context);
			verticalLine2.setBackgroundResource(R.drawable.side_bar_line);
			FrameLayout.LayoutParams verticalLine2LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(
					context, true, 73), Lib.intRatio(context, false, 2), Gravity.LEFT | Gravity.TOP);
			verticalLine2LayoutParams.topMargin = Lib.intRatio(context, false, 1000);
			verticalLine2.setLayoutParams(verticalLine2LayoutParams);
			addView(verticalLine2);

			// Tracks which half the finger is over: the left or top half means pen, the other half
			// means finger. The image changes as the finger crosses the middle. Sliding off the
			// view cancels and shows the image for the current selection. Release while pressed
			// chooses the mode. For example, in horizontal mode with width 176, a release at x 100
			// is past the middle at 88, so finger mode turns on.
			penFingerToggle.setOnTouchListener(new View.OnTouchListener() {
				private boolean prevLeft;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();
					int width = v.getWidth();
					int height = v.getHeight();
					int halfWidth = (width >> 1);
					int halfHeight = (height >> 1);

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (statusScheduleManager.vertical) {
							prevLeft = (y < halfHeight);
							if (prevLeft) {
								penFingerToggle.setImageDrawable(verticalPenLayerDrawable);
							} else {
								penFingerToggle.setImageDrawable(verticalFingerLayerDrawable);
							}
						} else {
							prevLeft = (x < halfWidth);
							if (prevLeft) {
								penFingerToggle.setImageDrawable(horizontalPenLayerDrawable);
							} else {
								penFingerToggle.setImageDrawable(horizontalFingerLayerDrawable);
							}
						}
						// Pressed marks a gesture that started here. Move and up act only while it
						// holds.
						v.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (v.isPressed()) {
							// Any point on or past the edge cancels the gesture, so release then
							// changes nothing.
							if (x <= 0 || x >= width || y <= 0 || y >= height) {
								v.setPressed(false);
								if (statusScheduleManager.vertical) {
									if (!v.isSelected()) {
										penFingerToggle.setImageDrawable(verticalPenLayerDrawable);
									} else {
										penFingerToggle.setImageDrawable(verticalFingerLayerDrawable);
									}
								} else {
									if (!v.isSelected()) {
										penFingerToggle.setImageDrawable(horizontalPenLayerDrawable);
									} else {
										penFingerToggle.setImageDrawable(horizontalFingerLayerDrawable);
									}
								}
							} else {
								if (statusScheduleManager.vertical) {
									boolean left = (y < halfHeight);
									if (left != prevLeft) {
										if (left) {
											penFingerToggle.setImageDrawable(verticalPenLayerDrawable);
										} else {
											penFingerToggle.setImageDrawable(verticalFingerLayerDrawable);
										}
										prevLeft = left;
									}
								} else {
									boolean left = (x < halfWidth);
									if (left != prevLeft) {
										if (left) {
											penFingerToggle.setImageDrawable(horizontalPenLayerDrawable);
										} else {
											penFingerToggle.setImageDrawable(horizontalFingerLayerDrawable);
										}
										prevLeft = left;
									}
								}
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						if (v.isPressed()) {
							if (prevLeft) {
								// Only the mode is set here. The toggle's selected state is
								// changed by the finger-mode runnables registered further down.
								statusScheduleManager.setFingerMode(false);
							} else {
								statusScheduleManager.setFingerMode(true);
							}

							v.setPressed(false);
						}
						break;
					}

					return true;
				}
			});

			// Toggles the pen panel. In vertical mode, selecting moves the pen panel's controls
			// into the bar and sends the other two panels back. The pen button moves to the top
			// row at left 280, and color and tool stack down the side with the separators at 900
			// and 965. In horizontal mode it shows only the pen panel, and ends eraser mode if the
			// eraser panel was open.
			penBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setSelected(!v.isSelected());
					if (statusScheduleManager.vertical) {
						if (v.isSelected()) {
							// Its own panel goes vertical and the others horizontal, so only one
							// panel's controls are in the bar at a time.
							openLayoutList[0].setVertical(MenuView.this);
							openLayoutList[1].setHorizontal(MenuView.this);
							openLayoutList[2].setHorizontal(MenuView.this);
							StatusScheduleManager.btnSetLayoutParams(penBtn,
									Lib.intRatio(mContext, true, 280),
									Lib.intRatio(mContext, false, 2));
							FrameLayout.LayoutParams verticalLine1LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 73), Lib.intRatio(mContext, false, 2), Gravity.LEFT | Gravity.TOP);
							verticalLine1LayoutParams.leftMargin = 0;
							verticalLine1LayoutParams.topMargin = Lib.intRatio(mContext, false, 900);
							verticalLine1.setLayoutParams(verticalLine1LayoutParams);
							StatusScheduleManager.btnSetLayoutParams(colorBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 900));
							FrameLayout.LayoutParams verticalLine2LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 73), Lib.intRatio(mContext, false, 2), Gravity.LEFT | Gravity.TOP);
							verticalLine2LayoutParams.leftMargin = 0;
							verticalLine2LayoutParams.topMargin = Lib.intRatio(mContext, false, 965);
							verticalLine2.setLayoutParams(verticalLine2LayoutParams);
							StatusScheduleManager.btnSetLayoutParams(toolBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false , 965));
							// The other buttons are deselected, so their next click selects and
							// opens their panel.
							colorBtn.setSelected(false);
							toolBtn.setSelected(false);
						} else {
							openLayoutList[0].setHorizontal(MenuView.this);
						}
					} else {
						if (v.isSelected()) {
							if (openLayoutList[3].isShown()) {
								statusScheduleManager.setEraser = false;
							}
							// Every panel, the eraser panel included, is hidden before the pen
							// panel is shown.
							for(RotatableLayout itr:openLayoutList) {
								itr.setVisibility(View.GONE);
							}
							
							openLayoutList[0].setVisibility(View.VISIBLE);
							colorBtn.setSelected(false);
							toolBtn.setSelected(false);
						} else {
							openLayoutList[0].setVisibility(View.GONE);
							rulerToolLayout.setVisibility(View.GONE);
						}
					}
				}
			});

			// Same scheme as the pen button, for the color panel. In vertical mode the color
			// button moves to the top row at left 360, with pen at 255 and tool at 965 down the
			// side.
			colorBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					penFingerToggle.invalidate();
					v.setSelected(!v.isSelected());
					if (statusScheduleManager.vertical) {
						if (v.isSelected()) {
							openLayoutList[0].setHorizontal(MenuView.this);
							openLayoutList[1].setVertical(MenuView.this);
							openLayoutList[2].setHorizontal(MenuView.this);
							StatusScheduleManager.btnSetLayoutParams(colorBtn, Lib.intRatio(mContext, true, 360), Lib.intRatio(mContext , false, 2));
							StatusScheduleManager.btnSetLayoutParams(penBtn, Lib.intRatio(mContext, true, 4), Lib.intRatio(mContext, false, 255));
							FrameLayout.LayoutParams verticalLine1LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 73), Lib.intRatio(mContext, false, 2), Gravity.LEFT | Gravity.TOP);
							verticalLine1LayoutParams.leftMargin = Lib.intRatio(mContext, true, 2);
							verticalLine1LayoutParams.topMargin = Lib.intRatio(mContext, false, 315);
							verticalLine1.setLayoutParams(verticalLine1LayoutParams);
							FrameLayout.LayoutParams verticalLine2LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 73), Lib.intRatio(mContext, false, 2), Gravity.LEFT | Gravity.TOP);
							verticalLine2LayoutParams.leftMargin = Lib.intRatio(mContext, true, 2);
							verticalLine2LayoutParams.topMargin = Lib.intRatio(mContext, false, 965);
							verticalLine2.setLayoutParams(verticalLine2LayoutParams);
							StatusScheduleManager.btnSetLayoutParams(toolBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false , 965));
							penBtn.setSelected(false);
							toolBtn.setSelected(false);
						} else {
							openLayoutList[1].setHorizontal(MenuView.this);
						}
					} else {
						if (v.isSelected()) {
							if (openLayoutList[3].isShown()) {
								statusScheduleManager.setEraser = false;
							}
							for(RotatableLayout itr:openLayoutList) {
								itr.setVisibility(View.GONE);
							}
							// The ruler is hidden because it belongs to the pen panel.
							rulerToolLayout.setVisibility(View.GONE);
							openLayoutList[1].setVisibility(View.VISIBLE);
							penBtn.setSelected(false);
							toolBtn.setSelected(false);
						} else {
							openLayoutList[1].setVisibility(View.GONE);
						}
					}
				}
			});

			// Same scheme for the tool panel. In vertical mode the tool button moves to left 440.
			// In horizontal mode, eraser mode ends on every click whenever the eraser panel is
			// showing, whether the tool panel is opening or closing.
			toolBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setSelected(!v.isSelected());
					if (statusScheduleManager.vertical) {
						if (v.isSelected()) {
							openLayoutList[0].setHorizontal(MenuView.this);
							openLayoutList[1].setHorizontal(MenuView.this);
							openLayoutList[2].setVertical(MenuView.this);
							StatusScheduleManager.btnSetLayoutParams(penBtn, Lib.intRatio(mContext, true, 4), Lib.intRatio(mContext, false, 255));
							FrameLayout.LayoutParams verticalLine1LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 73), Lib.intRatio(mContext, false, 2), Gravity.LEFT | Gravity.TOP);
							verticalLine1LayoutParams.leftMargin = Lib.intRatio(mContext, true, 2);
							verticalLine1LayoutParams.topMargin = Lib.intRatio(mContext, false, 315);
							verticalLine1.setLayoutParams(verticalLine1LayoutParams);
							StatusScheduleManager.btnSetLayoutParams(colorBtn, Lib.intRatio(mContext, true, 4), Lib.intRatio(mContext, false, 320));
							FrameLayout.LayoutParams verticalLine2LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 73), Lib.intRatio(mContext, false, 2), Gravity.LEFT | Gravity.TOP);
							verticalLine2LayoutParams.leftMargin = Lib.intRatio(mContext, true, 2);
							verticalLine2LayoutParams.topMargin = Lib.intRatio(mContext, false, 380);
							verticalLine2.setLayoutParams(verticalLine2LayoutParams);
							StatusScheduleManager.btnSetLayoutParams(toolBtn, Lib.intRatio(mContext, true, 440), Lib.intRatio(mContext, false , 2));
							penBtn.setSelected(false);
							colorBtn.setSelected(false);
						} else {
							openLayoutList[2].setHorizontal(MenuView.this);
						}
					} else {
						if (openLayoutList[3].isShown()) {
							statusScheduleManager.setEraser = false;
						}
						if (v.isSelected()) {
							for(RotatableLayout itr:openLayoutList) {
								itr.setVisibility(View.GONE);
							}
							rulerToolLayout.setVisibility(View.GONE);
							openLayoutList[2].setVisibility(View.VISIBLE);
							penBtn.setSelected(false);
							colorBtn.setSelected(false);
						} else {
							openLayoutList[2].setVisibility(View.GONE);
						}
					}
				}
			});

			// The four action buttons only pass their MenuList value to the listener, if one is
			// set.
			undoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onCanvasMenuListener != null) {
						onCanvasMenuListener.onMenuStart(MenuList.UNDO);
					}
				}
			});
			
			redoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onCanvasMenuListener != null) {
						onCanvasMenuListener.onMenuStart(MenuList.REDO);
					}
				}
			});

			backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onCanvasMenuListener != null) {
						onCanvasMenuListener.onMenuStart(MenuList.BACK);
					}
				}
			});

			homeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onCanvasMenuListener != null) {
						onCanvasMenuListener.onMenuStart(MenuList.HOME);
					}					
				}
			});

			// Finger mode off: shows the pen, color and tool buttons and every panel's bar
			// controls again, then picks the toggle image for the current orientation.
			statusScheduleManager.addFingerOffRunnable("", new Runnable() {

				@Override
				public void run() {
					penFingerToggle.setSelected(false);
					setBtnVisible(true);
					for (int i = 0; i < openLayoutList.length; i++) {
						openLayoutList[i].setVisible(true);
					}
					if (statusScheduleManager.vertical) {
						if (!statusScheduleManager.isFingerMode()) {
							// A state set on the LayerDrawable is passed to both layers, so the
							// shared background shows the pen side.
							verticalPenLayerDrawable.setState(new int[] { -android.R.attr.state_selected });
							penFingerToggle.setImageDrawable(verticalPenLayerDrawable);
						} else {
							verticalFingerLayerDrawable.setState(new int[] { android.R.attr.state_selected });
							penFingerToggle.setImageDrawable(verticalFingerLayerDrawable);
						}
					} else {
						if (!statusScheduleManager.isFingerMode()) {
							horizontalPenLayerDrawable.setState(new int[] { -android.R.attr.state_selected });
							penFingerToggle.setImageDrawable(horizontalPenLayerDrawable);
						} else {
							horizontalFingerLayerDrawable.setState(new int[] { android.R.attr.state_selected });
							penFingerToggle.setImageDrawable(horizontalFingerLayerDrawable);
						}
					}
				}
			});
			// Finger mode on: selects the toggle and hides the three panel buttons.
			// setBtnVisible(false) first closes any panel open in horizontal mode. Every panel's
			// bar controls are hidden as well.
			statusScheduleManager.addFingerOnRunnable("", new Runnable() {

				@Override
				public void run() {
					penFingerToggle.setSelected(true);
					setBtnVisible(false);
					for (int i = 0; i < openLayoutList.length; i++) {
						openLayoutList[i].setVisible(false);
					}
					if (statusScheduleManager.vertical) {
						if (!statusScheduleManager.isFingerMode()) {
							verticalPenLayerDrawable.setState(new int[] { -android.R.attr.state_selected });
							penFingerToggle.setImageDrawable(verticalPenLayerDrawable);
						} else {
							verticalFingerLayerDrawable.setState(new int[] { android.R.attr.state_selected });
							penFingerToggle.setImageDrawable(verticalFingerLayerDrawable);
						}
					} else {
						if (!statusScheduleManager.isFingerMode()) {
							horizontalPenLayerDrawable.setState(new int[] { -android.R.attr.state_selected });
							penFingerToggle.setImageDrawable(horizontalPenLayerDrawable);
						} else {
							horizontalFingerLayerDrawable.setState(new int[] { android.R.attr.state_selected });
							penFingerToggle.setImageDrawable(horizontalFingerLayerDrawable);
						}
					}
				}
			});
			// Tells apart a single tap, which toggles the eraser panel after a delay, a double
			// tap, which asks to clear the page, and a long press, which erases while held. Eraser
			// mode turns on at every touch down.
			eraser.setOnTouchListener(new View.OnTouchListener() {

				// A second touch down within 120 ms of a single tap's release counts as a double
				// tap.
				private final static int DOUBLE_CLICK_TIME = 120;
				private final static int LONG_CLICK_TIME = 500;
				private boolean isDoubleClick;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Log.i("TestLog", "Action DOWN");
						// Set at once, so strokes erase while the button is held, before the kind
						// of touch is known.
						statusScheduleManager.setEraser = true;
						v.setPressed(true);
						statusScheduleManager.menuViewEraserLongClick = false;
						isDoubleClick = false;
						// 1445 is the message code used by both the click and long-click handlers
						longClickHandler.sendEmptyMessageDelayed(1445, LONG_CLICK_TIME);
						// A pending click message means the previous tap ended less than
						// DOUBLE_CLICK_TIME ago. Removing it cancels that panel toggle and marks
						// this touch as a double tap.
						if (clickHandler.hasMessages(1445)) {
							clickHandler.removeMessages(1445);
							isDoubleClick = true;
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						Log.i("TestLog", "Action MOVE");

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.i("TestLog", "Action UP");
						eraser.setPressed(false);
						// Releasing before 500 ms cancels the long-press flag.
						longClickHandler.removeMessages(1445);
						if (statusScheduleManager.menuViewEraserLongClick) {
							// keep eraser mode while the eraser layout is shown
							if (!openLayoutList[3].isShown()) {
								statusScheduleManager.setEraser = false;
								statusScheduleManager.menuViewEraserLongClick = false;
							}
						} else if (isDoubleClick) {

							// A full-screen translucent dialog whose window is then sized to 270
							// by 158 units and placed at 50, 50.
							final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

							FrameLayout root = new FrameLayout(getContext());
							root.setBackgroundResource(R.drawable.popup_bg_delete_page);

							TextView msg = new TextView(getContext());
							msg.setTextColor(0xff000000);
							msg.setText(R.string.str_msg_clear_all);
							msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(mContext, false, 25));
							msg.setGravity(Gravity.CENTER_HORIZONTAL);
							FrameLayout.LayoutParams msgLayoutParams = new FrameLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									Lib.intRatio(mContext, false, 158),
									Gravity.LEFT | Gravity.TOP
							);
							msgLayoutParams.topMargin = Lib.intRatio(mContext, false, 40);
							msg.setLayoutParams(msgLayoutParams);

							View okBtn = new View(getContext());
							StateListDrawable okBtnDrawable = new StateListDrawable();
							okBtnDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_yes_selected));
							okBtnDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_yes));
							FrameLayout.LayoutParams okBtnLayoutParams = new FrameLayout.LayoutParams(
									Lib.intRatio(mContext, true, 100),
									Lib.intRatio(mContext, false, 39),
									Gravity.LEFT | Gravity.BOTTOM
							);
							okBtnLayoutParams.leftMargin = Lib.intRatio(mContext, true, 20);
							okBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 20);
							okBtn.setBackgroundDrawable(okBtnDrawable);
							okBtn.setLayoutParams(okBtnLayoutParams);

							View noBtn = new View(getContext());
							StateListDrawable noBtnDrawable = new StateListDrawable();
							noBtnDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_no_selected));
							noBtnDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_no));
							FrameLayout.LayoutParams noBtnLayoutParams = new FrameLayout.LayoutParams(
									Lib.intRatio(mContext, true, 100),
									Lib.intRatio(mContext, false, 39),
									Gravity.RIGHT | Gravity.BOTTOM
							);
							noBtnLayoutParams.rightMargin = Lib.intRatio(mContext, true, 20);
							noBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 20);
							noBtn.setBackgroundDrawable(noBtnDrawable);
							noBtn.setLayoutParams(noBtnLayoutParams);

							root.addView(msg);
							root.addView(okBtn);
							root.addView(noBtn);

							WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
							layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
							layoutParams.width = Lib.intRatio(mContext, true, 270);
							layoutParams.height = Lib.intRatio(mContext, false, 158);
							layoutParams.x = Lib.intRatio(mContext, true, 50);
							layoutParams.y = Lib.intRatio(mContext, false, 50);

							dialog.getWindow().setAttributes(layoutParams);
							dialog.setContentView(root);
							// Tapping outside closes it the same as the no button. Either way the
							// dismiss listener sets isWriteable back.
							dialog.setCanceledOnTouchOutside(true);
							DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									statusScheduleManager.isWriteable = true;
								}

							};

							dialog.setOnDismissListener(onDismissListener);
							// Drawing stays blocked while the dialog is open.
							statusScheduleManager.isWriteable = false;
							dialog.show();

							okBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									//Menu 선택 Callback
									if (onCanvasMenuListener != null) {
										onCanvasMenuListener.onMenuStart(MenuList.CLEAR);
									} 
									if (openLayoutList[3].isShown()) {
										openLayoutList[3].setVisibility(View.GONE);
									}
									statusScheduleManager.setEraser = false;
									dialog.dismiss();
								}
							});
							noBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									statusScheduleManager.setEraser = false;
									dialog.dismiss(); // 다이얼로그를 종료 한다.
								}
							});

							// setOnDismissListener keeps only the latest listener. This one
							// replaces the first, and both set isWriteable back to true.
							DialogInterface.OnDismissListener onDismissListener2 = new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									statusScheduleManager.isWriteable = true;
								}

							};
							dialog.setOnDismissListener(onDismissListener2);
							statusScheduleManager.isWriteable = false;
							
						} else {
							// A single tap waits DOUBLE_CLICK_TIME before clickHandler toggles the
							// panel, giving a second tap the chance to cancel it.
							clickHandler.sendEmptyMessageDelayed(1445, DOUBLE_CLICK_TIME);
						}
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						Log.i("TestLog", "Action Cancel");
						eraser.setPressed(false);
						longClickHandler.removeMessages(1445);
						// keep eraser mode while the eraser layout is shown
						if (!openLayoutList[3].isShown()) {
							statusScheduleManager.setEraser = false;
							statusScheduleManager.menuViewEraserLongClick = false;
						}
					}
					return true;
				}
			});
			
			} // constructor

		/**
		 * true shows the three panel buttons. false closes any panel open in horizontal mode,
		 * hides the ruler and then hides the buttons.
		 */
		private void setBtnVisible(boolean vis)
		{
			if(vis==true)
			{
				penBtn.setVisibility(View.VISIBLE);
				colorBtn.setVisibility(View.VISIBLE);
				toolBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				if(!statusScheduleManager.vertical)
				{
					if(penBtn.isSelected())
						penBtn.performClick();
					if(colorBtn.isSelected())
						colorBtn.performClick();
					if(toolBtn.isSelected())
						toolBtn.performClick();
				}
				rulerToolLayout.setVisibility(View.GONE);
				
				penBtn.setVisibility(View.GONE);
				colorBtn.setVisibility(View.GONE);
				toolBtn.setVisibility(View.GONE);
			}
		}
		/**
		 * In vertical mode the panels' controls stay in the bar as they are. Only the ruler is
		 * hidden.
		 */
		public void closePopupLayer()
		{
			if(!statusScheduleManager.vertical)
			{
				if(penBtn.isSelected())
					penBtn.performClick();
				if(colorBtn.isSelected())
					colorBtn.performClick();
				if(toolBtn.isSelected())
					toolBtn.performClick();
			}
			rulerToolLayout.setVisibility(View.GONE);
		}
		//转动菜单栏
		private void rotate(){
		// The flag flips first, because setVertical, setHorizontal and the touch code below all
		// read it.
		statusScheduleManager.vertical=!statusScheduleManager.vertical;
		
		if(statusScheduleManager.vertical){
			if(!statusScheduleManager.isFingerMode())
			{
				verticalPenLayerDrawable.setState(new int[] { -android.R.attr.state_selected });
				penFingerToggle.setImageDrawable(verticalPenLayerDrawable);
			}
			else
			{
				verticalFingerLayerDrawable.setState(new int[] { android.R.attr.state_selected });
				penFingerToggle.setImageDrawable(verticalFingerLayerDrawable);
			}
			// In vertical mode the toggle is 30 by 154 units at 21, 83, just under the eraser.
			FrameLayout.LayoutParams penFingerLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,30),Lib.intRatio(mContext, false,154),Gravity.LEFT | Gravity.TOP);
			penFingerLayoutParams.topMargin = Lib.intRatio(mContext, false,83);
			penFingerLayoutParams.leftMargin = Lib.intRatio(mContext, true,21);
			penFingerToggle.setLayoutParams(penFingerLayoutParams);
			
			// undo, redo, back and home stack down the side 60 units apart, starting at 1030.
			StatusScheduleManager.btnSetLayoutParams(undoBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 1030));
			StatusScheduleManager.btnSetLayoutParams(redoBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 1090));
			StatusScheduleManager.btnSetLayoutParams(backBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 1150));
			StatusScheduleManager.btnSetLayoutParams(homeBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 1210));
			Log.i("Ji", "Lib.intRatio(mContext, false, 1210) = "+Lib.intRatio(mContext, false, 1210));
			// Only undo and redo need new margins, as the only draggable action buttons.
			undoBtn.setMargin(Lib.floatRatio(mContext, true, 2), Lib.floatRatio(mContext, false, 1030));
			redoBtn.setMargin(Lib.floatRatio(mContext, true, 2), Lib.floatRatio(mContext, false, 1090));
			
			setBackgroundDrawable(getResources().getDrawable(R.drawable.side_bar));
			
			// The side bar is 83 wide and 1280 tall.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,83),Lib.intRatio(mContext, false,1280),Gravity.LEFT | Gravity.TOP);
			setLayoutParams(layoutParams);
			
			// Whichever button is selected decides which panel's controls go into the bar: color
			// first, then tool, else pen. The panel is hidden before its controls move.
			if(colorBtn.isSelected()){ //颜色被点击
				openLayoutList[1].setVisibility(View.GONE);
				openLayoutList[1].setVertical(this);
				StatusScheduleManager.btnSetLayoutParams(colorBtn, Lib.intRatio(mContext, true, 360), Lib.intRatio(mContext, false, 2));
				StatusScheduleManager.btnSetLayoutParams(penBtn, Lib.intRatio(mContext, true, 4), Lib.intRatio(mContext, false, 255));
				FrameLayout.LayoutParams verticalLine1LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,73),Lib.intRatio(mContext, false,2),Gravity.LEFT | Gravity.TOP);
				verticalLine1LayoutParams.leftMargin = Lib.intRatio(mContext, true,2);
				verticalLine1LayoutParams.topMargin = Lib.intRatio(mContext, false,315);
				verticalLine1.setLayoutParams(verticalLine1LayoutParams);	
				
				FrameLayout.LayoutParams verticalLine2LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,73),Lib.intRatio(mContext, false,2),Gravity.LEFT | Gravity.TOP);
				verticalLine2LayoutParams.leftMargin = Lib.intRatio(mContext, true,2);
				verticalLine2LayoutParams.topMargin = Lib.intRatio(mContext, false,965);
				verticalLine2.setLayoutParams(verticalLine2LayoutParams);
				
				StatusScheduleManager.btnSetLayoutParams(toolBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 965));
			}
			else if(toolBtn.isSelected()){
				openLayoutList[2].setVisibility(View.GONE);
				openLayoutList[2].setVertical(this);
				StatusScheduleManager.btnSetLayoutParams(penBtn, Lib.intRatio(mContext, true, 4), Lib.intRatio(mContext, false, 255));
				FrameLayout.LayoutParams verticalLine1LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,73),Lib.intRatio(mContext, false,2),Gravity.LEFT | Gravity.TOP);
				verticalLine1LayoutParams.leftMargin = Lib.intRatio(mContext, true,2);
				verticalLine1LayoutParams.topMargin = Lib.intRatio(mContext, false,315);
				verticalLine1.setLayoutParams(verticalLine1LayoutParams);
				StatusScheduleManager.btnSetLayoutParams(colorBtn, Lib.intRatio(mContext, true, 4), Lib.intRatio(mContext, false, 320));
				FrameLayout.LayoutParams verticalLine2LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,73),Lib.intRatio(mContext, false,2),Gravity.LEFT | Gravity.TOP);
				verticalLine2LayoutParams.leftMargin = Lib.intRatio(mContext, true,2);
				verticalLine2LayoutParams.topMargin = Lib.intRatio(mContext, false,380);
				verticalLine2.setLayoutParams(verticalLine2LayoutParams);
				
				StatusScheduleManager.btnSetLayoutParams(toolBtn, Lib.intRatio(mContext, true, 440), Lib.intRatio(mContext, false, 2));
			}
			else
			{
				// With neither color nor tool selected, the pen panel's controls go into the bar,
				// whether or not penBtn is selected.
				openLayoutList[0].setVisibility(View.GONE);
				openLayoutList[0].setVertical(this);
				StatusScheduleManager.btnSetLayoutParams(penBtn, Lib.intRatio(mContext, true, 280), Lib.intRatio(mContext, false, 2));
				FrameLayout.LayoutParams verticalLine1LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,73),Lib.intRatio(mContext, false,2),Gravity.LEFT | Gravity.TOP);
				verticalLine1LayoutParams.leftMargin = Lib.intRatio(mContext, true,2);
				verticalLine1LayoutParams.topMargin = Lib.intRatio(mContext, false,900);
				verticalLine1.setLayoutParams(verticalLine1LayoutParams);
				StatusScheduleManager.btnSetLayoutParams(colorBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 900));
				FrameLayout.LayoutParams verticalLine2LayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,73),Lib.intRatio(mContext, false,2),Gravity.LEFT | Gravity.TOP);
				verticalLine2LayoutParams.leftMargin = Lib.intRatio(mContext, true,2);
				verticalLine2LayoutParams.topMargin = Lib.intRatio(mContext, false,965);
				verticalLine2.setLayoutParams(verticalLine2LayoutParams);
				
				StatusScheduleManager.btnSetLayoutParams(toolBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 965));
			}
			
			// The eraser panel moves next to the side bar in every case.
			openLayoutList[3].setVertical(this);
		}
		else{
		    // Returning to horizontal puts the toggle back at 80, 20 with its full width.
		    if(!statusScheduleManager.isFingerMode())
		    {
		    	horizontalPenLayerDrawable.setState(new int[] { -android.R.attr.state_selected });
				penFingerToggle.setImageDrawable(horizontalPenLayerDrawable);
		    }
		    else
		    {
		    	horizontalFingerLayerDrawable.setState(new int[] { android.R.attr.state_selected });
				penFingerToggle.setImageDrawable(horizontalFingerLayerDrawable);
		    }
		    FrameLayout.LayoutParams penFingerLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,176),Lib.intRatio(mContext, false,30),Gravity.LEFT | Gravity.TOP);
			penFingerLayoutParams.leftMargin = Lib.intRatio(mContext, true,80);
			penFingerLayoutParams.topMargin = Lib.intRatio(mContext, false,20);
			penFingerToggle.setLayoutParams(penFingerLayoutParams);
			
			StatusScheduleManager.btnSetLayoutParams(undoBtn, Lib.intRatio(mContext, true, 540), Lib.intRatio(mContext, false, 2));
			StatusScheduleManager.btnSetLayoutParams(redoBtn, Lib.intRatio(mContext, true, 605), Lib.intRatio(mContext, false, 2));
			StatusScheduleManager.btnSetLayoutParams(backBtn, Lib.intRatio(mContext, true, 670), Lib.intRatio(mContext, false, 2));
			StatusScheduleManager.btnSetLayoutParams(homeBtn, Lib.intRatio(mContext, true, 735), Lib.intRatio(mContext, false, 2));
			undoBtn.setMargin(Lib.floatRatio(mContext, true, 540), Lib.floatRatio(mContext, false, 2));
			redoBtn.setMargin(Lib.floatRatio(mContext, true, 605), Lib.floatRatio(mContext, false, 2));

		    setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,800),Lib.intRatio(mContext, false,83),Gravity.LEFT | Gravity.TOP);
			setLayoutParams(layoutParams);
			
			// Every panel is called, but each one returns at once if its controls are already in
			// horizontal form.
			openLayoutList[0].setHorizontal(this);
			openLayoutList[1].setHorizontal(this);
			openLayoutList[2].setHorizontal(this);
			openLayoutList[3].setHorizontal(this);
			
			// Panel buttons are deselected and put back at 290, 370 and 450 along the top.
			penBtn.setSelected(false);
			colorBtn.setSelected(false);
			toolBtn.setSelected(false);
			
			StatusScheduleManager.btnSetLayoutParams(penBtn, Lib.intRatio(mContext, true, 290), Lib.intRatio(mContext, false, 2));
			StatusScheduleManager.btnSetLayoutParams(colorBtn, Lib.intRatio(mContext, true, 370), Lib.intRatio(mContext, false, 2));
			StatusScheduleManager.btnSetLayoutParams(toolBtn, Lib.intRatio(mContext, true, 450), Lib.intRatio(mContext, false, 2));
		}
		}
		
		/**
		 * Drags on the bar's background move the container, but only if it was hidden when the
		 * touch began. On release, if the container is still hidden, the drag docked again or
		 * never left the edge, so reset clears showMenu.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				containerShown = containerView.isShown();
			}
			else if(action == MotionEvent.ACTION_MOVE){
				if(containerShown == false){
					iconContainerMove(x, y);
				}
			}
			else if(action == MotionEvent.ACTION_UP){
				if(containerShown == false && containerView.isShown()==false){
					containerView.reset();
				}
			}
			return true;
		}
		
		/**
		 * Eraser button whose icon opens the eraser panel and shows the eraser width.
		 */
		private class EarserIconableButton extends IconableButton{
			private PenHolder.Pen mPen;
			public EarserIconableButton(Context context, PenHolder.Pen pen) {
				super(context);
				mPen = pen;
			}
			@Override
			public OnClickListener getOnIconClickListener() {
				
				// Width and range are captured when the icon is made. For example, with min 1, max
				// 51 and width 11, token is 0.05 and a click sets the size bar to (11 - 1) / 0.05
				// = 200.
				final float size = mPen.getStrokeWidth();
				final float min = mPen.getMinSize();
				final float max = mPen.getMaxSize();
				final float token = (max-min)/1000;
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Eraser mode turns on whether the panel was already open or not.
						statusScheduleManager.setEraser=true;
						if(openLayoutList[3].isShown() == false)
						{
							if(statusScheduleManager.vertical==false)
							{
								if(penBtn.isSelected())
									penBtn.performClick();
								if(colorBtn.isSelected())
									colorBtn.performClick();
								if(toolBtn.isSelected())
									toolBtn.performClick();
							}
							openLayoutList[3].setVisibility(View.VISIBLE);
							rulerToolLayout.setVisibility(View.GONE);
						}
						EraserLayout eraserLayout = (EraserLayout)openLayoutList[3];
						eraserLayout.eraserSizeBar.setProgress((int)((size-min)/token));
						eraserLayout.eraserSizeBar.invalidate();
					}
					
				};
			}
			@Override
			public IconDrawable getOnIconDrawable() {
				// The face is the button image with the captured width to one decimal place, such
				// as 11.0, drawn at y 64.
				final float size = mPen.getStrokeWidth();
				final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPaint.setTextSize(10);
				mPaint.setColor(0xff44ee77);
				return new IconDrawable(){
					@Override
					public void onIconDraw(Canvas canvas) {
						onDraw(canvas);
						StringBuilder mFormatBuilder = new StringBuilder();
						Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
						mFormatBuilder.setLength(0);
						String mSize = mFormatter.format("%.1f",size).toString();
						canvas.drawText(mSize, 0, Lib.intRatio(mContext, false, 64), mPaint);
					}
				};
			}
		}
    }

	/**
	 * Pen panel with five pen buttons, where index 4 is the ruler pen that also toggles the ruler
	 * tool. It has a 0-1000 size bar mapped onto the current pen's min-max range, a SizeView
	 * preview and a text readout. In vertical mode all of these move into the bar.
	 */
	public class PenOpenLayout extends RotatableLayout {
		
		private PenButton[] penList;
		private int[] penIconList;
		private ImageButton penBtn;
		private CustomSeekBar sizeSeekBar;
		private SizeView sizeView;
		/**
		 * False at first, so setHorizontal does nothing until setVertical has moved the controls
		 * out.
		 */
		private boolean isVerticalMode = false;
		private TextView sizeTextView;
		
		public PenOpenLayout( final Context context , final ImageButton btn ) {
			super(context);
			
			this.penBtn = btn;
			
			this.setBackgroundResource(R.drawable.top_pen_base);
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 562), Lib.intRatio(context, false, 153),Gravity.LEFT | Gravity.TOP);
			layoutParams.leftMargin = Lib.intRatio(context, true, 145);
			layoutParams.topMargin = Lib.intRatio(context, false, 100);
			
			this.setLayoutParams(layoutParams);
			
			// Fetches the same singleton the outer constructor already stored.
			penHolder = PenHolder.getInstance();
			// Icon order matches pen index. Index 4, the ruler icon, is the one initPen treats as
			// the ruler pen.
			penIconList = new int[]{R.drawable.icon_pen, R.drawable.icon_brush, R.drawable.icon_marker, R.drawable.icon_highlight, R.drawable.icon_ruler};
			
			penList = new PenButton[penIconList.length];
			
			for( int i = 0; i < penList.length; i++ ) {
				penList[i] = new PenButton(context, i, penHolder.getPen(i));
				penList[i].setAttrId(IconContainerView.Icon.ATTR_PEN);
				// Pens sit 90 units apart starting at 20. For example, pen 3 is at 290 in the
				// panel and has margin 435 in the menu.
				int left = i * 90 + 20;
				int top = 20;
				StatusScheduleManager.btnMake(penList[i], getResources(), R.drawable.icon_selected, penIconList[i], android.R.attr.state_selected, Lib.intRatio(context, true, left), Lib.intRatio(context, false, top));
				final int index = i;
				
				penList[i].setOnClickListener(new View.OnClickListener() {
					public void onClick( View v ) {
						// The ruler pen toggles the ruler tool. Every other pen hides it.
						if( index == 4 ) {
							if( rulerToolLayout.isShown() ) {
								rulerToolLayout.setVisibility(View.GONE);
							} else {
								rulerToolLayout.setVisibility(View.VISIBLE);
							}
						} else {
							rulerToolLayout.setVisibility(View.GONE);
						}
						
						// A size of -1 keeps the pen's own width.
						initPen(index, -1);
					}
				});
				
				penList[i].setRootBtn(btn);
				penList[i].setMargin(Lib.floatRatio(context, true, left + 145), Lib.floatRatio(context, false, 103));
				addView(penList[i]);
			}
			
			sizeSeekBar = new CustomSeekBar(context);
			FrameLayout.LayoutParams sizeSeekLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 415),Lib.intRatio(context, false, 25),Gravity.LEFT | Gravity.BOTTOM);
			sizeSeekLayoutParams.leftMargin = Lib.intRatio(context, true, 20);
			sizeSeekLayoutParams.bottomMargin = Lib.intRatio(context, false, 20);
			sizeSeekBar.setLayoutParams(sizeSeekLayoutParams);
			sizeSeekBar.setProgressDrawable(getResources().getDrawable( R.drawable.top_pen_stroke_bar ));
			sizeSeekBar.setThumb(getResources().getDrawable( R.drawable.top_pen_stroke_adjuster ));
			sizeSeekBar.setMax(1000);
			addView(sizeSeekBar);
			
			sizeView = new SizeView(context);
			addView(sizeView);
			
			sizeTextView = new TextView(context);
			
			sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 24.0F));
			sizeTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			sizeTextView.setTextColor(Color.WHITE);
			
			FrameLayout.LayoutParams sizeTextViewLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 63),Lib.intRatio(context, false, 35),Gravity.RIGHT | Gravity.TOP);
			sizeTextViewLayoutParams.rightMargin = Lib.intRatio(context, true, 33);
			sizeTextViewLayoutParams.topMargin = Lib.intRatio(context, false, 100);
			
			sizeTextView.setLayoutParams(sizeTextViewLayoutParams);
			addView(sizeTextView);
			
			// The builder and formatter are reused for each update. setLength(0) clears the
			// previous text, since the formatter only appends.
			final StringBuilder mFormatBuilder = new StringBuilder();
			final Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
			
			sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch( SeekBar seekBar ) {
				
				}
				
				@Override
				public void onStartTrackingTouch( SeekBar seekBar ) {
				
				}
				
				@Override
				public void onProgressChanged( SeekBar seekBar , int progress , boolean fromUser ) {
					// The range is read from the current pen, so the same progress means a
					// different width after a pen change.
					PenHolder.Pen pen = penHolder.getPen();
					
					float min = pen.getMinSize();
					float max = pen.getMaxSize();
					
					float token = ( max - min ) / 1000;
					
					// width = min + progress * (max - min) / 1000. For example, with min 1 and max
					// 21, progress 500 gives 11.0.
					statusScheduleManager.penSize = ( progress * token ) + min;
					
					sizeView.setSize(statusScheduleManager.penSize);
					sizeView.invalidate();
					
					mFormatBuilder.setLength(0);
					String mSize = mFormatter.format("%.1f", statusScheduleManager.penSize).toString();
					sizeTextView.setText( mSize );
					sizeTextView.invalidate();
					
					pen.setStrokeWidth(statusScheduleManager.penSize);
				}
			});
			// Selects pen 0 at construction. The size listener is already attached, so the bar
			// progress set by initPen writes penSize and the pen width.
			penList[0].performClick();
		}
		
		/**
		 * removeAllViews empties this panel, and the pen buttons, size bar, preview and text all
		 * go into root. Pens stack 65 units apart starting at 255; for example, pen 4 lands at
		 * 515. The ruler tool also moves beside the side bar.
		 */
		public void setVertical( ViewGroup root ) {
			if( !isVerticalMode ) {
				isVerticalMode = true;
				removeAllViews();
				
				for( int i = 0; i < penList.length; i++ ) {
					int left = 4;
					int top = i * 65 + 255;
					
					StatusScheduleManager.btnSetLayoutParams(penList[i], Lib.intRatio(mContext, true, left), Lib.intRatio(mContext, false, top));
					penList[i].setMargin(Lib.floatRatio(mContext, true, left), Lib.floatRatio(mContext, false, top));
					root.addView(penList[i]);
				}
				
				sizeSeekBar.setProgressDrawable(getResources().getDrawable( R.drawable.side_pen_stroke_bar ));
				FrameLayout.LayoutParams sizeSeekLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 52),Lib.intRatio(mContext, false, 187),Gravity.LEFT | Gravity.TOP);
				sizeSeekLayoutParams.leftMargin = Lib.intRatio(mContext, true, 10);
				sizeSeekLayoutParams.topMargin = Lib.intRatio(mContext, false, 600);
				sizeSeekBar.setLayoutParams(sizeSeekLayoutParams);
				// isVerticalMode is already true, so the size bar is turned upright.
				sizeSeekBar.rotate(isVerticalMode);
				root.addView(sizeSeekBar);
				
				sizeView.rotate(isVerticalMode);
				root.addView(sizeView);
				
				sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(mContext, false, 22.0F));
				FrameLayout.LayoutParams sizeTextViewLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 61),Lib.intRatio(mContext, false, 30),Gravity.LEFT | Gravity.TOP);
				sizeTextViewLayoutParams.leftMargin = Lib.intRatio(mContext, true, 4);
				sizeTextViewLayoutParams.topMargin = Lib.intRatio(mContext, false, 860);
				
				sizeTextView.setLayoutParams(sizeTextViewLayoutParams);
				removeView(sizeTextView);
				root.addView(sizeTextView);
				
				// The ruler ignores its argument, so null is passed.
				rulerToolLayout.setVertical( null );
			}
		}
		
		/**
		 * Reverses setVertical. Each control is removed from root and added back here at its
		 * horizontal spot, with setMargin adding the panel offsets of 145 and 103.
		 */
		public void setHorizontal( ViewGroup root ) {
			if( isVerticalMode ) {
				isVerticalMode = false;
				
				root.removeView(sizeSeekBar);
				root.removeView(sizeView);
				
				for( int i = 0; i < penList.length; i++ ) {
					root.removeView(penList[i]);
					
					int left = i * 90 + 20;
					int top = 20;
					
					StatusScheduleManager.btnSetLayoutParams(penList[i], Lib.intRatio(mContext, true, left), Lib.intRatio(mContext, false, top));
					penList[i].setMargin(Lib.floatRatio(mContext, true, left + 145), Lib.floatRatio(mContext, false, 103));
					addView(penList[i]);
				}
				
				sizeSeekBar.setProgressDrawable(getResources().getDrawable( R.drawable.top_pen_stroke_bar ));
				FrameLayout.LayoutParams sizeSeekLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 415),Lib.intRatio(mContext, false, 25),Gravity.LEFT | Gravity.BOTTOM);
				sizeSeekLayoutParams.leftMargin = Lib.intRatio(mContext, true, 20);
				sizeSeekLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 20);
				sizeSeekBar.setLayoutParams(sizeSeekLayoutParams);
				sizeSeekBar.rotate(isVerticalMode);
				// Controls are added back in the same order as in the constructor, so the layering
				// in the panel stays the same.
				addView(sizeSeekBar);
				
				sizeView.rotate(isVerticalMode);
				addView(sizeView);
				
				sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(mContext, false, 24.0F));
				FrameLayout.LayoutParams sizeTextViewLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 63),Lib.intRatio(mContext, false, 35),Gravity.RIGHT | Gravity.TOP);
				sizeTextViewLayoutParams.rightMargin = Lib.intRatio(mContext, true, 33);
				sizeTextViewLayoutParams.topMargin = Lib.intRatio(mContext, false, 100);
				
				sizeTextView.setLayoutParams(sizeTextViewLayoutParams);
				root.removeView(sizeTextView);
				addView(sizeTextView);
				
				rulerToolLayout.setHorizontal( null );
			}
		}
		
		@Override
		public boolean onTouchEvent( MotionEvent event ) {
			return true;
		}
		
		/**
		 * Toggles only the controls, not the panel. The finger-mode runnables call it.
		 */
		public void setVisible( boolean b ) {
			if( b ) {
				for( int i = 0; i < penList.length; i++ ) {
					penList[i].setVisibility(View.VISIBLE);
				}
				sizeSeekBar.setVisibility(View.VISIBLE);
				sizeView.setVisibility(View.VISIBLE);
				sizeTextView.setVisibility(View.VISIBLE);
				return;
			}
			
			for( int i = 0; i < penList.length; i++ ) {
				penList[i].setVisibility(View.GONE);
			}
			sizeSeekBar.setVisibility(View.GONE);
			sizeView.setVisibility(View.GONE);
			sizeTextView.setVisibility(View.GONE);
		}
		
		/**
		 * Selects pen index. It marks only that button, shows its icon on the bar button, makes it
		 * the current pen, applies size (a negative size keeps the pen's own width), then the
		 * shared color and alpha, and moves the size bar to match. For example, width 11 with min
		 * 1 and max 21 puts the bar at 500.
		 */
		public void initPen( int index, float size ) {
			boolean needUpdate = true;
			
			for (int i = 0; i < penList.length; i++) {
				if (index == i) {
					penList[i].setSelected(true);
				} else {
					penList[i].setSelected(false);
				}
			}
			
			penBtn.setImageResource(penIconList[index]);
			penBtn.invalidate();
			
			penHolder.setPen(index);
			PenHolder.Pen pen = penHolder.getPen();
			
			if (size < 0) {
				statusScheduleManager.penSize = pen.getStrokeWidth();
			} else {
				statusScheduleManager.penSize = size;
				pen.setStrokeWidth(size);
			}
			
			pen.setColor(statusScheduleManager.penColor);
			pen.setAlpha(statusScheduleManager.penAlpha);
			
			float min = pen.getMinSize();
			float max = pen.getMaxSize();
			float token = (max - min) / 1000;
			
			// The cast truncates. Setting the progress can fire the size listener, which writes
			// back a width rebuilt from the whole-number progress.
			sizeSeekBar.setProgress((int) ((statusScheduleManager.penSize - min) / token));
			sizeSeekBar.invalidate();
			
			// The previous mode must be read before it is overwritten below. The listener is
			// notified only when the mode was PASTE_MODE before this selection.
			if( statusScheduleManager.mMode == GlobalVariable.PASTE_MODE ) {
				needUpdate = true;
			} else {
				needUpdate = false;
			}
			
			// Index 4 is the ruler pen, so it takes the mode last chosen in the ruler tool. Every
			// other pen uses WRITE_MODE.
			if( index == 4 ) {
				statusScheduleManager.mMode = rulerToolLayout.getCurrentRulerMode();
			} else {
				statusScheduleManager.mMode = GlobalVariable.WRITE_MODE;
			}
			
			if( needUpdate && onCanvasMenuListener != null ) {
				onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.ON_PEN_SELECT);
			}
		}
		
		/**
		 * Pen button that remembers its index and pen. A click on its icon closes the eraser panel
		 * and selects the pen at the width it had when the icon was made.
		 */
		public class PenButton extends IconableButton {
			
			private final int index;
			private final PenHolder.Pen pen;
			
			public PenButton( Context context , int index , PenHolder.Pen pen ) {
				super(context);
				this.index = index;
				this.pen = pen;
			}
			
			@Override
			public OnClickListener getOnIconClickListener() {
				final float size = pen.getStrokeWidth();
				
				return  new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						if (openLayoutList[3].getVisibility() == View.VISIBLE) {
							openLayoutList[3].setVisibility(View.GONE);
							statusScheduleManager.setEraser = false;
						}
						
						initPen(index, size);
					}
				};
			}
			
			@Override
			public IconDrawable getOnIconDrawable() {
				
				// The face is the pen image with its captured width to one decimal, drawn at y 62.
				final float size = pen.getStrokeWidth();
				final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPaint.setTextSize(10);
				mPaint.setColor(0xFF44EE77);
				
				return new IconDrawable() {
					@Override
					public void onIconDraw(Canvas canvas) {
						PenButton.this.onDraw(canvas);
						
						StringBuilder mFormatBuilder = new StringBuilder();
						Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
						
						mFormatBuilder.setLength(0);
						String mSize = mFormatter.format("%.1f", size).toString();
						canvas.drawText(mSize, 2, Lib.intRatio(mContext, false, 62), mPaint);
					}
				};
			}
		}
	}
	
	/**
	 * Ruler shape chooser with line, rectangle and circle buttons. Choosing one stores the mode
	 * for pen 4, makes it the active mode at once, marks only that button selected and hides the
	 * chooser.
	 */
	public class RulerToolLayout extends RotatableLayout {
		
		/**
		 * RULER_MODE matches lineBtn, which starts selected.
		 */
		private int currentRulerMode = GlobalVariable.RULER_MODE;
		
		public RulerToolLayout( Context context ) {
			
			super(context);
			
			final View lineBtn = new View(context);
			
			StateListDrawable lineBtnDrawable = new StateListDrawable();
			// StateListDrawable uses the first entry that matches. A pressed or a selected button
			// shows the highlighted art, and every other state falls through to the plain art.
			lineBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.ruler_line_fb));
			lineBtnDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.ruler_line_fb));
			lineBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.ruler_line));
			
			lineBtn.setBackgroundDrawable(lineBtnDrawable);
			FrameLayout.LayoutParams lineBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 86), Lib.intRatio(context, false, 76), Gravity.LEFT | Gravity.TOP);
			lineBtn.setLayoutParams(lineBtnParams);
			
			lineBtn.setSelected(true);
			addView(lineBtn);
			
			final View squareBtn = new View(context);
			
			StateListDrawable squareBtnDrawable = new StateListDrawable();
			squareBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.ruler_square_fb));
			squareBtnDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.ruler_square_fb));
			squareBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.ruler_square));
			
			squareBtn.setBackgroundDrawable(squareBtnDrawable);
			FrameLayout.LayoutParams squareBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 86), Lib.intRatio(context, false, 74), Gravity.LEFT | Gravity.TOP);
			
			squareBtnParams.topMargin = Lib.intRatio(context, false, 76);
			squareBtn.setLayoutParams(squareBtnParams);
			addView(squareBtn);
			
			final View circleBtn = new View(context);
			
			StateListDrawable circleBtnDrawable = new StateListDrawable();
			circleBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.ruler_circle_fb));
			circleBtnDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.ruler_circle_fb));
			circleBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.ruler_circle));
			
			circleBtn.setBackgroundDrawable(circleBtnDrawable);
			
			FrameLayout.LayoutParams circleBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 86), Lib.intRatio(context, false, 84), Gravity.LEFT | Gravity.TOP);
			circleBtnParams.topMargin = Lib.intRatio(context, false, 150);
			circleBtn.setLayoutParams(circleBtnParams);
			addView(circleBtn);
			
			// 86 by 234 units at 514, 243, next to the pen panel's ruler button in horizontal
			// mode.
			FrameLayout.LayoutParams rulerToolLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 86), Lib.intRatio(context, false, 234), Gravity.LEFT | Gravity.TOP);
			rulerToolLayoutParams.leftMargin = Lib.intRatio(context, true, 514);
			rulerToolLayoutParams.topMargin = Lib.intRatio(context, false, 243);
			setLayoutParams(rulerToolLayoutParams);
			
			lineBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					currentRulerMode = GlobalVariable.RULER_MODE;
					statusScheduleManager.mMode = currentRulerMode;
					// Hides the chooser right after the pick.
					setVisibility(View.GONE);
					v.setSelected(true);
					squareBtn.setSelected(false);
					circleBtn.setSelected(false);
				}
			});
			
			squareBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					currentRulerMode = GlobalVariable.DRAW_RECT_MODE;
					statusScheduleManager.mMode = currentRulerMode;
					setVisibility(View.GONE);
					v.setSelected(true);
					lineBtn.setSelected(false);
					circleBtn.setSelected(false);
				}
			});
			
			circleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					currentRulerMode = GlobalVariable.DRAW_CIRCLE_MODE;
					statusScheduleManager.mMode = currentRulerMode;
					setVisibility(View.GONE);
					v.setSelected(true);
					squareBtn.setSelected(false);
					lineBtn.setSelected(false);
				}
			});
		}
		
		private int getCurrentRulerMode() {
			return currentRulerMode;
		}
		
		/**
		 * Ignores root. Only the position changes, to 85, 505 beside the side bar.
		 */
		public void setVertical( ViewGroup root ) {
			FrameLayout.LayoutParams rulerToolLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 86), Lib.intRatio(mContext, false, 234), Gravity.LEFT | Gravity.TOP);
			
			rulerToolLayoutParams.leftMargin = Lib.intRatio(mContext, true, 85);
			rulerToolLayoutParams.topMargin = Lib.intRatio(mContext, false, 505);
			setLayoutParams(rulerToolLayoutParams);
		}
		
		public void setHorizontal( ViewGroup root ) {
			FrameLayout.LayoutParams rulerToolLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 86), Lib.intRatio(mContext, false, 234), Gravity.LEFT | Gravity.TOP);
			
			rulerToolLayoutParams.leftMargin = Lib.intRatio(mContext, true, 514);
			rulerToolLayoutParams.topMargin = Lib.intRatio(mContext, false, 243);
			setLayoutParams(rulerToolLayoutParams);
		}
		
		/**
		 * Does nothing. The finger-mode runnables do not reach this layout, since it is not in
		 * openLayoutList.
		 */
		public void setVisible( final boolean b ) {
			
		}
	}

    /**
     * Tool panel with twelve tool buttons in a 6 by 2 grid. In vertical mode they move into a
     * scrolling column inside the bar. When Lib.noteVer_Pro is true every button runs initTool.
     * Otherwise only index 5 does, and the rest are dimmed and show the upgrade dialog.
     */
    private class ToolOpenLayout extends RotatableLayout {
        private ToolButton[] btnList;
        private boolean isVertical;
        /**
         * Icon order matches the initTool cases 0-11.
         */
        private int[] btnIconList;
        private ScrollView scrollView;
        private LinearLayout scrollLayout;
        private View line, line2;
        private View upArrow, downArrow;

        public ToolOpenLayout(Context context, ImageButton btn) {
            super(context);
            setBackgroundResource(R.drawable.tool_base);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 562), Lib.intRatio(context, false, 193), Gravity.LEFT | Gravity.TOP);
            layoutParams.leftMargin = Lib.intRatio(context, true, 145);
            layoutParams.topMargin = Lib.intRatio(context, false, 100);
            setLayoutParams(layoutParams);

            btnIconList = new int[]{R.drawable.icon_select_area, R.drawable.icon_select_area_free, R.drawable.icon_paste, R.drawable.icon_picture, R.drawable.icon_stamp, R.drawable.icon_connect, R.drawable.icon_pdf, R.drawable.icon_save, R.drawable.icon_sending, R.drawable.icon_change_style, R.drawable.icon_new_page, R.drawable.icon_delete};

            btnList = new ToolButton[btnIconList.length];
            for (int i = 0; i < btnList.length; i++) {
                btnList[i] = new ToolButton(context, i);
                btnList[i].setAttrId(IconContainerView.Icon.ATTR_TOOL);
                // Six per row, 88 apart from 42, with rows 90 apart from 15. For example, i = 7
                // gives x 130 and y 105.
                int x = i % 6 * 88 + 42;
                int y = i / 6 * 90 + 15;

                StatusScheduleManager.btnMake(btnList[i], getResources(), R.drawable.icon_selected, btnIconList[i], android.R.attr.state_pressed, Lib.intRatio(context, true, x), Lib.intRatio(context, false, y));
                final int index = i;
                if (Lib.noteVer_Pro)
                    btnList[i].setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            initTool(index);
                            // After the tool runs, in horizontal mode the panel is closed by
                            // clicking its bar button.
                            if (btn.isSelected() && !statusScheduleManager.vertical) {
                                btn.performClick();
                            }
                        }
                    });
                else if (i == 5)
                    btnList[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initTool(index);
                            if (btn.isSelected() && !statusScheduleManager.vertical) {
                                btn.performClick();
                            }
                        }
                    });
                else {
                    // In the lite version the other tools are dimmed and offer the full version instead
                    btnList[i].setAlpha(50);
                    btnList[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This dialog uses raw pixel sizes, unlike the scaled ones in
                            // initTool.
                            final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            FrameLayout root = new FrameLayout(getContext());
                            root.setBackgroundResource(R.drawable.popup_sell);

                            View yesBtn = new View(getContext());
                            StateListDrawable yesBtnDrawable = new StateListDrawable();
                            yesBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_yes_selected));
                            // unselected event
                            yesBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_yes));
                            FrameLayout.LayoutParams yesBtnLayoutParams = new FrameLayout.LayoutParams(100, 39, Gravity.LEFT | Gravity.BOTTOM);
                            yesBtnLayoutParams.leftMargin = 40;
                            yesBtnLayoutParams.bottomMargin = 20;
                            yesBtn.setBackgroundDrawable(yesBtnDrawable);
                            yesBtn.setLayoutParams(yesBtnLayoutParams);


                            View noBtn = new View(getContext());
                            StateListDrawable noBtnDrawable = new StateListDrawable();
                            noBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_no_selected));
                            // unselected event
                            noBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_no));
                            FrameLayout.LayoutParams noBtnLayoutParams = new FrameLayout.LayoutParams(100, 39, Gravity.RIGHT | Gravity.BOTTOM);
                            noBtnLayoutParams.rightMargin = 40;
                            noBtnLayoutParams.bottomMargin = 20;
                            noBtn.setBackgroundDrawable(noBtnDrawable);
                            noBtn.setLayoutParams(noBtnLayoutParams);

                            root.addView(yesBtn);
                            root.addView(noBtn);

                            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            layoutParams.width = 421;
                            layoutParams.height = 204;
                            layoutParams.y = 950;
                            dialog.getWindow().setAttributes(layoutParams);
                            dialog.setContentView(root);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    statusScheduleManager.isWriteable = true;
                                }
                            });

                            // Drawing stays blocked until the dialog is dismissed.
                            statusScheduleManager.isWriteable = false;
                            dialog.show();

                            yesBtn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Opens the fixed store address with ACTION_VIEW, then closes
                                    // the dialog.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=forui.android.OmniGalNoteLite&feature=search_result#?t=W251bGwsMSwyLDEsImZvcnVpLmFuZHJvaWQuT21uaUdhbE5vdGVQcm8iXQ.."));
                                    getContext().startActivity(intent);
                                    dialog.dismiss();
                                }
                            });

                            noBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }

                // The tool button is the root, so dragging a tool out in horizontal mode closes
                // this panel.
                btnList[i].setRootBtn(btn);
                // The margin adds the panel's left offset of 145 and the bar height of 83 to the
                // button's spot.
                btnList[i].setMargin(Lib.floatRatio(context, true, x + 145), Lib.floatRatio(context, false, y + 83));
                addView(btnList[i]);
            }


            // A scroll column for vertical mode. It is added to the bar only by setVertical, 580
            // units tall starting at 410, with arrows placed just above and below it.
            scrollView = new ScrollView(context);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setVerticalFadingEdgeEnabled(false);
            FrameLayout.LayoutParams scrollViewLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 83), Lib.intRatio(context, false, 580), Gravity.LEFT | Gravity.TOP);
            scrollViewLayoutParams.topMargin = Lib.intRatio(context, false, 410);
            // No overscroll glow or fading edges, so the list stops flat at its ends.
            scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
            scrollView.setLayoutParams(scrollViewLayoutParams);

            scrollLayout = new LinearLayout(context);
            // The inner list is 670 units tall, taller than the 580-unit scroll view, so the
            // buttons scroll.
            FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 83), Lib.intRatio(context, false, 670), Gravity.LEFT | Gravity.TOP);
            scrollLayout.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.setLayoutParams(scrollLayoutParams);


            scrollView.addView(scrollLayout);

            upArrow = new View(context);
            upArrow.setBackgroundResource(R.drawable.tool_up);
            FrameLayout.LayoutParams upLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 16), Lib.intRatio(context, false, 9), Gravity.LEFT | Gravity.TOP);

            upLayoutParams.leftMargin = Lib.intRatio(context, true, 26);
            upLayoutParams.topMargin = Lib.intRatio(context, false, 390);
            upArrow.setLayoutParams(upLayoutParams);


            downArrow = new View(context);
            downArrow.setBackgroundResource(R.drawable.tool_down);
            FrameLayout.LayoutParams downLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 16), Lib.intRatio(context, false, 9), Gravity.LEFT | Gravity.TOP);

            downLayoutParams.leftMargin = Lib.intRatio(context, true, 26);
            downLayoutParams.topMargin = Lib.intRatio(context, false, 1010);
            downArrow.setLayoutParams(downLayoutParams);


        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

        /**
         * Moves the buttons from the scroll list back into the grid and takes the scroll view and
         * arrows out of root. If the panel is not in vertical mode it returns at once.
         */
        @Override
        public void setHorizontal(ViewGroup root) {
            if (isVertical) {
                isVertical = false;

                root.removeView(scrollView);
                root.removeView(upArrow);
                root.removeView(downArrow);

                for (int i = 0; i < btnList.length; i++) {
                    scrollLayout.removeView(btnList[i]);
                    int x = i % 6 * 88 + 42;
                    int y = i / 6 * 90 + 15;
                    StatusScheduleManager.btnSetLayoutParams(btnList[i], Lib.intRatio(mContext, true, x), Lib.intRatio(mContext, false, y));
                    btnList[i].setMargin(Lib.floatRatio(mContext, true, x + 145), Lib.floatRatio(mContext, false, y + 83));
                    addView(btnList[i]);
                }
            }
        }

        @Override
        public void setVertical(ViewGroup root) {
            // Adds the scroll view and arrows to root and moves every button into the list, 65
            // units apart starting at 15. The ruler tool is hidden because the side bar now shows
            // the tools.
            if (!isVertical) {
                isVertical = true;
                rulerToolLayout.setVisibility(GONE);

                root.addView(scrollView);
                root.addView(upArrow);
                root.addView(downArrow);

                for (int i = 0; i < btnList.length; i++) {
                    removeView(btnList[i]);
                    int x = 2;
                    int y = i * 65 + 15;

                    StatusScheduleManager.btnSetLayoutParams(btnList[i], Lib.intRatio(mContext, true, x), Lib.intRatio(mContext, false, y));
                    // Margins equal the position in the list. Scrolling is not added, so icons
                    // dragged from a scrolled list start from the unscrolled spot.
                    btnList[i].setMargin(Lib.floatRatio(mContext, true, x), Lib.floatRatio(mContext, false, y));
                    scrollLayout.addView(btnList[i]);
                }

                Log.i("TestLog", "scrollLayout height : " + scrollLayout.getHeight());

            }
        }

        /**
         * Toggles only the buttons. The scroll view and arrows keep their visibility.
         */
        @Override
        public void setVisible(boolean b) {
            if (b) {
                for (int i = 0; i < btnList.length; i++) {
                    btnList[i].setVisibility(VISIBLE);
                }
            } else {
                for (int i = 0; i < btnList.length; i++) {
                    btnList[i].setVisibility(GONE);
                }
            }
        }

        /**
         * Tool button that remembers its index. A click on its icon closes the eraser panel and
         * runs the same tool.
         */
        private class ToolButton extends IconableButton {
            public ToolButton(Context context, int i) {
                super(context);
                index = i;
            }

            private final int index;

            @Override
            public OnClickListener getOnIconClickListener() {
                final int i = index;
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (openLayoutList[3].isShown()) {
                            openLayoutList[3].setVisibility(GONE);
                            statusScheduleManager.setEraser = false;
                        }
                        initTool(i);
                    }
                };
            }

            @Override
            public IconDrawable getOnIconDrawable() {
                return new IconDrawable() {
                    @Override
                    public void onIconDraw(Canvas c) {
                        onDraw(c);
                    }
                };
            }
        }

        /**
         * Runs tool index. Cases 0 and 1 switch to a selection mode, keeping the previous mode in
         * tmpMode. Cases 3 and 5 open dialogs. The rest only send a MenuList value to the
         * listener. An index outside 0-11 does nothing.
         */
        private void initTool(final int index) {
            final Dialog dialog;
            FrameLayout root;
            switch (index) {
                case 0:
                    // The mode in use is saved first so that it can be restored after the
                    // selection.
                    statusScheduleManager.tmpMode = statusScheduleManager.mMode;
                    statusScheduleManager.mMode = GlobalVariable.RECT_MODE;
                    break;
                case 1://자유선택
                    statusScheduleManager.tmpMode = statusScheduleManager.mMode;
                    statusScheduleManager.mMode = GlobalVariable.FREE_PATH_MODE;
                    break;
                case 2://붙여넣기
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.PASTE);
                    }
                    break;

                case 3://사진촬영
                    // Photo dialog: one button sends PHOTO and the other PICS, and each then
                    // dismisses the dialog.
                    dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    root = new FrameLayout(getContext());
                    root.setBackgroundResource(R.drawable.popup_bg_insert_image____);

                    View photoBtn = new View(getContext());
                    StateListDrawable photoBtnDrawable = new StateListDrawable();
                    photoBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_camera_selected));
                    // unselected event
                    photoBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_camera));
                    FrameLayout.LayoutParams photoBtnLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 100), Lib.intRatio(mContext, false, 39), Gravity.LEFT | Gravity.BOTTOM);
                    photoBtnLayoutParams.leftMargin = Lib.intRatio(mContext, true, 30);
                    photoBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 25);
                    photoBtn.setBackgroundDrawable(photoBtnDrawable);
                    photoBtn.setLayoutParams(photoBtnLayoutParams);


                    View drawingBtn = new View(getContext());
                    StateListDrawable drawingBtnDrawable = new StateListDrawable();
                    drawingBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_gallery_selected));
                    // unselected event
                    drawingBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_gallery));
                    FrameLayout.LayoutParams drawingBtnLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 100), Lib.intRatio(mContext, false, 39), Gravity.RIGHT | Gravity.BOTTOM);
                    drawingBtnLayoutParams.rightMargin = Lib.intRatio(mContext, true, 30);
                    drawingBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 25);
                    drawingBtn.setBackgroundDrawable(drawingBtnDrawable);
                    drawingBtn.setLayoutParams(drawingBtnLayoutParams);

                    root.addView(photoBtn);
                    root.addView(drawingBtn);

                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    layoutParams.width = Lib.intRatio(mContext, true, 300);
                    layoutParams.height = Lib.intRatio(mContext, false, 150);
                    layoutParams.y = Lib.intRatio(mContext, false, 1030);
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.setContentView(root);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            statusScheduleManager.isWriteable = true;
                        }
                    });


                    // Drawing stays blocked until the dismiss listener runs.
                    statusScheduleManager.isWriteable = false;

                    dialog.show();

                    photoBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (onCanvasMenuListener != null) {
                                onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.PHOTO);
                            }
                            dialog.dismiss();
                        }
                    });

                    drawingBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (onCanvasMenuListener != null) {
                                onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.PICS);
                            }
                            dialog.dismiss();

                        }
                    });
                    break;
                case 4://도장 이미지
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.STAMP);
                    }
                    break;

                case 5://연필 손글씨
                    // Finger-writing dialog. Unlike the photo dialog, it leaves isWriteable
                    // unchanged and has no dismiss listener.
                    dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    root = new FrameLayout(getContext());
                    root.setBackgroundResource(R.drawable.popup_bg_mode);
                    View onBtn = new View(getContext());
                    StateListDrawable onBtnDrawable = new StateListDrawable();
                    onBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_on_selected));
                    // unselected event
                    onBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_on));
                    FrameLayout.LayoutParams onBtnLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 100), Lib.intRatio(mContext, false, 39), Gravity.LEFT | Gravity.BOTTOM);
                    onBtnLayoutParams.leftMargin = Lib.intRatio(mContext, true, 30);
                    onBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 25);
                    onBtn.setBackgroundDrawable(onBtnDrawable);
                    onBtn.setLayoutParams(onBtnLayoutParams);

                    View offBtn = new View(getContext());
                    StateListDrawable offBtnDrawable = new StateListDrawable();
                    offBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_off_selected));
                    // unselected event
                    offBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_off));
                    FrameLayout.LayoutParams offBtnLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 100), Lib.intRatio(mContext, false, 39), Gravity.RIGHT | Gravity.BOTTOM);
                    offBtnLayoutParams.rightMargin = Lib.intRatio(mContext, true, 30);
                    offBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 25);
                    offBtn.setBackgroundDrawable(offBtnDrawable);
                    offBtn.setLayoutParams(offBtnLayoutParams);

                    root.addView(onBtn);
                    root.addView(offBtn);

                    WindowManager.LayoutParams layoutParams2 = dialog.getWindow().getAttributes();
                    layoutParams2.gravity = Gravity.TOP;
                    layoutParams2.width = Lib.intRatio(mContext, true, 300);
                    layoutParams2.height = Lib.intRatio(mContext, false, 150);
                    layoutParams2.y = Lib.intRatio(mContext, false, 90);
                    dialog.getWindow().setAttributes(layoutParams2);
                    dialog.setContentView(root);
                    dialog.setCanceledOnTouchOutside(true);

                    dialog.show();

                    onBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The flag is set only if it differs, but the toast shows in both
                            // cases.
                            if (!statusScheduleManager.fingerWriteMode) {
                                statusScheduleManager.fingerWriteMode = true;
                            }
                            Toast onToast = Toast.makeText(getContext(), "FingerWrightMode ON", Toast.LENGTH_SHORT);
                            onToast.show();
                            dialog.dismiss();
                        }
                    });

                    offBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (statusScheduleManager.fingerWriteMode) {
                                statusScheduleManager.fingerWriteMode = false;
                            }
                            Toast offToast = Toast.makeText(getContext(), "FingerWrightMode OFF", Toast.LENGTH_SHORT);
                            offToast.show();
                            dialog.dismiss();
                        }
                    });
                    break;
                case 6:
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.PDF);
                    }
                    break;
                case 7://저장
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.SAVE_IMAGE);
                    }
                    break;
                case 8://공유
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.SNS);
                    }
                    break;
                case 9://스타일 변경
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.CHANGE_BACKGROUND);
                    }
                    break;

                case 10:
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.NEW_PAGE);
                    }
                    break;
                case 11://삭제
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.DELETE_PAGE);
                    }
                    break;

            }
        }
    }
}
