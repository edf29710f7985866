/*
 * Keeps a lazily built cache of preset pens, each a Paint tied to a drawing engine that turns pen
 * events into a path. setPen picks the current pen and index, and getPen hands out cached pens. A
 * stroke runs penStart, then any number of penMove calls, then penEnd on the same Layer.
 * Translucent strokes and pen 3 draw at full opacity onto the layer's preview, which is shown at
 * the saved alpha and merged at the end; other pens draw straight onto the layer. Each move and
 * the end return the dirty rectangle, padded by half the stroke width.
 */
package forui.android.OmniNotePro.DrawingTools;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import forui.android.OmniNotePro.DrawingTools.DrawEngines.BSplineWriterWithoutEffect;
import forui.android.OmniNotePro.DrawingTools.DrawEngines.BSplinesWriterWithPath;
import forui.android.OmniNotePro.DrawingTools.DrawEngines.DrawEngine;
import forui.android.OmniNotePro.DrawingTools.DrawEngines.RulerWriter;
import forui.android.OmniNotePro.Structs.PenEvent;

import java.util.Hashtable;

public class PenHolder {
    private Hashtable<Integer, Pen> penTable;
    private Pen mPen;
    private int currentIndex;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built holder to other
     * threads.
     */
    private static volatile PenHolder single = null;

    public static PenHolder getInstance() {
        if (single == null) {
            synchronized (PenHolder.class) {
                if (single == null) {
                    single = new PenHolder();
                }
            }
        }
        return single;
    }

    public PenHolder() {
        penTable = new Hashtable<>();
        // Selecting pen 0 here means getPen() returns a built pen before any setPen call.
        setPen(0);
    }

    public void setPen(int id) {
        mPen = getPen(id);
        currentIndex = id;
    }

    /**
     * Pens are built on first request and cached, so later calls return the same object, with any
     * width or alpha changes made to it. minSize and maxSize are only exposed through the Pen
     * getters.
     */
    public Pen getPen(int id) {
        Pen p = penTable.get(id);
        if (p == null) {
            switch (id) {
                case 0:
                    p = new Pen(new BSplineWriterWithoutEffect());
                    p.setStrokeWidth(1f);
                    p.minSize = 0.5f;
                    p.maxSize = 20f;
                    break;
                case 1:
                    p = new Pen(new BSplinesWriterWithPath());
                    p.setStrokeWidth(2.4f);
                    p.minSize = 1.5f;
                    p.maxSize = 15f;
                    break;
                case 2:
                    p = new Pen(new BSplineWriterWithoutEffect());
                    p.setStrokeWidth(17.5f);
                    p.minSize = 15f;
                    p.maxSize = 40f;
                    break;
                case 3:
                    p = new Pen(new BSplineWriterWithoutEffect());
                    p.setStrokeWidth(20f);
                    p.minSize = 15f;
                    p.maxSize = 50f;
                    break;
                case 4:
                    p = new Pen(new RulerWriter());
                    p.setStrokeWidth(2f);
                    p.setStyle(Paint.Style.STROKE);
                    p.minSize = 1f;
                    p.maxSize = 50f;
                    break;
                case 5:
                    p = new Pen(new BSplineWriterWithoutEffect());
                    // CLEAR mode makes this pen erase the pixels it covers instead of painting
                    // them.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    p.setStrokeWidth(30f);
                    p.minSize = 1f;
                    p.maxSize = 50f;
                    break;
                default:
                    break;
            }

            penTable.put(id, p);
        }

        return p;
    }

    public Pen getPen() {
        return mPen;
    }

    public int getPenIndex() {
        return currentIndex;
    }

    /**
     * As an inner class its stroke methods read the holder's currentIndex, so the pen-3 preview
     * rule follows the index last passed to setPen, not the slot this pen was built for.
     */
    public class Pen extends Paint {
        /**
         * mPath is handed to the engine in penS, the engine grows it in penM and penE, and the pen
         * then reads its bounds.
         */
        private DrawEngine mDrawEngine;

        private RectF mBoundsF;
        private Rect mBounds;
        private Path mPath;
        private float minSize;
        private float maxSize;

        /**
         * Holds the user's alpha for the length of a stroke, while the paint itself is forced to
         * 255.
         */
        private int mAlpha;

