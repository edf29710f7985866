/*
 * Holds the text state (spacing, scale, leading, size, render mode, font) and the two matrices
 * that track where glyphs go, and draws strings as transformed glyph outlines onto a Canvas.
 * lineMatrix marks the start of the current line and is changed by the move and Tm methods, which
 * then copy it into textMatrix; drawing advances only textMatrix, glyph by glyph. Fill and stroke
 * paints come from the GeneralGraphicsInfo passed to drawText, and copy gives the independent
 * clone that a graphics state save keeps.
 */
package forui.android.ForuiPDFViewer.Structs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextPaint;

import forui.android.ForuiPDFViewer.Font.Glyph;
import forui.android.ForuiPDFViewer.Font.PDFFont;
import forui.android.ForuiPDFViewer.Objects.PDFObject;

import java.util.Iterator;
import java.util.List;

public class TextInfo {

    /**
     * Numbers inside a string array are in thousandths of text space units and are divided by this
     * before scaling by font size.
     */
    private static final float FONT_SCALE_K = 1000.f;

    private float charSpace = 0.0f;
    private float wordSpace = 0.0f;
    private float horizontalScale = 100.0f;
    private float leading = 0.0f;
    private float fontSize;
    private int render = 0;
    private float rise = 0.0f;

    private Matrix textMatrix; //current character position
    private Matrix lineMatrix; //current line position
    private Paint paint;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private PDFFont font;

