/*
 * Turns a page's writable bitmap into a drawing surface: the Layer canvas draws straight into
 * cBitmap, and onDraw stacks the page background, cBitmap and, while showPrev is set, the preview
 * bitmap on top. Strokes, stamps, pastes, cuts and clears each add an ActionHistory entry. The
 * entry crops the changed rect from BUFFER_BITMAP (pixels before the edit) and from cBitmap
 * (pixels after it), then writes both crops as PNGs to the temp dir on a background thread. undo
 * and redo decode those files back into the rect and move the entry between historyList and
 * removedHistory, and adding a new entry discards the redo list. The buffer, preview and clipboard
 * bitmaps are static, so all Layer instances share them.
 */
package forui.android.OmniNotePro.DrawingTools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Environment;

import forui.android.OmniNotePro.DB.OmniManager;
import forui.android.OmniNotePro.Utils.GlobalVariable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Suppresses lint's WrongCall check, which flags direct calls to onDraw such as the one in
 * getBitmap.
 */
@SuppressLint("WrongCall") 
public class Layer extends Canvas {
	private static final String DEFAULT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/OmniNote/";
	/**
	 * Holds the before/after PNGs of history entries; init empties it of files on each new Layer.
	 */
	private static final String DEFAULT_TEMP_DIR_PATH = DEFAULT_PATH + "tmp";

	/**
	 * Full-size overlay for the stroke being drawn; getBitmap also reuses it as the target for a
	 * full composite.
	 */
	private static Bitmap PREV_BITMAP;
	/**
	 * Mirror of cBitmap as it stood after the last recorded action, so it still holds the pixels
	 * an edit has just changed; setAction and startAction keep it in step.
	 */
	private static Bitmap BUFFER_BITMAP;

	private OmniManager.Page page;
	private Canvas prevCanvas;
	private Canvas copyCanvas;

	private Bitmap cBitmap = null;
	private Bitmap backGround = null;
	/**
	 * True between startDrawAction and endDrawAction, so repeated start calls during one stroke
	 * add a single entry.
	 */
	private boolean isStart = false;

	/**
	 * Shared erase paint from GlobalVariable's clear xfermode; cut, clear, undo and redo paint
	 * regions with it before redrawing.
	 */
	private static Paint eraserPaint;
	/**
	 * Carries the preview alpha from setPrevAlpha; used both to show PREV_BITMAP and to merge it,
	 * so the merged ink matches the preview.
	 */
	private static Paint alphaPaint;

	/**
	 * Undoable entries, oldest first; undo takes from the end, and removedHistory holds undone
	 * entries for redo in the same order.
	 */
	private ArrayList<ActionHistory> historyList;
	private ArrayList<ActionHistory> removedHistory;
	private ActionHistory currentAction;

	private boolean isHighlight = false;
	private boolean showPrev = false;

	/**
	 * Clipboard filled by cut/copy and placed by mergeCacheBitmap; cutCache says whether the paste
	 * consumes it.
	 */
	private static Bitmap cacheBitmap = null;
	private static boolean cutCache = false;

	/**
	 * The page must supply its write and background bitmaps here; init then binds this canvas to
	 * the write bitmap.
	 */
	public Layer(OmniManager.Page page) {
		super();
		this.page = page;
		cBitmap = page.getWrite();
		backGround = page.getBackGround();
		init();
	}

	/**
	 * Frees the shared buffers; penStart, getBitmap and history recording need them again through
	 * initBitmap.
	 */
	public void recycleInitBitmap() {
		if (BUFFER_BITMAP != null && !BUFFER_BITMAP.isRecycled()) {
			BUFFER_BITMAP.recycle();
			BUFFER_BITMAP = null;
		}
		if (PREV_BITMAP != null && !PREV_BITMAP.isRecycled()) {
			PREV_BITMAP.recycle();
			PREV_BITMAP = null;
		}
	}

