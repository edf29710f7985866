package forui.android.ForuiPDFViewer.Structs;

import android.graphics.Path;

/**
 * The current path of a content stream, built by the path operators (m, l, c, v, y, h, re) in
 * user space. getPath hands out the live path; resetPath starts a new one after painting.
 */
public class PathInfo {
    private Path path = new Path();
    private float currentX, currentY;

    public void beginPath(float x, float y) {
        path.moveTo(x, y);
        currentX = x;
        currentY = y;
    }

    public void line(float x, float y) {
        path.lineTo(x, y);
        currentX = x;
        currentY = y;
    }

    public void bezierC(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.cubicTo(x1, y1, x2, y2, x3, y3);
        currentX = x3;
        currentY = y3;
    }

    /**
     * v: the first control point is the current point.
     */
    public void bezierV(float x2, float y2, float x3, float y3) {
        bezierC(currentX, currentY, x2, y2, x3, y3);
    }

    /**
     * y: the second control point is the end point.
     */
    public void bezierY(float x1, float y1, float x3, float y3) {
        bezierC(x1, y1, x3, y3, x3, y3);
    }

    public void closePath() {
        path.close();
    }

    /**
     * re: a closed rectangle starting at (x, y); the current point is left at (x, y).
     */
    public void rect(float x, float y, float width, float height) {
        path.moveTo(x, y);
        path.lineTo(x + width, y);
        path.lineTo(x + width, y + height);
        path.lineTo(x, y + height);
        path.close();
        currentX = x;
        currentY = y;
    }

    public Path getPath() {
        return path;
    }

    public void resetPath() {
        path = new Path();
    }
}
