/*
 * Draws a stroke as circles along a uniform cubic B-spline whose diameters shrink as the pen moves
 * faster. penS seeds the PointPolygon with three copies of the down point, so the first real move
 * already draws a segment. drawLine drops zero-length moves and sizes each new point from its
 * distance to the last one in setEffect. It then hands the point to setPath, which ramps circle
 * sizes from beforeSize toward currentSize across the segment. The Path is rewound at every event,
 * so it holds only the latest event's circles.
 */
package forui.android.OmniNotePro.DrawingTools.DrawEngines;

import android.graphics.Path;
import android.graphics.PointF;

import forui.android.OmniNotePro.Structs.PenEvent;
import forui.android.OmniNotePro.Structs.PointPolygon;

public class BSplinesWriterWithPath extends DrawEngine {

    /**
     * Size reached at the last accepted point; each segment's circle sizes start from it.
     */
    protected float beforeSize;
    protected float currentSize;
    /**
     * Per-step size change, so that step j of a segment gets beforeSize + kSize * j.
     */
    protected float kSize;

    /**
     * Declared here, so this class keeps its stroke state in this field and not in the one
     * inherited from DrawEngine.
     */
    private boolean isStart = false;

    public BSplinesWriterWithPath() {
        init();
        index = 1;
    }

    private void init() {
        pointPolygon = new PointPolygon();
    }

    @Override
    public void penS(PenEvent event, Path path, float startSize) {

        if (!isStart) {

            isStart = true;
            mX = event.getX();
            mY = event.getY();
            mQuadStartX = mX;
            mQuadStartY = mY;
            kSize = 0;
            beforeSize = startSize;
            this.startSize = startSize;
            mPath = path;
            mPath.rewind();
            pointPolygon.rewind();
            steps = 2;
            // setPath is called directly because drawLine would skip these zero-distance points.
            setPath(mX, mY, false);
            setPath(mX, mY, false);
            setPath(mX, mY, false);
            getSteps();
        }

    }

    @Override
    public void penM(PenEvent event) {
        if (!isStart) {
            return;
        }

        mPath.rewind();

        // Every historical sample is used here, with no thinning and no tolerance check.
        int N = event.getHistorySize();

        for (int i = 0; i < N; i++) {
            drawLine(event.getHistoricalX(i), event.getHistoricalY(i), false, event.getHistoricalPressure(i));
        }

        drawLine(event.getX(), event.getY(), false, event.getPressure());
    }

    @Override
    public void penE(PenEvent event) {
        if (isStart) {
            mPath.rewind();
            isStart = false;
            drawLine(event.getX(), event.getY(), true, event.getPressure());
        }
    }

    protected void drawLine(float cx, float cy, boolean finish, float pressure) {
        float dx = Math.abs(cx - mX);
        float dy = Math.abs(cy - mY);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);

        // A repeated point is dropped unless it ends the stroke. In that case it is drawn with the
        // size values left from the last move.
        if (distance != 0f) {
            setEffect(distance, finish);
        } else if (!finish) {

            return;
        }

        setPath(cx, cy, finish);

        mX = cx;
        mY = cy;
        // beforeSize takes currentSize only after setPath, so the segment just drawn still ramped
        // from the old size.
        beforeSize = currentSize;
    }

    protected void setPressure(float pressure, boolean finish) {

        float curStrokeWidth = startSize;
        // Example: startSize 10 and pressure 0.5 give 6, and any pressure of 0.9 or more is capped
        // at 10.
        currentSize = 1f + curStrokeWidth * pressure;
        if (currentSize > curStrokeWidth) {
            currentSize = curStrokeWidth;
        }
        kSize = (currentSize - beforeSize) / (float) (steps);
    }

    // Faster strokes (larger distance between samples) give thinner lines
    protected void setEffect(float distance, boolean finish) {

        float curStrokeWidth = startSize;
        // Example: startSize 10 and distance 20 give zero2one 0.5 and a size of 10 / 2.1, about
        // 4.76. A distance of 5 or less keeps 10, and 35 or more gives 10 / 3.2.
        float zero2one = (distance - MIN_DISTANCE) / (MAX_DISTANCE - MIN_DISTANCE);

        if (distance > MAX_DISTANCE) {
            currentSize = curStrokeWidth / MAX_SIZE_RATE;
        } else if (distance < MIN_DISTANCE) {
            currentSize = curStrokeWidth;
        } else {
            currentSize = curStrokeWidth / (1 + (MAX_SIZE_RATE - 1) * zero2one);
        }
        kSize = (currentSize - beforeSize) / (float) (steps);
    }

    protected void setPath(float x, float y, boolean finish) {

        if (pointPolygon.selectPoint(x, y) == -1) {
            pointPolygon.addPoint(x, y);
        }

        if (pointPolygon.npoints > 3) {

            PointF q;

            // startPoint
            q = interpolatePoint(2, 0f);
            mPath.moveTo(q.x, q.y);

            if (q.x != mQuadStartX && q.y != mQuadStartY) {
                mPath.addCircle(q.x, q.y, (beforeSize / 2f), Path.Direction.CW);
            }

            for (int i = 2; i < pointPolygon.npoints - 1; i++) {
                for (int j = 1; j <= steps; j++) {
                    q = interpolatePoint(i, (float) j / (float) steps);
                    // With steps at 50 and a size going from 10 to 4.76, kSize is about -0.105,
                    // and circle 50 reaches 4.76.
                    float size = beforeSize + kSize * j;

                    mPath.addCircle(q.x, q.y, size / 2f, Path.Direction.CW);
                }
            }

            // startPoint for next quad
            mQuadStartX = q.x;
            mQuadStartY = q.y;

            pointPolygon.removePoint();

        } else {
            if (finish) {
                mPath.addCircle(x, y, startSize / 2, Path.Direction.CW);
            }
        }
    }

    // Uniform cubic B-spline basis weight for control point offset i at parameter t
    private float basisWeight(int i, float t) {
        float base;

        switch (i) {
            case -2:
                base = (1f + t * (-3f + t * (3f - t))) / 6f;
                break;
            case -1:
                base = ((3f * t - 6f) * t * t + 4f) / 6f;
                break;
            case 0:
                base = (1f + t * (3f + t * (3f - 3f * t))) / 6f;
                break;
            case 1:
                base = (t * t * t) / 6f;
                break;
            default:
                base = 0f;
        }
        return base;
    }

    private PointF interpolatePoint(int i, float t) {

        float px = 0f, py = 0f;

        for (int j = -2; j <= 1; j++) {
            px += basisWeight(j, t) * pointPolygon.xpoints[i + j];
            py += basisWeight(j, t) * pointPolygon.ypoints[i + j];
        }
        return new PointF(px, py);
    }

}
