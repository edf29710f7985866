/*
 * Shows one notebook page on a SurfaceView and routes touch input either to a page-curl gesture or
 * to the drawing modes. insertPage must run first, because it sets currentPage, its ring
 * neighbours and the Layer that nearly every other method uses. Finger touches drag a fold from
 * the left or right quarter of the screen, and on release interactionHandler animates the fold to
 * an edge, switching pages when the turn completes. Pen input switches off finger mode and goes to
 * onPenEvent, which acts on the mode held in the shared StatusScheduleManager: strokes, shapes,
 * selection popups, origin calibration, stamps or paste. Every change repaints at once on the
 * calling thread through invalidateRect, which locks the surface and runs drawCanvas.
 */
package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.DB.OmniManager;
import forui.android.OmniNotePro.DrawingTools.Layer;
import forui.android.OmniNotePro.DrawingTools.PenHolder;
import forui.android.OmniNotePro.Structs.PenEvent;
import forui.android.OmniNotePro.Utils.GlobalVariable;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.PointManager;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

/**
 * Fields are declared throughout the class, next to the methods that use them, rather than in one
 * block.
 */
@SuppressLint("WrongCall")
public class CanvasView extends SurfaceView implements SurfaceHolder.Callback {
	private static final int VELOCITY_UNIT = 20; // velocity 단위
	/**
	 * Velocities are in pixels per 20 ms because event times are in milliseconds; for example, 300
	 * px covered in 200 ms gives 30, which is then clamped to 20.
	 */
	private static final float MAX_VELOCITY = 20.0f; // max velocity 기준값 VELOCITY_UNIT 단위 기준
	private static final float CUT_VELOCITY = 10.0f; // velocity 빠르기가 페이지장을 넘기는 기준이 되는 값
													 // MAX_VELOCITY * VELOCITY 기준값
	private static final int LONGEST_PAST_TIME = 200;
	/**
	 * Size of the ring buffers mPastX, mPastY and mPastTime.
	 */
	private static final int NUM_PAST = 10;
	/**
	 * NONE, DRAG and ZOOM are the states of the paste gesture kept in mode.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * RIGHT is a drag that starts in the right quarter and turns to the next page; LEFT starts in
	 * the left quarter and turns back, and is only entered when a previous page exists.
	 */
	private static final int CURL_STATE_NONE = 0;
	private static final int CURL_STATE_RIGHT = 1;
	private static final int CURL_STATE_LEFT = 2;
	/**
	 * Optional; when it is null, the notifications are skipped.
	 */
	private OnCanvasTouchListener onCanvasTouchListener;
	/**
	 * onActionDown fires for every ACTION_DOWN that reaches onTouchEvent while no curl animation
	 * is running; onPenDown fires from onPenEvent on a pen down while writing is allowed.
	 */
	public static interface OnCanvasTouchListener {
		public void onActionDown();
		public void onPenDown();		
	}
	/**
	 * True only at exactly API 15, not at 14 or 16. onTouchEvent checks this before isGel, so the
	 * two branches never overlap.
	 */
	public static boolean isICS() {
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}
	/**
	 * True from API 16 upward; devices below API 15 fall through to the meta-state checks in
	 * onTouchEvent.
	 */
	public static boolean isGel(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	/**
	 * nextPage and prevPage hold the ring neighbours only when those neighbours are Pages, and
	 * null otherwise; drawCanvas and the curl code both branch on that null.
	 */
	private OmniManager.Page currentPage;	
	private OmniManager.Page nextPage;	
	private OmniManager.Page prevPage;	
	private Layer currentLayer;	
	private StatusScheduleManager statusScheduleManager;
	private PenHolder penHolder;
	private OmniManager omniManager;

	/**
	 * Window size is read once from StatusScheduleManager, so the curl zones and all clipping use
	 * the size that was current at construction.
	 */
	public CanvasView(Context context) {
		super(context);
		for (int i = 0; i < originPoints.length; i++)
			originPoints[i] = new PointF();
		curlPoint = new PointF();
		topRect = new RectF();
		topReverseRect = new RectF();
		topShadowRect = new RectF();
		topReverseShadowRect = new RectF();
		bottomRect = new RectF();
		bottomShadowRect = new RectF();
		linearGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		alphaPaint.setAlpha(50);
		mPicture = new Picture();
		statusScheduleManager = StatusScheduleManager.getInstance();
		mWindowWidth = statusScheduleManager.mWindowWidth;
		mWindowHeight = statusScheduleManager.mWindowHeight;
		// Each curl zone is a quarter of the width; at a width of 800 that gives qWidth 200, a
		// left zone of 0–200 and a right zone of 600–800.
		int qWidth = mWindowWidth >> 2;
		leftCurlRect = new RectF(0, 0, qWidth, mWindowHeight);
		rightCurlRect = new RectF(mWindowWidth - qWidth, 0, mWindowWidth, mWindowHeight);
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		penHolder = PenHolder.getInstance();
		omniManager = OmniManager.getOmniManager();
		guideRect = new Rect();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		selectBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The black and white dash paints have 3 px dashes and gaps; the white one is offset by 3,
		// so its dashes fill the black ones' gaps and a marquee stays visible on any background.
		selectBlackPaint.setPathEffect(new DashPathEffect(new float[] { 3,3 }, 0));
		selectBlackPaint.setStyle(Style.STROKE);
		selectBlackPaint.setColor(Color.BLACK);
		selectWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectWhitePaint.setPathEffect(new DashPathEffect(new float[] { 3,3 }, 3));
		selectWhitePaint.setStyle(Style.STROKE);
		selectWhitePaint.setColor(Color.WHITE);

		// Runs under the "PageSave" key. A pending paste (PASTE_MODE) is merged and the previous
		// mode restored before the page is saved, so the floating bitmap is not lost.
		statusScheduleManager.addFingerOnRunnable("PageSave", new Runnable() {			
			@Override
			public void run() {
				// Same merge as in saveAndRelease: the pasted bitmap is applied through
				// pasteMatrix before the save, and tmpMode is restored.
				if(statusScheduleManager.mMode == GlobalVariable.PASTE_MODE){
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;
					currentLayer.mergeCacheBitmap(pasteMatrix);
					invalidateRect();
				}
				if (currentPage != null)
					currentPage.save();
			}
		});
		
		// Starting marquee corners. The first ACTION_DOWN in RECT_MODE overwrites them, and they
		// are only drawn once selectRectStart is true.
		startRectX = Lib.floatRatio(context,true,350);
		startRectY = Lib.floatRatio(context,false,280);
		endRectX =  Lib.floatRatio(context,true,120);
		endRectY = Lib.floatRatio(context,false, 150);
	}

	/**
	 * Emptying stampRect hides any earlier preview until the next ACTION_DOWN in STAMP_MODE places
	 * the new bitmap.
	 */
	public void setStampBitmapItem(OmniManager.BitmapDB.BitmapItem bitmapItem)
	{
		this.stampBitmapItem = bitmapItem;
		stampRect.setEmpty();
	}
	
	public OmniManager.Page getCurrentPage()
	{
		return currentPage;
	}

	public void updateBackground()
	{
		currentLayer.updateBG();
	}
	
	/**
	 * Replaces the current page without saving the old one. Callers that need the old page kept
	 * must call save or saveAndRelease first.
	 */
	public void insertPage(OmniManager.Page page) {
		currentPage = page;

		if (currentPage.getNextRing() instanceof OmniManager.Page)
			nextPage = (OmniManager.Page) currentPage.getNextRing();
		else
			nextPage = null;

		if (currentPage.getPrevRing() instanceof OmniManager.Page)
			prevPage = (OmniManager.Page) currentPage.getPrevRing();
		else
			prevPage = null;

		// insert allows drawCanvas to draw the layer and lets pen events through. Finger mode is
		// turned on so that the first touch drives the curl until a pen is detected.
		statusScheduleManager.insert = true;
		statusScheduleManager.setFingerMode(true);
		// The current page is marked non-recyclable while it is shown. nextPage, prevPage and
		// createPage make the same swap when they change pages.
		currentPage.setRecycleable(false);
		currentLayer = new Layer(currentPage);
		invalidateRect();
	}

	/**
	 * isStart is true while a stroke is open. prevX, prevY and prevPressure hold the last move
	 * point, so penStart can close an unfinished stroke there. A prevPenIndex of -1 means no pen
	 * was swapped for the eraser.
	 */
	private boolean isStart = false;
	private float prevX, prevY, prevPressure;
	private int prevPenIndex = -1;

	/**
	 * A second down with no up in between first closes the open stroke with a synthetic ACTION_UP
	 * at the last move point, then starts the new one. The closing rect and the guide circle rects
	 * are joined into one repaint.
	 */
	private void penStart(PenEvent e) {	
		if (!isStart) {
			isStart = true;
			penHolder.getPen().penStart(currentLayer, e);
			statusScheduleManager.menuViewEraserLongClick = true;
			if(eraserGuideCircle){
				Rect r= drawGuideCircle(e);
				invalidateRect(r);
			}
		} else {
			// The zero arguments stand for the event times; only the action, the position and the
			// pressure describe the synthetic end.
			PenEvent ge = PenEvent.obtain(0, 0, MotionEvent.ACTION_UP, prevX, prevY, prevPressure);
			Rect r = penHolder.getPen().penEnd(currentLayer, ge);
			r.intersect(0, 0, mWindowWidth, mWindowHeight);
			if(eraserGuideCircle){				
				r.union(drawGuideCircle(e));
			}						
			penHolder.getPen().penStart(currentLayer, e);
			statusScheduleManager.menuViewEraserLongClick = true;
			if(eraserGuideCircle){				
				r.union(drawGuideCircle(e));
			}
			invalidateRect(r);
		}

	}

	/**
	 * Moves that arrive without a started stroke are ignored. The pen returns the dirty area of
	 * the new segment, and that area is joined with the guide circle's old and new bounds before
	 * it is clipped to the window.
	 */
	private void penMove(PenEvent e) {
		
		if (isStart) {
			Rect r = penHolder.getPen().penMove(currentLayer, e);
			if(eraserGuideCircle)
				r.union(drawGuideCircle(e));
			r.intersect(0, 0, mWindowWidth, mWindowHeight);
			invalidateRect(r);
			// This is stored after drawing, so penStart closes an unfinished stroke at the last
			// point that was actually drawn.
			prevX = e.getX();
			prevY = e.getY();
			prevPressure = e.getPressure();
		}

	}

	/**
	 * isStart is cleared before the repaint. drawCanvas only draws the guide circle while a stroke
	 * is open, so the repaint over the circle's old bounds erases it.
	 */
	private void penEnd(PenEvent e) {
		if (isStart) {
			Rect r = penHolder.getPen().penEnd(currentLayer, e);
			r.intersect(0, 0, mWindowWidth, mWindowHeight);	
			isStart = false;
			if(eraserGuideCircle)
				r.union(drawGuideCircle(e));
			invalidateRect(r);
		}

	}

	/**
	 * Writes only when the layer reports changes. The write bitmap is updated before the thumbnail
	 * so the thumbnail reflects it.
	 */
	public void save() {
		if (currentLayer.isNeedSave()) {
			currentPage.updateWrite();
			currentPage.updateThumbnail();
		}
	}

	public Bitmap getBitmap() {
		return currentLayer.getBitmap();
	}
	public void setCacheBitmap(Bitmap bm){		
		currentLayer.setCacheBitmap(bm);
	}

	public void setClear() {
		currentLayer.setClear();
		invalidateRect();
	}

	/**
	 * The layer returns null when there is nothing to undo or redo, and then nothing is repainted;
	 * otherwise only the affected area is.
	 */
	public void undo() {
		Rect r = currentLayer.undo();
		if (r != null)
			invalidateRect(r);
	}

	public void redo() {
		Rect r = currentLayer.redo();
		if (r != null)
			invalidateRect(r);
	}

	public void layerRelease() {
		if (currentLayer != null)
			currentLayer.release();
	}

	/**
	 * Frees the page's bitmaps and clears insert, so drawCanvas stops drawing the layer. The Layer
	 * itself is released separately through layerRelease.
	 */
	public void release() {
		currentPage.setRecycleable(true);
		currentPage.freeWrite();
		currentPage.freeThumbnail();
		currentPage.freeBackGround();
		statusScheduleManager.insert = false;
	}

	/**
	 * Order matters: a pending paste is merged first so that save writes it, release then frees
	 * the bitmaps, and the layer's temporary files are removed last.
	 */
	public void saveAndRelease() {
		if(statusScheduleManager.mMode == GlobalVariable.PASTE_MODE){
			statusScheduleManager.mMode = statusScheduleManager.tmpMode;
			currentLayer.mergeCacheBitmap(pasteMatrix);
			invalidateRect();
		}
		save();
		release();
		currentLayer.clearTmpFiles();
	}

	public void startWriteMode() {
		statusScheduleManager.usePointManager=true;
		statusScheduleManager.mMode = GlobalVariable.WRITE_MODE;		
	}
	/**
	 * Does nothing unless isConnected. It puts four targets 15% in from each edge, clockwise from
	 * top left; on an 800×1280 window they sit at (120,192), (680,192), (680,1088) and (120,1088).
	 * These defaults go to the PointManager, and the first target is shown in blue.
	 */
	public void startOriginMode() {
		if(statusScheduleManager.isConnected){
			statusScheduleManager.mMode = GlobalVariable.ORIGIN_MODE;
			originCount = 0;
			statusScheduleManager.usePointManager =	false;
			float originRate = 0.15f;
			float x1 = mWindowWidth * originRate;
			float y1 = mWindowHeight * originRate;
			float x2 = mWindowWidth * (1.0f - originRate);
			float y2 = mWindowHeight * (1.0f - originRate);
			originPoints[0].set(x1, y1);
			originPoints[1].set(x2, y1);
			originPoints[2].set(x2, y2);
			originPoints[3].set(x1, y2);
			PointManager.getPointManager().setNewOrigin(originPoints[0], originPoints[1], originPoints[2], originPoints[3]);
			visiblePoint(originPoints[0], false);	
		}
	}
	/**
	 * The marker paint is created on first use. Any call repaints the whole surface, so both the
	 * old and the new marker are redrawn.
	 */
	private void visiblePoint(PointF point,boolean isSelected){
		if(visiblePointPaint==null){
			visiblePointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			visiblePointPaint.setStrokeWidth(1);
			visiblePointPaint.setStyle(Style.STROKE);	
		}

		visiblePointX = point.x;
		visiblePointY = point.y;
		isVisiblePointSelected = isSelected;
		invalidateRect();
		
	}
	/**
	 * Locks and draws the whole surface on the calling thread. Any exception from locking or
	 * drawing is swallowed, and the canvas is posted only when one was obtained.
	 */
	public void invalidateRect(){
		Canvas canvas = null;
		try{
			canvas = mHolder.lockCanvas();
			synchronized(mHolder){	
				drawCanvas(canvas);
			}
		}catch(Exception e){
		}finally{
			if(canvas != null)
				mHolder.unlockCanvasAndPost(canvas);
		}
	}
	/**
	 * Maps a rect through a half turn about the window centre; on an 800×1280 window, (0,0,100,50)
	 * becomes (700,1230,800,1280).
	 */
	private Rect rotateRect(Rect rect){
		
		int newLeft = mWindowWidth - rect.right;
		int newRight = mWindowWidth - rect.left;
		int newTop = mWindowHeight - rect.bottom;
		int newBottom = mWindowHeight - rect.top;
		return new Rect(newLeft, newTop, newRight, newBottom);
	}
	
	/**
	 * Clips the caller's rect in place. lockCanvas may widen the dirty area, so drawCanvas redraws
	 * everything and the clip decides which pixels change.
	 */
	public void invalidateRect(Rect rect){		
		if (!rect.isEmpty()) {
			rect.intersect(0, 0, mWindowWidth, mWindowHeight);
			
			Canvas canvas = null;
			try{
				canvas = mHolder.lockCanvas(rect);
				synchronized(mHolder){	
					drawCanvas(canvas);
				}
			}catch(Exception e){
			}finally{
				if(canvas != null)
					mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	/**
	 * Rounds outward so fractional edges are covered; (10.2, 5.7, 20.1, 8.0) becomes (10, 5, 21,
	 * 8).
	 */
	public void invalidateRect(RectF rectF)
	{
		int left = (int) FloatMath.floor(rectF.left);
		int top = (int) FloatMath.floor(rectF.top);
		int right = (int) FloatMath.ceil(rectF.right);
		int bottom = (int) FloatMath.ceil(rectF.bottom);
		Rect rect = new Rect(left, top, right, bottom);
		if(!rect.isEmpty())
			invalidateRect(rect);
	}
	/**
	 * Layers are painted in this order: the page or the curl, the origin marker, the guide circle,
	 * the selection, the pasted bitmap, the shape preview and the stamp. Each layer covers the
	 * ones before it.
	 */
	private void drawCanvas(Canvas canvas){
	
		if (statusScheduleManager.insert) {
			if (currentCurlState == CURL_STATE_NONE) {
					// With no curl active, the Layer draws the page itself.
					currentLayer.onDraw(canvas);
			} else if (currentCurlState == CURL_STATE_RIGHT) {
				// The curl frame is recorded into mPicture and then replayed. Each strip from
				// setLayerRect is drawn under its own clip: the current page to the left of the
				// fold, its mirrored and faded back, two shadows, and then the next page.
				Canvas c = mPicture.beginRecording(mWindowWidth, mWindowHeight);
				c.save();
				c.clipRect(topRect, Op.REPLACE);
				c.drawBitmap(currentPage.getBackGround(), 0, 0, null);
				c.drawBitmap(currentPage.getWrite(), 0, 0, null);
				c.restore();

				c.save();
				c.clipRect(topReverseRect, Op.REPLACE);
				// Mirrors horizontally about the strip's right edge, which is where the finger is,
				// so the back of the turning page shows flipped. The y pivot has no effect on a
				// horizontal flip.
				c.scale(-1.0f, 1.0f, topReverseRect.right, mWindowHeight >> 1);
				c.drawBitmap(currentPage.getBackGround(), 0, 0, null);
				// The write layer is drawn at alpha 50 and then washed with translucent white, so
				// the back of the page appears faint.
				c.drawBitmap(currentPage.getWrite(), 0, 0, alphaPaint);
				c.drawColor(0x99FFFFFF);
				c.restore();
				c.save();
				c.clipRect(topShadowRect, Op.REPLACE);
				// Transparent on the left and darkest at the right edge, which is the fold line at
				// x.
				LinearGradient linearGradient = new LinearGradient(
						topShadowRect.left, topShadowRect.top,
						topShadowRect.right, topShadowRect.top, 0x00000000,
						0xBB000000, TileMode.CLAMP);
				linearGradientPaint.setShader(linearGradient);
				c.drawPaint(linearGradientPaint);
				c.restore();
				c.save();
				c.clipRect(topReverseShadowRect, Op.REPLACE);
				LinearGradient linearGradient1 = new LinearGradient(
						topReverseShadowRect.left, topReverseShadowRect.top,
						topReverseShadowRect.right, topReverseShadowRect.top,
						0x00000000, 0xBB000000, TileMode.CLAMP);
				linearGradientPaint.setShader(linearGradient1);
				c.drawPaint(linearGradientPaint);
				c.restore();
				c.save();
				c.clipRect(bottomRect, Op.REPLACE);
				// With no next page, the bottom strip shows the bitmap item found through the
				// current page's BID.
				if (nextPage != null) {
					c.drawBitmap(nextPage.getBackGround(), 0, 0, null);
					c.drawBitmap(nextPage.getWrite(), 0, 0, null);
				} else {
					OmniManager.BitmapDB.BitmapItem item = omniManager.getBitmapItem(omniManager
							.getBID(currentPage));
					c.drawBitmap(item.getBitmap(), 0, 0, null);
				}
				c.restore();
				c.save();
				c.clipRect(bottomShadowRect, Op.REPLACE);
				// The gradient runs from right to left, so the bottom shadow is darkest right next
				// to the turning page.
				LinearGradient linearGradient2 = new LinearGradient(
						bottomShadowRect.right, bottomShadowRect.top,
						bottomShadowRect.left, bottomShadowRect.top, 0x00000000,
						0x99000000, TileMode.CLAMP);
				linearGradientPaint.setShader(linearGradient2);
				c.drawPaint(linearGradientPaint);
				c.restore();
				mPicture.endRecording();
				canvas.drawPicture(mPicture);
			} else if (currentCurlState == CURL_STATE_LEFT) {
				// Mirror of the right curl: the previous page, or plain white if there is none,
				// covers the left strips, and the current page stays visible on the right.
				Canvas c = mPicture.beginRecording(mWindowWidth, mWindowHeight);
				c.save();
				c.clipRect(topRect, Op.REPLACE);
				if (prevPage != null) {
					c.drawBitmap(prevPage.getBackGround(), 0, 0, null);
					c.drawBitmap(prevPage.getWrite(), 0, 0, null);
				} else {
					c.drawColor(Color.WHITE);
				}

				c.restore();
				c.save();
				c.clipRect(topReverseRect, Op.REPLACE);
				c.scale(-1.0f, 1.0f, topReverseRect.right, mWindowHeight >> 1);
				if (prevPage != null) {

					c.drawBitmap(prevPage.getBackGround(), 0, 0, null);
					c.drawBitmap(prevPage.getWrite(), 0, 0, alphaPaint);
					c.drawColor(0x99FFFFFF);
				} else {
					c.drawColor(Color.WHITE);
				}
				c.restore();
				c.save();
				c.clipRect(topShadowRect, Op.REPLACE);
				LinearGradient linearGradient = new LinearGradient(
						topShadowRect.left, topShadowRect.top,
						topShadowRect.right, topShadowRect.top, 0x00000000,
						0xBB000000, TileMode.CLAMP);
				linearGradientPaint.setShader(linearGradient);
				c.drawPaint(linearGradientPaint);
				c.restore();
				c.save();
				c.clipRect(topReverseShadowRect, Op.REPLACE);
				LinearGradient linearGradient1 = new LinearGradient(
						topReverseShadowRect.left, topReverseShadowRect.top,
						topReverseShadowRect.right, topReverseShadowRect.top,
						0x00000000, 0xBB000000, TileMode.CLAMP);
				linearGradientPaint.setShader(linearGradient1);
				c.drawPaint(linearGradientPaint);
				c.restore();
				c.save();
				c.clipRect(bottomRect, Op.REPLACE);
				c.drawBitmap(currentPage.getBackGround(), 0, 0, null);
				c.drawBitmap(currentPage.getWrite(), 0, 0, null);
				c.restore();
				c.save();
				c.clipRect(bottomShadowRect, Op.REPLACE);
				LinearGradient linearGradient2 = new LinearGradient(
						bottomShadowRect.right, bottomShadowRect.top,
						bottomShadowRect.left, bottomShadowRect.top, 0x00000000,
						0x99000000, TileMode.CLAMP);
				linearGradientPaint.setShader(linearGradient2);
				c.drawPaint(linearGradientPaint);
				c.restore();
				mPicture.endRecording();

				canvas.drawPicture(mPicture);
			} 
		}
		// In ORIGIN_MODE this draws the target marker: three rings and a cross of 80 px at the point
		// set by visiblePoint.
		if (statusScheduleManager.mMode == GlobalVariable.ORIGIN_MODE) {
			// visiblePointPaint is created in visiblePoint, which startOriginMode calls before
			// entering this mode.
			if(isVisiblePointSelected){
				visiblePointPaint.setColor(Color.RED);
			}else{
				visiblePointPaint.setColor(Color.BLUE);
			}
			canvas.drawCircle(visiblePointX, visiblePointY, 10, visiblePointPaint);
			canvas.drawCircle(visiblePointX, visiblePointY, 20, visiblePointPaint);
			canvas.drawCircle(visiblePointX, visiblePointY, 30, visiblePointPaint);
			canvas.drawLine(visiblePointX - 40, visiblePointY, visiblePointX + 40, visiblePointY, visiblePointPaint);
			canvas.drawLine(visiblePointX, visiblePointY - 40, visiblePointX, visiblePointY + 40, visiblePointPaint);
		}
		
		// The radius is half the stroke width, so the circle outlines the area the eraser covers.
		if(eraserGuideCircle&&isStart)
			canvas.drawCircle(guideX, guideY, penHolder.getPen().getStrokeWidth()/2, mPaint);
		
		// Small circles mark both corners, and the rectangle is stroked twice with the alternating
		// black and white dashes.
		if(statusScheduleManager.mMode == GlobalVariable.RECT_MODE&&selectRectStart){
			canvas.drawCircle(startRectX, startRectY, 2, mPaint);
			canvas.drawCircle(endRectX, endRectY, 2, mPaint);
			canvas.drawRect(startRectX, startRectY, endRectX, endRectY, selectBlackPaint);
			canvas.drawRect(startRectX, startRectY, endRectX, endRectY, selectWhitePaint);			
		}
		if(statusScheduleManager.mMode == GlobalVariable.FREE_PATH_MODE&&selectFreePathStart){
			canvas.drawPath(selectFreePath, selectBlackPaint);
			canvas.drawPath(selectFreePath, selectWhitePaint);
		}
		// Draws the cache bitmap through pasteMatrix with a dashed frame around its transformed
		// bounds. This needs a cache bitmap to exist while mode is PASTE_MODE.
		if(statusScheduleManager.mMode == GlobalVariable.PASTE_MODE){
			// The frame is the bitmap's own bounds mapped through pasteMatrix, so it follows any
			// drag, scale or rotation.
			RectF r = new RectF(0,0, currentLayer.getCacheBitmap().getWidth(),currentLayer.getCacheBitmap().getHeight());
			pasteMatrix.mapRect(r);
			canvas.drawRect(r, selectBlackPaint);
			canvas.drawRect(r, selectWhitePaint);
			
			canvas.drawBitmap(currentLayer.getCacheBitmap(),pasteMatrix,null);
			
		}
		
		// RULER_MODE: line, DRAW_CIRCLE_MODE: oval, DRAW_RECT_MODE: rectangle
		if((statusScheduleManager.mMode == GlobalVariable.RULER_MODE || statusScheduleManager.mMode == GlobalVariable.DRAW_CIRCLE_MODE || statusScheduleManager.mMode == GlobalVariable.DRAW_RECT_MODE)&& startRulerX != 0 && startRulerY != 0 && endRulerX != 0 && endRulerY != 0){
			// Coordinates are reset to 0 after each shape is committed, and that hides the
			// preview; a preview that starts or ends on x=0 or y=0 is not drawn either. The
			// current pen serves as the Paint.
			if(statusScheduleManager.mMode == GlobalVariable.RULER_MODE ){
				canvas.drawLine(startRulerX, startRulerY, endRulerX, endRulerY, penHolder.getPen());
			}
			else if(statusScheduleManager.mMode == GlobalVariable.DRAW_CIRCLE_MODE ){
				// rulerRect is sorted, so an oval or rect dragged up or left still has positive
				// size.
				canvas.drawOval(rulerRect, penHolder.getPen());
			}
			else if(statusScheduleManager.mMode == GlobalVariable.DRAW_RECT_MODE ){
				canvas.drawRect(rulerRect, penHolder.getPen());
			}
		}
		// stampRect is empty except between a down and an up in STAMP_MODE. The bitmap is scaled
		// into it, but since the rect has the bitmap's own size it is drawn at 1:1.
		if(statusScheduleManager.mMode == GlobalVariable.STAMP_MODE){
			if(!stampRect.isEmpty())
				canvas.drawBitmap(stampBitmapItem.getBitmap(), null,stampRect, null);
		}
		
	}
	private Paint linearGradientPaint;
	private RectF topRect;
	private RectF topReverseRect;
	private RectF topShadowRect;
	private RectF topReverseShadowRect;
	private RectF bottomRect;
	private RectF bottomShadowRect;
	private Paint alphaPaint;
	/**
	 * One Picture is reused for every curl frame, and beginRecording discards the previous
	 * recording.
	 */
	private Picture mPicture;
	/**
	 * Holds the finger position during a curl and the animated position afterwards; setLayerRect
	 * reads only x.
	 */
	private PointF curlPoint;
	private RectF leftCurlRect;
	private RectF rightCurlRect;
	private int mWindowWidth;
	private int mWindowHeight;
	/**
	 * Anything other than CURL_STATE_NONE makes drawCanvas draw the curl instead of the layer.
	 */
	private int currentCurlState = CURL_STATE_NONE;
	private SurfaceHolder mHolder = null;
	/**
	 * The fold x is placed so the finger lies midway between it and the right edge. Width 800 with
	 * the finger at 600 gives x=400 and midLength=200: the current page covers 0–400, its back
	 * 400–600 and the next page 600–800. shadowLength is min(2·finger, 100, 200)=100, so the
	 * shadows are 300–400, 500–600 and 600–700. With the finger at 0 or at the width, every shadow
	 * has zero width.
	 */
	private void setLayerRect() {
		float x = curlPoint.x * 2 - mWindowWidth;
		float midLength = (mWindowWidth - x) / 2.0f;
		float shadowLength =  Math.min(mWindowWidth+x, Math.min(mWindowWidth>>3, midLength));
 
		topReverseRect.set(x, 0, x + midLength, mWindowHeight);
		topShadowRect.set(x - shadowLength, 0, x, mWindowHeight); 
		topRect.set(0, 0, x, mWindowHeight);
		topReverseShadowRect.set(x + midLength - shadowLength, 0, x + midLength, mWindowHeight);
		bottomShadowRect.set(x + midLength, 0, x + midLength + shadowLength, mWindowHeight);
		bottomRect.set(x + midLength, 0, mWindowWidth, mWindowHeight);
	}

	/**
	 * originCount is the index, 0 to 3, of the target the next pen up will record.
	 */
	private int originCount = 0;
	private PointF[] originPoints = new PointF[4];
	private Paint visiblePointPaint;
	private float visiblePointX,visiblePointY;
	private boolean isVisiblePointSelected = false;
	

	/**
	 * guideRect holds the bounds of the guide circle as last drawn, so the next repaint can erase
	 * it.
	 */
	private boolean eraserGuideCircle = false;
	private float guideX, guideY;
	private Paint mPaint;
	private Rect guideRect;	
	/**
	 * Repainting the old bounds makes the circle appear or disappear at once, because drawCanvas
	 * checks the new flag.
	 */
	public void setEraserGuideCircle(boolean t){
		eraserGuideCircle = t;
		invalidateRect(guideRect);
	}
	
	/**
	 * Moves the guide to the event and returns the old bounds joined with the new ones, so a
	 * single repaint erases the old circle and draws the new one. The bounds reach the full stroke
	 * width plus 2 px out, although the drawn radius is half: a stroke of 20 at (100,100) gives
	 * (78,78,122,122).
	 */
	private Rect drawGuideCircle(PenEvent e){
		Rect r = new Rect(guideRect);
		guideX = e.getX();
		guideY = e.getY();
		guideRect.set((int)(guideX-penHolder.getPen().getStrokeWidth())-2,(int)(guideY-penHolder.getPen().getStrokeWidth())-2, (int)(guideX+penHolder.getPen().getStrokeWidth())+2, (int)(guideY+penHolder.getPen().getStrokeWidth())+2);
		r.union(guideRect);
		return r;
	}	
	
	/**
	 * Does nothing while in finger mode or while isWriteable is false; each popup clears
	 * isWriteable while it is open.
	 */
	public void onPenEvent(PenEvent e,boolean isEraser) {
			Log.i("TestLog", "isEraser ="+ isEraser );
		if(!statusScheduleManager.isFingerMode()){
			if(statusScheduleManager.isWriteable){
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					if(onCanvasTouchListener!=null)
						onCanvasTouchListener.onPenDown();
					// A pen down ends a visible curl. During the animation it only clears the
					// lock, and the next animation step then jumps to the final state; a curl that
					// is shown but not animating is dropped and the page is repainted.
					if (currentCurlState != CURL_STATE_NONE) {
						if (interactionLocked) {
							interactionLocked = false;
						} else {
							currentCurlState = CURL_STATE_NONE;
							invalidateRect();
						}
					}
				} 
				// These four modes share the same stroke handling. Only pen index 4 takes the
				// shape path; every other pen draws a normal stroke.
				if (statusScheduleManager.mMode == GlobalVariable.WRITE_MODE
						|| statusScheduleManager.mMode == GlobalVariable.RULER_MODE
						|| statusScheduleManager.mMode == GlobalVariable.DRAW_CIRCLE_MODE
						|| statusScheduleManager.mMode == GlobalVariable.DRAW_RECT_MODE){
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						// The eraser is temporary: the current index is saved, pen 5 is selected
						// and the guide circle is turned on, and the up branch below undoes all
						// three.
						if(statusScheduleManager.setEraser || isEraser)
						{							
							prevPenIndex = penHolder.getPenIndex();
							penHolder.setPen(5);
							CanvasView.this.setEraserGuideCircle(true);
						}
						
						// Pen index 4 starts no stroke. It records a shape whose start and end are
						// the same point and creates rulerRect, which later moves and the commit
						// update.
						if(penHolder.getPenIndex() == 4)
						{
							startRulerX = endRulerX =e.getX();
							startRulerY = endRulerY =e.getY();
							rulerRect = new RectF(startRulerX, startRulerY, endRulerX, endRulerY);
							rulerRect.sort();
						}
						else
						{	
							penStart(e);
						}
						
					} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
						// The dirty area is the new shape's bounds joined with the old rulerRect,
						// grown by stroke width + 2 so that thick outlines erase fully; a stroke
						// of 8 grows it by 10 px on each side.
						if(penHolder.getPenIndex() == 4)
						{
							endRulerX = e.getX();
							endRulerY = e.getY();
							RectF rectF = new RectF(startRulerX, startRulerY, endRulerX, endRulerY);
							rectF.sort();
							float size = penHolder.getPen().getStrokeWidth()+2.f;
							rectF.union(rulerRect);
							rectF.inset(-size, -size);
							rulerRect.set(startRulerX, startRulerY, endRulerX, endRulerY);
							rulerRect.sort();
							invalidateRect(rectF);
							
						}
						else
						{
							penMove(e);
						}
					} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
						// Commits the shape into the layer between startDrawAction and
						// endDrawAction; endDrawAction receives the integer bounds grown by the
						// stroke size. The preview coordinates are then zeroed, which hides the
						// preview.
						if(penHolder.getPenIndex() == 4)
						{
							endRulerX = e.getX();
							endRulerY = e.getY();
							RectF rectF = new RectF(startRulerX, startRulerY, endRulerX, endRulerY);
							rectF.sort();
							float size = penHolder.getPen().getStrokeWidth()+2.f;
							rectF.union(rulerRect);
							Rect rect = new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
							rect.inset(-(int)size, -(int)size);
							rulerRect.set(startRulerX, startRulerY, endRulerX, endRulerY);
							rulerRect.sort();
							
							//bitmap에 도형그리기
							currentLayer.startDrawAction();
							
							if(statusScheduleManager.mMode == GlobalVariable.RULER_MODE )
							{
								currentLayer.drawLine(startRulerX, startRulerY, endRulerX, endRulerY, penHolder.getPen());
							}
							else if(statusScheduleManager.mMode == GlobalVariable.DRAW_CIRCLE_MODE )
							{
								currentLayer.drawOval(rulerRect, penHolder.getPen());
							}
							else if(statusScheduleManager.mMode == GlobalVariable.DRAW_RECT_MODE )
							{
								currentLayer.drawRect(rulerRect, penHolder.getPen());
							}
							
							currentLayer.endDrawAction(rect);
							
							endRulerX = 0.f;
							startRulerX = 0.f;
							endRulerY = 0.f;
							startRulerY = 0.f;
							
							rectF.inset(-size, -size);
							invalidateRect(rectF);
						}
						else
						{
							penEnd(e);
						}
						
						// Puts back the pen saved on down and turns off the eraser guide circle.
						if(prevPenIndex != -1||isEraser)
						{
							penHolder.setPen(prevPenIndex);
							CanvasView.this.setEraserGuideCircle(false);
							prevPenIndex = -1;
						}						
					}
				} else if (statusScheduleManager.mMode == GlobalVariable.RECT_MODE){
					// Down starts the marquee at the touch point, and move stretches its far
					// corner. Up also posts the copy/cut/delete menu at the touch point. Each
					// event repaints the old and new marquee areas.
					switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN: 
						selectRectStart = true;
						startRectX = endRectX = e.getX();
						startRectY = endRectY = e.getY();
						break;
					case MotionEvent.ACTION_UP:						
						endRectX = e.getX();
						endRectY = e.getY();
						selectRectPopupHandler.obtainMessage(1445, (int)e.getX(),(int)e.getY()).sendToTarget();
						break;
					case MotionEvent.ACTION_MOVE: 
						endRectX = e.getX();
						endRectY = e.getY();
						break;
					}					
					selectRectRefresh();
				} else if (statusScheduleManager.mMode == GlobalVariable.FREE_PATH_MODE){
					// selectFreePathRefresh repaints only the path's current bounds, so it runs
					// once before the change to erase the old outline and once after to draw the
					// new one.
					selectFreePathRefresh();
					switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN: 
						selectFreePathStart = true;
						selectFreePath.rewind();
						selectFreePath.moveTo(e.getX(), e.getY());
						selectFreePathPrevPoint.set(e.getX(), e.getY());
						selectFreePathFirstPoint.set(e.getX(), e.getY());
						break;
					case MotionEvent.ACTION_UP:		
						float mQuadLastX = (selectFreePathFirstPoint.x+selectFreePathPrevPoint.x)/2;
						float mQuadLastY = (selectFreePathFirstPoint.y+selectFreePathPrevPoint.y)/2;						
						// Closes the outline back to its first point before the menu is posted.
						selectFreePath.lineTo(selectFreePathFirstPoint.x,selectFreePathFirstPoint.y);
						selectFreePathPopupHandler.obtainMessage(1445, (int)e.getX(),(int)e.getY()).sendToTarget();
						break;
					case MotionEvent.ACTION_MOVE: 
						mQuadLastX = (e.getX()+selectFreePathPrevPoint.x)/2;
						mQuadLastY = (e.getY()+selectFreePathPrevPoint.y)/2;						
						// Smooths the path with a quadratic curve whose control point is the
						// previous sample and whose end is the midpoint to the new sample; samples
						// at (10,10) and then (20,30) give control (10,10) and end (15,20).
						selectFreePath.quadTo(selectFreePathPrevPoint.x, selectFreePathPrevPoint.y, mQuadLastX, mQuadLastY);
						selectFreePathPrevPoint.set(e.getX(), e.getY());
						break;
					}
					selectFreePathRefresh();
				} else if(statusScheduleManager.mMode != GlobalVariable.PASTE_MODE){
					// PASTE_MODE events are handled in onTouchEvent, so the chain takes no action
					// on them here.
					if(statusScheduleManager.mMode == GlobalVariable.ORIGIN_MODE){									
						// Down turns the current target red. Up records the touch for that target
						// and shows the next one in blue. The fourth up returns to WRITE_MODE and
						// passes all four points to the PointManager if none is NaN; otherwise
						// usePointManager stays false and originCount stays at 3 until
						// startOriginMode resets it.
						switch (e.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if(originCount==0){
								statusScheduleManager.usePointManager =	false;
								visiblePoint(originPoints[0],true);
							}else if(originCount==1){
								visiblePoint(originPoints[1],true);
							}else if(originCount==2){
								visiblePoint(originPoints[2],true);
							}else if(originCount==3){
								visiblePoint(originPoints[3],true);
							}
							break;
						case MotionEvent.ACTION_UP:						
							originPoints[originCount] = new PointF(e.getX(), e.getY());
							if(originCount==0){
								visiblePoint(originPoints[1],false);
							}else if(originCount==1){
								visiblePoint(originPoints[2],false);
							}else if(originCount==2){
								visiblePoint(originPoints[3],false);
							}else if(originCount==3){
								statusScheduleManager.mMode = GlobalVariable.WRITE_MODE;
								boolean breakPoint = false;	
								for(PointF point : originPoints){
									if(Float.isNaN(point.x)||Float.isNaN(point.y)){
										breakPoint = true;
										break;
									}
								}
								
								if(breakPoint==false){
									PointManager.getPointManager().setOrigin(originPoints[0],originPoints[1],originPoints[2],originPoints[3]);
									invalidateRect();
									originCount = 0;	
									statusScheduleManager.usePointManager =	true;
								}
								
								break;
							}
							originCount++;
							break;	
						}
					}else if(statusScheduleManager.mMode == GlobalVariable.STAMP_MODE){
						// The stamp is centred on the touch point with halves taken by shifts; a
						// 64×48 bitmap at (200,100) gives (168,76,232,124). Down shows it, move
						// drags it, and up draws it into the layer, clears the preview and returns
						// to WRITE_MODE.
						int getX = (int)e.getX();
						int getY = (int)e.getY();
						Rect r = new Rect();
						switch (e.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Bitmap bm = stampBitmapItem.getBitmap();
							stampRect.set(0,0,bm.getWidth(),bm.getHeight());
							stampRect.offset( getX-(stampRect.width()>>1), getY-(stampRect.height()>>1));
							r.set(stampRect);
							invalidateRect(r);
							break;
						case MotionEvent.ACTION_UP:		
							// The repaint covers both the last preview position and the final one,
							// so no stale copy remains.
							r.set(stampRect);
							stampRect.offsetTo(getX-(stampRect.width()>>1),  getY-(stampRect.height()>>1));
							r.union(stampRect);
							currentLayer.drawStamp(stampRect, stampBitmapItem.getBitmap());	
							stampRect.setEmpty();
							invalidateRect(r);
							statusScheduleManager.mMode = GlobalVariable.WRITE_MODE;
							break;
						case MotionEvent.ACTION_MOVE: 
							r.set(stampRect);
							stampRect.offsetTo( getX-(stampRect.width()>>1),  getY-(stampRect.height()>>1));
							r.union(stampRect);
							invalidateRect(r);
							break;
						}					
					}
				}	
			}
		}	
	}

	/**
	 * Set on a finger up that leaves a curl, and cleared once the animation reaches an edge.
	 * onTouchEvent swallows every touch while it is set.
	 */
	private boolean interactionLocked = false;

	/**
	 * Each message moves curlPoint.x by 15% of the remaining distance plus 2 px, never less than
	 * 7, and then posts itself again after 2 ms. An arg2 of 1 completes the turn and 2 falls back.
	 * Width 800 from x=600 moving toward 0 steps by 92 to 508; once x is within 3 px of the edge
	 * it snaps there and the page change runs.
	 */
	private Handler interactionHandler = new Handler() {
		private static final float RATE = 0.15f;
		private static final int MAX_MOVE = 7;
		private static final int CUT_WIDTH = 3;

		@Override
		public void handleMessage(Message msg) {
			if (currentCurlState == CURL_STATE_RIGHT) {

				if (msg.arg2 == 1) {
					if (curlPoint.x > CUT_WIDTH) {
						float move = curlPoint.x * RATE + 2;
						if(move < MAX_MOVE)
							move = MAX_MOVE;
						curlPoint.x -= move;						
					} else {
						curlPoint.x = 0;
						interactionLocked = false;
					}
					if (interactionLocked) {
						setLayerRect();
						// Only the band between the outer shadow edges changes. The old band is
						// joined with the new one so the strip the fold just left is repainted as
						// well.
						RectF unionRect = new RectF(prevRect);
						prevRect.set(topShadowRect.left, 0, bottomShadowRect.right, mWindowHeight);
						unionRect.union(prevRect);
						unionRect.intersect(0, 0, mWindowWidth, mWindowHeight);
						invalidateRect(unionRect);
						// The message keeps arg2, so the animation carries on in the same
						// direction.
						sendMessageDelayed(
								obtainMessage(1445,	1, 1), 2);
					} else {
						curlPoint.x = 0;
						setLayerRect();					
						currentCurlState = CURL_STATE_NONE;
						// The right curl reached the left edge, so the next page becomes current
						// before the full repaint.
						nextPage();
						invalidateRect();
					}

				} else {
					// The right curl is cancelled: the fold slides back to the right edge and the
					// page stays as it was.
					if (curlPoint.x < mWindowWidth - CUT_WIDTH) {
						float move = ((mWindowWidth - curlPoint.x) * RATE) + 2;
						if(move < MAX_MOVE)
							move = MAX_MOVE;
						curlPoint.x += move;						
					} else {
						curlPoint.x = mWindowWidth;
						interactionLocked = false;
					}
					if (interactionLocked) {
						setLayerRect();
						RectF unionRect = new RectF(prevRect);
						prevRect.set(topShadowRect.left, 0, bottomShadowRect.right, mWindowHeight);
						unionRect.union(prevRect);
						unionRect.intersect(0, 0, mWindowWidth, mWindowHeight);
						invalidateRect(unionRect);
						sendMessageDelayed(
								obtainMessage(1445,	1, 2), 2);
					} else {
						curlPoint.x = mWindowWidth;
						setLayerRect();
						invalidateRect();
						currentCurlState = CURL_STATE_NONE;
					}

				}
			} else if (currentCurlState == CURL_STATE_LEFT) {
				// The left curl completes by moving the fold to the right edge and then switching
				// to the previous page.
				if (msg.arg2 == 1) {
					if (curlPoint.x < mWindowWidth - CUT_WIDTH) {
						float move = (mWindowWidth - curlPoint.x) * RATE + 2;
						if(move < MAX_MOVE)
							move = MAX_MOVE;
						curlPoint.x += move;
					} else {
						curlPoint.x = mWindowWidth;
						interactionLocked = false;
					}
					if (interactionLocked) {
						setLayerRect();
						RectF unionRect = new RectF(prevRect);
						prevRect.set(topShadowRect.left, 0, bottomShadowRect.right, mWindowHeight);
						unionRect.union(prevRect);
						unionRect.intersect(0, 0, mWindowWidth, mWindowHeight);
						invalidateRect(unionRect);
						sendMessageDelayed(
								obtainMessage(1445,
										1,
										1),
										2);
					} else {
						curlPoint.x = mWindowWidth;
						setLayerRect();
						currentCurlState = CURL_STATE_NONE;
						prevPage();
						invalidateRect();
					}

				} else {
					// The left curl is cancelled: the fold returns to the left edge with no page
					// change.
					if (curlPoint.x > CUT_WIDTH) {
						float move = curlPoint.x * RATE + 2;
						if(move < MAX_MOVE)
							move = MAX_MOVE;
						curlPoint.x -= move;
					} else {
						curlPoint.x = 0;
						interactionLocked = false;
					}
					if (interactionLocked) {
						setLayerRect();
						RectF unionRect = new RectF(prevRect);
						prevRect.set(topShadowRect.left, 0, bottomShadowRect.right, mWindowHeight);
						unionRect.union(prevRect);
						unionRect.intersect(0, 0, mWindowWidth, mWindowHeight);
						invalidateRect(unionRect);
						sendMessageDelayed(
								obtainMessage(1445,
										1,
										2),
										2);
					} else {
						curlPoint.x = 0;
						setLayerRect();	
						invalidateRect();
						currentCurlState = CURL_STATE_NONE;
					}

				}
			}
		}
	};
	/**
	 * The band drawn for the last curl frame, kept so the next frame can repaint it.
	 */
	RectF prevRect = new RectF();

	/**
	 * The current page becomes prevPage. When there is no next page, a new page titled "Untitled"
	 * is created with the old page's upperID and BID, and nextPage stays null. Otherwise the
	 * neighbour after the new current page becomes nextPage.
	 */
	private void nextPage() {		
		prevPage = currentPage;
		currentPage.setRecycleable(true);
		currentPage = nextPage;		
		if (currentPage == null) {
			currentPage = omniManager.createPage("Untitled", prevPage.getupperID(), omniManager.getBID(prevPage));
		}else{
			if (nextPage.getNextRing() instanceof OmniManager.Page)
				nextPage = (OmniManager.Page) nextPage.getNextRing();
			else
				nextPage = null;
		}
		currentPage.setRecycleable(false);
		currentLayer = new Layer(currentPage);
	}
	
	/**
	 * Adds a page after the current one through createNextPage and shows it; the old page becomes
	 * prevPage.
	 */
	public void createPage(){
		prevPage = currentPage;
		currentPage.setRecycleable(true);
		currentPage = omniManager.createNextPage(currentPage);
		currentPage.setRecycleable(false);
		currentLayer = new Layer(currentPage);
		invalidateRect();
	}
	
	public boolean deletePage(){
		// A save thread of this page ends before its bitmaps are freed and its rows deleted.
		synchronized (currentPage) {
			// After the deletion, the view moves to the next page if there is one, otherwise to
			// the previous one. insertPage works out fresh neighbours for whichever it shows.
			release();
			omniManager.burnPaper(currentPage);
		}
		boolean result = true;
		if (nextPage != null) {
			insertPage(nextPage);
		} else if (prevPage != null) {
			insertPage(prevPage);
		} else {
			// With no page left to show, only the temporary files are removed and the result is
			// false, so the caller can handle the now empty set of pages.
			currentLayer.clearTmpFiles();
			result = false;
		}
		return result;
	}

	/**
	 * Requires prevPage to be non-null; a left curl only starts when that holds.
	 */
	private void prevPage() {
		nextPage = currentPage;
		currentPage.setRecycleable(true);
		currentPage = prevPage;
		currentPage.setRecycleable(false);
		if (prevPage.getPrevRing() instanceof OmniManager.Page)
			prevPage = (OmniManager.Page) prevPage.getPrevRing();
		else
			prevPage = null;
		currentLayer = new Layer(currentPage);
	}

	private float mYVelocity;
	private float mXVelocity;

	private int mLastTouch;
	/**
	 * A ring of the last 10 touch samples; mLastTouch is the index of the newest one.
	 */
	private final float[] mPastX = new float[NUM_PAST];
	private final float[] mPastY = new float[NUM_PAST];
	private final long[] mPastTime = new long[NUM_PAST];

	/**
	 * Moves to the next ring slot, overwriting the oldest sample.
	 */
	private void addMotionEvent(float x, float y, long time) {
		final int nextData = (mLastTouch + 1) % NUM_PAST;
		mPastTime[nextData] = Long.MIN_VALUE;

		mPastX[nextData] = x;
		mPastY[nextData] = y;
		mPastTime[nextData] = time;
		mLastTouch = nextData;
	}

	/**
	 * Marks every slot empty with Long.MIN_VALUE; the positions stay, but computeCurrentVelocity
	 * no longer reaches past the newest sample.
	 */
	private void clear() {
		final long[] pastTime = mPastTime;
		for (int i = 0; i < NUM_PAST; i++) {
			pastTime[i] = Long.MIN_VALUE;
		}
	}

	/**
	 * Walks back from the newest sample while samples are within 200 ms and the ring has not
	 * wrapped, which finds the oldest usable one. Each later sample gives a velocity measured from
	 * that oldest sample, and these are folded into a running average that halves the earlier
	 * weight. Samples with zero duration are skipped, and the results are clamped to ±maxVelocity.
	 */
	private void computeCurrentVelocity(int units, float maxVelocity) {
		final float[] pastX = mPastX;
		final float[] pastY = mPastY;
		final long[] pastTime = mPastTime;

		final int lastTouch = mLastTouch;
		int oldestTouch = lastTouch;
		if (pastTime[lastTouch] != Long.MIN_VALUE) {
			final float acceptableTime = pastTime[lastTouch] - LONGEST_PAST_TIME;

			int nextOldestTouch = (oldestTouch + NUM_PAST - 1) % NUM_PAST;
			while (pastTime[nextOldestTouch] >= acceptableTime
					&& nextOldestTouch != lastTouch) {
				oldestTouch = nextOldestTouch;
				nextOldestTouch = (oldestTouch + NUM_PAST - 1) % NUM_PAST;
			}
		}

		final float oldestX = pastX[oldestTouch];
		final float oldestY = pastY[oldestTouch];
		final long oldestTime = pastTime[oldestTouch];
		float accumX = 0;
		float accumY = 0;
		// N is the number of samples in the window. With more than 3, the newest is dropped; five
		// samples use the three after the oldest.
		float N = (lastTouch - oldestTouch + NUM_PAST) % NUM_PAST + 1;
		if (N > 3) N--;
		for (int i = 1; i < N; i++) {
			final int j = (oldestTouch + i) % NUM_PAST;
			int dur = (int) (pastTime[j] - oldestTime);
			if (dur == 0)
				continue;
			float dist = pastX[j] - oldestX;
			float vel = (dist / dur) * units;
			// A running value of exactly 0 counts as unset, so the next velocity replaces it
			// instead of being averaged in. Samples at x=0,40,100 and t=0,20,40 give 40, then
			// (40+50)/2=45, which is clamped to 20.
			if (accumX == 0.0f) {
				accumX = vel;
			} else {
				accumX = (accumX + vel) * .5f;
			}
			dist = pastY[j] - oldestY;
			vel = (dist / dur) * units;
			if (accumY == 0.0f) {
				accumY = vel;
			} else {
				accumY = (accumY + vel) * .5f;
			}
		}
		mXVelocity = accumX < 0.0f ? Math.max(accumX, -maxVelocity) : Math.min(
				accumX, maxVelocity);
		mYVelocity = accumY < 0.0f ? Math.max(accumY, -maxVelocity) : Math.min(
				accumY, maxVelocity);
	}

	/**
	 * startPoint is where the finger went down for the curl, compared on release with the final
	 * position.
	 */
	private PointF startPoint = new PointF();
	private int mode = NONE;

	/**
	 * Baselines for the paste pinch: finger distance, angle, the last scale, and the matrix when
	 * the gesture began.
	 */
	private float oldDist = 1f;
	private float degree;
	private float scale;
	private Matrix savedMatrix = new Matrix();

	// Remember some things for zooming
	private PointF start = new PointF();
	/**
	 * mid is the pinch centre when it began, and savedMid is the centre in the latest move.
	 */
	private PointF mid = new PointF();
	private PointF savedMid = new PointF();
	public void setOnCanvasTouchListener(OnCanvasTouchListener listener){
		onCanvasTouchListener = listener;
	}
	
	/**
	 * Finger mode drives the page curl. Otherwise the event is used for paste transforms and then,
	 * unless in ORIGIN_MODE, passed to onPenEvent by tool type, input source or meta state,
	 * depending on the API level. Always returns true, so the view receives the whole gesture.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(interactionLocked){
			return true;
		}else{
			if(event.getAction() == MotionEvent.ACTION_DOWN&&onCanvasTouchListener!=null)
				onCanvasTouchListener.onActionDown();
			// type is read only on API 15 and gelType only on API 16 or later; elsewhere both keep
			// these starting values.
			int type = 0;
			int gelType = 4098;
			if (isICS()) {	
				type = event.getToolType(0);				
			} else if(isGel()){
				gelType = event.getSource();
				Log.i("Ji", "펜 데이터가 필요해 = " + event.getSource());
			}
			int meta = event.getMetaState();
			// A down from pen-like input, judged by meta state, tool type or source, leaves finger
			// mode for good. Within this class, only insertPage turns finger mode back on.
			if ((meta == 512 || meta == 1024 || meta == 2560 || type == MotionEvent.TOOL_TYPE_STYLUS || type == MotionEvent.TOOL_TYPE_ERASER || gelType == 24578)
					&& statusScheduleManager.insert) {
				PenEvent penEvent = PenEvent.obtain(event);
				if (penEvent.getAction() == MotionEvent.ACTION_DOWN	&& statusScheduleManager.isFingerMode()) {
					statusScheduleManager.setFingerMode(false);
				}		
			}
				if (statusScheduleManager.isFingerMode()) {
					// curlPoint follows the finger on every event in finger mode, even when no
					// curl is active.
					curlPoint.set(event.getX(), event.getY());
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startPoint.set(curlPoint);
						addMotionEvent(event.getX(), event.getY(), event.getEventTime());
						// A right curl starts even when there is no next page; drawCanvas then
						// shows the bitmap item, and completing the turn creates a page.
						if (rightCurlRect.contains(curlPoint.x, curlPoint.y)) {
							currentCurlState = CURL_STATE_RIGHT;
							setLayerRect();
							prevRect.set(topShadowRect.left, 0, bottomShadowRect.right, mWindowHeight);
							invalidateRect(prevRect);
						} else if (leftCurlRect.contains(curlPoint.x, curlPoint.y) && prevPage != null) {
							currentCurlState = CURL_STATE_LEFT;
							setLayerRect();
							prevRect.set(topShadowRect.left, 0, bottomShadowRect.right, mWindowHeight);
							invalidateRect(prevRect);
						} else {
							currentCurlState = CURL_STATE_NONE;
						}

					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Every move feeds the velocity ring. Only an active curl repaints, using
						// the same band union as the animation.
						addMotionEvent(event.getX(), event.getY(), event.getEventTime());
						if (currentCurlState != CURL_STATE_NONE) {
							setLayerRect();
							RectF unionRect = new RectF(prevRect);
							prevRect.set(topShadowRect.left, 0, bottomShadowRect.right, mWindowHeight);
							unionRect.union(prevRect);
							unionRect.intersect(0, 0, mWindowWidth, mWindowHeight);
							invalidateRect(unionRect);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {						
					
						// Decides whether the turn completes: it does if the drag covered more
						// than half the width or the x velocity passed 10 toward the turn. At
						// width 800, a right curl from 700 released at 250 has travelled 450 > 400
						// and completes.
						computeCurrentVelocity(VELOCITY_UNIT, MAX_VELOCITY);						

						if (currentCurlState != CURL_STATE_NONE) {
							interactionLocked = true;
							boolean move = false;
							if (currentCurlState == CURL_STATE_LEFT) {
								if (curlPoint.x - startPoint.x > (mWindowWidth >> 1)
										|| mXVelocity > CUT_VELOCITY) {
									move = true;
								}
							} else if (currentCurlState == CURL_STATE_RIGHT) {
								if (startPoint.x - curlPoint.x > (mWindowWidth >> 1)
										|| mXVelocity < -CUT_VELOCITY) {
									move = true;
								}
							}
							if (move) {
								interactionHandler.obtainMessage(1445,	1, 1).sendToTarget();
								
							} else {
								interactionHandler.obtainMessage(1445,1, 2).sendToTarget();
							}
						}
						// Resets the velocity history so the next gesture does not count samples
						// from this one.
						clear();
					}
				} else {					
					// The old frame, grown by 4 px, is taken before the matrix changes and joined
					// with the new one after, so a single repaint erases and redraws the floating
					// bitmap.
					if(statusScheduleManager.mMode == GlobalVariable.PASTE_MODE){
						RectF r = new RectF();
						Bitmap bm = currentLayer.getCacheBitmap();
						int width = bm.getWidth();
						int height = bm.getHeight();
						RectF rectF = new RectF(0,0,width,height);
						rectF.inset(-4, -4);		
						pasteMatrix.mapRect(rectF);
						r.set(rectF);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						// Down saves the matrix and posts the merge popup 1 s later; any move, a
						// second finger or an up cancels it, so only a still hold brings it up.
						case MotionEvent.ACTION_DOWN:
							savedMatrix.set(pasteMatrix);
							start.set(event.getX(), event.getY());
							mode = DRAG;
							Message msg = mergePopupHandler.obtainMessage(1445,(int)event.getX(),(int)event.getY());
							mergePopupHandler.sendMessageDelayed(msg, 1000);
							break;					
						// A second finger stops the drag and records the distance, angle, midpoint
						// and matrix that later moves compare against.
						case MotionEvent.ACTION_POINTER_DOWN:
							mergePopupHandler.removeMessages(1445);
							oldDist = spacing(event);
							degree = getDegree(event);
							scale = 1;
							savedMatrix.set(pasteMatrix);
							midPoint(mid, event);
							mode = ZOOM;
							break;					
						// Falls through on purpose, so both a last finger up and a pointer up end
						// the gesture.
						case MotionEvent.ACTION_UP:
							mergePopupHandler.removeMessages(1445);
						case MotionEvent.ACTION_POINTER_UP:
							mode = NONE;
							break;						
						case MotionEvent.ACTION_MOVE:
						 // The drag is rebuilt from the saved matrix on each move, so offsets
						 // never build up, and it stops while the merge popup is open.
						 if (mode == DRAG&&!showMergePopup) {
							 mergePopupHandler.removeMessages(1445);
							pasteMatrix.set(savedMatrix);
							pasteMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
						} else if (mode == ZOOM) {
							// Scales about the pinch's starting centre, moves by how far the
							// centre has shifted, and then rotates by the change in angle about
							// the new centre. Fingers going from 100 to 150 px apart give a scale
							// of 1.5.
							float newDist = spacing(event);
							pasteMatrix.set(savedMatrix);
							scale = newDist/ oldDist;
							pasteMatrix.postScale(scale, scale, mid.x,mid.y);
							midPoint(savedMid, event);
							pasteMatrix.postTranslate(savedMid.x - mid.x,savedMid.y - mid.y);
							float currentDegree = getDegree(event) - degree;
							pasteMatrix.postRotate(currentDegree, savedMid.x, savedMid.y);
						}
							break;
						}		
						rectF.set(0,0,width,height);
						pasteMatrix.mapRect(rectF);
						rectF.inset(-4, -4);					
						r.union(rectF);
						
						
						invalidateRect(r);
					}
					// Origin capture (ORIGIN_MODE) accepts only pen input that arrives through the first
					// branch.
					if(statusScheduleManager.mMode != GlobalVariable.ORIGIN_MODE){
						// fingerWriteMode widens the accepted input to fingers. On API 15 the
						// eraser flag comes from the tool type; on API 16 and later it is always
						// false; below that it is set when the meta state is 1024.
						if(isICS()){
							if(statusScheduleManager.fingerWriteMode== true){ // 손가락 그리기 o
								if((type == MotionEvent.TOOL_TYPE_FINGER || type == MotionEvent.TOOL_TYPE_STYLUS || type == MotionEvent.TOOL_TYPE_ERASER) && statusScheduleManager.insert){
									PenEvent penEvent = PenEvent.obtain(event);
									onPenEvent(penEvent, type == MotionEvent.TOOL_TYPE_ERASER);
								}
								
							}else{
								
								if((type == MotionEvent.TOOL_TYPE_STYLUS ||type == MotionEvent.TOOL_TYPE_ERASER) && statusScheduleManager.insert){
									PenEvent penEvent = PenEvent.obtain(event);
									onPenEvent(penEvent, type == MotionEvent.TOOL_TYPE_ERASER);
								
								}						
							}
						}else if(isGel()){
							if(statusScheduleManager.fingerWriteMode== true){ // 손가락 그리기 o
								if((gelType == 4098 || gelType == 24578 ) && statusScheduleManager.insert){
									PenEvent penEvent = PenEvent.obtain(event);
									onPenEvent(penEvent, false);
								}
								
							}else{
								
								if((gelType == 24578) && statusScheduleManager.insert){
									PenEvent penEvent = PenEvent.obtain(event);
									onPenEvent(penEvent, false);
								
								}						
							}
						}else{
							if(statusScheduleManager.fingerWriteMode == true){
								if((meta == 0||meta == 512||meta == 1024||meta == 2560) && statusScheduleManager.insert){
									PenEvent penEvent = PenEvent.obtain(event);
									onPenEvent(penEvent, meta == 1024);
								}
							}else{
								if((meta == 512||meta == 1024||meta == 2560) && statusScheduleManager.insert){
									PenEvent penEvent = PenEvent.obtain(event);
									onPenEvent(penEvent, meta == 1024);							
								}
							}
						}			
					}
				}			
		}
		
		return true;
	}

	/** Determine the space between the first two fingers */
	private static float spacing(MotionEvent event) {
		// Needs at least two pointers; fingers at (0,0) and (30,40) are 50 apart.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private static void midPoint(PointF point, MotionEvent event) {
		// Needs at least two pointers; the result is written into point instead of being
		// allocated.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** Calculate the degree to be rotated by. */
	private static float getDegree(MotionEvent event) {
		// The angle, in degrees from -180 to 180, of the vector from the second pointer to the
		// first. Crossing ±180 changes it by about 360, which gives the same rotation.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		double atan = Math.atan2(y, x);
		double degree = Math.toDegrees(atan);
		return (float) degree;
	}

	/**
	 * selectRect is shared: both refresh methods use it as the last repainted area, and the rect
	 * menu actions build the final selection in it.
	 */
	private Rect selectRect = new Rect();
	private boolean selectRectStart = false;
	private float startRectX, startRectY, endRectX, endRectY;
	private Path selectFreePath = new Path();
	private RectF selectFreePathRect = new RectF();
	private PointF selectFreePathPrevPoint = new PointF();
	private PointF selectFreePathFirstPoint = new PointF();
	private boolean selectFreePathStart = false;
	private Paint selectBlackPaint;
	private Paint selectWhitePaint;
	private Matrix pasteMatrix = new Matrix();
	private float startRulerX, startRulerY, endRulerX, endRulerY;
	private Rect stampRect = new Rect();
	private OmniManager.BitmapDB.BitmapItem stampBitmapItem;	
	/**
	 * Null until the first shape down with pen index 4, which creates it.
	 */
	private RectF rulerRect;

	/**
	 * Builds a four-button menu dialog whose bottom-right corner lies at the touch point sent in
	 * arg1 and arg2. Copy, cut and delete act on the sorted marquee and restore tmpMode. The
	 * cancel button only hides the marquee and keeps RECT_MODE; cancelling with an outside touch
	 * also restores tmpMode.
	 */
	private Handler selectRectPopupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final Dialog dialog = new Dialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			final LinearLayout root = new LinearLayout(getContext());

			FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams( Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 278));
			root.setLayoutParams(rootLayoutParams);
			root.setOrientation(LinearLayout.VERTICAL);

			View copyBtn = new View(getContext());
			StateListDrawable copyBtnDrawable = new StateListDrawable();
			copyBtnDrawable.addState(new int[] { android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_01_selected));
			copyBtnDrawable.addState(new int[] { -android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_01));
			LinearLayout.LayoutParams copyBtnLayoutParams = new LinearLayout.LayoutParams(Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 69));
			copyBtn.setBackgroundDrawable(copyBtnDrawable);
			copyBtn.setLayoutParams(copyBtnLayoutParams);

			View cutBtn = new View(getContext());
			StateListDrawable cutBtnDrawable = new StateListDrawable();
			cutBtnDrawable.addState(new int[] { android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_02_selected));
			cutBtnDrawable.addState(new int[] { -android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_02));
			LinearLayout.LayoutParams cutBtnLayoutParams = new LinearLayout.LayoutParams( Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 66));
			cutBtn.setBackgroundDrawable(cutBtnDrawable);
			cutBtn.setLayoutParams(cutBtnLayoutParams);

			View deleteBtn = new View(getContext());
			StateListDrawable deleteBtnDrawable = new StateListDrawable();
			deleteBtnDrawable.addState(new int[] { android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_03_selected));
			deleteBtnDrawable.addState(new int[] { -android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_03));
			LinearLayout.LayoutParams deleteBtnLayoutParams = new LinearLayout.LayoutParams(Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 67));
			deleteBtn.setBackgroundDrawable(deleteBtnDrawable);
			deleteBtn.setLayoutParams(deleteBtnLayoutParams);

			View canceleBtn = new View(getContext());
			StateListDrawable canceleBtnDrawable = new StateListDrawable();
			canceleBtnDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.list_edit_04_selected));
			canceleBtnDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.list_edit_04));
			LinearLayout.LayoutParams canceleBtnLayoutParams = new LinearLayout.LayoutParams( Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 76));
			canceleBtn.setBackgroundDrawable(canceleBtnDrawable);
			canceleBtn.setLayoutParams(canceleBtnLayoutParams);

			root.addView(copyBtn);
			root.addView(cutBtn);
			root.addView(deleteBtn);
			root.addView(canceleBtn);

			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.width = Lib.intRatio(getContext(), true, 198);
			layoutParams.height = Lib.intRatio(getContext(), false, 278);
			// Subtracting the size puts the menu above and to the left of the touch; a 200 px wide
			// menu for a touch at x=500 starts at x=300.
			layoutParams.x = msg.arg1- layoutParams.width;
			layoutParams.y = msg.arg2- layoutParams.height;
			dialog.getWindow().setAttributes(layoutParams);
			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(true);
			// Runs only on a real cancel, such as an outside touch or back; the buttons call
			// dismiss, which skips it.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					selectRectStart = false;
					selectRectRefresh();
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;				
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					statusScheduleManager.isWriteable = true;
				}
			});						

			// Pen input is blocked while the menu is open and allowed again on any dismissal.
			statusScheduleManager.isWriteable = false;			
			dialog.show();
			copyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				// The marquee may have been dragged up or left, so it is sorted before the layer
				// uses it.
				selectRect.set((int)startRectX, (int)startRectY,(int)endRectX, (int)endRectY);
				selectRect.sort();
				currentLayer.selectRectCopy(selectRect);
				statusScheduleManager.mMode = statusScheduleManager.tmpMode;
				selectRectStart = false;
				selectRectRefresh();
				dialog.dismiss();
				}
			});
			cutBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					selectRect.set((int)startRectX, (int)startRectY,(int)endRectX, (int)endRectY);
					selectRect.sort();
					currentLayer.selectRectCut(selectRect);
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;
					selectRectStart = false;
					selectRectRefresh();
					dialog.dismiss();
				}
			});
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectRect.set((int)startRectX, (int)startRectY,(int)endRectX, (int)endRectY);
					selectRect.sort();
					currentLayer.selectRectClear(selectRect);		
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;
					selectRectStart = false;
					selectRectRefresh();
					dialog.dismiss();
				}
			});
			canceleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectRectStart = false;
					selectRectRefresh();
					dialog.dismiss();
				}
			});
		}

	};
	private Handler selectFreePathPopupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Same menu as for the rectangle, but copy, cut and delete receive the closed free
			// path itself instead of a rect.
			final Dialog dialog = new Dialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			final LinearLayout root = new LinearLayout(getContext());

			FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams( Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 278));
			root.setLayoutParams(rootLayoutParams);
			root.setOrientation(LinearLayout.VERTICAL);

			View copyBtn = new View(getContext());
			StateListDrawable copyBtnDrawable = new StateListDrawable();
			copyBtnDrawable.addState(new int[] { android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_01_selected));
			copyBtnDrawable.addState(new int[] { -android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_01));
			LinearLayout.LayoutParams copyBtnLayoutParams = new LinearLayout.LayoutParams(Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 69));
			copyBtn.setBackgroundDrawable(copyBtnDrawable);
			copyBtn.setLayoutParams(copyBtnLayoutParams);

			View cutBtn = new View(getContext());
			StateListDrawable cutBtnDrawable = new StateListDrawable();
			cutBtnDrawable.addState(new int[] { android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_02_selected));
			cutBtnDrawable.addState(new int[] { -android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_02));
			LinearLayout.LayoutParams cutBtnLayoutParams = new LinearLayout.LayoutParams( Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 66));
			cutBtn.setBackgroundDrawable(cutBtnDrawable);
			cutBtn.setLayoutParams(cutBtnLayoutParams);

			View deleteBtn = new View(getContext());
			StateListDrawable deleteBtnDrawable = new StateListDrawable();
			deleteBtnDrawable.addState(new int[] { android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_03_selected));
			deleteBtnDrawable.addState(new int[] { -android.R.attr.state_pressed },getResources().getDrawable(R.drawable.list_edit_03));
			LinearLayout.LayoutParams deleteBtnLayoutParams = new LinearLayout.LayoutParams(Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 67));
			deleteBtn.setBackgroundDrawable(deleteBtnDrawable);
			deleteBtn.setLayoutParams(deleteBtnLayoutParams);

			View canceleBtn = new View(getContext());
			StateListDrawable canceleBtnDrawable = new StateListDrawable();
			canceleBtnDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.list_edit_04_selected));
			canceleBtnDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.list_edit_04));
			LinearLayout.LayoutParams canceleBtnLayoutParams = new LinearLayout.LayoutParams( Lib.intRatio(getContext(), true, 198), Lib.intRatio(getContext(), false, 76));
			canceleBtn.setBackgroundDrawable(canceleBtnDrawable);
			canceleBtn.setLayoutParams(canceleBtnLayoutParams);

			root.addView(copyBtn);
			root.addView(cutBtn);
			root.addView(deleteBtn);
			root.addView(canceleBtn);
																
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.width = Lib.intRatio(getContext(), true, 198);
			layoutParams.height = Lib.intRatio(getContext(), false, 278);
			layoutParams.x = msg.arg1- layoutParams.width;
			layoutParams.y = msg.arg2- layoutParams.height;
			dialog.getWindow().setAttributes(layoutParams);
			dialog.setContentView(root);	
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					selectFreePathStart = false;
					selectFreePathRefresh();
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;					
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					statusScheduleManager.isWriteable = true;					
				}
			});						
			
			statusScheduleManager.isWriteable = false;			
			dialog.show();
			copyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentLayer.selectFreePathCopy(selectFreePath);
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;
					selectFreePathStart = false;
					selectFreePathRefresh();
					dialog.dismiss();
				}
			});
			cutBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentLayer.selectFreePathCut(selectFreePath);
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;
					selectFreePathStart = false;
					selectFreePathRefresh();
					dialog.dismiss();
				}
			});
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentLayer.selectFreePathClear(selectFreePath);		
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;
					selectFreePathStart = false;
					selectFreePathRefresh();
					dialog.dismiss();
				}
			});
			canceleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFreePathStart = false;
					selectFreePathRefresh();
					dialog.dismiss();
				}
			});
		}

	};

	/**
	 * True while the merge popup is open; it blocks drag moves so the bitmap stays still under the
	 * dialog.
	 */
	private boolean showMergePopup = false;	
	/**
	 * Posted after a 1 s still hold in PASTE_MODE. OK merges the bitmap through pasteMatrix and
	 * leaves paste mode. No keeps pasting. Cancel leaves paste mode without merging, so the
	 * floating bitmap is no longer drawn. An outside touch only dismisses it.
	 */
	private Handler mergePopupHandler = new Handler() {
		

		@Override
		public void handleMessage(Message msg) {
			showMergePopup = true;
			final Dialog dialog = new Dialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			FrameLayout root = new FrameLayout(getContext());			
			root.setBackgroundResource(R.drawable.popup_bg_paste);
			TextView msgTextView = new TextView (getContext());			
			msgTextView.setTextSize(0,25);
			msgTextView.setTextColor(Color.BLACK);
			msgTextView.setGravity(Gravity.CENTER);
			msgTextView.setText(R.string.str_msg_ask_paste);			
			FrameLayout.LayoutParams msgTextViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, Lib.intRatio(getContext(),false,50), Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			msgTextViewLayoutParams.topMargin = Lib.intRatio(getContext(),false,5);
			msgTextView.setLayoutParams(msgTextViewLayoutParams);
			
			View okBtn = new View(getContext());
			StateListDrawable okBtnDrawable = new StateListDrawable();
			okBtnDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_insert_ok_selected));
			okBtnDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_insert_ok));
			FrameLayout.LayoutParams pokBtnLayoutParams = new FrameLayout.LayoutParams( Lib.intRatio(getContext(), true, 100), Lib.intRatio(getContext(), false, 39), Gravity.LEFT|Gravity.BOTTOM);
			pokBtnLayoutParams.leftMargin = Lib.intRatio(getContext(), true, 30);
			pokBtnLayoutParams.bottomMargin = Lib.intRatio(getContext(), false, 25);
			okBtn.setBackgroundDrawable(okBtnDrawable);
			okBtn.setLayoutParams(pokBtnLayoutParams);
			
			View noBtn = new View(getContext());
			StateListDrawable noBtnDrawable = new StateListDrawable();
			noBtnDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_no_selected));
			noBtnDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_no));
			FrameLayout.LayoutParams noBtnLayoutParams = new FrameLayout.LayoutParams( Lib.intRatio(getContext(), true, 100), Lib.intRatio(getContext(), false, 39), Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			noBtnLayoutParams.rightMargin = Lib.intRatio(getContext(), true, 4);
			noBtnLayoutParams.bottomMargin = Lib.intRatio(getContext(), false, 25);
			noBtn.setBackgroundDrawable(noBtnDrawable);
			noBtn.setLayoutParams(noBtnLayoutParams);

			View cancelBtn = new View(getContext());
			StateListDrawable cancelBtnDrawable = new StateListDrawable();
			cancelBtnDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_insert_cancel_selected));
			cancelBtnDrawable.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.button_insert_cancel));
			FrameLayout.LayoutParams cancelBtnLayoutParams = new FrameLayout.LayoutParams( Lib.intRatio(getContext(), true, 100), Lib.intRatio(getContext(), false, 39), Gravity.RIGHT|Gravity.BOTTOM);
			cancelBtnLayoutParams.rightMargin = Lib.intRatio(getContext(), true, 30);
			cancelBtnLayoutParams.bottomMargin = Lib.intRatio(getContext(), false, 25);			
			cancelBtn.setBackgroundDrawable(cancelBtnDrawable);
			cancelBtn.setLayoutParams(cancelBtnLayoutParams);
						
			root.addView(msgTextView);
			root.addView(okBtn);
			root.addView(noBtn);
			root.addView(cancelBtn);
									
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.width = Lib.intRatio(getContext(), true, 400);
			layoutParams.height = Lib.intRatio(getContext(), false, 140);
			// Anchored so the dialog's bottom-right corner lies at the hold point.
			layoutParams.x = msg.arg1- layoutParams.width;
			layoutParams.y = msg.arg2- layoutParams.height;
			dialog.getWindow().setAttributes(layoutParams);
			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					statusScheduleManager.isWriteable = true;
					showMergePopup = false;
				}
			});						

			statusScheduleManager.isWriteable = false;			
			dialog.show();		
			// Merging is the only exit from paste mode that applies the bitmap; menuLayout is made
			// visible again in both exits.
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;
					statusScheduleManager.menuLayout.setVisibility(View.VISIBLE);
					currentLayer.mergeCacheBitmap(pasteMatrix);
					invalidateRect();
					dialog.dismiss();
				}
			});
			noBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statusScheduleManager.mMode = statusScheduleManager.tmpMode;
					statusScheduleManager.menuLayout.setVisibility(View.VISIBLE);
					invalidateRect();
					dialog.dismiss();
				}
			});			
		}

	};	
	
	/**
	 * Returns false and shows a toast when there is no clip. Otherwise it centres the clip, saves
	 * the current mode in tmpMode and enters PASTE_MODE.
	 */
	public boolean startPasteCacheBitmap(){
		// The result is false when there is no clip; only then is the toast shown.
		boolean result = true;
		Bitmap bm = currentLayer.getCacheBitmap();
		if(bm==null||bm.isRecycled()){
			result = false;
			Toast toast = new Toast(getContext());
			TextView msg = new TextView(getContext());
			msg.setText(R.string.str_msg_null_clip);
			msg.setTextColor(Color.BLACK);
			toast.setView(msg);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}else{
			int width  = bm.getWidth();
			int height = bm.getHeight();
			// Centres the clip; a 300 px wide bitmap in an 800 px window gets x=250. A clip wider
			// than the window gets a negative offset.
			int x = (mWindowWidth - width) >> 1;
			int y = (mWindowHeight - height) >> 1;
			// The mode is saved before PASTE_MODE is set, so every way out of paste mode can
			// restore it.
			statusScheduleManager.tmpMode =statusScheduleManager.mMode;
			statusScheduleManager.mMode = GlobalVariable.PASTE_MODE;
			pasteMatrix.reset();
			pasteMatrix.postTranslate(x, y);
			RectF rectF = new RectF(0,0,width,height);
			pasteMatrix.mapRect(rectF);
			invalidateRect(rectF);
		}
		
		return result;
	}
	
	/**
	 * Repaints the old and new marquee areas together, grown by 4 px so that the dashes and the
	 * corner circles of radius 2 are erased and redrawn.
	 */
	private void selectRectRefresh(){
		Rect r = new Rect(selectRect);
		selectRect.set((int)startRectX, (int)startRectY, (int)endRectX, (int)endRectY);
		selectRect.sort();
		selectRect.inset(-4, -4);
		r.union(selectRect);
		invalidateRect(r);
	}
	/**
	 * Repaints only the path's current bounds grown by 4 px; it does not keep the old area, so
	 * callers run it before and after a change.
	 */
	private void selectFreePathRefresh(){
		selectFreePath.computeBounds(selectFreePathRect, false);
		selectRect.set((int)selectFreePathRect.left, (int)selectFreePathRect.top, (int)selectFreePathRect.right, (int)selectFreePathRect.bottom);
		selectRect.sort();
		selectRect.inset(-4, -4);
		invalidateRect(selectRect);
	}

	/**
	 * Draws the first frame as soon as the surface exists; earlier invalidateRect calls could not
	 * lock a canvas.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		invalidateRect();
	}

	/**
	 * No action; sizes come from StatusScheduleManager at construction.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * No action. invalidateRect swallows the failure if it is called after the surface is gone.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
