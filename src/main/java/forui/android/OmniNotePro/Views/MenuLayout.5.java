package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.DrawingTools.PenHolder;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener.MenuList;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

/**
 * The lint suppression covers MenuIconableButton, which calls its own onDraw directly from its
 * icon drawable.
 */
@SuppressLint("WrongCall")
public class MenuLayout extends FrameLayout{
	private Context mContext;
	private StatusScheduleManager statusScheduleManager;
	private PenHolder penHolder;
	private OnCanvasMenuListener onCanvasMenuListener;
	private RulerToolLayout rulerToolLayout;
	private RotatableLayout[] openLayoutList;
	/**
	 * A button that paints a rounded colour swatch beneath its own image.
	 */
	private class SimpleColorButton extends ImageButton {
		private RectF btnRect;
		private Paint paint;
		
		public SimpleColorButton(Context context) {
			super(context);
			btnRect = new RectF(
				Lib.floatRatio(context, true, 12),
				Lib.floatRatio(context, false, 10),
				Lib.floatRatio(context, true, 51),
				Lib.floatRatio(context, false, 52)
			);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xff990000);
		}
		
		/**
		 * The swatch is drawn first so the button image lands on top of it. The radii use the
		 * outer mContext, which must be set before the first draw.
		 */
		@Override
		protected void onDraw (Canvas canvas) {
			canvas.drawRoundRect(btnRect,
					Lib.floatRatio(mContext, true, 7),
					Lib.floatRatio(mContext, false, 7), paint);
			super.onDraw(canvas);
		}
		
		/**
		 * Paint.setColor also replaces alpha, so call setPaintAlpha after setColor, not before.
		 */
		private void setColor(int color) {
			paint.setColor(color);
		}
		
