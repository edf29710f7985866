/*
 * Draws a stroke as equal-size circles spaced along a uniform cubic B-spline through the pen
 * samples. penS seeds the PointPolygon with two copies of the down point, penM feeds thinned
 * samples through drawLine to setPath, and penE adds the last point with finish set. Each time a
 * fourth point is held, one segment is drawn and the oldest point is dropped. The Path is rewound
 * at every event, so it holds only the circles of the latest event.
 */
package forui.android.OmniNotePro.DrawingTools.DrawEngines;

import android.graphics.Path;
import android.graphics.PointF;

import forui.android.OmniNotePro.Structs.PenEvent;
import forui.android.OmniNotePro.Structs.PointPolygon;

public class BSplineWriterWithoutEffect extends DrawEngine {


	private long prevTime;

	public BSplineWriterWithoutEffect() {
		init();
		index = 2;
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
			this.startSize = startSize;
			mPath = path;
			mPath.rewind();
			pointPolygon.rewind();
			steps = 2;
			// Drawing starts once four points are held, so the second point after these two draws
			// the first segment.
			drawLine(mX, mY, false, event.getPressure());
			drawLine(mX, mY, false, event.getPressure());
			// Replaces the steps value of 2 set above with one derived from startSize.
			getSteps();
			prevTime = event.getDownTime();
		}

	}

	@Override
	public void penM(PenEvent event) {
		if (isStart) {

			mPath.rewind();

			long currentTime = event.getEventTime();
			long gap = currentTime - prevTime;

			prevTime = currentTime;

			float dx = Math.abs(mX - event.getX());
			float dy = Math.abs(mY - event.getY());

			// prevTime has already advanced, but nothing is drawn and mX, mY stay put unless the
			// pen moved more than one unit on an axis.
			if (dx > TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) {

				int N = event.getHistorySize();

				// Thin out long batches: fast strokes keep every other sample, slow ones every 30th
				for (int i = 0; i < N; i++) {

					// Example: ten samples with a gap of 15 give samples 0, 2, 4, 6 and 8, while a
					// gap of 25 gives only sample 0.
					if (N > 6) {
						if (gap < 20) {
							if (i % 2 == 0) {

								drawLine(event.getHistoricalX(i), event.getHistoricalY(i), false,
										event.getHistoricalPressure(i));
							}
						} else if (gap >= 20) {
							if (i % 30 == 0) {

								drawLine(event.getHistoricalX(i), event.getHistoricalY(i), false,
										event.getHistoricalPressure(i));
							}
						}
					} else {
						drawLine(event.getHistoricalX(i), event.getHistoricalY(i), false,
								event.getHistoricalPressure(i));
					}
				}
				drawLine(event.getX(), event.getY(), false, event.getPressure());

				mX = event.getX();
				mY = event.getY();
			}
		}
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


		setPath(cx, cy, finish);

	}

	protected void setPath(float x, float y, boolean finish) {

		if (pointPolygon.selectPoint(x, y) == -1) {
			pointPolygon.addPoint(x, y);
		}

		// With four points held, the loop below runs only for i = 2, drawing one segment over
		// points 0 to 3.
		if (pointPolygon.npoints > 3) {

			PointF q;

			// startPoint
			q = interpolatePoint(2, 0f);
			mPath.moveTo(q.x, q.y);

			// The start circle is skipped unless both x and y differ from where the previous
			// segment ended.
			if (q.x != mQuadStartX && q.y != mQuadStartY) {
				mPath.addCircle(q.x, q.y, startSize / 2, Path.Direction.CW);
			}

			for (int i = 2; i < pointPolygon.npoints - 1; i++) {
				for (int j = 1; j <= steps; j++) {
					q = interpolatePoint(i, (float) j / (float) steps);

					mPath.addCircle(q.x, q.y, startSize / 2, Path.Direction.CW);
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

		// At t = 0 the weights are 1/6, 4/6, 1/6 and 0, and at t = 1 they are 0, 1/6, 4/6 and 1/6.
		// Both sets sum to 1, so the end of one window meets the start of the next after the
		// shift.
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
