/*
 * Holds up to ten points in parallel arrays, added at the end and removed from the front, which
 * the spline writers use as a sliding window.
 */
package forui.android.OmniNotePro.Structs;

public class PointPolygon {
    /**
     * Set by addPoint and reset to -1 by selectPoint; removePoint acts only when it is 0 or more.
     */
    protected int selection;
    public float xpoints[];
    public float ypoints[];
    public int npoints;

    static final int EPSILON = 0;

    public PointPolygon() {
        selection = -1;
        xpoints = new float[10];
        ypoints = new float[10];
        npoints = 0;
    }

    public void rewind() {
        npoints = 0;
    }

    public int addPoint(float px, float py) {
        // Callers must keep npoints under ten, since an eleventh point without a removal throws
        // ArrayIndexOutOfBoundsException.
        xpoints[npoints] = px;
        ypoints[npoints] = py;
        npoints += 1;
        return selection = npoints - 1;
    }

    // Drops the oldest point by shifting the rest down
    public void removePoint() {
        if (selection >= 0) {
            npoints -= 1;
            for (int i = 0; i < npoints; i++) {
                xpoints[i] = xpoints[i + 1];
                ypoints[i] = ypoints[i + 1];
            }
        }
    }

    public int selectPoint(float px, float py) {
        float mind = Integer.MAX_VALUE;
        selection = -1;
        float d;
        for (int i = 0; i < npoints; i++) {
            d = sqr(xpoints[i] - px) + sqr(ypoints[i] - py);
            // With EPSILON at 0, no squared distance is below it, so nothing is selected and -1 is
            // returned.
            if ((d < mind) && (d < EPSILON)) {
                mind = d;
                selection = i;
            }
        }
        return selection;
    }

    static float sqr(float x) {
        return x * x;
    }
}
