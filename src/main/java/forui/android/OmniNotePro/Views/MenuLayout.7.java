package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.DrawingTools.PenHolder;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

import java.util.Formatter;
import java.util.Locale;

/**
 * WrongCall is suppressed because PenButton.onIconDraw calls onDraw directly.
 */
@SuppressLint("WrongCall")
public class MenuLayout extends FrameLayout {
	
	private RotatableLayout[] openLayoutList;
	private Context mContext;
	private OnCanvasMenuListener onCanvasMenuListener;
	private StatusScheduleManager statusScheduleManager;
	private RulerToolLayout rulerToolLayout;
	
	private PenHolder penHolder;
	
	public interface IconDrawable {
		void onIconDraw( Canvas canvas );
	}
	
	/**
	 * An image button with a rounded rectangle drawn in the paint color behind its image.
	 */
	private class SimpleColorButton extends ImageButton {
		
		private RectF btnRect;
		private Paint paint;
		
		public SimpleColorButton( Context context ) {
			super(context);
			
			// Throughout this file, true is passed to Lib ratio calls for horizontal values and
			// false for vertical ones.
			btnRect = new RectF(Lib.floatRatio(context, true, 12.0F),Lib.floatRatio(context, false, 10.0F),Lib.floatRatio(context, true, 51.0F),Lib.floatRatio(context, false, 52.0F));
			
			paint = new Paint( Paint.ANTI_ALIAS_FLAG );
			paint.setColor( 0xFF990000 );
		}
		
		@Override
		protected void onDraw( Canvas canvas ) {
			canvas.drawRoundRect(btnRect, Lib.floatRatio(mContext, true, 7.0F), Lib.floatRatio(mContext, false, 7.0F), paint);
			super.onDraw(canvas);
		}
		
		private void setColor( int color ) {
			paint.setColor(color);
		}
		
		private void setPaintAlpha( int alpha ) {
			paint.setAlpha(alpha);
		}
	}
	
	/**
	 * The pen selection panel holds five pen buttons, a stroke size seek bar, a size preview and a
	 * numeric label. It can re-parent these into a vertical layout.
	 */
	public class PenOpenLayout extends RotatableLayout {
		
		private PenButton[] penList;
		private int[] penIconList;
		private ImageButton penBtn;
		private CustomSeekBar sizeSeekBar;
		private SizeView sizeView;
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
			
			penHolder = PenHolder.getInstance();
			penIconList = new int[]{R.drawable.icon_pen, R.drawable.icon_brush, R.drawable.icon_marker, R.drawable.icon_highlight, R.drawable.icon_ruler};
			
			penList = new PenButton[penIconList.length];
			