    public TextInfo() {
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.SERIF);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.0f);

        textMatrix = new Matrix();
        lineMatrix = new Matrix();
    }

    /**
     * Matrices and paints are duplicated so the copy can change independently; the font object is
     * shared.
     */
    public TextInfo copy()
    {
        TextInfo info = new TextInfo();

        info.charSpace = charSpace;
        info.wordSpace = wordSpace;
        info.horizontalScale = horizontalScale;
        info.leading = leading;
        info.fontSize = fontSize;
        info.render = render;
        info.rise = rise;
        info.textMatrix = new Matrix(textMatrix);
        info.lineMatrix = new Matrix(lineMatrix);
        info.textPaint = new TextPaint(textPaint);
        info.paint = new Paint(paint);
        info.font = font; 
        
        return info;
    }
    
    public void setMatrix(Matrix m) {

    }

    /**
     * Both matrices return to identity at the start of each text object.
     */
    public void beginText() {
        textMatrix.reset();
        lineMatrix.reset();
    }

    public void setFont(PDFFont font) {
        this.font = font;
    }

    public PDFFont getFont() {
        return font;
    }

    public void drawText(Canvas canvas, PDFObject str, GeneralGraphicsInfo info)
    {
        if(str.isType(PDFObject.Type.LITERAL_STRING)){
            String curStr = str.getLiteralStringValue();
            drawText(canvas, curStr, info, false);
        }else if(str.isType(PDFObject.Type.HEXADECIMAL_STRING)){
            String curStr = str.getLiteralStringValue();
            drawText(canvas, curStr, info, true);
        }else if(str.isType(PDFObject.Type.ARRAY)) {
            PDFObject[] strArray = str.makeObject().getArrayValue();
            // Saved before the loop and put back after it, so the array leaves character spacing
            // as it found it.
            float prevCharSpace = getCharSapce();

            for(PDFObject stringobj: strArray){
                if(stringobj.isType(PDFObject.Type.LITERAL_STRING)) {
                    String curStr = stringobj.getLiteralStringValue();

                    drawText(canvas, curStr, info, false);
                }else if(stringobj.isType(PDFObject.Type.HEXADECIMAL_STRING)){
                    String curStr = stringobj.getLiteralStringValue();

                    drawText(canvas, curStr, info, true);
                }else if(stringobj.isType(PDFObject.Type.NUMERIC)){
                    // A number moves the text position left by value/1000 of the font size: -250
                    // at size 12 gives space 0.25 and a shift of 3 units to the right. This shift
                    // is not multiplied by the horizontal scale.
                    float space = -stringobj.getFloatValue() / FONT_SCALE_K;
                    textMatrix.preTranslate(fontSize * space, 0);
                }
            }

            setCharSapce(prevCharSpace);
        }
    }

    private void drawText(Canvas canvas, String str, GeneralGraphicsInfo info, boolean isHex)
    {
        // Needs a font set through setFont beforehand.
        List<Glyph> glyphs = font.getGlyphs(str, isHex);

        Matrix glyphMatrix = new Matrix();
        // Scales outlines by fontSize*horizontalScale/100 horizontally and by fontSize vertically.
        // Size 12 at scale 50 gives 6 and 12.
        glyphMatrix.setValues(new float[]{
                (fontSize * horizontalScale / 100), 0, 0,
                0, fontSize, 0,
                0, 0, 1});

        Matrix tmp = new Matrix();
        for(Iterator<Glyph> itr = glyphs.iterator(); itr.hasNext();){
            Glyph glyph = itr.next();

            // Each glyph starts from the current text position, with the size and scale matrix
            // applied first.
            tmp.set(textMatrix);
            tmp.preConcat(glyphMatrix);

            Path path = new Path();

            PointF advance = glyph.getAdvance();

            // Advance width in text space plus character spacing: advance 0.5 at size 12 with
            // spacing 1 gives 7, which scale 50 below turns into 3.5.
            float tx = advance.x * fontSize + charSpace;

            // A space gets word spacing on top and keeps an empty path, so nothing is painted for
            // it.
            if(glyph.getCharacter() == ' ') {
                tx += wordSpace;
            }
            else {
                Path tmpPath = glyph.getShape();
                tmpPath.transform(tmp, path);
            }

            tx *= horizontalScale / 100;

            // Render mode picks the paints: 0 and 4 fill, 1 and 5 stroke, 2 and 6 fill then
            // stroke, and 3 paints nothing; strokes are skipped while the line width is 0.
            if(render == 0) {
                canvas.drawPath(path, info.getFillPaint());
            }
            else if(render == 1) {
                if (info.getLineWidth() != 0)
                    canvas.drawPath(path, info.getLinePaint());
            }
            else if(render == 2) {
                canvas.drawPath(path, info.getFillPaint());
                if (info.getLineWidth() != 0)
                    canvas.drawPath(path, info.getLinePaint());
            }
            else if(render == 3) {

            }
            else if(render == 4) {
                canvas.drawPath(path, info.getFillPaint());
            }
            else if(render == 5) {
                if (info.getLineWidth() != 0)
                    canvas.drawPath(path, info.getLinePaint());
            }
            else if(render == 6) {
                canvas.drawPath(path, info.getFillPaint());
                if (info.getLineWidth() != 0)
                    canvas.drawPath(path, info.getLinePaint());
            }

            // Moves the text position past the glyph in text space; the vertical advance is used
            // as the glyph reports it, without scaling.
            textMatrix.preTranslate(tx, advance.y);
        }
    }

    /**
     * Moves the line start by tx, ty in its own coordinate space and restarts the text position
     * there.
     */
    public void setMove(float tx, float ty)
    {
        lineMatrix.preTranslate(tx, ty);
        textMatrix.set(lineMatrix);
    }

    public void setMoveNext(float tx, float ty)
    {
        // Also sets leading to -ty, so a later carriageReturn repeats the same vertical offset.
        leading = -ty;
        setMove(tx, ty);
    }

    public void carriageReturn()
    {
        // Moves by (0, -leading) from the line start and keeps leading unchanged.
        setMoveNext(0, -leading);
    }

    /**
     * Replaces both matrices outright instead of combining with them, using the same row-major
     * layout as the graphics state matrix.
     */
    public void setTm(float a, float b, float c, float d, float e, float f, float height)
    {
        lineMatrix = new Matrix();

        lineMatrix.setValues(new float[] {
                a, c, e,
                b, d, f,
                0, 0, 1 });

        textMatrix.set(lineMatrix);
    }

    public void setCharSapce(float tc) {
        this.charSpace = tc;
    }

    public void setWordSapce(float tw) {
        this.wordSpace = tw;
    }

    public void setScale(float tz)
    {
        // Applied to each glyph and advance in drawText; the line and text matrices stay.
        this.horizontalScale = tz;
    }

    public void setLeading(float tl) {
        this.leading = tl;
    }

    /**
     * Also sets the TextPaint size, though glyph drawing scales the outlines by fontSize itself.
     */
    public void setSize(float tf)
    {
        this.fontSize = tf;
        textPaint.setTextSize(fontSize);
    }

    public void setRender(int tr) {
        this.render = tr;
    }

    public void setRise(float ts) {
        this.rise = ts;
    }

    public float getCharSapce()
    {
        return charSpace;
    }

    public float getWordSapce()
    {
        return wordSpace;
    }

    public float getScale()
    {
        return horizontalScale;
    }

    public float getLeading() {
        return leading;
    }

    public float getSize()
    {
        return fontSize;
    }

    public int getRender()
    {
        return render;
    }

    public float getRise()
    {
        return rise;
    }
}
