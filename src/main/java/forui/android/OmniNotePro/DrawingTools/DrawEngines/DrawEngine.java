/*
 * Base for the stroke engines: subclasses implement penS, penM and penE and share the pen
 * position, segment start, step count, target Path and control-point window declared here.
 */
package forui.android.OmniNotePro.DrawingTools.DrawEngines;

import android.graphics.Path;

import forui.android.OmniNotePro.Structs.PenEvent;
import forui.android.OmniNotePro.Structs.PointPolygon;

public abstract class DrawEngine {

	protected float startSize;
	protected float mX;
	protected float mY;
	protected float mQuadStartX;
	protected float mQuadStartY;
	protected int steps;
	protected Path mPath;
	protected PointPolygon pointPolygon;

	private static final int MAX_STEPS = 120;
	private static final int DEFAULT_STEPS = 75;
	private static final int MIN_STEPS = 50;

	/**
	 * Static, so it holds the value set by whichever engine was constructed last, such as 2 or 1
	 * from the spline writers.
	 */
	protected static int index = 0;

	protected static final float TOUCH_TOLERANCE = 1;
	protected static final float MIN_DISTANCE = 5f;
	protected static final float MAX_DISTANCE = 35f;
	protected static final float MAX_SIZE_RATE = 3.2f;

	protected boolean isStart = false;

	public DrawEngine() {
		super();
		steps = DEFAULT_STEPS;
	}

	public abstract void penS(PenEvent event, Path pathCache, float startSize);

	public abstract void penM(PenEvent event);

	public abstract void penE(PenEvent event);

	// Smaller strokes get more interpolation steps, clamped to [MIN_STEPS, MAX_STEPS]
	protected void getSteps() {
		// Example: startSize 5 gives 75 steps, 2 gives 187 clamped to 120, and 10 gives 37 raised
		// to 50.
		steps = (int) ((MIN_DISTANCE / startSize) * DEFAULT_STEPS);

		if (steps < MIN_STEPS) steps = MIN_STEPS;
		if (steps > MAX_STEPS) steps = MAX_STEPS;
	}

}
