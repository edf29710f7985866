package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.DrawingTools.PenHolder;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

import java.util.Formatter;
import java.util.Locale;

@SuppressLint({ "WrongCall" })
public class MenuLayout extends FrameLayout{
	
	private Context mContext;
	private IconContainerView containerView;
	private RotatableLayout[] openLayoutList;
	private RulerToolLayout rulerToolLayout;
	private OnCanvasMenuListener onCanvasMenuListener;
	private StatusScheduleManager statusScheduleManager;

	public interface IconDrawable{
		void onIconDraw(Canvas canvas);
	}
	// Menu bar that switches between a top row and a side column. Pen, color and tool each own one
	// of the open panels at indices 0 to 2, and index 3 is the eraser panel.
	public class MenuView extends FrameLayout{
		
		private boolean containerShown;
		private ImageButton penFingerToggle;
		private View verticalLine1;
		private View verticalLine2;
		private LayerDrawable horizontalPenLayerDrawable;
		private LayerDrawable horizontalFingerLayerDrawable;
		private LayerDrawable verticalPenLayerDrawable;
		private LayerDrawable verticalFingerLayerDrawable;
		
		private ImageButton penBtn;
		private SimpleColorButton colorBtn;
		private ImageButton toolBtn;
		private MenuIconableButton undoBtn, redoBtn;
		private ImageButton backBtn, homeBtn;
		
