/*
 * Draws one straight line into the caller's Path from the pen-down point to the pen-up point,
 * ignoring every move in between.
 */
package forui.android.OmniNotePro.DrawingTools.DrawEngines;

import android.graphics.Path;

import forui.android.OmniNotePro.Structs.PenEvent;

public class RulerWriter extends DrawEngine {

	@Override
	public void penS(PenEvent event, Path pathCache, float size) {
		if (!isStart) {
			isStart = true;
			// The path is not rewound, so the line is added to whatever it already holds.
			mPath = pathCache;
			mPath.moveTo(event.getX(), event.getY());
		}
	}

	@Override
	public void penM(PenEvent event) {

	}

	@Override
	public void penE(PenEvent event) {
		if (isStart) {
			isStart = false;
			mPath.lineTo(event.getX(), event.getY());
		}
	}
}