	/**
	 * Replaces both shared buffers with full copies of cBitmap; on OutOfMemoryError it asks
	 * OmniManager to recycle its cache and retries once, and a second failure propagates.
	 */
	public void initBitmap() {
		if (BUFFER_BITMAP != null && !BUFFER_BITMAP.isRecycled())
			BUFFER_BITMAP.recycle();
		try {
			BUFFER_BITMAP = cBitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			OmniManager.getOmniManager().recycleCache();
			BUFFER_BITMAP = cBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		
		if (PREV_BITMAP != null && !PREV_BITMAP.isRecycled())
			PREV_BITMAP.recycle();
		try {
			PREV_BITMAP = cBitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			OmniManager.getOmniManager().recycleCache();
			PREV_BITMAP = cBitmap.copy(Bitmap.Config.ARGB_8888, true);		
		}
		
	}

	public void updateBG() {
		backGround = page.getBackGround();
	}

	/**
	 * Order matters: the canvas is bound to cBitmap first, and the helper canvases are built only
	 * after initBitmap has created the bitmaps they wrap.
	 */
	private void init() {
		this.setBitmap(cBitmap);
		initBitmap();
		copyCanvas = new Canvas(BUFFER_BITMAP);
		prevCanvas = new Canvas(PREV_BITMAP);
		historyList = new ArrayList<ActionHistory>();
		removedHistory = new ArrayList<ActionHistory>();

		if (eraserPaint == null) {
			eraserPaint = new Paint();
			eraserPaint.setXfermode(GlobalVariable.getClearXfermode());
		}
		if (alphaPaint == null) {
			alphaPaint = new Paint();
		}
		// Deletion runs on its own thread and removes files only, so creating the directory right
		// after does not conflict with it.
		clearTmpFiles();
		new File(DEFAULT_TEMP_DIR_PATH).mkdirs();
	}

	public void penStart(boolean highlight) {
		// An alpha of zero makes the whole preview transparent before a new stroke.
		PREV_BITMAP.eraseColor(0x00FFFFFF);
		isHighlight = highlight;
	}

	/**
	 * Draws the full composite into PREV_BITMAP and returns that shared bitmap itself, so the next
	 * penStart or getBitmap overwrites what the caller holds.
	 */
	public Bitmap getBitmap() {
		PREV_BITMAP.eraseColor(0x00FFFFFF);
		onDraw(prevCanvas);
		return PREV_BITMAP;
	}

	/**
	 * Highlighter strokes get half the requested alpha: 200 becomes 100.
	 */
	public void setPrevAlpha(int alpha) {
		if (isHighlight)
			alpha = alpha >> 1;
		alphaPaint.setAlpha(alpha);
	}

	public void drawOnPrev(Path path, Paint paint) {
		prevCanvas.drawPath(path, paint);
	}

	public void setShowPrev(boolean flag) {
		showPrev = flag;
	}

	/**
	 * Draws the preview into cBitmap without recording anything; callers wrap it in a draw action
	 * if it should be undoable.
	 */
	public void mergePrev() {
		drawBitmap(PREV_BITMAP, 0, 0, alphaPaint);
	}

	/**
	 * False once every entry has been undone, since undone entries sit in removedHistory.
	 */
	public boolean isNeedSave() {
		return historyList.size() == 0 ? false : true;
	}

	/**
	 * Deletes plain files only, in the background; listFiles returns null when the directory is
	 * missing, which is skipped.
	 */
	public void clearTmpFiles() {
		new Thread(new Runnable() {
			public void run() {
				File tempDir = new File(DEFAULT_TEMP_DIR_PATH);
				File[] tempFiles = tempDir.listFiles();
				if (tempFiles != null)
					for (File file : tempFiles)
						if (file.isFile())
							file.delete();
			}
		}).start();
	}

	/**
	 * Layers are drawn bottom to top, and a background or write bitmap found recycled is fetched
	 * again from the page first.
	 */
	public void onDraw(Canvas canvas) {
		if (backGround.isRecycled()) {
			backGround = page.getBackGround();
		}
		canvas.drawBitmap(backGround, 0, 0, null);

		if (cBitmap.isRecycled()) {
			cBitmap = page.getWrite();
		}
		if (showPrev) {
			canvas.drawBitmap(cBitmap, 0, 0, null);
			canvas.drawBitmap(PREV_BITMAP, 0, 0, alphaPaint);
		} else
			canvas.drawBitmap(cBitmap, 0, 0, null);
	}

	/**
	 * Reads only the write layer, not the background; x and y must lie inside cBitmap.
	 */
	public int getPixel(int x, int y) {
		return cBitmap.getPixel(x, y);
	}

	public Bitmap getCacheBitmap() {
		return cacheBitmap;
	}

	/**
	 * Takes the given bitmap as clipboard and marks it as cut, so the first paste recycles it.
	 */
	public void setCacheBitmap(Bitmap bitmap) {
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		cacheBitmap = bitmap;
		cutCache = true;
	}

	/**
	 * Releasing an entry deletes its temp files; the pixels of cBitmap are left as they are.
	 */
	public void clear() {
		for (ActionHistory remAction : removedHistory) {
			remAction.release();
		}
		removedHistory.clear();

		for (ActionHistory action : historyList) {
			action.release();
		}
		historyList.clear();
	}

	/**
	 * Recycles this layer's bitmap and the shared buffers and clipboard, then nulls both history
	 * lists, so the layer cannot record or undo afterwards.
	 */
	@Override
	public void release() {
		clear();

		if (cBitmap != null && !cBitmap.isRecycled()) {
			cBitmap.recycle();
			cBitmap = null;
		}
		if (BUFFER_BITMAP != null && !BUFFER_BITMAP.isRecycled()) {
			BUFFER_BITMAP.recycle();
			BUFFER_BITMAP = null;
		}
		if (PREV_BITMAP != null && !PREV_BITMAP.isRecycled()) {
			PREV_BITMAP.recycle();
			PREV_BITMAP = null;
		}
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}

		removedHistory = null;
		historyList = null;
	}

