/*
 * Shows a paged grid of bitmap thumbnails with one page indicator per page along the bottom and a
 * SlideView above them. SlideView lays out every item once, as if all pages sat side by side, and
 * a drag shifts all of them horizontally. When the drag ends, a Handler animation either snaps one
 * page over, changing currentIndex and the indicators, or slides back to where the drag began. A
 * tap with no drag selects the item under the finger, stores its index and ID, and calls the
 * listener. The constructor sets currentSelect before init so init can look up currentBitmapID.
 */
package forui.android.OmniNotePro.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.DB.OmniManager;
import forui.android.OmniNotePro.Utils.Lib;

public class SelectLayout extends FrameLayout {

	public int maxSize;
	public int maxColumn;
	public int maxRow;

	private UseBitmapItem[] bitmapItems;

	public SlideView slideView;
	private ImageButton[] indiArray;

	public int slideCount;

	private final int WIDTH_K;
	private final int HEIGHT_K;
	private float rate;

	public interface OnBitmapItemClickListener {
		public void onClick(int index);
	}

	private OnBitmapItemClickListener listener;

	public SelectLayout(Context context, OmniManager.BitmapDB.BitmapItem[] items, int maxColumn, int maxRow, int backID, LayoutParams param
			, int W_K, int H_K, float rate,OnBitmapItemClickListener listener) {
		super(context);
		setLayoutParams(param);
		WIDTH_K = W_K;
		HEIGHT_K = H_K;
		this.rate = rate;
		bitmapItems = new UseBitmapItem[items.length];

		this.maxColumn = maxColumn;
		this.maxRow = maxRow;
		this.maxSize = maxColumn * maxRow;
		for(int i = 0 ; i < items.length ; i++){
			bitmapItems[i] = new UseBitmapItem();
			bitmapItems[i].bitmapItem = items[i];
		}
		// Ceiling of items per page: 7 items with maxSize 6 gives 6/6+1 = 2 pages, and 0 items
		// gives -1/6+1 = 1 page because Java division truncates toward zero.
		slideCount = ((items.length - 1) / maxSize) + 1;
		indiArray = new ImageButton[slideCount];
		int w = Lib.intRatio(context, true, 30);
		int h = Lib.intRatio(context, false, 30);
		
		int gap = Lib.intRatio(context, true, 30);
		int halfGap=gap/2;
		// Indicators are centred as a group at the bottom, one gap apart. With 4 pages
		// (middleIndex = 2), margins are right 1.5, 0.5 gaps and left 0.5, 1.5 gaps. With 3 pages
		// they are right 1, left 0, left 1 gaps.
		int middleIndex = slideCount / 2;
		if(slideCount%2 == 0){
			for(int i = 0 ; i < slideCount ; i ++){
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h, Gravity.CENTER | Gravity.BOTTOM
				);
				if (i<middleIndex) {
					p.rightMargin = (middleIndex-i)*gap - halfGap ;
				}else {
					p.leftMargin = (i-middleIndex)*gap + halfGap ;
				}
				StateListDrawable selector = new StateListDrawable();
				selector.addState(new int[] {-android.R.attr.state_selected}, this.getResources().getDrawable(R.drawable.popup_indi));
				selector.addState(new int[] {android.R.attr.state_selected}, this.getResources().getDrawable(R.drawable.popup_indi_selected));
				
				indiArray[i] = new ImageButton(context);
				indiArray[i].setBackgroundDrawable(null);
				indiArray[i].setImageDrawable(selector);
				indiArray[i].setLayoutParams(p);
				this.addView(indiArray[i]);
			}	
		}else {
			for(int i = 0 ; i < slideCount ; i ++){
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h, Gravity.CENTER | Gravity.BOTTOM
				);
				if (i<middleIndex) {
					p.rightMargin = (middleIndex-i)*gap ;
				}else {
					p.leftMargin = (i-middleIndex)*gap ;
				}
				StateListDrawable selector = new StateListDrawable();
				selector.addState(new int[] {-android.R.attr.state_selected}, this.getResources().getDrawable(R.drawable.popup_indi));
				selector.addState(new int[] {android.R.attr.state_selected}, this.getResources().getDrawable(R.drawable.popup_indi_selected));
				
				indiArray[i] = new ImageButton(context);
				indiArray[i].setBackgroundDrawable(null);
				indiArray[i].setImageDrawable(selector);
			
				indiArray[i].setLayoutParams(p);
				this.addView(indiArray[i]);
			}
		}

		// The slide area is shrunk by W_K and H_K, leaving space below it for the bottom-gravity
		// indicators.
		slideView = new SlideView(context, param.width - WIDTH_K, param.height - HEIGHT_K, backID);
		slideView.setLayoutParams(new FrameLayout.LayoutParams(param.width - WIDTH_K, param.height - HEIGHT_K, Gravity.TOP | Gravity.CENTER
		));
		this.addView(slideView);
		
		this.listener = listener;
		
		// With no listener, item 0 starts selected; with a listener, nothing is highlighted (-1)
		// until a tap.
		if(listener == null)
			slideView.currentSelect = 0;
		else
			slideView.currentSelect = -1;
		
		// Must run after currentSelect is set, because init reads it to pick currentBitmapID.
		slideView.init();
		
	}

	private class UseBitmapItem {
		private OmniManager.BitmapDB.BitmapItem bitmapItem;
		/**
		 * rect is where the thumbnail is drawn and hit-tested; iconRect is where the selection
		 * background is drawn behind it.
		 */
		private RectF rect;
		private RectF iconRect;
		private RectF bitmapRect;

		private UseBitmapItem(){
			bitmapRect = new RectF();
			rect = new RectF();
			iconRect = new RectF();
		}

		public Bitmap getThumbnail(){
			return bitmapItem.getBitmap();
		}
	}

	public class SlideView extends View {
		/**
		 * Accumulated horizontal scroll offset; it grows as content moves left.
		 */
		protected float left;
		protected int size;
		public int currentSelect;
		public int currentBitmapID;

		protected RectF invalidateRect;
		private int width;
		private int height;

		private float iconWidth;
		private float iconHeight;

		private Bitmap selectStyleBitmap;

		private static final int NUM_PAST = 10;

		private final float[] mPastX = new float[NUM_PAST];
		private final float[] mPastY = new float[NUM_PAST];
		private final long[] mPastTime = new long[NUM_PAST];

		private boolean isAnimate = false;

		public SlideView(Context context, int w, int h	, int backID) {
			super(context);
			invalidateRect = new RectF(0, 0, w, h);
			width = w;
			height = h;

			// Each grid cell is the view size divided by the column and row counts, e.g. 600x400
			// with 3x2 gives 200x200 cells.
			iconWidth = (float) w / (float) maxColumn;
			iconHeight = (float) h / (float) maxRow;

			left = 0;

			selectStyleBitmap = BitmapFactory.decodeResource(getResources(), backID);
		}

		/**
		 * Lays out every item in page order. For maxColumn 3 and maxRow 2, item 7 is on page 1,
		 * column 1+3 = 4, row 0. A missing thumbnail takes the selection background's rect, where its
		 * placeholder is drawn and tapped.
		 */
		public void init(){

			size = 0;
			float bmWidth, bmHeight;
			float r1, r2;
			float nw, nh;
			int column, row;
			int page;
			for(UseBitmapItem item : bitmapItems){
				bmWidth = 0;
				bmHeight = 0;
				Bitmap bm = item.getThumbnail();
				page = size/maxSize;

				column = size%maxColumn + page*maxColumn;
				row = (size%maxSize)/maxColumn;
				if(bm != null){
					bmWidth = bm.getWidth();
					bmHeight = bm.getHeight();

					item.bitmapRect.set(0, 0, bm.getWidth(), bm.getHeight());
					// Only thumbnails larger than a cell are shrunk, by the smaller of the two fit
					// ratios times rate, keeping aspect. Cell 100x80, bitmap 200x100, rate 0.8: r1
					// = 0.4 and r2 = 0.64, so it becomes 80x40.
					if(bmWidth > iconWidth || bmHeight > iconHeight){
						r1 = (iconWidth) / bmWidth;
						r1 = r1*rate;
						r2 = (iconHeight) / bmHeight;
						r2 = r2*rate;

						if(r1 < r2){
							bmWidth *= r1;
							bmHeight *= r1;
						}else{
							bmWidth *= r2;
							bmHeight *= r2;
						}
					}
				}

				item.rect.set(0, 0, (int)bmWidth, (int)bmHeight);

				// Centres the item within its cell; positions are truncated to whole pixels.
				nw = (int)(column*iconWidth + (iconWidth - bmWidth)/2f);
				nh = (int)(row*iconHeight + (iconHeight - bmHeight)/2f);

				item.rect.offset(nw, nh);

				// Shifts by the current scroll offset so layout matches what is on screen.
				item.rect.offset(-left, 0);

				bmWidth = selectStyleBitmap.getWidth();
				bmHeight = selectStyleBitmap.getHeight();
				item.bitmapRect.set(0, 0, selectStyleBitmap.getWidth(), selectStyleBitmap.getHeight());
				// The selection background is fitted the same way but without rate, so it can fill
				// the whole cell and frame the smaller thumbnail.
				if(bmWidth > iconWidth || bmHeight > iconHeight){
					r1 = (iconWidth) / bmWidth;
					r2 = (iconHeight) / bmHeight;

					if(r1 < r2){
						bmWidth *= r1;
						bmHeight *= r1;
					}else{
						bmWidth *= r2;
						bmHeight *= r2;
					}
				}

				item.iconRect.set(0, 0, (int)bmWidth, (int)bmHeight);
				nw = (int)(column*iconWidth + (iconWidth - bmWidth)/2f);
				nh = (int)(row*iconHeight + (iconHeight - bmHeight)/2f);

				item.iconRect.offset(nw, nh);
				item.iconRect.offset(-left, 0);
				if(bm == null)
					item.rect.set(item.iconRect);

				// With currentSelect -1 this never matches, leaving currentBitmapID unchanged.
				if(size == currentSelect)
					currentBitmapID = item.bitmapItem.getID();
				size++;
			}

			setIndicator();
		}

		/**
		 * Marks only the indicator at currentIndex as selected, which makes its state list show
		 * the selected drawable.
		 */
		private void setIndicator(){
			for(int i = 0 ;i < indiArray.length ; i++){
				if(i == currentIndex)
					indiArray[i].setSelected(true);
				else
					indiArray[i].setSelected(false);
			}
		}

		/**
		 * After this the background bitmap cannot be drawn, so the view must not draw again.
		 */
		public void release(){
			selectStyleBitmap.recycle();
		}

		private float prevX;

		/**
		 * Moves every item by the finger's change since the last call. From prevX 300 to x 280,
		 * items shift 20 px left and left grows by 20. The whole view area is then redrawn.
		 */
		private void scrolling(float x){
			float moveX = x - prevX;
			left -= moveX;
			for(UseBitmapItem item : bitmapItems){
				item.rect.offset(moveX, 0);
				item.iconRect.offset(moveX, 0);
			}
			prevX = x;
			Log.i("TestLog", "x = " + x);
			int left = (int)Math.floor(invalidateRect.left);
            int top = (int)Math.floor(invalidateRect.top);
            int right = (int)Math.ceil(invalidateRect.right);
            int bottom = (int)Math.ceil(invalidateRect.bottom);

            invalidate(left, top, right, bottom);
		}

		private int mLastTouch;

		/**
		 * Ring buffer of the last NUM_PAST touch samples; mLastTouch always points to the newest.
		 */
		private void addMotionEvent(float x, float y, long time) {
			final int paraIndex = (mLastTouch + 1) % NUM_PAST;
			mPastTime[paraIndex] = Long.MIN_VALUE;
			mPastX[paraIndex] = x;
			mPastY[paraIndex] = y;
			mPastTime[paraIndex] = time;
			mLastTouch = paraIndex;
		}

		/**
		 * Marks every sample stale so the next gesture's velocity cannot use old samples;
		 * mLastTouch is left where it is.
		 */
		private void clear() {
			final long[] pastTime = mPastTime;
			for (int i = 0; i < NUM_PAST; i++) {
				pastTime[i] = Long.MIN_VALUE;
			}
		}
		private float mYVelocity;
		private float mXVelocity;

		/**
		 * Walks back from the newest sample while samples lie within LONGEST_PAST_TIME ms of it,
		 * then averages each later sample's velocity relative to the oldest one, in pixels per
		 * units ms, and clamps it to plus or minus maxVelocity. Oldest at t=0, x=100 and next at
		 * t=20, x=140 gives (40/20)*20 = 40, clamped to 30.
		 */
		private void computeCurrentVelocity(int units, float maxVelocity) {
			final float[] pastX = mPastX;
			final float[] pastY = mPastY;
			final long[] pastTime = mPastTime;

			final int lastTouch = mLastTouch;

			int oldestTouch = lastTouch;
			// A stale newest sample leaves N at 1, so both velocities come out 0.
			if (pastTime[lastTouch] != Long.MIN_VALUE) {
				float acceptableTime;
				acceptableTime = pastTime[lastTouch] - LONGEST_PAST_TIME;

				int nextOldestTouch = (NUM_PAST + oldestTouch - 1) % NUM_PAST;
				while (pastTime[nextOldestTouch] >= acceptableTime && nextOldestTouch != lastTouch) {
					oldestTouch = nextOldestTouch;
					nextOldestTouch = (NUM_PAST + oldestTouch - 1) % NUM_PAST;
				}
			}

			final float oldestX = pastX[oldestTouch];
			final float oldestY = pastY[oldestTouch];
			final long oldestTime = pastTime[oldestTouch];
			float accumX = 0;
			float accumY = 0;
			int N = (lastTouch - oldestTouch + NUM_PAST) % NUM_PAST + 1;

			// With more than three samples in the window, the newest one is left out of the
			// average.
			if(N > 3)
				N-=1;

			for (int i = 1; i < N; i++) {
				final int j = (oldestTouch + i) % NUM_PAST;
				final int dur = (int) (pastTime[j] - oldestTime);
				if (dur == 0)
					continue;
				float dist = pastX[j] - oldestX;
				float vel = (dist / dur) * units; // pixels/frame.
				if (accumX == 0)
					accumX = vel;
				else
					accumX = (accumX + vel) * 0.5f;

				dist = pastY[j] - oldestY;
				vel = (dist / dur) * units; // pixels/frame.
				if (accumY == 0)
					accumY = vel;
				else
					accumY = (accumY + vel) * 0.5f;
			}

			mXVelocity = accumX < 0.0f ? Math.max(accumX, -maxVelocity) : Math
					.min(accumX, maxVelocity);
			mYVelocity = accumY < 0.0f ? Math.max(accumY, -maxVelocity) : Math
					.min(accumY, maxVelocity);

		}

		/**
		 * CUT_VELOCITY is the fling speed that turns a page. MAX_VELOCITY also serves as the
		 * animation step in pixels. VELOCITY_UNIT is both the velocity time unit and the frame
		 * delay in ms.
		 */
		private final static float CUT_VELOCITY = 4;
		private final static float MAX_VELOCITY = 30;
		private final static int VELOCITY_UNIT = 20;
		private final static int LONGEST_PAST_TIME = 200;

		private float startX;
		private int currentIndex;
		private int tmpIndex = -1;
		private int tmpBitmapID;

		private static final int STATE_NONE = 0;
		private static final int STATE_SLIDE = 9;

		private int currentState = STATE_NONE;

		/**
		 * Horizontal travel in pixels beyond which a press becomes a slide instead of a tap.
		 */
		private static final int MAX_RANGE = 15;
		private static final int VELROCITY_HANDLER_WHAT = 14456;

		private Handler animateHandler = new Handler(){

			public void handleMessage(Message msg) {

				// Decides the outcome from the release x. The view goes back a page (arg2 1) if it
				// is not on the first page and the fling is right faster than 4 or the drag
				// exceeds half the width, and forward (arg2 2) in the mirror case. Otherwise it
				// slides back opposite to the drag. Width 600 with a drag of -350 passes -300, so
				// it goes forward if a next page exists.
				if(msg.what == VELROCITY_HANDLER_WHAT){
					int moveX = (int)(msg.arg1 - startX);
					if(currentIndex > 0 && (mXVelocity > CUT_VELOCITY || moveX > (width>>1)))
						sendMessageDelayed(obtainMessage(msg.what+1, 0, 1), VELOCITY_UNIT);
					else if(currentIndex < indiArray.length-1 && (mXVelocity < -CUT_VELOCITY || moveX < -(width>>1)))
						sendMessageDelayed(obtainMessage(msg.what+1, 0, 2), VELOCITY_UNIT);
					else{
						// The snap-back direction is opposite to the drag: content dragged right
						// must move left.
						if(moveX > 0)
							sendMessageDelayed(obtainMessage(msg.what+2, 0, 2), VELOCITY_UNIT);
						else
							sendMessageDelayed(obtainMessage(msg.what+2, 0, 1), VELOCITY_UNIT);
					}
				}else if(msg.what == VELROCITY_HANDLER_WHAT+1){
					float moveX;
					float stopX;
					// Steps 30 px per frame toward startX plus or minus width and clamps there, so
					// the total shift is exactly one page width.
					if(msg.arg2 == 1){
						moveX = prevX + MAX_VELOCITY;

						stopX = startX + width;
						if(moveX >= stopX)
							moveX = stopX;
					}else{
						moveX = prevX - MAX_VELOCITY;
						stopX = startX - width;
						if(moveX <= stopX)
							moveX = stopX;
					}
					scrolling(moveX);

					// The page index changes only once the target is reached; until then isAnimate
					// keeps blocking touches.
					if(moveX == stopX){
						isAnimate = false;
						if(msg.arg2 == 1){
							currentIndex--;
							setIndicator();
						}else{
							currentIndex++;
							setIndicator();
						}
					}else{
						sendMessageDelayed(obtainMessage(msg.what, 0, msg.arg2), VELOCITY_UNIT);
					}
				}else if(msg.what == VELROCITY_HANDLER_WHAT+2){
					float moveX;
					// Steps 30 px per frame back toward startX; scrolling stores the clamped value
					// in prevX, so the loop ends exactly at startX.
					if(msg.arg2 == 1){
						moveX = prevX + MAX_VELOCITY;
						if(moveX > startX)
							moveX = startX;
					}else{
						moveX = prevX - MAX_VELOCITY;
						if(moveX < startX)
							moveX = startX;
					}
					scrolling(moveX);
					if(prevX != startX)
						sendMessageDelayed(obtainMessage(msg.what, 0, msg.arg2), VELOCITY_UNIT);
					else
						isAnimate = false;
				}
			};
		};

		public boolean onTouchEvent(MotionEvent event) {

			// Touches are refused while a page animation runs.
			if (isAnimate)
				return false;

			float x = event.getX();
			float y = event.getY();
			long eventTime = event.getEventTime();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					addMotionEvent(x, y, eventTime);
					startX = x;
					prevX = x;
					mXVelocity = 0;
					mYVelocity = 0;

					int i = 0;
					// The first item whose rect contains the touch wins, and it is drawn
					// highlighted while pressed.
					for (UseBitmapItem item : bitmapItems) {
						if (item.rect.contains((int) x, (int) y)) {
							tmpIndex = i;
							tmpBitmapID = item.bitmapItem.getID();
							invalidate();
							break;
						}
						i++;
					}

					break;

				case MotionEvent.ACTION_MOVE:
					addMotionEvent(x, y, eventTime);
					if(currentState == STATE_NONE){
						// Once the finger moves more than MAX_RANGE from startX, the pending tap
						// is dropped. The first scroll covers the whole distance, since prevX
						// still equals startX.
						if(Math.abs(startX - x) > MAX_RANGE){
							currentState = STATE_SLIDE;
							tmpIndex = -1;
							scrolling(x);
						}
					}else if(currentState == STATE_SLIDE){
						Log.i("TestLog", "scrolling(getX) = " + x);
						scrolling(x);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Only a gesture that never became a slide commits a selection.
					if(currentState == STATE_NONE){
						if(tmpIndex != -1){
							currentSelect = tmpIndex;
							currentBitmapID = tmpBitmapID;
							tmpIndex = -1;
							if(listener != null)
								listener.onClick(currentSelect);
							invalidate();
						}
					}else if(currentState == STATE_SLIDE){
						computeCurrentVelocity(VELOCITY_UNIT, MAX_VELOCITY);
						clear();
						animateHandler.obtainMessage(VELROCITY_HANDLER_WHAT, (int)x, 0).sendToTarget();
						isAnimate= true;
					}
					currentState = STATE_NONE;
					break;
				case MotionEvent.ACTION_CANCEL:
					tmpIndex = -1;
					// Lets the decision animation settle the page from wherever the drag left it,
					// even without a slide.
					animateHandler.obtainMessage(VELROCITY_HANDLER_WHAT, (int)x, 0).sendToTarget();
					isAnimate= true;
					currentState = STATE_NONE;
					break;

			}
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {

			int i = 0;
			// Draws only items that overlap the view. The selected or pressed item gets the
			// background behind its thumbnail, and an item with no thumbnail shows the background
			// in its place.
			for (UseBitmapItem item : bitmapItems) {
				RectF d = new RectF();
				if (d.setIntersect(item.rect, invalidateRect)) {
					Bitmap bm = item.getThumbnail();
					if (bm != null) {
						if (i == currentSelect || i == tmpIndex) {
							canvas.drawBitmap(selectStyleBitmap, null,
									item.iconRect, null);
						}
						canvas.drawBitmap(bm, null, item.rect, null);
					} else {
						canvas.drawBitmap(selectStyleBitmap, null, item.rect,
								null);
					}
				}
				i++;
			}
		};
	}
}
