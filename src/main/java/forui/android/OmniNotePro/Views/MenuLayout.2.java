package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.DrawingTools.PenHolder;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

/**
 * Lib.floatRatio and Lib.intRatio are called with true for horizontal values and false for
 * vertical ones throughout this file.
 */
@SuppressLint("WrongCall")
public class MenuLayout  extends FrameLayout {
	
	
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
			// The square's bounds and corner radii are scaled once per call through
			// Lib.floatRatio, so the button keeps its proportions across screen sizes.
			super(context);
			
			btnRect    = new RectF(Lib.floatRatio(context, true, 12), 
									Lib.floatRatio(context, false, 10), 
									Lib.floatRatio(context, true, 51), 
									Lib.floatRatio(context, false, 52));
			paint     = new Paint(Paint.ANTI_ALIAS_FLAG);
			// This is only the color shown before the first setColor call.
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
			super.onDraw(canvas);
			
		}
	


		/**
		 * Alpha takes 0..255 and is applied on top of the color set through setColor.
		 */
		private void setPaintAlpha(int alpha) {
			paint.setAlpha(alpha);
		}


		private void setColor(int penColor) {
			paint.setColor(penColor);
		}
	}

	private PenHolder penHolder;
	private StatusScheduleManager statusScheduleManager;

	/**
	 * Color picker panel with six preset buttons, a transparency bar, and an HSB bar group that
	 * swaps with a swatch image. Each control writes statusScheduleManager.penColor or penAlpha
	 * and mirrors the result onto the selected preset, colorBtn and the pen.
	 */
	private class ColorOpenLayout extends RotatableLayout {
		
		private float[] mHSVColor;
		private float[] tmpHSVColor;
		
		private ColorButton[] colorButtonList;
		private int[] colorList;
		private SimpleColorButton colorBtn;
		
		private FrameLayout swatchLayout;

		private FrameLayout hsbLayout;
		
		private ImageButton hsbToggleBtn;
		private CustomSeekBar alphaSeekBar;
		private HSVSeekBar hueSeekbBar;
		private HSVSeekBar saturationSeekBar;
		private HSVSeekBar brightnessSeekBar;
		private View tranceText;
		private View lineView;
		
		private View swatchTableView;
		
		private ImageButton hsbBtn;
		
		/**
		 * statusScheduleManager must be set before this runs, because its penColor is read at
		 * once. penHolder must be set before any listener below fires.
		 */
		public ColorOpenLayout(final Context context, 
				final SimpleColorButton btn) {
			
			super(context);
			this.colorBtn = btn;
			
			mHSVColor = new float[3];
			tmpHSVColor = new float[3];
			
			Color.colorToHSV(statusScheduleManager.penColor, mHSVColor);
			
			setBackgroundResource(R.drawable.color_base);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 563), 
					 Lib.intRatio(context, false, 628), 
					 Gravity.LEFT|Gravity.TOP);
			
			// The panel sits at 145,100 in scaled units. The preset buttons add the same 145 to
			// their own x when given setMargin.
			lp.leftMargin = Lib.intRatio(context, true, 145);
			lp.topMargin  = Lib.intRatio(context, false, 100);
			
			setLayoutParams(lp);
			
			// colorList is indexed by colorButtonList.length, so both arrays must keep the same
			// size.
			colorButtonList = new ColorButton[6];
			colorList = new int[6];
			colorList[0] = Color.BLACK;
			colorList[1] = Color.RED;
			colorList[2] = Color.YELLOW;
			colorList[3] = Color.GREEN;
			colorList[4] = Color.CYAN;
			colorList[5] = Color.BLUE;
			
			for(int i=0; i<colorButtonList.length; i++) {
				
				colorButtonList[i] = new ColorButton(context);
				
				colorButtonList[i].setAttrId(2);
				colorButtonList[i].setColor(colorList[i]);
						
				StatusScheduleManager.btnMake(colorButtonList[i], 
						getResources(), 
						R.drawable.color_seleced_base, 
						R.drawable.icon_color, 
						android.R.attr.state_selected, 
						Lib.intRatio(context, true,  (80*i) + 30), 
						Lib.intRatio(context, false, 20));
			
				colorButtonList[i].setOnClickListener(clickListener);
				colorButtonList[i].setRootBtn(btn);
				colorButtonList[i].setMargin
				(Lib.floatRatio(context, true, (80*i)+30+145), 
				 Lib.floatRatio(context, false, 103));

				addView(colorButtonList[i]);
			}

			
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
					// setVisibility here is the enclosing ColorOpenLayout's, so this button shows
					// or hides the whole panel.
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
			// A range of 0..255 maps one step to one alpha level. Progress 55 gives penAlpha 200.
			alphaSeekBar.setMax(255);
			
			addView(alphaSeekBar);
			
			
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
			
			
			// Red sits at both ends so the hue gradient wraps: hue 0 and hue 360 are the same
			// color.
			int[] mColors = new int[7];
			mColors[0] = Color.RED;
			mColors[1] = Color.YELLOW;
			mColors[2] = Color.GREEN;
			mColors[3] = Color.CYAN;
			mColors[4] = Color.BLUE;
			mColors[5] = Color.MAGENTA;
			mColors[6] = Color.RED;

			hsbLayout = new FrameLayout(context);
			FrameLayout.LayoutParams hslp = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 510), 
					 Lib.intRatio(context, false, 355), 
					 Gravity.LEFT|Gravity.BOTTOM);
			
			
			hslp.leftMargin = Lib.intRatio(context, true,  10);
			hslp.bottomMargin  = Lib.intRatio(context, false, 60);

			hsbLayout.setLayoutParams(hslp);

			addView(hsbLayout);
			
			
			swatchLayout = new FrameLayout(context);
			// swatchLayout reuses the same LayoutParams object as hsbLayout, so both occupy the
			// same slot. Changing hslp moves both of them.
			swatchLayout.setLayoutParams(hslp);

			addView(swatchLayout);
			// The HSB bars are shown first. The toggle button swaps the two layouts.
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
			// Progress is used directly as the hue in degrees. The HSV hue range is [0, 360), so
			// 359 is the top.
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
			// Progress 0..100 is divided by 100 to give saturation 0..1.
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

			FrameLayout.LayoutParams askLP = new FrameLayout.LayoutParams
					(Lib.intRatio(context, true, 489),
				 	Lib.intRatio(context, false, 246),
				 	Gravity.CENTER);
			
			swatchTableView.setLayoutParams(askLP);
			swatchLayout.addView(swatchTableView);
			
			hsbToggleBtn = new ImageButton(context);
			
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
			
			
			hueSeekbBar.setShader(mColors);
			
			// Color.HSVToColor returns an opaque color, so penColor never carries alpha here.
			// Transparency lives only in penAlpha.
			statusScheduleManager.penColor = Color.HSVToColor(mHSVColor);
			
			// The saturation bar's gradient runs from s = 0 to s = 1 at the current hue and
			// brightness. For example, with h = 0 and v = 1 it runs from white to pure red.
			tmpHSVColor[0] = mHSVColor[0];
			tmpHSVColor[1] = 0;
			tmpHSVColor[2] = mHSVColor[2];
			int color0 = Color.HSVToColor(tmpHSVColor);
			
			tmpHSVColor[1] = 1;

			int color1 = Color.HSVToColor(tmpHSVColor);
			saturationSeekBar.setShader(new int[] {color0, color1});
			
			// The brightness bar's gradient runs from v = 0 (black) to v = 1 at the current hue
			// and saturation.
			tmpHSVColor[0] = mHSVColor[0];
			tmpHSVColor[1] = mHSVColor[1];
			tmpHSVColor[2] = 0;
			color0 = Color.HSVToColor(tmpHSVColor);

			tmpHSVColor[2] = 1;
			color1 = Color.HSVToColor(tmpHSVColor);
			
			brightnessSeekBar.setShader(new int[] {color0, color1});
			
			// This runs before the seek bar listeners are attached, so nothing it changes on the
			// bars reaches the pen yet.
			colorButtonList[0].performClick();
			
			alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onProgressChanged(SeekBar seekBar, 
						int progress, 
						boolean fromUser) {
	                
					// the bar shows transparency, so alpha is its inverse
					statusScheduleManager.penAlpha = 
							255 - progress;

					// Only the first selected preset is recolored.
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
			
			swatchTableView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Touch coordinates are truncated to whole pixels before the bounds check and
					// the pixel read.
					int x = (int)event.getX();
					int y = (int)event.getY();
					
					Rect outRect = new Rect();
					v.getDrawingRect(outRect);
					
					// getPixel runs only for points inside the view's drawing rect. Touches
					// outside it are still consumed.
					if(outRect.contains(x, y)) {
						statusScheduleManager.penColor = v.getDrawingCache().getPixel(x, y);
						
						Color.colorToHSV(statusScheduleManager.penColor, mHSVColor);
				        
				        // Hue stays in degrees, while saturation and brightness are scaled to the
				        // 0..100 bar range. For example, s = 0.756 becomes progress 75.
				        int hue = (int)(mHSVColor[0]);
				        int saturation = (int)(mHSVColor[1] * 100.0f);
				        int brightness = (int)(mHSVColor[2] * 100.0f);

				        hueSeekbBar.setProgress(hue);
				        saturationSeekBar.setProgress(saturation);
				        brightnessSeekBar.setProgress(brightness);
				        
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
						
						tmpHSVColor[0] = mHSVColor[0];
						tmpHSVColor[1] = mHSVColor[1];
						tmpHSVColor[2] = 0;
						color0 = Color.HSVToColor(tmpHSVColor);

						tmpHSVColor[0] = mHSVColor[0];
						tmpHSVColor[1] = mHSVColor[1];
						tmpHSVColor[2] = 1;
						color1 = Color.HSVToColor(tmpHSVColor);
						
						brightnessSeekBar.setShader(new int[] {color0, color1});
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
			
			hueSeekbBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onProgressChanged(SeekBar seekBar, 
						int progress, 
						boolean fromUser) {
					
					// Hue changes move both gradients, because both the saturation and brightness
					// bars are built at the current hue.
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
			
			saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onProgressChanged(SeekBar seekBar, 
						int progress, 
						boolean fromUser) {
					
					// Progress 75 gives saturation 0.75.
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
			
			brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onProgressChanged(SeekBar seekBar, 
						int progress, 
						boolean fromUser) {
					
					// Progress 40 gives brightness 0.40.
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
					
					// Only the saturation bar's gradient depends on brightness, so it is the only
					// gradient rebuilt here.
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

			hsbToggleBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The state is read before it is flipped. Selected means the swatch is
					// showing, so a tap switches back to the HSB bars. The first tap shows the
					// swatch.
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

					// The flipped state also switches the toggle's image through the state list
					// set above.
					v.setSelected(v.isSelected() ? false : true);
				}
			});
		}
	};
}