	/**
	 * A new entry makes any undone entries unreachable, so their files are deleted and redo starts
	 * empty.
	 */
	private void addHistory(ActionHistory ah) {
		historyList.add(ah);
		for (ActionHistory remAction : removedHistory) {
			remAction.release();
		}
		removedHistory.clear();
	}

	/**
	 * The before crop comes from BUFFER_BITMAP, which still holds the pre-clear pixels, so erasing
	 * before setAction loses nothing.
	 */
	public void setClear() {
		ClearActionHistory ah = new ClearActionHistory();
		addHistory(ah);
		cBitmap.eraseColor(Color.TRANSPARENT);
		ah.setAction(new Rect(0, 0, cBitmap.getWidth(), cBitmap.getHeight()));
	}

	public void startDrawAction() {
		if (!isStart) {
			isStart = true;
			currentAction = new ActionHistory();
			addHistory(currentAction);
		}
	}

	/**
	 * Grows the entry's dirty rect while a stroke is open; calls outside a stroke are ignored.
	 */
	public void populateDrawAction(Rect targetRect) {
		if (isStart) {
			currentAction.addRect(targetRect);
		}
	}

	/**
	 * Merges the final rect and starts writing the entry's files; a call without an open stroke
	 * does nothing.
	 */
	public void endDrawAction(Rect targetRect) {
		if (isStart) {
			isStart = false;
			currentAction.setAction(targetRect);
			currentAction = null;
		}
	}

	/**
	 * Replaces the clipboard with the cut region, which is null when the rect misses the layer.
	 */
	public void selectRectCut(Rect mRect) {
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		cacheBitmap = getSelectRectCut(mRect);
		cutCache = true;
	}