		private void setPaintAlpha(int value) {
			paint.setAlpha(value);
		}
	}
	
	public class MenuView extends FrameLayout {
		private EarserIconableButton eraser;
		private ImageButton penFingerToggle;
		private ImageButton penBtn;
		private SimpleColorButton colorBtn;
		private ImageButton toolBtn;

		private MenuIconableButton undoBtn;
		private MenuIconableButton redoBtn;

		private ImageButton backBtn;
		private ImageButton homeBtn;

		private View verticalLine1, verticalLine2;

		private StateListDrawable horizontalPenFingerBackgroundDrawable;
		private StateListDrawable horizontalPenImageDrawable;
		private StateListDrawable horizontalFingerImageDrawable;
		private LayerDrawable horizontalFingerLayerDrawable;
		private LayerDrawable horizontalPenLayerDrawable;

		private StateListDrawable verticalPenFingerBackgroundDrawable;
		private StateListDrawable verticalPenImageDrawable;
		private StateListDrawable verticalFingerImageDrawable;
		private LayerDrawable verticalFingerLayerDrawable;
		private LayerDrawable verticalPenLayerDrawable;

		/**
		 * Fires LONG_CLICK_TIME after an eraser press unless UP or CANCEL removes the message
		 * first. The no-argument Handler posts to the looper of the thread that builds MenuView.
		 */
		private Handler longClickHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				statusScheduleManager.menuViewEraserLongClick = true;
			}
		};

		/**
		 * Reports its MenuList to the listener when the icon is clicked; nothing happens if no
		 * listener is set.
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
						// Draws the icon with this button's own onDraw; this direct call is the
						// reason for the WrongCall suppression.
						MenuIconableButton.this.onDraw(canvas);
					}
				};
			}
		}

		/**
		 * penHolder and statusScheduleManager are dereferenced here, so they must be set on the
		 * outer layout before a MenuView is built. The click handlers also need openLayoutList to
		 * hold at least four entries and need rulerToolLayout.
		 */
		public MenuView(Context context) {
			super(context);
			setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			
			FrameLayout.LayoutParams layoutParams = new LayoutParams(
				Lib.intRatio(context, true, 800),
				Lib.intRatio(context, false, 83),
				Gravity.LEFT | Gravity.TOP
			);
			
			setLayoutParams(layoutParams);

			// These bitmaps are decoded at ratio size 176 by 30, while the toggle view is 176 by
			// 40.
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

			// Selected means finger mode: the finger-on runnable selects the toggle and the
			// finger-off runnable deselects it.
			horizontalPenFingerBackgroundDrawable = new StateListDrawable();
			horizontalPenFingerBackgroundDrawable.addState(new int[] { android.R.attr.state_selected }, horizontalPenFingerBackgroundDrawable_select);
			horizontalPenFingerBackgroundDrawable.addState(new int[] { -android.R.attr.state_selected }, horizontalPenFingerBackgroundDrawable_Unselect);

			horizontalPenImageDrawable = new StateListDrawable();
			horizontalPenImageDrawable.addState(new int[] { android.R.attr.state_pressed }, horizontalPenImageDrawable_press);
			horizontalPenImageDrawable.addState(new int[] { -android.R.attr.state_pressed }, horizontalPenImageDrawable_Unpress);

			horizontalFingerImageDrawable = new StateListDrawable();
			horizontalFingerImageDrawable.addState(new int[] { android.R.attr.state_pressed }, horizontalFingerImageDrawable_press);
			horizontalFingerImageDrawable.addState(new int[] { -android.R.attr.state_pressed }, horizontalFingerImageDrawable_Unpress);

			// Both stacks share one background instance, so the selected background looks the same
			// whichever image stack is shown.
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


			eraser = new EarserIconableButton(context, penHolder.getPen(5));
			
			StateListDrawable eraserBackgroundDrawable = new StateListDrawable();
			eraserBackgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.eraser_base_down));
			eraserBackgroundDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.eraser_base_up));

			eraser.setBackgroundDrawable(eraserBackgroundDrawable);
			eraser.setImageResource(R.drawable.icon_eraser);
			
			eraser.setAttrId(-1);
			
			FrameLayout.LayoutParams eraserLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 74), Lib.intRatio(context, false, 74), Gravity.LEFT | Gravity.TOP);
			eraser.setLayoutParams(eraserLayoutParams);
			addView(eraser);

			penFingerToggle = new ImageButton(context);
			// No background, so only the layered pen or finger image is drawn.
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
			// Same offsets as passed to btnMake above, in float form; keep the two in step.
			undoBtn.setMargin(Lib.floatRatio(context, true, 540),
					Lib.floatRatio(context, false, 2));	
			undoBtn.setAttrId(-1);
			addView(undoBtn);
			
			redoBtn = new MenuIconableButton(context, MenuList.REDO);
			StatusScheduleManager.btnMake(redoBtn, getResources(), R.drawable.icon_select_on_bar, R.drawable.icon_redo,
					android.R.attr.state_pressed, Lib.intRatio(context, true, 605),
					Lib.intRatio(context, false, 2));
			redoBtn.setMargin(Lib.floatRatio(context, true, 605),
					Lib.floatRatio(context, false, 2));	
			redoBtn.setAttrId(-1);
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

			// The toggle is split into a pen half (left, or top when vertical) and a finger half.
			// While pressed, the image follows the finger; the mode is only committed on release.
			// Always returning true keeps the MOVE and UP events coming to this listener.
			penFingerToggle.setOnTouchListener(new View.OnTouchListener() {
				private boolean prevLeft;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();
					int width = v.getWidth();
					int height = v.getHeight();
					// Integer halving truncates: a width of 176 px gives 88, so x = 88 already
					// falls in the finger half. A width of 175 gives 87.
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
						v.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (v.isPressed()) {
							// Leaving the view (edges count as outside) cancels the press. The
							// image goes back to the current mode, read from the selected state,
							// which is true in finger mode. Moving back inside does not re-press,
							// so the next UP changes nothing.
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
							// The half under the finger at release decides the mode: pen half
							// turns finger mode off.
							if (prevLeft) {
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

			penBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selected state flips first; everything below reads the new value.
					v.setSelected(!v.isSelected());
					if (statusScheduleManager.vertical) {
						if (v.isSelected()) {
							// In vertical mode each button owns one panel: 0 for pen, 1 for color,
							// 2 for tool. Opening one sets it vertical and the other two
							// horizontal, then moves the buttons and divider lines to match.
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
							colorBtn.setSelected(false);
							toolBtn.setSelected(false);
						} else {
							openLayoutList[0].setHorizontal(MenuView.this);
						}
					} else {
						if (v.isSelected()) {
							// openLayoutList[3] is hidden by the loop below, so eraser mode is
							// dropped along with it. isShown is true only if the view and all its
							// ancestors are visible.
							if (openLayoutList[3].isShown()) {
								statusScheduleManager.setEraser = false;
							}
							// Hide every panel, then show only this button's panel, so at most one
							// is open.
							for(RotatableLayout itr:openLayoutList) {
								itr.setVisibility(View.GONE);
							}
							
							openLayoutList[0].setVisibility(View.VISIBLE);
							colorBtn.setSelected(false);
							toolBtn.setSelected(false);
						} else {
							openLayoutList[0].setVisibility(View.GONE);
							// Closing the pen panel also hides the ruler; the color and tool
							// buttons hide it when they open instead.
							rulerToolLayout.setVisibility(View.GONE);
						}
					}
				}
			});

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
						// Unlike the pen and color buttons, this clears eraser mode whenever
						// openLayoutList[3] is shown, on both open and close.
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

			// Leaving finger mode shows the buttons and panels again. The state arrays hold only
			// the selected flag, so any pressed look on the image layer is dropped. The
			// on-runnable below is the same with visibility and selection reversed.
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
			// Eraser gestures: press turns eraser mode on at once. Holding past LONG_CLICK_TIME
			// makes it a hold-to-erase that ends on release. Two taps within DOUBLE_CLICK_TIME ask
			// to clear the page. A single tap leaves a clickHandler message pending for
			// DOUBLE_CLICK_TIME.
			eraser.setOnTouchListener(new View.OnTouchListener() {

				private final static int DOUBLE_CLICK_TIME = 120;
				private final static int LONG_CLICK_TIME = 500;
				private boolean isDoubleClick;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Eraser mode starts on the press itself, before it is known whether this is a
					// tap, a hold or a double tap.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Log.i("TestLog", "Action DOWN");
						statusScheduleManager.setEraser = true;
						v.setPressed(true);
						statusScheduleManager.menuViewEraserLongClick = false;
						isDoubleClick = false;
						// 1445 is the message code used by both the click and long-click handlers
						longClickHandler.sendEmptyMessageDelayed(1445, LONG_CLICK_TIME);
						// A pending clickHandler message means the previous tap was released less
						// than DOUBLE_CLICK_TIME ago. For example, a release at 0 ms queues a
						// message due at 120 ms; a press at 80 ms removes it and becomes a double
						// tap, while a press at 150 ms does not.
						if (clickHandler.hasMessages(1445)) {
							clickHandler.removeMessages(1445);
							isDoubleClick = true;
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						Log.i("TestLog", "Action MOVE");

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.i("TestLog", "Action UP");
						eraser.setPressed(false);
						// Released before LONG_CLICK_TIME, so the long-click flag stays false and
						// the tap is handled below.
						longClickHandler.removeMessages(1445);
						// After a hold, eraser mode is dropped on release unless openLayoutList[3]
						// is shown.
						if (statusScheduleManager.menuViewEraserLongClick) {
							// keep eraser mode while the eraser layout is shown
							if (!openLayoutList[3].isShown()) {
								statusScheduleManager.setEraser = false;
								statusScheduleManager.menuViewEraserLongClick = false;
							}
						} else if (isDoubleClick) {

							// Clear-all confirmation, placed at ratio offset 50,50 with ratio size
							// 270 by 158. Writing is blocked while it is open and re-enabled on
							// any dismiss.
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
							// Tapping outside dismisses without clearing. The dismiss listener
							// restores isWriteable but leaves setEraser untouched.
							dialog.setCanceledOnTouchOutside(true);
							DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									statusScheduleManager.isWriteable = true;
								}

							};

							dialog.setOnDismissListener(onDismissListener);
							statusScheduleManager.isWriteable = false;
							dialog.show();

							// Listeners are attached after show(); taps can only arrive later on
							// the same thread, so none are missed.
							okBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									//Menu 선택 Callback
									if (onCanvasMenuListener != null) {
										onCanvasMenuListener.onMenuStart(MenuList.CLEAR);
									} 
									// Eraser mode and its panel both end after a clear.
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

							// A Dialog keeps a single dismiss listener, so this one replaces the
							// listener set above; both only restore isWriteable.
							DialogInterface.OnDismissListener onDismissListener2 = new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									statusScheduleManager.isWriteable = true;
								}

							};
							dialog.setOnDismissListener(onDismissListener2);
							statusScheduleManager.isWriteable = false;
							
						} else {
							// Single tap: arms the double-tap window that the next press checks.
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
	} // MenuView
}