			for( int i = 0; i < penList.length; i++ ) {
				penList[i] = new PenButton(context, i, penHolder.getPen(i));
				penList[i].setAttrId(1);
				// Pens are laid out 90 units apart from 20. Pen 4 sits at left 380.
				int left = i * 90 + 20;
				int top = 20;
				StatusScheduleManager.btnMake(penList[i], getResources(), R.drawable.icon_selected, penIconList[i], android.R.attr.state_selected, Lib.intRatio(context, true, left), Lib.intRatio(context, false, top));
				final int index = i;
				
				penList[i].setOnClickListener(new View.OnClickListener() {
					public void onClick( View v ) {
						// Index 4 (icon_ruler) toggles the ruler tool panel. Choosing any other
						// pen always hides it.
						if( index == 4 ) {
							if( rulerToolLayout.isShown() ) {
								rulerToolLayout.setVisibility(View.GONE);
							} else {
								rulerToolLayout.setVisibility(View.VISIBLE);
							}
						} else {
							rulerToolLayout.setVisibility(View.GONE);
						}
						
						// -1 keeps the pen's own stored stroke width instead of forcing a size.
						initPen(index, -1);
					}
				});
				
				penList[i].setRootBtn(btn);
				// The added 145 is this layout's own left margin. In vertical mode the pens sit
				// directly in root and get their plain offsets.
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
			
			// These are allocated once and reused on every progress change.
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
					PenHolder.Pen pen = penHolder.getPen();
					
					float min = pen.getMinSize();
					float max = pen.getMaxSize();
					
					// Maps seek bar progress 0..1000 linearly onto the pen's min..max size, so it
					// depends on setMax(1000). With min 1 and max 21, token is 0.02 and progress
					// 500 gives 11.0.
					float token = ( max - min ) / 1000;
					
					statusScheduleManager.penSize = ( progress * token ) + min;
					
					sizeView.setSize(statusScheduleManager.penSize);
					sizeView.invalidate();
					
					// The builder is shared across callbacks, so it is cleared before each format.
					// Without this, sizes would pile up in the label. The default locale may print
					// a comma as the decimal separator.
					mFormatBuilder.setLength(0);
					String mSize = mFormatter.format("%.1f", statusScheduleManager.penSize).toString();
					sizeTextView.setText( mSize );
					sizeTextView.invalidate();
					
					pen.setStrokeWidth(statusScheduleManager.penSize);
				}
			});
			// The click listener reads rulerToolLayout and statusScheduleManager, so both must be
			// set before this constructor runs. Clicking pen 0 here selects it and syncs the seek
			// bar, size view and label to its stored width.
			penList[0].performClick();
		}
		
		public void setVertical( ViewGroup root ) {
			if( !isVerticalMode ) {
				isVerticalMode = true;
				// The isVerticalMode guard makes repeated calls do nothing. All children are
				// detached here before they are re-added to root.
				removeAllViews();
				
				for( int i = 0; i < penList.length; i++ ) {
					int left = 4;
					// Pens are stacked 65 units apart from 255. Pen 4 sits at top 515.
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
				
				// RulerToolLayout.setVertical only replaces its layout params, so a null root is
				// accepted.
				rulerToolLayout.setVertical( null );
			}
		}
		
		public void setHorizontal( ViewGroup root ) {
			if( isVerticalMode ) {
				isVerticalMode = false;
				
				// A View can have only one parent, and addView throws if the child is still
				// attached. Each child is therefore removed from root before it goes back into
				// this layout.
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
		
		/**
		 * Every touch is consumed so it never reaches views beneath the panel.
		 */
		@Override
		public boolean onTouchEvent( MotionEvent event ) {
			return true;
		}
		
		/**
		 * Children are toggled one by one rather than this layout as a whole. In vertical mode
		 * they live in root, not in this layout.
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
		 * Selects pen index 0..4, updates its icon and size controls, and copies the current color
		 * and alpha into the pen.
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
			
			// A negative size means the pen keeps its own width. Otherwise the given size is
			// applied to the pen as well.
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
			
			// This is the inverse of the seek bar mapping, and the int cast truncates. With min 1,
			// max 21 and size 11, progress is 500. When the progress value changes, SeekBar fires
			// onProgressChanged. That recomputes penSize from the truncated progress and writes it
			// back to the pen.
			sizeSeekBar.setProgress((int) ((statusScheduleManager.penSize - min) / token));
			sizeSeekBar.invalidate();
			
			// The previous mode must be read before it is overwritten below. The listener is
			// notified only when the mode was 1028 before this selection.
			if( statusScheduleManager.mMode == 1028 ) {
				needUpdate = true;
			} else {
				needUpdate = false;
			}
			
			// Index 4 is the ruler pen, so it takes the mode last chosen in the ruler tool. Every
			// other pen uses 1020.
			if( index == 4 ) {
				statusScheduleManager.mMode = rulerToolLayout.getCurrentRulerMode();
			} else {
				statusScheduleManager.mMode = 1020;
			}
			
			if( needUpdate && onCanvasMenuListener != null ) {
				onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.ON_PEN_SELECT);
			}
		}
		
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
				// The width is captured when the listener is built, not when it is clicked. A
				// click restores the width the pen had at that moment.
				final float size = pen.getStrokeWidth();
				
				return  new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						// openLayoutList must hold at least four entries. If entry 3 is open, it
						// is hidden and setEraser is cleared before the pen switches.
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
				
				// The label shows the width captured here. It does not track later changes until a
				// new IconDrawable is requested.
				final float size = pen.getStrokeWidth();
				final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPaint.setTextSize(10);
				mPaint.setColor(0xFF44EE77);
				
				return new IconDrawable() {
					@Override
					public void onIconDraw(Canvas canvas) {
						// The button's own content is drawn first, and the size text is overlaid
						// on it.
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
	 * A three-button panel for choosing the ruler shape. The choice is kept in currentRulerMode
	 * and written to mMode.
	 */
	public class RulerToolLayout extends RotatableLayout {
		
		/**
		 * 1030 matches lineBtn, which starts selected.
		 */
		private int currentRulerMode = 1030;
		
		public RulerToolLayout( Context context ) {
			
			super(context);
			
			final View lineBtn = new View(context);
			
			StateListDrawable lineBtnDrawable = new StateListDrawable();
			// StateListDrawable uses the first matching entry. Selected must come before the
			// not-pressed entry, or a selected button would show the plain image.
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
			
			FrameLayout.LayoutParams rulerToolLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 86), Lib.intRatio(context, false, 234), Gravity.LEFT | Gravity.TOP);
			rulerToolLayoutParams.leftMargin = Lib.intRatio(context, true, 514);
			rulerToolLayoutParams.topMargin = Lib.intRatio(context, false, 243);
			setLayoutParams(rulerToolLayoutParams);
			
			lineBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					// Each shape choice sets the mode, hides the panel and keeps exactly one shape
					// button selected.
					currentRulerMode = 1030;
					statusScheduleManager.mMode = currentRulerMode;
					setVisibility(View.GONE);
					v.setSelected(true);
					squareBtn.setSelected(false);
					circleBtn.setSelected(false);
				}
			});
			
			squareBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					currentRulerMode = 1032;
					statusScheduleManager.mMode = currentRulerMode;
					setVisibility(View.GONE);
					v.setSelected(true);
					lineBtn.setSelected(false);
					circleBtn.setSelected(false);
				}
			});
			
			circleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick( View v ) {
					currentRulerMode = 1033;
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
		
		public void setVisible( final boolean b ) {
			
		}
	}
}
