package forui.android.ForuiPDFViewer.Font;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * One glyph of a PDFFont: its outline in em units with y up, its advance in em units, and the
 * character it stands for.
 */
public class Glyph {
    private final char character;
    private final PointF advance;
    private final Path shape;

    Glyph(char character, PointF advance, Path shape) {
        this.character = character;
        this.advance = advance;
        this.shape = shape;
    }

    public PointF getAdvance() {
        return advance;
    }

    public char getCharacter() {
        return character;
    }

    public Path getShape() {
        return shape;
    }
}