	public void selectRectCopy(Rect mRect) {
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		cacheBitmap = getSelectRectCopy(mRect);
		cutCache = false;
	}

	public void selectRectClear(Rect mRect) {
		getSelectRectClear(mRect);
	}

	public void selectFreePathCut(Path mPath) {
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		cacheBitmap = getSelectFreePathCut(mPath);
		cutCache = true;
	}

	public void selectFreePathCopy(Path mPath) {
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		cacheBitmap = getSelectFreePathCopy(mPath);
		cutCache = false;
	}

	public void selectFreePathClear(Path mPath) {
		getSelectFreePathClear(mPath);
	}

	/**
	 * Scales bm into mRect and records the drawing as one entry covering mRect.
	 */
	public void drawStamp(Rect mRect, Bitmap bm) {
		startDrawAction();
		drawBitmap(bm, null, mRect, null);
		endDrawAction(mRect);
	}

	/**
	 * The dirty rect is the clipboard's bounds mapped through mat and rounded outward: a 10x20
	 * clipboard scaled by 1.5 and moved by (3.2, 4.7) maps to (3.2, 4.7, 18.2, 34.7) and records
	 * (3, 4, 19, 35). A copied clipboard survives the paste and can be placed again.
	 */
	public void mergeCacheBitmap(Matrix mat) {
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			RectF rectf = new RectF(0, 0, cacheBitmap.getWidth(),
					cacheBitmap.getHeight());
			mat.mapRect(rectf);
			final int left = (int) Math.floor(rectf.left);
			final int top = (int) Math.floor(rectf.top);
			final int right = (int) Math.ceil(rectf.right);
			final int bottom = (int) Math.ceil(rectf.bottom);
			startDrawAction();
			drawBitmap(cacheBitmap, mat, null);
			if (cutCache) {
				cacheBitmap.recycle();
				cacheBitmap = null;
			}
			endDrawAction(new Rect(left, top, right, bottom));
		}
	}

	/**
	 * Works on a copy of cBitmap: everything outside the path is erased there, then the path's
	 * clip bounds are cropped out, leaving cBitmap unchanged.
	 */
	public Bitmap getSelectFreePathCopy(Path mPath) {
		if (isOffLayer(mPath))
			return null;
		Bitmap tmpBitmap = null;
		try {
			tmpBitmap = cBitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			OmniManager.getOmniManager().recycleCache();
			tmpBitmap = cBitmap.copy(Bitmap.Config.ARGB_8888, true);			
		}	
		// setBitmap resets the save stack and the clip, so the clip is set after it.
		this.setBitmap(tmpBitmap);
		save();
		// DIFFERENCE keeps the area outside the path, and the clipRect below limits it to the
		// layer, so drawPaint erases just that area.
		clipPath(mPath, Region.Op.DIFFERENCE);
		getClipBounds();

		clipRect(0, 0, cBitmap.getWidth(), cBitmap.getHeight());
		drawPaint(eraserPaint);
		restore();

		this.setBitmap(cBitmap);

		save();
		clipPath(mPath, Region.Op.REPLACE);
		// With the path as the only clip, its bounds give the crop rectangle.
		Rect bounds = getClipBounds();
		Bitmap bm = null;
		try {
			bm = Bitmap.createBitmap(tmpBitmap, bounds.left, bounds.top,
					bounds.width(), bounds.height());
		} catch (OutOfMemoryError e) {
			OmniManager.getOmniManager().recycleCache();
			bm = Bitmap.createBitmap(tmpBitmap, bounds.left, bounds.top,
					bounds.width(), bounds.height());
		}
		tmpBitmap.recycle();
		restore();
		return bm;
	}

	/**
	 * True when a free selection (a tap, say) holds no whole pixel of the layer, so there is
	 * nothing to copy.
	 */
	private boolean isOffLayer(Path mPath) {
		RectF bounds = new RectF();
		// intersect trims the bounds to the layer before the size test: a path spanning (-5, -5)
		// to (0.5, 10) trims to width 0.5 and counts as off the layer.
		mPath.computeBounds(bounds, true);
		return !bounds.intersect(0, 0, cBitmap.getWidth(), cBitmap.getHeight()) || bounds.width() < 1 || bounds.height() < 1;
	}

	public Bitmap getSelectRectCopy(Rect mRect) {
		Bitmap bm = null;
		// intersect clips the caller's mRect in place: (-10, 5, 30, 40) on a 100x100 layer becomes
		// (0, 5, 30, 40), a 30x35 crop.
		if (!mRect.intersect(0, 0, cBitmap.getWidth(), cBitmap.getHeight()) || mRect.isEmpty())
			return null;
		try {
			bm = Bitmap.createBitmap(cBitmap, mRect.left, mRect.top,
					mRect.width(), mRect.height());
		} catch (OutOfMemoryError e) {
			OmniManager.getOmniManager().recycleCache();
			bm = Bitmap.createBitmap(cBitmap, mRect.left, mRect.top,
					mRect.width(), mRect.height());
		}
		return bm;
	}

	/**
	 * Crops the path region exactly as getSelectFreePathCopy does, then erases inside the path on
	 * cBitmap and records that as one entry.
	 */
	public Bitmap getSelectFreePathCut(Path mPath) {
		if (isOffLayer(mPath))
			return null;
		ActionHistory ah = new ActionHistory();
		addHistory(ah);

		Bitmap tmpBitmap = null;
		try {
			tmpBitmap = cBitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			OmniManager.getOmniManager().recycleCache();
			tmpBitmap = cBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		// setBitmap resets the save stack and the clip, so the clip is set after it.
		this.setBitmap(tmpBitmap);
		save();
		clipPath(mPath, Region.Op.DIFFERENCE);
		getClipBounds();

		clipRect(0, 0, cBitmap.getWidth(), cBitmap.getHeight());
		drawPaint(eraserPaint);
		restore();

		this.setBitmap(cBitmap);

		save();
		clipPath(mPath, Region.Op.REPLACE);
		Rect bounds = getClipBounds();
		Bitmap bm = null;
		try {
			bm = Bitmap.createBitmap(tmpBitmap, bounds.left, bounds.top,
					bounds.width(), bounds.height());
		} catch (OutOfMemoryError e) {
			OmniManager.getOmniManager().recycleCache();
			bm = Bitmap.createBitmap(tmpBitmap, bounds.left, bounds.top,
					bounds.width(), bounds.height());
		}
		tmpBitmap.recycle();
		// Still clipped to the path, so this erases only the selected region of cBitmap.
		drawPaint(eraserPaint);
		restore();
		
		ah.setAction(bounds);
		return bm;
	}

	/**
	 * The crop is taken before the erase, and the entry covers the rect as clipped to the layer.
	 */
	public Bitmap getSelectRectCut(Rect mRect) {
		Bitmap bm = null;
		if (!mRect.intersect(0, 0, cBitmap.getWidth(), cBitmap.getHeight()) || mRect.isEmpty())
			return null;
		try {
			bm = Bitmap.createBitmap(cBitmap, mRect.left, mRect.top,
					mRect.width(), mRect.height());
		} catch (OutOfMemoryError e) {
			OmniManager.getOmniManager().recycleCache();
			bm = Bitmap.createBitmap(cBitmap, mRect.left, mRect.top,
					mRect.width(), mRect.height());
		}
		
		ActionHistory ah = new ActionHistory();
		addHistory(ah);
		drawRect(mRect, eraserPaint);

		ah.setAction(mRect);
		return bm;
	}

	/**
	 * Unlike the cut, there is no off-layer check; the entry covers the path's clip bounds.
	 */
	public void getSelectFreePathClear(Path mPath) {
		ActionHistory ah = new ActionHistory();
		addHistory(ah);
		save();
		clipPath(mPath, Region.Op.REPLACE);
		Rect bounds = getClipBounds();

		drawPaint(eraserPaint);
		restore();

		ah.setAction(bounds);
	}

	/**
	 * The rect is not clipped here; ClearActionHistory.setAction intersects it with the buffer
	 * bounds.
	 */
	public void getSelectRectClear(Rect mRect) {
		ClearActionHistory ah = new ClearActionHistory();
		addHistory(ah);
		drawRect(mRect, eraserPaint);

		ah.setAction(mRect);
	}

	/**
	 * Returns the rect to repaint, or null when the list is empty or the last entry's files are
	 * not yet written; in that case the entry stays put so a later call can retry. The rect
	 * returned is the entry's own field.
	 */
	public Rect undo() {
		Rect rect = null;
		if (!historyList.isEmpty()) {
			int lastIdx = historyList.size() - 1;
			ActionHistory action = historyList.get(lastIdx);
			if (action.startAction(true)) {
				historyList.remove(lastIdx);
				removedHistory.add(action);
				rect = action.mRect;
			}
		}
		return rect;
	}

	/**
	 * Mirror of undo: it restores the after image and moves the entry back onto historyList.
	 */
	public Rect redo() {
		Rect rect = null;
		if (!removedHistory.isEmpty()) {
			int lastIdx = removedHistory.size() - 1;
			ActionHistory action = removedHistory.get(lastIdx);
			if (action.startAction(false)) {
				removedHistory.remove(lastIdx);
				historyList.add(action);
				rect = action.mRect;
			}
		}
		return rect;
	}

	private class ActionHistory {
		protected File beforeFile;
		protected File afterFile;
		protected Rect mRect = new Rect();
		protected boolean fileReady;

		private Object locker = new Object();

		/**
		 * File names come from the current millisecond, with "before" and "after" suffixes.
		 */
		public ActionHistory() {
			long time = System.currentTimeMillis();
			this.beforeFile = new File(DEFAULT_TEMP_DIR_PATH, time + "before.th");
			this.afterFile = new File(DEFAULT_TEMP_DIR_PATH, time + "after.th");
			this.fileReady = false;
		}

		/**
		 * Returns false while the background write is pending; an entry with an empty rect redraws
		 * nothing but still moves between the lists.
		 */
		public boolean startAction(boolean undo) {

			if (!fileReady) {
				GlobalVariable.logMecro("fileReady not ready");
				return false;
			}

			if (!this.mRect.isEmpty()) {
				// A file that could not be written decodes to null, and the region is left as it is.
				if (undo) {
					BitmapFactory.Options mOptions = new BitmapFactory.Options();
					Bitmap bm = BitmapFactory.decodeFile(
							this.beforeFile.getAbsolutePath(), mOptions);

					if (bm != null) {
						// The rect is erased first so transparent pixels in the saved crop replace
						// the current ones instead of blending over them.
						drawRect(this.mRect, eraserPaint);
						drawBitmap(bm, null, this.mRect, null);
						bm.recycle();
					}

				} else {
					BitmapFactory.Options mOptions = new BitmapFactory.Options();
					Bitmap bm = BitmapFactory.decodeFile(
							this.afterFile.getAbsolutePath(), mOptions);

					if (bm != null) {
						drawRect(this.mRect, eraserPaint);
						drawBitmap(bm, null, this.mRect, null);
						bm.recycle();
					}
				}
				// Resyncs the whole buffer from cBitmap so the next entry's before crop matches
				// what is now on screen.
				BUFFER_BITMAP.eraseColor(Color.TRANSPARENT);
				copyCanvas.drawBitmap(cBitmap, 0, 0, null);
			}
			return true;

		}

		/**
		 * Null or empty rects are ignored; the first rect is set, and later ones are unioned: (0,
		 * 0, 10, 10) and (5, 5, 20, 15) give (0, 0, 20, 15).
		 */
		public void addRect(Rect targetRect) {
			if (!(targetRect == null || targetRect.isEmpty()))
				if (this.mRect.isEmpty())
					this.mRect.set(targetRect);
				else
					this.mRect.union(targetRect);
		}

		/**
		 * Records the region as undo/redo PNGs. "before" is cropped from BUFFER_BITMAP, which
		 * still holds the pixels from before this action; "after" is cropped from cBitmap.
		 * BUFFER_BITMAP is then brought up to date inside mRect, so the next action's "before" is
		 * correct. A rect that misses the bitmap leaves mRect empty and the entry ready at once,
		 * with nothing to draw back.
		 */
		public void setAction(Rect targetRect) {
			addRect(targetRect);
			// Retry budget shared by both crops: after an OutOfMemoryError the cache is recycled
			// and the crop retried; if that retry fails the budget drops to 0, and the next loop
			// pass removes this entry and returns with fileReady still false.
			int dupCount = 1;
			// intersect clips mRect in place to the buffer bounds, so the saved crops and the undo
			// rect match.
			if (this.mRect.intersect(0, 0, BUFFER_BITMAP.getWidth(),
					BUFFER_BITMAP.getHeight())) {
				Bitmap created;
				try {
					created = Bitmap.createBitmap(BUFFER_BITMAP, mRect.left, mRect.top, mRect.width(), mRect.height());
				} catch (OutOfMemoryError err) {
					// retry after freeing cached pages; give up once the retry budget is spent
					while (true) {
						try {
							if (dupCount == 0) {
								historyList.remove(ActionHistory.this);
								return;
							}
							OmniManager.getOmniManager().recycleCache();
							created = Bitmap.createBitmap(BUFFER_BITMAP, mRect.left, mRect.top, mRect.width(), mRect.height());
							break;
						} catch (OutOfMemoryError retryErr) {
							try {
								synchronized (locker) {
									--dupCount;
									// No thread notifies this entry's locker before its writer
									// starts, so this acts as a pause of up to 100 ms.
									locker.wait(100);
								}
							} catch (InterruptedException e) {
								historyList.remove(ActionHistory.this);
								return;
							}
						}
					}
				}
				final Bitmap beforeBitmap = created;

				// Brings the buffer up to date inside mRect only, so the next entry's before crop
				// sees this action's result.
				copyCanvas.drawRect(this.mRect, eraserPaint);
				copyCanvas.drawBitmap(cBitmap, mRect, mRect, null);

				try {
					created = Bitmap.createBitmap(cBitmap, mRect.left, mRect.top, mRect.width(), mRect.height());
				} catch (OutOfMemoryError err) {
					while (true) {
						try {
							if (dupCount == 0) {
								historyList.remove(ActionHistory.this);
								return;
							}
							OmniManager.getOmniManager().recycleCache();
							created = Bitmap.createBitmap(cBitmap, mRect.left, mRect.top, mRect.width(), mRect.height());
							break;
						} catch (OutOfMemoryError retryErr) {
							try {
								synchronized (locker) {
									--dupCount;
									locker.wait(100);
								}
							} catch (InterruptedException e) {
								historyList.remove(ActionHistory.this);
								return;
							}
						}
					}
				}
				final Bitmap afterBitmap = created;

				// PNG is lossless and ignores the quality value. fileReady is set once both writes
				// have finished, even if one failed.
				new Thread(new Runnable() {
					public void run() {
						FileOutputStream beforeOutputStream = null;
						FileOutputStream afterOutputStream = null;
						try {
							beforeOutputStream = new FileOutputStream(
									beforeFile);
							beforeBitmap.compress(Bitmap.CompressFormat.PNG,
									100, beforeOutputStream);
							beforeBitmap.recycle();
							synchronized (locker) {
								locker.notifyAll();
							}
						} catch (FileNotFoundException e) {
							GlobalVariable.errorMecro("FileNotFoundException", e);
						} finally {
							if (beforeOutputStream != null)
								try {
									beforeOutputStream.close();
								} catch (IOException e) {
								}
						}
						try {
							afterOutputStream = new FileOutputStream(afterFile);
							afterBitmap.compress(Bitmap.CompressFormat.PNG,
									100, afterOutputStream);
							afterBitmap.recycle();
							synchronized (locker) {
								locker.notifyAll();
							}
						} catch (FileNotFoundException e) {
							GlobalVariable.errorMecro("FileNotFoundException", e);
						} finally {
							if (afterOutputStream != null)
								try {
									afterOutputStream.close();
								} catch (IOException e) {
								}
						}
						fileReady = true;
					}
				}).start();
			} else {
				this.mRect.setEmpty();
				fileReady = true;
			}
		}

		/**
		 * Deletes both files on a background thread; the entry must not be replayed afterwards.
		 */
		public void release() {
			new Thread(new Runnable() {
				public void run() {
					beforeFile.delete();
					afterFile.delete();
					beforeFile = null;
					afterFile = null;
				}
			}).start();
		}
	}

	/**
	 * Recorded by clears: an empty rect is not filtered out, the before crop gets a single retry
	 * on OutOfMemoryError, and the after image is a blank bitmap of the rect's size.
	 */
	private class ClearActionHistory extends ActionHistory {
		@Override
		public void setAction(Rect targetRect) {
			if (targetRect != null)
				if (this.mRect.isEmpty())
					this.mRect.set(targetRect);
				else
					this.mRect.union(targetRect);
			if (this.mRect.intersect(0, 0, BUFFER_BITMAP.getWidth(),
					BUFFER_BITMAP.getHeight())) {
				Bitmap created;
				try {
					created = Bitmap.createBitmap(BUFFER_BITMAP,
							mRect.left, mRect.top, mRect.width(), mRect.height());
				} catch (OutOfMemoryError e) {
					OmniManager.getOmniManager().recycleCache();
					created = Bitmap.createBitmap(BUFFER_BITMAP,
							mRect.left, mRect.top, mRect.width(), mRect.height());
				}
				final Bitmap beforeBitmap = created;
				// The whole buffer is resynced here, not just mRect.
				BUFFER_BITMAP.eraseColor(Color.TRANSPARENT);
				copyCanvas.drawBitmap(cBitmap, 0, 0, null);

				new Thread(new Runnable() {
					public void run() {
						FileOutputStream beforeOutputStream = null;
						FileOutputStream afterOutputStream = null;
						try {
							beforeOutputStream = new FileOutputStream(
									beforeFile);
							beforeBitmap.compress(Bitmap.CompressFormat.PNG,
									100, beforeOutputStream);
							beforeBitmap.recycle();
						} catch (FileNotFoundException e) {
							GlobalVariable.errorMecro("FileNotFoundException", e);
						} finally {
							if (beforeOutputStream != null)
								try {
									beforeOutputStream.close();
								} catch (IOException e) {
								}
						}

						try {
							afterOutputStream = new FileOutputStream(afterFile);
							// A newly created ARGB_8888 bitmap is fully transparent, so redo
							// erases the rect and draws nothing into it.
							Bitmap bm = Bitmap.createBitmap(mRect.width(),
									mRect.height(),
									Bitmap.Config.ARGB_8888);
							bm.compress(Bitmap.CompressFormat.PNG, 100,
									afterOutputStream);
							bm.recycle();
						} catch (FileNotFoundException e) {
							GlobalVariable.errorMecro("FileNotFoundException", e);
						} finally {
							if (afterOutputStream != null)
								try {
									afterOutputStream.close();
								} catch (IOException e) {
								}
						}
						fileReady = true;
					}
				}).start();
			} else {
				this.mRect.setEmpty();
				fileReady = true;
			}
		}
	}
}