        private Pen(DrawEngine drawEngine) {
            super(Paint.ANTI_ALIAS_FLAG);
            setStrokeCap(Paint.Cap.ROUND);
            setStrokeJoin(Paint.Join.ROUND);

            this.mDrawEngine = drawEngine;
            this.mPath = new Path();
            this.mBounds = new Rect();
            this.mBoundsF = new RectF();
        }

        public float getMinSize() {
            return minSize;
        }

        public float getMaxSize() {
            return maxSize;
        }

        public void penStart(Layer layer, PenEvent event) {
            // Save the alpha before forcing 255, because penEnd restores it from mAlpha.
            mAlpha = getAlpha();

            //pen 3 always draws on the separate preview layer, so it shows the preview
            //even when its alpha is 255.
            boolean alwaysOnPrev = currentIndex == 3;
            layer.penStart(alwaysOnPrev);
            layer.setPrevAlpha(mAlpha);

            // Segments drawn at full opacity on a preview shown with the saved alpha do not darken
            // where they overlap.
            setAlpha(255);

            if (alwaysOnPrev || mAlpha != 255)
                layer.setShowPrev(true);

            // The engine starts the path from the first event and the stroke width before the
            // layer opens the draw action that moves fill and penEnd closes.
            mDrawEngine.penS(event, mPath, getStrokeWidth());
            layer.startDrawAction();
        }

        public Rect penMove(Layer layer, PenEvent event) {
            mDrawEngine.penM(event);
            mPath.computeBounds(mBoundsF, false);

            // RectF counts a box with zero width or height as empty, so a single point draws
            // nothing here and reports an empty rectangle.
            if (!mBoundsF.isEmpty()) {
                int left = (int) Math.floor(mBoundsF.left);
                int top = (int) Math.floor(mBoundsF.top);
                int right = (int) Math.ceil(mBoundsF.right);
                int bottom = (int) Math.ceil(mBoundsF.bottom);

                // Pad by half the stroke width, rounded up, because the stroke reaches that far
                // past the path: width 17.5 gives ceil 18, then (18+1)>>1 = 9 on each side; width
                // 1 gives 1.
                int d = (int) Math.ceil(this.getStrokeWidth());
                d = (d + 1) >> 1;

                mBounds.set(left, top, right, bottom);
                mBounds.inset(-d, -d);

                // Uses the saved alpha, since the paint itself now reports 255.
                boolean noRegularPen = currentIndex == 3 || mAlpha != 255;
                if (noRegularPen)
                    layer.drawOnPrev(mPath, this);
                else
                    layer.drawPath(mPath, this);

            } else {
                mBounds.setEmpty();
            }

            // Runs even with an empty rectangle, so the action hears about every move.
            layer.populateDrawAction(mBounds);
            return mBounds;
        }

        public Rect penEnd(Layer layer, PenEvent event) {
            mDrawEngine.penE(event);
            mPath.computeBounds(mBoundsF, false);
            boolean noRegularPen = currentIndex == 3 || mAlpha != 255;

            if (!mBoundsF.isEmpty()) {
                int left = (int) Math.floor(mBoundsF.left);
                int top = (int) Math.floor(mBoundsF.top);
                int right = (int) Math.ceil(mBoundsF.right);
                int bottom = (int) Math.ceil(mBoundsF.bottom);

                int d = (int) Math.ceil(this.getStrokeWidth());
                d = (d + 1) >> 1;

                mBounds.set(left, top, right, bottom);
                mBounds.inset(-d, -d);

                if (noRegularPen) {
                    layer.drawOnPrev(mPath, this);
                    // Merging commits a translucent stroke to the layer, and it happens only when
                    // the final path has bounds.
                    layer.mergePrev();
                } else
                    layer.drawPath(mPath, this);

            } else {
                mBounds.setEmpty();
            }
            // With or without a last segment, the user's alpha comes back and the preview goes.
            if (noRegularPen) {
                setAlpha(mAlpha);
                layer.setShowPrev(false);
            }

            // Closes the action opened in penStart with the final dirty rectangle.
            layer.endDrawAction(mBounds);
            return mBounds;
        }
    }

}