		public MenuView(Context context) {
			super(context);
		}
		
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
				// Selected buttons are clicked only in horizontal mode, so their panels close
				// through their own handlers before the buttons are hidden; in vertical mode they
				// are hidden without a click.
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
		 * Closes whichever panel is open and the ruler, but leaves the buttons visible.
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
		// The flag flips before any layout, so every branch below lays out for the orientation
		// being switched to, not the one being left.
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
			FrameLayout.LayoutParams penFingerLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,30),Lib.intRatio(mContext, false,154),Gravity.LEFT | Gravity.TOP);
			penFingerLayoutParams.topMargin = Lib.intRatio(mContext, false,83);
			penFingerLayoutParams.leftMargin = Lib.intRatio(mContext, true,21);
			penFingerToggle.setLayoutParams(penFingerLayoutParams);
			
			StatusScheduleManager.btnSetLayoutParams(undoBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 1030));
			StatusScheduleManager.btnSetLayoutParams(redoBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 1090));
			StatusScheduleManager.btnSetLayoutParams(backBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 1150));
			StatusScheduleManager.btnSetLayoutParams(homeBtn, Lib.intRatio(mContext, true, 2), Lib.intRatio(mContext, false, 1210));
			Log.i("Ji", "Lib.intRatio(mContext, false, 1210) = "+Lib.intRatio(mContext, false, 1210));
			// The button is given its position again in float form through setMargin, separate
			// from its layout params.
			undoBtn.setMargin(Lib.floatRatio(mContext, true, 2), Lib.floatRatio(mContext, false, 1035));
			redoBtn.setMargin(Lib.floatRatio(mContext, true, 2), Lib.floatRatio(mContext, false, 1090));
			
			setBackgroundDrawable(getResources().getDrawable(R.drawable.side_bar));
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true,83),Lib.intRatio(mContext, false,1280),Gravity.LEFT | Gravity.TOP);
			setLayoutParams(layoutParams);
			
			// Only one of color, tool or pen is handled: color wins over tool, and pen is the
			// fallback even when nothing is selected.
			if(colorBtn.isSelected()){ //颜色被点击
				openLayoutList[1].setVisibility(View.GONE);
				openLayoutList[1].setVertical(this);
				// The selected button gets a large horizontal offset instead of a slot in the
				// column, and the other two buttons and both divider lines close up around it.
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
			
			// Index 3 is turned vertical in every case, while 0 to 2 only change when their own
			// button is selected.
			openLayoutList[3].setVertical(this);
		}
		else{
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
			
			openLayoutList[0].setHorizontal(this);
			openLayoutList[1].setHorizontal(this);
			openLayoutList[2].setHorizontal(this);
			openLayoutList[3].setHorizontal(this);
			
			// Selection is cleared only after the panels are switched to horizontal, and the three
			// buttons are then put back in their fixed row.
			penBtn.setSelected(false);
			colorBtn.setSelected(false);
			toolBtn.setSelected(false);
			
			StatusScheduleManager.btnSetLayoutParams(penBtn, Lib.intRatio(mContext, true, 290), Lib.intRatio(mContext, false, 2));
			StatusScheduleManager.btnSetLayoutParams(colorBtn, Lib.intRatio(mContext, true, 370), Lib.intRatio(mContext, false, 2));
			StatusScheduleManager.btnSetLayoutParams(toolBtn, Lib.intRatio(mContext, true, 450), Lib.intRatio(mContext, false, 2));
		}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			int action = event.getAction();
			// Whether the container was visible is sampled once per gesture, so a touch that
			// starts while it is shown never drags it, even if it hides mid-gesture.
			if(action == MotionEvent.ACTION_DOWN){
				containerShown = containerView.isShown();
			}
			else if(action == MotionEvent.ACTION_MOVE){
				if(containerShown == false){
					iconContainerMove(x, y);
				}
			}
			else if(action == MotionEvent.ACTION_UP){
				// Reset only when the container was hidden at ACTION_DOWN and is still hidden at
				// ACTION_UP.
				if(containerShown == false && containerView.isShown()==false){
					containerView.reset();
				}
			}
			// Every event is consumed; returning false on ACTION_DOWN would stop MOVE and UP from
			// arriving here.
			return true;
		}
		
		private class EarserIconableButton extends IconableButton{
			private PenHolder.Pen mPen;
			public EarserIconableButton(Context context, PenHolder.Pen pen) {
				super(context);
				mPen = pen;
			}
			@Override
			public OnClickListener getOnIconClickListener() {
				
				// Size, min and max are read when the listener is built, not at click time, so a
				// later stroke width change is not seen by this listener.
				final float size = mPen.getStrokeWidth();
				final float min = mPen.getMinSize();
				final float max = mPen.getMaxSize();
				// The seek bar spans 1000 steps between min and max: with min 2, max 52 and size
				// 12, token is 0.05 and progress is 200. If max equals min, token is 0, and the
				// float division yields NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE).
				final float token = (max-min)/1000;
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The eraser flag is set on every click, even when the panel is already
						// open.
						statusScheduleManager.setEraser=true;
						if(openLayoutList[3].isShown() == false)
						{
							// Open panels are closed by clicking their buttons only in horizontal
							// mode, the same rule as in setBtnVisible.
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
						// Slot 3 must hold an EraserLayout, or this cast throws.
						EraserLayout eraserLayout = (EraserLayout)openLayoutList[3];
						eraserLayout.eraserSizeBar.setProgress((int)((size-min)/token));
						eraserLayout.eraserSizeBar.invalidate();
					}
					
				};
			}
			@Override
			public IconDrawable getOnIconDrawable() {
				// The label shows the width captured when this drawable was made, not the pen's
				// current width.
				final float size = mPen.getStrokeWidth();
				final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPaint.setTextSize(10);
				mPaint.setColor(0xff44ee77);
				return new IconDrawable(){
					@Override
					public void onIconDraw(Canvas canvas) {
						onDraw(canvas);
						StringBuilder mFormatBuilder = new StringBuilder();
						// The default locale decides the decimal mark, so 12.0 may be drawn as
						// "12,0".
						Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
						mFormatBuilder.setLength(0);
						String mSize = mFormatter.format("%.1f",size).toString();
						canvas.drawText(mSize, 0, Lib.intRatio(mContext, false, 64), mPaint);
					}
				};
			}
		}
		private class MenuIconableButton extends IconableButton{
			private OnCanvasMenuListener.MenuList menuList;
			public MenuIconableButton(Context context, OnCanvasMenuListener.MenuList menuList) {
				super(context);
				this.menuList = menuList;
			}
			@Override
			public OnClickListener getOnIconClickListener() {
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks do nothing until a listener is set.
						if(onCanvasMenuListener != null){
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
						onDraw(canvas);
					}
				};
			}
		}
	}
}
