/*
 * Renders one PDF page into an Android Bitmap. The constructor resolves the page dictionary's
 * boxes, resources and contents up front. The public drawContent(RectF) sizes a white bitmap from
 * pageRect, creates a fresh GeneralGraphicsInfo and PathInfo, and feeds each content stream to the
 * private interpreter. The interpreter tokenises the stream with PDFParser, stacks operands, and
 * applies each operator keyword to the graphics state, the path under construction or the canvas.
 * The Do operator passes an XObject to drawXObject, which either decodes an image by colour-space
 * type into bitmap strips placed by drawBitmap, or runs a form's stream through the same
 * interpreter. All of these share the resources, generalGraphicsInfo and pathInfo fields that
 * drawContent(RectF) sets up, and the finished bitmap is flipped top to bottom before it is
 * returned.
 */
package forui.android.ForuiPDFViewer;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import forui.android.ForuiPDFViewer.ColorSpaces.ColorSpace;
import forui.android.ForuiPDFViewer.Font.PDFFont;
import forui.android.ForuiPDFViewer.Objects.PDFObject;
import forui.android.ForuiPDFViewer.Structs.GeneralGraphicsInfo;
import forui.android.ForuiPDFViewer.Structs.PathInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Stack;

/**
 * Rendering state lives in instance fields that every public drawContent call replaces, so two
 * renders of one instance running at the same time would overwrite each other's graphics state,
 * path and resources.
 */
public class PDFPage {
    /**
     * The shared parser that splits a content stream into objects, one per getNextObject call,
     * advancing the buffer's position as it goes.
     */
    private PDFParser parser = PDFParser.getParser();

    private PDFTrailer pdfCatalog;
    /**
     * Resolved dictionary of the page itself.
     */
    private PDFObject.PDFDictionary properties;
    private int pageIndex;
    private PDFObject.PDFDictionary parent;

    /**
     * Resource dictionary for name lookups (ExtGState, Font, ColorSpace, XObject and the pattern
     * category). drawXObject swaps it for a form's own Resources while that form's stream runs,
     * then puts it back.
     */
    private PDFObject.PDFDictionary resources;
    /**
     * Each box is null when neither the page nor any ancestor in its Parent chain has the key; see
     * makeRect for how the four numbers map onto RectF.
     */
    private RectF mediaBox;
    private RectF cropBox;
    private RectF BleedBox;
    private RectF TrimBox;
    private RectF ArtBox;
    /**
     * The rectangle all rendering geometry is measured against: the bitmap size, the scale to a
     * requested size, and the vertical offset taken off cm and Tm translations.
     */
    private RectF pageRect;
    private PDFObject.PDFDictionary boxColorInfo;
    /**
     * Either a single stream, an array of streams rendered in order, or null for a page with
     * nothing to draw.
     */
    private PDFObject contents;
    /**
     * Stays 0 when the page dictionary has no Rotate entry.
     */
    private int rotate;
    private PDFObject.PDFDictionary group;
    private PDFObject thumb;

    /**
     * Scale from page units to the requested bitmap size; identity when drawContent(RectF) is
     * given null.
     */
    private Matrix canvasMatrix;
    /**
     * Current graphics state: stroke and fill paints and colour spaces, the transform, text state
     * and the save stack that q and Q pair up. A new instance is created for each render, and the
     * image drawers read the fill colour from it.
     */
    private GeneralGraphicsInfo generalGraphicsInfo;
    /**
     * The path being built by the construction operators. Each painting operator and n empties it
     * again.
     */
    private PathInfo pathInfo;

    /**
     * Resolves every entry when the page is constructed. Parent and Resources are dereferenced
     * without a null check, so the page must have a Parent, and Resources must be found on the
     * page or on an ancestor.
     */
    public PDFPage(PDFTrailer pdfCatalog, int index, PDFObject pageObject) {
        this.pdfCatalog = pdfCatalog;
        pageIndex = index;

        parent = pageObject.searchDic("Parent").makeObject().getDictionaryValue();

        // Resources goes through inherited, so a page without its own Resources uses the nearest
        // Pages node that has one.
        resources = inherited(pageObject, "Resources").makeObject().getDictionaryValue();

        // Example: MediaBox [0 0 612 792] gives a RectF with top 0 and bottom 792, so height() is
        // 792.
        mediaBox = makeRect(pageObject, "MediaBox");

        cropBox = makeRect(pageObject, "CropBox");
        BleedBox = makeRect(pageObject, "BleedBox");

        TrimBox = makeRect(pageObject, "TrimBox");

        ArtBox = makeRect(pageObject, "ArtBox");

        // The crop box wins when present. Example: CropBox [0 0 500 700] with MediaBox [0 0 612
        // 792] renders a 500 by 700 page. A copy is taken so that later changes to pageRect do not
        // alter the box fields.
        if(cropBox != null) {
            pageRect = new RectF(cropBox);
        }else{
            pageRect = new RectF(mediaBox);
        }

        // BoxColorInfo is read from the page itself only, not through inherited.
        PDFObject boxColorInfoObject = pageObject.searchDic("BoxColorInfo");
        if(boxColorInfoObject != null) {
            boxColorInfo = boxColorInfoObject.makeObject().getDictionaryValue();
        }

        // makeObject's return value is discarded here. The object is prepared in place, which
        // drawContent(RectF) relies on when it calls isType and getArrayValue on contents
        // directly.
        contents = pageObject.searchDic("Contents");
        if(contents != null){
            contents.makeObject();
        }

        // Rotate is looked up on the page alone, so a rotation set on a Pages ancestor leaves
        // rotate at 0.
        PDFObject rotateObject = pageObject.searchDic("Rotate");
        if(rotateObject != null) {
            rotate = rotateObject.makeObject().getIntValue();
        }
        PDFObject groupObject = pageObject.searchDic("Group");
        if(groupObject != null) {
            group = groupObject.makeObject().getDictionaryValue();
        }
        // Like contents, the thumbnail object is made in place and kept as the object itself.
        thumb = pageObject.searchDic("Thumb");
        if(thumb != null){
            thumb.makeObject();
        }
    }

    /**
     * Interprets one decoded content stream. Every parsed object is pushed onto a local stack, and
     * each operator pops its operands last-first. So for "10 20 m" the first pop yields 20 as y
     * and the second 10 as x. The stack is new on each call, so a form's stream starts empty,
     * while the graphics state, path and canvas carry over from the caller.
     */
    private void drawContent(Canvas canvas, ByteBuffer byteBuffer){
        Stack<PDFObject> stack = new Stack<>();
        // Copies every remaining byte just to build the logged text.
        byte[] arr = new byte[byteBuffer.remaining()];
        byteBuffer.get(arr);
        ((Buffer) byteBuffer).rewind();
        // Decoded with the platform default charset. The string serves only the log call.
        String info = new String(arr);
        // Logs the whole stream at info level on every render, so the cost grows with stream size.
        Log.i("TestLog", info);
        // Ends when getNextObject has consumed the buffer up to its limit.
        while(byteBuffer.hasRemaining()){
            PDFObject object = parser.getNextObject(byteBuffer);
            // Only keywords act. Numbers, names, strings, arrays and dictionaries wait on the
            // stack as operands.
            if (object.isType(PDFObject.Type.KEYWORD)){
                String keyWord = object.getLiteralStringValue();
                if(keyWord.equals("w")){
                    // Line width, e.g. "0.5 w".
                    float w = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.setLineWidth(w);
                }
                else if(keyWord.equals("J")){
                    // Cap style codes 0, 1 and 2 map to butt, round and square. Any other value
                    // keeps the butt default.
                    int index = stack.pop().makeObject().getIntValue();
                    Paint.Cap cap = Paint.Cap.BUTT;
                    if(index == 0){
                        cap = Paint.Cap.BUTT;
                    }
                    else if(index == 1){
                        cap = Paint.Cap.ROUND;
                    }
                    else if(index == 2){
                        cap = Paint.Cap.SQUARE;
                    }
                    generalGraphicsInfo.setLineCap(cap);
                }
                else if(keyWord.equals("j")){
                    // Join style codes 0, 1 and 2 map to miter, round and bevel. Any other value
                    // keeps the miter default.
                    int index = stack.pop().makeObject().getIntValue();
                    Paint.Join join = Paint.Join.MITER;
                    if(index == 0){
                        join = Paint.Join.MITER;
                    }
                    else if(index == 1){
                        join = Paint.Join.ROUND;
                    }
                    else if(index == 2){
                        join = Paint.Join.BEVEL;
                    }
                    generalGraphicsInfo.setLineJoin(join);
                }
                else if(keyWord.equals("M")){
                    // Read with getIntValue here, while the ML entry of an ExtGState is read as a
                    // float.
                    int miterLimit = stack.pop().makeObject().getIntValue();
                    generalGraphicsInfo.setMiterLimit(miterLimit);
                }
                else if(keyWord.equals("d")){
                    // Operands are the dash array and then the phase, so the phase is on top.
                    // Example: "[3 2] 0 d" pops phase 0, then the array {3, 2}.
                    float dashPhase = stack.pop().makeObject().getFloatValue();
                    PDFObject dashArrayObject[] = stack.pop().makeObject().getArrayValue();
                    float[] dashArray = new float[dashArrayObject.length];
                    for(int k=0;k<dashArray.length;k++){
                        // Array elements are read without makeObject, so they must already be
                        // direct numbers.
                        dashArray[k] = dashArrayObject[k].getFloatValue();
                    }
                    generalGraphicsInfo.setDash(dashArray, dashPhase);
                }
                else if(keyWord.equals("ri")){

                }
                else if(keyWord.equals("i")){
                    // The flatness tolerance is stored in the graphics state.
                    float flatness = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.setFlatness(flatness);
                }
                else if(keyWord.equals("gs")){
                    // The popped name selects a dictionary from the ExtGState resource, which must
                    // exist along with the named entry. Every key present is applied in the
                    // dictionary's iteration order, and keys with empty branches are accepted and
                    // ignored.
                    String gs = stack.pop().makeObject().getLiteralStringValue();
                    generalGraphicsInfo.setDictionaryName(gs);
                    PDFObject extGStateObject = resources.get("ExtGState").makeObject();
                    PDFObject.PDFDictionary extGState = extGStateObject.searchDic(gs).makeObject().getDictionaryValue();
                    for(String key : extGState.keySet()){
                        if(key.equals("Type")){

                        }
                        else if(key.equals("LW")){
                            // LW overrides the line width just as the w operator does.
                            float w = extGState.get(key).getFloatValue();
                            generalGraphicsInfo.setLineWidth(w);
                        }
                        else if(key.equals("LC")){
                            // Same code mapping as the J operator: 0 butt, 1 round, 2 square,
                            // anything else butt.
                            int index = extGState.get(key).getIntValue();
                            Paint.Cap cap = Paint.Cap.BUTT;
                            if(index == 0){
                                cap = Paint.Cap.BUTT;
                            }
                            else if(index == 1){
                                cap = Paint.Cap.ROUND;
                            }
                            else if(index == 2){
                                cap = Paint.Cap.SQUARE;
                            }
                            generalGraphicsInfo.setLineCap(cap);
                        }
                        else if(key.equals("LJ")){
                            // Same code mapping as the j operator: 0 miter, 1 round, 2 bevel,
                            // anything else miter.
                            int index = extGState.get(key).getIntValue();
                            Paint.Join join = Paint.Join.MITER;
                            if(index == 0){
                                join = Paint.Join.MITER;
                            }
                            else if(index == 1){
                                join = Paint.Join.ROUND;
                            }
                            else if(index == 2){
                                join = Paint.Join.BEVEL;
                            }
                            generalGraphicsInfo.setLineJoin(join);
                        }
                        else if(key.equals("ML")){
                            float miterLimit = extGState.get(key).getFloatValue();
                            generalGraphicsInfo.setMiterLimit(miterLimit);
                        }
                        else if(key.equals("D")){
                            // The value has the form [dashArray phase]. Example: [[3 2] 0] gives
                            // dash {3, 2} with phase 0.
                            PDFObject dObject[] = extGState.get(key).getArrayValue();
                            PDFObject dashArrayObject[] = dObject[0].getArrayValue();
                            float[] dashArray = new float[dashArrayObject.length];
                            for(int k=0;k<dashArray.length;k++){
                                dashArray[k] = dashArrayObject[k].getFloatValue();
                            }
                            float dashPhase = dObject[1].getFloatValue();
                            generalGraphicsInfo.setDash(dashArray, dashPhase);
                        }
                        else if(key.equals("RI")){

                        }
                        else if(key.equals("OP")){

                        }
                        else if(key.equals("op")){

                        }
                        else if(key.equals("OPM")){

                        }
                        else if(key.equals("Font")){
                            // Element 0 is read as the size and element 1 as a key into the page's
                            // Font resources.
                            PDFObject fontArrayObject[] = extGState.get(key).getArrayValue();
                            PDFObject sizeObject = fontArrayObject[0];
                            String fontKey = fontArrayObject[1].makeObject().getLiteralStringValue();
                            float fontSize = sizeObject.makeObject().getFloatValue();
                            PDFObject fontResources = resources.get("Font").makeObject();
                            PDFObject font = fontResources.searchDic(fontKey).makeObject();
                            // A PDFFont already attached to the resolved font object is reused.
                            // Otherwise PDFFont.getFont builds one from that object and its key.
                            PDFFont pdfFont = (PDFFont)font.getParseResult();
                            if(pdfFont == null) {
                                pdfFont = PDFFont.getFont(font, fontKey);
                            }
                            generalGraphicsInfo.getTextInfo().setFont(pdfFont);
                            generalGraphicsInfo.getTextInfo().setSize(fontSize);
                        }
                        else if(key.equals("BG")){

                        }
                        else if(key.equals("bg")){

                        }
                        else if(key.equals("BG2")){

                        }
                        else if(key.equals("UCR")){

                        }
                        else if(key.equals("UCR2")){

                        }
                        else if(key.equals("TR")){

                        }
                        else if(key.equals("TR2")){

                        }
                        else if(key.equals("HT")){

                        }
                        else if(key.equals("FL")){

                        }
                        else if(key.equals("SM")){

                        }
                        else if(key.equals("SA")){

                        }
                        else if(key.equals("BM")){

                        }
                        else if(key.equals("SMask")){

                        }
                        else if(key.equals("CA")){
                            float strokeAlpha = extGState.get(key).getFloatValue();
                            // Opacity 0 to 1 is scaled to Paint's 0 to 255 and rounded. Example:
                            // CA 0.5 gives 127.5, which rounds to 128.
                            int alpha = Math.round(strokeAlpha * 255);
                            generalGraphicsInfo.setLineAlpha(alpha);
                        }
                        else if(key.equals("ca")){
                            float fillAlphaValue = extGState.get(key).getFloatValue();
                            // The fill opacity uses the same scaling. Example: ca 0.2 gives 51.
                            int alpha = Math.round(fillAlphaValue * 255);
                            generalGraphicsInfo.setFillAlpha(alpha);
                        }
                        else if(key.equals("AIS")){

                        }
                        else if(key.equals("TK")){

                        }
                    }
                }
                else if(keyWord.equals("q")){
                    // The canvas save count is stored with the graphics state, so the matching Q
                    // can restore the canvas clip and matrix to exactly this depth along with the
                    // rest of the state.
                    int save = canvas.save();
                    generalGraphicsInfo.save(save);
                }
                else if(keyWord.equals("Q")){
                    // Pops the graphics state and gets back the canvas count saved by the matching
                    // q. Both stacks unwind together only if q and Q are balanced.
                    int restore = generalGraphicsInfo.restore();
                    canvas.restoreToCount(restore);
                }
                else if(keyWord.equals("cm")){
                    // Six operands a b c d e f, popped from f back to a.
                    float mf = stack.pop().makeObject().getFloatValue();
                    float me = stack.pop().makeObject().getFloatValue();
                    float md = stack.pop().makeObject().getFloatValue();
                    float mc = stack.pop().makeObject().getFloatValue();
                    float mb = stack.pop().makeObject().getFloatValue();
                    float ma = stack.pop().makeObject().getFloatValue();
                    // pageRect.top is taken off the vertical translation. Example: a crop box
                    // whose lower y is 36 turns "1 0 0 1 0 100 cm" into a translation of 64.
                    generalGraphicsInfo.setMatrix(ma, mb, mc, md, me, mf-pageRect.top);
                    Matrix m = generalGraphicsInfo.getMatrix();
                    // setMatrix replaces the canvas transform outright, so the matrix held in the
                    // graphics state has to carry the page scale itself; it is seeded with
                    // canvasMatrix when a render starts.
                    canvas.setMatrix(m);
                }
                else if(keyWord.equals("m")){
                    float y = stack.pop().makeObject().getFloatValue();
                    float x = stack.pop().makeObject().getFloatValue();
                    // y was on top of the stack, so it is popped before x.
                    pathInfo.beginPath(x, y);
                }
                else if(keyWord.equals("l")){
                    float y = stack.pop().makeObject().getFloatValue();
                    float x = stack.pop().makeObject().getFloatValue();
                    pathInfo.line(x, y);
                }
                else if(keyWord.equals("c")){
                    // Two control points and an end point, popped from y3 back to x1.
                    float y3 = stack.pop().makeObject().getFloatValue();
                    float x3 = stack.pop().makeObject().getFloatValue();
                    float y2 = stack.pop().makeObject().getFloatValue();
                    float x2 = stack.pop().makeObject().getFloatValue();
                    float y1 = stack.pop().makeObject().getFloatValue();
                    float x1 = stack.pop().makeObject().getFloatValue();
                    pathInfo.bezierC(x1, y1, x2, y2, x3, y3);
                }
                else if(keyWord.equals("v")){
                    // For v the first control point is the current point, so only the second
                    // control point and the end point are given.
                    float y3 = stack.pop().makeObject().getFloatValue();
                    float x3 = stack.pop().makeObject().getFloatValue();
                    float y2 = stack.pop().makeObject().getFloatValue();
                    float x2 = stack.pop().makeObject().getFloatValue();
                    pathInfo.bezierV(x2, y2, x3, y3);
                }
                else if(keyWord.equals("y")){
                    // For y the second control point coincides with the end point, so the first
                    // control point and the end point are passed.
                    float y3 = stack.pop().makeObject().getFloatValue();
                    float x3 = stack.pop().makeObject().getFloatValue();
                    float y1 = stack.pop().makeObject().getFloatValue();
                    float x1 = stack.pop().makeObject().getFloatValue();
                    pathInfo.bezierY(x1, y1, x3, y3);
                }
                else if(keyWord.equals("h")){
                    pathInfo.closePath();
                }
                else if(keyWord.equals("re")){
                    // Operands x y width height, popped in reverse.
                    float height = stack.pop().makeObject().getFloatValue();
                    float width = stack.pop().makeObject().getFloatValue();
                    float y = stack.pop().makeObject().getFloatValue();
                    float x = stack.pop().makeObject().getFloatValue();
                    pathInfo.rect(x, y, width, height);
                }
                else if(keyWord.equals("S")){
                    // Strokes with the line paint, then empties the path so the next construction
                    // starts fresh.
                    Path path = pathInfo.getPath();
                    Paint paint = generalGraphicsInfo.getLinePaint();
                    canvas.drawPath(path, paint);
                    pathInfo.resetPath();
                }
                else if(keyWord.equals("s")){
                    // Closes the path before stroking.
                    pathInfo.closePath();
                    Path path = pathInfo.getPath();
                    Paint paint = generalGraphicsInfo.getLinePaint();
                    canvas.drawPath(path, paint);
                    pathInfo.resetPath();
                }
                else if(keyWord.equals("f") || keyWord.equals("F")){
                    Path path = pathInfo.getPath();
                    // Nonzero winding rule. The fill type is set on the Path returned by getPath
                    // before it is painted.
                    path.setFillType(Path.FillType.WINDING);
                    Paint paint = generalGraphicsInfo.getFillPaint();
                    canvas.drawPath(path, paint);
                    pathInfo.resetPath();
                }
                else if(keyWord.equals("f*")){
                    Path path = pathInfo.getPath();
                    // Even-odd rule.
                    path.setFillType(Path.FillType.EVEN_ODD);
                    Paint paint = generalGraphicsInfo.getFillPaint();
                    canvas.drawPath(path, paint);
                    pathInfo.resetPath();
                }
                else if(keyWord.equals("B")){
                    // Fill first and stroke second, so the outline lies on top of the fill.
                    Path path = pathInfo.getPath();
                    path.setFillType(Path.FillType.WINDING);
                    Paint paint = generalGraphicsInfo.getFillPaint();
                    canvas.drawPath(path, paint);
                    // B strokes the path as it stands; the fill alone closes it.
                    path = pathInfo.getPath();
                    paint = generalGraphicsInfo.getLinePaint();
                    canvas.drawPath(path, paint);
                    pathInfo.resetPath();
                }
                else if(keyWord.equals("B*")){
                    Path path = pathInfo.getPath();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    Paint paint = generalGraphicsInfo.getFillPaint();
                    canvas.drawPath(path, paint);
                    // B strokes the path as it stands; the fill alone closes it.
                    path = pathInfo.getPath();
                    paint = generalGraphicsInfo.getLinePaint();
                    canvas.drawPath(path, paint);
                    pathInfo.resetPath();
                }
                else if(keyWord.equals("b")){
                    // Closing before the fill makes the closed shape apply to both paints.
                    pathInfo.closePath();
                    Path path = pathInfo.getPath();
                    path.setFillType(Path.FillType.WINDING);
                    Paint paint = generalGraphicsInfo.getFillPaint();
                    canvas.drawPath(path, paint);
                    pathInfo.closePath();
                    path = pathInfo.getPath();
                    paint = generalGraphicsInfo.getLinePaint();
                    canvas.drawPath(path, paint);
                    pathInfo.resetPath();
                }
                else if(keyWord.equals("b*")){
                    pathInfo.closePath();
                    Path path = pathInfo.getPath();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    Paint paint = generalGraphicsInfo.getFillPaint();
                    canvas.drawPath(path, paint);
                    pathInfo.closePath();
                    path = pathInfo.getPath();
                    paint = generalGraphicsInfo.getLinePaint();
                    canvas.drawPath(path, paint);
                    pathInfo.resetPath();
                }
                else if(keyWord.equals("n")){
                    // Discards the path without painting. After a clip operator, n is what empties
                    // the path.
                    pathInfo.resetPath();
                }
                else if(keyWord.equals("W")){
                    // The clip is applied to the canvas at once, with the current path, and lasts
                    // until Q restores the canvas to an earlier save count.
                    Path path = pathInfo.getPath();
                    path.setFillType(Path.FillType.WINDING);
                    canvas.clipPath(path);
                }
                else if(keyWord.equals("W*")){
                    Path path = pathInfo.getPath();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    canvas.clipPath(path);
                }
                else if(keyWord.equals("BT")){
                    // Starts a text object in the text state held by the graphics state.
                    generalGraphicsInfo.getTextInfo().beginText();
                }
                else if(keyWord.equals("ET")){

                }
                else if(keyWord.equals("Tc")){
                    // Character spacing, in unscaled text units.
                    float tc = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.getTextInfo().setCharSapce(tc);
                }
                else if(keyWord.equals("Tw")){
                    float tw = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.getTextInfo().setWordSapce(tw);
                }
                else if(keyWord.equals("Tz")){
                    // Horizontal scaling, given as a percentage operand.
                    float tz = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.getTextInfo().setScale(tz);
                }
                else if(keyWord.equals("TL")){
                    float tl = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.getTextInfo().setLeading(tl);
                }
                else if(keyWord.equals("Tf")){
                    // Operands are the font name and then the size, so the size is on top. Unlike
                    // most operators these two are read without makeObject, so both must already
                    // be direct values.
                    PDFObject sizeObject = stack.pop();
                    String fontKey = stack.pop().getLiteralStringValue();
                    float fontSize = sizeObject.getFloatValue();
                    PDFObject fontResources = resources.get("Font").makeObject();
                    // Looked up the same way as the Font entry of an ExtGState: a cached PDFFont
                    // on the resolved object is reused, otherwise one is built.
                    PDFObject font = fontResources.searchDic(fontKey).makeObject();
                    PDFFont pdfFont = (PDFFont)font.getParseResult();
                    if(pdfFont == null) {
                        pdfFont = PDFFont.getFont(font, fontKey);
                    }
                    generalGraphicsInfo.getTextInfo().setFont(pdfFont);
                    generalGraphicsInfo.getTextInfo().setSize(fontSize);
                }
                else if(keyWord.equals("Tr")){
                    // Text rendering mode code, stored as given.
                    int tr = stack.pop().makeObject().getIntValue();
                    generalGraphicsInfo.getTextInfo().setRender(tr);
                }
                else if(keyWord.equals("Ts")){
                    float ts = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.getTextInfo().setRise(ts);
                }
                else if(keyWord.equals("Td")){
                    // Offsets dx dy, popped in reverse.
                    float dy = stack.pop().makeObject().getFloatValue();
                    float dx = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.getTextInfo().setMove(dx, dy);
                }
                else if(keyWord.equals("TD")){
                    // Same operands as Td, applied through setMoveNext.
                    float dy = stack.pop().makeObject().getFloatValue();
                    float dx = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.getTextInfo().setMoveNext(dx, dy);
                }
                else if(keyWord.equals("Tm")){
                    // Six text-matrix operands popped f back to a. The vertical translation gets
                    // the same pageRect.top shift as cm, and the page height is passed along.
                    float mf = stack.pop().makeObject().getFloatValue();
                    float me = stack.pop().makeObject().getFloatValue();
                    float md = stack.pop().makeObject().getFloatValue();
                    float mc = stack.pop().makeObject().getFloatValue();
                    float mb = stack.pop().makeObject().getFloatValue();
                    float ma = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.getTextInfo().setTm(ma, mb, mc, md, me, mf-pageRect.top, pageRect.height());
                }
                else if(keyWord.equals("T*")){
                    // Moves to the start of the next text line.
                    generalGraphicsInfo.getTextInfo().carriageReturn();
                }
                else if(keyWord.equals("Tj") || keyWord.equals("TJ")){
                    // Tj and TJ share one handler: drawText receives the popped object, whether it
                    // is a single string or a TJ array.
                    PDFObject stringObject = stack.pop();
                    generalGraphicsInfo.getTextInfo().drawText(canvas, stringObject, generalGraphicsInfo);
                }
                else if(keyWord.equals("'")){
                    // The quote operator moves to the next line and then shows its string.
                    generalGraphicsInfo.getTextInfo().carriageReturn();
                    PDFObject stringObject = stack.pop();
                    generalGraphicsInfo.getTextInfo().drawText(canvas, stringObject, generalGraphicsInfo);
                }
                else if(keyWord.equals("\"")){
                    // Operands are word spacing, character spacing and string, so the string is
                    // popped first. Example: "2 1 (Hi) \"" sets word spacing 2 and character
                    // spacing 1, then shows Hi on the next line.
                    PDFObject stringObject = stack.pop();
                    float tc = stack.pop().makeObject().getFloatValue();
                    float tw = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.getTextInfo().setWordSapce(tw);
                    generalGraphicsInfo.getTextInfo().setCharSapce(tc);
                    generalGraphicsInfo.getTextInfo().carriageReturn();
                    generalGraphicsInfo.getTextInfo().drawText(canvas, stringObject, generalGraphicsInfo);
                }
                else if(keyWord.equals("d0") || keyWord.equals("d1")){

                }
                else if(keyWord.equals("CS")){
                    // Pattern only records the type name. Names beginning with Device resolve
                    // directly. Any other name is looked up in the ColorSpace resources, and the
                    // stroke colour space stays unchanged when the page has no ColorSpace
                    // resource.
                    String cs = stack.pop().makeObject().getLiteralStringValue();
                    if(cs.equals("Pattern")){
                        generalGraphicsInfo.setLineColorSpaceType(cs);
                    }
                    else if(cs.startsWith("Device")) {
                        generalGraphicsInfo.setLineColorSpace(ColorSpace.getColorSpace(cs));
                    }
                    else{
                        PDFObject colorSpaceObject =  resources.get("ColorSpace");
                        if(colorSpaceObject != null) {
                            PDFObject colorSpace = colorSpaceObject.makeObject().searchDic(cs).makeObject();
                            generalGraphicsInfo.setLineColorSpace(ColorSpace.getColorSpace(colorSpace));
                        }
                    }
                }
                else if(keyWord.equals("cs")){
                    String cs = stack.pop().makeObject().getLiteralStringValue();
                    // The fill type name is recorded for every name, and scn later uses it as the
                    // resource category for a named operand.
                    generalGraphicsInfo.setFillColorSpaceType(cs);
                    if(cs.startsWith("Device")) {
                        generalGraphicsInfo.setFillColorSpace(ColorSpace.getColorSpace(cs));
                    }
                    else{
                        PDFObject colorSpaceObject =  resources.get("ColorSpace");
                        if(colorSpaceObject != null) {
                            PDFObject colorSpace = colorSpaceObject.makeObject().searchDic(cs).makeObject();
                            generalGraphicsInfo.setFillColorSpace(ColorSpace.getColorSpace(colorSpace));
                        }
                    }
                }
                else if(keyWord.equals("SC")){
                    // The operand count comes from the current stroke colour space. Values fill
                    // the array from the last slot back, and are read without makeObject.
                    int n = generalGraphicsInfo.getLineNumComponents();
                    float[] array = new float[n];
                    for(int k=array.length-1;k>=0;k--){
                        array[k] = stack.pop().getFloatValue();
                    }
                    generalGraphicsInfo.setLineColor(array);
                }
                else if(keyWord.equals("SCN")){
                    // The top operand decides the form: a number means colour components, and a
                    // name selects a resource.
                    int n = generalGraphicsInfo.getLineNumComponents();
                    float[] array = new float[n];
                    PDFObject nameObject = stack.pop();
                    if(nameObject.isType(PDFObject.Type.NUMERIC)){
                        float defaultValue = nameObject.getFloatValue();
                        int nextIndex = 1;
                        array[array.length - nextIndex] = defaultValue;
                        nextIndex++;
                        // Fewer operands than components: fill every component with the last value
                        for(int pos = array.length - 2;pos>=0;pos--){
                            PDFObject pop = stack.pop();
                            if(pop.isType(PDFObject.Type.NUMERIC)){
                                array[pos] = pop.getFloatValue();
                            }
                            else {
                                // Returned to the stack so the operands below remain as they were.
                                stack.push(pop);
                                for (int j = 0; j < array.length; j++) {
                                    array[j] = defaultValue;
                                }
                                break;
                            }
                        }
                        generalGraphicsInfo.setLineColor(array);
                    }
                    else{
                        String cs = nameObject.getLiteralStringValue();
                        String csType = generalGraphicsInfo.getLineColorSpaceType();
                        // The recorded stroke type name serves as the resource key. Example: after
                        // "/Pattern CS", "/P1 SCN" looks up P1 in the Pattern resources and
                        // installs the result as the stroke colour space.
                        PDFObject colorSpace = resources.get(csType).makeObject().searchDic(cs).makeObject();
                        generalGraphicsInfo.setLineColorSpace(ColorSpace.getColorSpace(colorSpace));
                    }
                }
                else if(keyWord.equals("sc")){
                    // Fill counterpart of SC: the component count comes from the fill colour
                    // space.
                    int n = generalGraphicsInfo.getFillNumComponents();
                    float[] array = new float[n];
                    for(int k=array.length-1;k>=0;k--){
                        array[k] = stack.pop().getFloatValue();
                    }
                    generalGraphicsInfo.setFillColor(array);
                }
                else if(keyWord.equals("scn")){
                    int n = generalGraphicsInfo.getFillNumComponents();
                    float[] array = new float[n];
                    PDFObject nameObject = stack.pop();
                    if(nameObject.isType(PDFObject.Type.NUMERIC)){
                        float defaultValue = nameObject.getFloatValue();
                        int nextIndex = 1;
                        array[array.length - nextIndex] = defaultValue;
                        nextIndex++;
                        // Same rule as SCN: the first non-numeric entry ends the operands and
                        // every component takes the top value.
                        for(int pos = array.length - 2;pos>=0;pos--){
                            PDFObject pop = stack.pop();
                            if(pop.isType(PDFObject.Type.NUMERIC)){
                                array[pos] = pop.getFloatValue();
                            }
                            else {
                                stack.push(pop);
                                for (int j = 0; j < array.length; j++) {
                                    array[j] = defaultValue;
                                }
                                break;
                            }
                        }
                        generalGraphicsInfo.setFillColor(array);
                    }
                    else{
                        String cs = nameObject.getLiteralStringValue();
                        String csType = generalGraphicsInfo.getFillColorSpaceType();
                        // Looked up under the recorded fill type name, as for SCN.
                        PDFObject colorSpace = resources.get(csType).makeObject().searchDic(cs).makeObject();
                        // Only for a Pattern fill is the looked-up object used, and then the
                        // current fill colour space must be a PatternColorSpace for the cast to
                        // succeed. Any other type name leaves the fill unchanged.
                        if(csType.equals("Pattern")){
                            ColorSpace.PatternColorSpace patternColorSpace = (ColorSpace.PatternColorSpace)generalGraphicsInfo.getfillColorSpace();
                            patternColorSpace.setColorPattern(colorSpace);
                        }
                    }
                }
                else if(keyWord.equals("G")){
                    float gray = stack.pop().makeObject().getFloatValue();
                    // The operator's own name is what getColorSpace receives, so G, g, RG, rg, K
                    // and k each choose their colour space by keyword.
                    generalGraphicsInfo.setLineColorSpace(ColorSpace.getColorSpace(keyWord));
                    generalGraphicsInfo.setLineColor(gray);
                }
                else if(keyWord.equals("g")){
                    float gray = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.setFillColorSpace(ColorSpace.getColorSpace(keyWord));
                    generalGraphicsInfo.setFillColor(gray);
                }
                else if(keyWord.equals("RG")){
                    float[] value = new float[3];
                    // Red, green and blue are popped blue first.
                    value[2] = stack.pop().makeObject().getFloatValue();
                    value[1] = stack.pop().makeObject().getFloatValue();
                    value[0] = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.setLineColorSpace(ColorSpace.getColorSpace(keyWord));
                    generalGraphicsInfo.setLineColor(value);
                }
                else if(keyWord.equals("rg")){
                    float[] value = new float[3];
                    value[2] = stack.pop().makeObject().getFloatValue();
                    value[1] = stack.pop().makeObject().getFloatValue();
                    value[0] = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.setFillColorSpace(ColorSpace.getColorSpace(keyWord));
                    generalGraphicsInfo.setFillColor(value);
                }
                else if(keyWord.equals("K")){
                    float[] value = new float[4];
                    // Cyan, magenta, yellow and black are popped black first.
                    value[3] = stack.pop().makeObject().getFloatValue();
                    value[2] = stack.pop().makeObject().getFloatValue();
                    value[1] = stack.pop().makeObject().getFloatValue();
                    value[0] = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.setLineColorSpace(ColorSpace.getColorSpace(keyWord));
                    generalGraphicsInfo.setLineColor(value);
                }
                else if(keyWord.equals("k")){
                    float[] value = new float[4];
                    value[3] = stack.pop().makeObject().getFloatValue();
                    value[2] = stack.pop().makeObject().getFloatValue();
                    value[1] = stack.pop().makeObject().getFloatValue();
                    value[0] = stack.pop().makeObject().getFloatValue();
                    generalGraphicsInfo.setFillColorSpace(ColorSpace.getColorSpace(keyWord));
                    generalGraphicsInfo.setFillColor(value);
                }
                else if(keyWord.equals("sh")){

                }
                else if(keyWord.equals("BI")){
                }
                else if(keyWord.equals("ID")){
                    // The image's bytes are passed over up to the EI that whitespace stands around.
                    int at = byteBuffer.position() + 1;
                    while(at + 2 < byteBuffer.limit() && !(PDFParser.isWhiteSpace(byteBuffer.get(at - 1)) && byteBuffer.get(at) == 'E'
                            && byteBuffer.get(at + 1) == 'I' && PDFParser.isWhiteSpace(byteBuffer.get(at + 2))))
                        at++;
                    byteBuffer.position(at);
                }
                else if(keyWord.equals("EI")){
                }
                else if(keyWord.equals("Do")){
                    // The name is resolved in the current resources, which while a form is running
                    // are that form's own.
                    String xobjectName = stack.pop().makeObject().getLiteralStringValue();
                    PDFObject xObject = resources.get("XObject").makeObject().searchDic(xobjectName).makeObject();
                    drawXObject(xObject, canvas);
                }
                else if(keyWord.equals("MP")){
                }
                else if(keyWord.equals("DP")){
                }
                else if(keyWord.equals("BMC")){
                }
                else if(keyWord.equals("BDC")){
                }
                else if(keyWord.equals("EMC")){
                }
                else if(keyWord.equals("BX")){
                }
                else if(keyWord.equals("EX")){
                }
            }
            // Keywords are pushed as well; SCN/scn stop at the first non-numeric entry
            stack.push(object);
        }
    }

    /**
     * Only the width and height of rectF are used, not its position. Example: a 612 by 792 page
     * with a 306 by 396 rect scales by 0.5 on each axis. With null, the bitmap is page-sized at
     * one pixel per unit.
     */
    public Bitmap drawContent(RectF rectF){
        canvasMatrix = new Matrix();

        Bitmap bm;
        if(rectF != null) {
            float width = rectF.width();
            float height = rectF.height();
            // The (int) casts truncate, e.g. 612.7 becomes 612. Each side must be at least 1 after
            // truncation, since createBitmap rejects a zero size.
            bm = Bitmap.createBitmap((int)rectF.width(), (int)rectF.height(), Bitmap.Config.ARGB_8888);
            float scaleX = width / pageRect.width();
            float scaleY = height / pageRect.height();
            canvasMatrix.preScale(scaleX,scaleY);
        }else{
            float width = pageRect.width();
            float height = pageRect.height();
            bm = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        }
        // Opaque white background, which the content is drawn over.
        bm.eraseColor(0xffffffff);

        Canvas canvas = new Canvas(bm);
        canvas.setMatrix(canvasMatrix);
        // Fresh state for each render, so nothing from an earlier call carries over.
        generalGraphicsInfo = new GeneralGraphicsInfo();
        pathInfo = new PathInfo();

        // getMatrix hands back the live matrix, which preConcat changes in place. Starting the
        // state with the page scale keeps that scale when cm later replaces the canvas matrix with
        // the state's matrix.
        generalGraphicsInfo.getMatrix().preConcat(canvasMatrix);

        if(contents == null){
            // A page without Contents is blank.
        }else if(contents.isType(PDFObject.Type.ARRAY)){
            // The streams run in order on one canvas and one graphics state, so state set in one
            // stream carries into the next. Each call still gets a fresh operand stack.
            PDFObject contentsList[] = contents.getArrayValue();
            for(PDFObject object : contentsList) {
                ByteBuffer byteBuffer = object.makeObject().getDecodeByteBuffer();
                drawContent(canvas, byteBuffer);
            }
        }else{
            // A single stream is decoded and interpreted directly.
            ByteBuffer byteBuffer = contents.getDecodeByteBuffer();
            drawContent(canvas, byteBuffer);
        }

        int width = bm.getWidth();
        int height = bm.getHeight();

        // Flip the bitmap vertically (PDF origin is bottom-left)
        int pixels1[] = new int[width];
        int pixels2[] = new int[width];
        // Swaps row i with row height-1-i. Example: for height 5, rows 0 and 4 swap, rows 1 and 3
        // swap, and row 2 stays in place.
        for(int i=0;i<height/2;i++){
            bm.getPixels(pixels1,0,bm.getWidth(),0,i,bm.getWidth(),1);
            bm.getPixels(pixels2,0,bm.getWidth(),0,height-i-1,bm.getWidth(),1);
            bm.setPixels(pixels1,0,bm.getWidth(),0,height-i-1,bm.getWidth(),1);
            bm.setPixels(pixels2,0,bm.getWidth(),0,i,bm.getWidth(),1);
        }
        return bm;
    }

    /**
     * Maps the array [a b c d] to RectF(left a, top b, right c, bottom d). In PDF order that puts
     * the lower y in top and the upper y in bottom, so height() comes out positive. Returns null
     * when the key is not found through inherited.
     */
    private  RectF makeRect(PDFObject object, String key){
        RectF f;
        PDFObject rectObject = inherited(object, key);
        if(rectObject == null) {
            f = null;
        }
        else{
            PDFObject rectArray[] = rectObject.makeObject().getArrayValue();
            // The elements are read without makeObject, so they must already be direct numbers.
            float left = (float)rectArray[0].getDoubleValue();
            float top = (float)rectArray[1].getDoubleValue();
            float right = (float)rectArray[2].getDoubleValue();
            float bottom = (float)rectArray[3].getDoubleValue();
            f = new RectF(left, top, right, bottom);
        }
        return f;
    }

    /**
     * The page's own entry, or else the nearest one up its Parent chain of Pages nodes.
     */
    private PDFObject inherited(PDFObject node, String key){
        // The page's own entry is checked first. When it is missing, each ancestor is made in
        // place before it is searched. The walk ends at the first ancestor that has the key or the
        // first node without a Parent. Example: a page without Resources under a Pages node that
        // has them returns that node's Resources.
        PDFObject value = node.searchDic(key);
        PDFObject p = node.searchDic("Parent");
        while(value == null && p != null){
            p.makeObject();
            value = p.searchDic(key);
            p = p.searchDic("Parent");
        }
        return value;
    }

    /**
     * Public, but it reads generalGraphicsInfo, resources and pathInfo, so it needs the state set
     * up by drawContent(RectF). The subtype comes from Subtype, with S as a fallback, and one of
     * the two must be present.
     */
    public void drawXObject(PDFObject xObject, Canvas canvas){
        PDFObject subType = xObject.searchDic("Subtype");
        if(subType == null){
            subType = xObject.searchDic("S");
        }
        String subTypeName = subType.getLiteralStringValue();
        if (subTypeName.equals("Image")) {
            // Image dimensions are read directly with getIntValue.
            int width = xObject.searchDic("Width").getIntValue();
            int height = xObject.searchDic("Height").getIntValue();

            PDFObject colorSpaceObject = xObject.searchDic("ColorSpace");
            PDFObject bitPerComponentObject = xObject.searchDic("BitPerComponent");

            PDFObject intentObject = xObject.searchDic("Intent");

            PDFObject imageMaskObject = xObject.searchDic("ImageMask");

            PDFObject maskObject = xObject.searchDic("Mask");

            PDFObject decodeObject = xObject.searchDic("Decode");

            PDFObject interpolateObject = xObject.searchDic("Interpolate");

            PDFObject alternatesObject = xObject.searchDic("Alternates");

            PDFObject sMaskObject = xObject.searchDic("SMask");

            PDFObject sMaskInDataObject = xObject.searchDic("SMaskInData");

            PDFObject nameObject = xObject.searchDic("Name");

            PDFObject structParentObject = xObject.searchDic("StructParent");

            PDFObject idObject = xObject.searchDic("ID");

            PDFObject opiObject = xObject.searchDic("OPI");

            PDFObject metadataObject = xObject.searchDic("Metadata");

            PDFObject ocObject = xObject.searchDic("OC");

            ColorSpace colorSpace = null;
            // Decoded sample bytes of the image.
            byte[] stream = xObject.getDecodedStreamByte();
            byte[] mask = null;
            boolean hasMask = false;
            if (imageMaskObject != null) {
                // The value's text goes through Boolean.parseBoolean, so only "true" (in any case)
                // marks a stencil mask.
                String m = imageMaskObject.getLiteralStringValue();
                hasMask = Boolean.parseBoolean(m);
            }

            // A colour space cached on the ColorSpace entry by an earlier draw is taken first. The
            // non-mask branch rebuilds it whenever that entry exists.
            if (colorSpaceObject != null && colorSpaceObject.getParseResult() != null) {
                colorSpace = (ColorSpace) colorSpaceObject.getParseResult();
            }
            if (hasMask) {
                // Stencil masks take the grey path with the colour space named G, and no separate
                // mask is read for them.
                colorSpace = ColorSpace.getColorSpace("G");
            }
            else {
                int bit = 0;
                if(bitPerComponentObject != null){
                    bit = bitPerComponentObject.getIntValue();
                }
                if(colorSpaceObject != null){
                    colorSpace = ColorSpace.getColorSpace(colorSpaceObject.makeObject());
                }
                // SMask is preferred over Mask. Only a stream yields mask bytes; an array Mask
                // leaves mask null.
                PDFObject getMaskObject = sMaskObject;
                if(getMaskObject == null) {
                    getMaskObject = maskObject;
                }
                if(getMaskObject != null){
                    getMaskObject.makeObject();
                    if(!getMaskObject.isType(PDFObject.Type.ARRAY)){
                        if(getMaskObject.isType(PDFObject.Type.STREAM)){
                            mask = getMaskObject.getDecodedStreamByte();
                        }
                    }
                }
            }
            if(colorSpaceObject != null){
                // The chosen colour space is stored on the entry for later draws of the same
                // image.
                colorSpaceObject.setParseResult(colorSpace);
            }

            float decode[] = null;
            if(decodeObject != null){
                PDFObject decodeArray[] = decodeObject.getArrayValue();
                decode = new float[decodeArray.length];
                for(int i=0;i<decodeArray.length;i++){
                    decode[i] = decodeArray[i].getFloatValue();
                }
            }
            // An empty or missing stream draws nothing.
            if (stream == null || stream.length == 0) {
                return;
            }
            // Computed in long so large images cannot overflow. Example: 50000 by 50000 is 2.5
            // billion pixels, more than Integer.MAX_VALUE, so the image is skipped.
            long pixelCount = (long) width * height;
            if (width <= 0 || height <= 0 || pixelCount > Integer.MAX_VALUE) {
                return;
            }
            // A mask with less than one byte per pixel is dropped and the image is drawn opaque,
            // which keeps mask reads within the array.
            if (mask != null && mask.length < pixelCount) {
                mask = null;
            }
            // Byte count for one bit per pixel with rows padded to whole bytes. Example: width 10
            // and height 4 give 2 bytes per row, 8 in all.
            long packedBytes = (((long) width + 7) >> 3) * height;

            // RGB accepts exactly 2 bytes per pixel, read as RGB_565, or at least 3. Example: a 4
            // by 4 image needs exactly 32 bytes or 48 or more.
            if(colorSpace.type().equals("RGB")){
                if (stream.length != pixelCount * 2 && stream.length < pixelCount * 3) {
                    return;
                }
                drawRGBBitmap(width, height, 0, height, stream, mask, canvas);
            }
            else if(colorSpace.type().equals("GRAY")){
                // Grey accepts exactly one byte per pixel or at least the packed one-bit size.
                // Example: 8 by 1 with 8 bytes is 8-bit; with 1 byte it is 1-bit.
                if (stream.length != pixelCount && stream.length < packedBytes) {
                    return;
                }
                // Reverses the decoded array in place, last byte first. Together with getBitIsZero
                // reading each byte from its low bit, this walks the original pixels backwards,
                // and drawGrayBitmap writes each pixel to its mirrored place.
                for(int i=0;i<stream.length/2;i++){
                    byte temp = stream[i];
                    stream[i] = stream[stream.length-i-1];
                    stream[stream.length-i-1] = temp;
                }
                drawGrayBitmap(width, height, 0, height, stream, canvas);
            }
            else if(colorSpace.type().equals("CMYK")){
                // CMYK needs 4 bytes per pixel.
                if (stream.length < pixelCount * 4) {
                    return;
                }
                drawCMYKBitmap(width, height, 0, height, stream, mask, canvas);
            }
            else if(colorSpace.type().equals("INDEXED")){
                // Indexed data passes the same size test as grey; drawIndexedBitmap then picks the
                // layout from the exact length.
                if (stream.length != pixelCount && stream.length < packedBytes) {
                    return;
                }
                float length = (float)stream.length;
                float size = (float)width * (float)height;
                float ratio = length/size;
                drawIndexedBitmap(width, height, 0, height, stream, mask, canvas, colorSpace);
            }
        }
        else if(subTypeName.equals("Form")){
            // The form's stream is decoded, and its own Resources replace the current ones only
            // when present; otherwise the caller's resources stay in effect.
            ByteBuffer formByteBuffer = xObject.makeObject().getDecodeByteBuffer();
            PDFObject tmpResourcesObject = xObject.searchDic("Resources");
            PDFObject.PDFDictionary tmpResources = resources;
            if(tmpResourcesObject != null) {
                resources = xObject.searchDic("Resources").makeObject().getDictionaryValue();
            }
            // Identity defaults for a form without a Matrix entry.
            float ma = 1.0f, mb = 0.0f, mc = 0.0f, md = 1.0f, me = 0.0f, mf = 0.0f;

            // Saves the canvas and the graphics state together so the restore below undoes both
            // the form's matrix and anything its stream leaves behind.
            int save = canvas.save();
            // The form draws in a graphics state of its own, so its Matrix ends with it.
            generalGraphicsInfo.save(save);
            if(xObject.searchDic("BBox") != null) {
                PDFObject bboxArray[] = xObject.searchDic("BBox").getArrayValue();
                float left = bboxArray[0].getFloatValue();
                float top = bboxArray[1].getFloatValue();
                float right = bboxArray[2].getFloatValue();
                float bottom = bboxArray[3].getFloatValue();
            }
            if(xObject.searchDic("Matrix") != null) {
                // Matrix is [a b c d e f] in PDF order.
                PDFObject matrixArray[] = xObject.searchDic("Matrix").getArrayValue();
                ma = matrixArray[0].getFloatValue();
                mb = matrixArray[1].getFloatValue();
                mc = matrixArray[2].getFloatValue();
                md = matrixArray[3].getFloatValue();
                me = matrixArray[4].getFloatValue();
                mf = matrixArray[5].getFloatValue();
            }
            Matrix m = new Matrix();
            Matrix prevM = generalGraphicsInfo.getMatrix();
            // Android's setValues takes a row-major 3 by 3, so [a c e; b d f; 0 0 1] maps x to
            // ax+cy+e and y to bx+dy+f, just as PDF does. Example: [1 0 0 1 10 20] translates by
            // (10, 20).
            m.setValues(new float[]{ma, mc, me, mb, md, mf, 0, 0, 1});
            // preConcat applies the form matrix to points first and the current transform after
            // it. This changes the live matrix in the graphics state, which is why it was saved
            // beforehand.
            prevM.preConcat(m);
            canvas.setMatrix(prevM);
            // Runs the form through the same interpreter with a fresh operand stack. A Do inside
            // it recurses into drawXObject again.
            drawContent(canvas, formByteBuffer);
            // The caller's resources come back first, then the canvas and graphics state return to
            // their depth before the form.
            resources = tmpResources;
            canvas.restoreToCount(generalGraphicsInfo.restore());
        }
    }

    /**
     * Draws image rows startHeight up to endHeight as one ARGB strip. If building the strip runs
     * out of memory, the strip is recycled and the same rows are retried as two halves,
     * recursively. A single row that still fails is dropped. Example: rows 0 to 100 split into 0
     * to 50 and 50 to 100.
     */
    private void drawCMYKBitmap(int width, int height, int startHeight, int endHeight, byte[] stream, byte[] mask, Canvas canvas){
        Bitmap bm = null;
        // Each pixel's C, M, Y and K turn into RGB the way a CMYK fill colour does.
        ColorSpace cmyk = ColorSpace.getColorSpace("CMYK");
        int drawHeight = endHeight - startHeight;
        try {
            if(mask != null){
                int line[] = new int[width*drawHeight];
                bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.ARGB_8888);
                // Four bytes per pixel, so the strip's first byte is at startHeight*width*4.
                int n=startHeight*width*4;
                for(int i=0; i<drawHeight; i++) {
                    for(int j=0; j<width; j++){
                        // The colour from setColor keeps its low 24 RGB bits, and the alpha comes
                        // from the mask byte of the same pixel. n/4 is the pixel index, e.g. byte
                        // 40 belongs to pixel 10.
                        line[i*width+j] = cmyk.setColor(stream[n]&0xff,stream[n+1]&0xff,stream[n+2]&0xff,stream[n+3]&0xff) & 0xffffff | (mask[n/4]&0xff) << 24;
                        n+=4;
                    }
                }
                bm.setPixels(line,0,width,0,0,width,drawHeight);
            }
            else{
                int line[] = new int[width*drawHeight];
                bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.ARGB_8888);
                int n=startHeight*width*4;
                for(int i=0; i<drawHeight; i++) {
                    for(int j=0; j<width; j++){
                        // Without a mask, the colour from setColor is used as returned, alpha
                        // included.
                        line[i*width+j] = cmyk.setColor(stream[n]&0xff,stream[n+1]&0xff,stream[n+2]&0xff,stream[n+3]&0xff);
                        n+=4;
                    }
                }
                bm.setPixels(line,0,width,0,0,width,drawHeight);
            }
            // startHeight tells drawBitmap where in the full image this strip belongs.
            drawBitmap(bm, canvas, height, startHeight);
        }
        catch (OutOfMemoryError e){
            // Retry in two halves
            if(bm != null && !bm.isRecycled()){
                bm.recycle();
            }
            if (drawHeight <= 1) {
                return;
            }
            int half = drawHeight >> 1;
            int midHeight = startHeight+half;
            drawCMYKBitmap(width, height, startHeight, midHeight, stream, mask, canvas);
            drawCMYKBitmap(width, height, midHeight, endHeight, stream, mask, canvas);
        }
    }

    /**
     * Chooses the layout from the data length: exactly one byte per pixel, or one bit per pixel
     * when stream.length*7 is below the pixel count. Otherwise bm stays null and nothing is drawn.
     * Example for 16 by 16: 256 bytes is 8-bit, 32 bytes is 1-bit, and 100 bytes draws nothing. On
     * running out of memory it halves the strip, as drawCMYKBitmap does.
     */
    private void drawIndexedBitmap(int width, int height, int startHeight, int endHeight, byte[] stream, byte[] mask, Canvas canvas, ColorSpace baseColorSpace){
        Bitmap bm = null;
        int drawHeight = endHeight - startHeight;
        try {
            if (stream.length == width * height) {
                if(mask != null){
                    int line[] = new int[width*drawHeight];
                    bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.ARGB_8888);
                    int n=startHeight*width;
                    for (int i = 0; i < drawHeight; i++) {
                        for(int j=0; j<width; j++){
                            int maskColor = mask[n]&0xff;
                            // The index is passed to the colour space as a one-element array, and
                            // the mask byte is ORed into the top byte of the colour.
                            int color = baseColorSpace.setColor(new int[]{stream[n]&0xff});
                            color |= (maskColor<<24);
                            line[i*width+j] = color;
                            n++;
                        }
                    }
                    bm.setPixels(line,0,width,0,0,width,drawHeight);
                }
                else{
                    int line[] = new int[width*drawHeight];
                    bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.ARGB_8888);
                    int n=startHeight*width;
                    for (int i = 0; i < drawHeight; i++) {
                        for(int j=0; j<width; j++){
                            int color = baseColorSpace.setColor(new int[]{stream[n]&0xff});
                            // Without a mask, every pixel is forced opaque.
                            color |= 0xff000000;
                            line[i*width+j] = color;
                            n++;
                        }
                    }
                    bm.setPixels(line,0,width,0,0,width,drawHeight);
                }
            } else if (stream.length * 7 < width * height) {
                // One bit per pixel, rows padded to whole bytes
                int line[] = new int[width*drawHeight];
                bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.ARGB_8888);
                // Bits per padded row. Example: width 10 gives 16, so row 3 starts at bit 48.
                int token = ((width+7)>>3) * 8;
                for (int h = 0; h < drawHeight; h++) {
                    int n = token * (h+startHeight);
                    for(int w=0; w<width; w++) {
                        // Byte holding pixel n and its position within that byte. Example: n 13 is
                        // byte 1, position 5, shifted right by 2.
                        int bit = n / 8;
                        int count = n % 8;
                        // The first pixel of a byte is its high bit, and the bit is the index.
                        byte target = (byte) (stream[bit] >> (7 - count));
                        // The index is 0 or 1, so only the first two palette entries can appear,
                        // and the mask is not applied in this layout.
                        int color = baseColorSpace.setColor(new int[]{target&1});
                        color |= 0xff000000;
                        line[h*width+w] = color;
                        n++;
                    }
                }
                bm.setPixels(line,0,width,0,0,width,drawHeight);
            }
            if(bm != null) {
                drawBitmap(bm, canvas, height, startHeight);
            }
        }
        catch (OutOfMemoryError e){
            if(bm != null && !bm.isRecycled()){
                bm.recycle();
            }
            if (drawHeight <= 1) {
                return;
            }
            int half = drawHeight >> 1;
            int midHeight = startHeight+half;
            drawIndexedBitmap(width, height, startHeight, midHeight, stream, mask, canvas, baseColorSpace);
            drawIndexedBitmap(width, height, midHeight, endHeight, stream, mask, canvas, baseColorSpace);
        }
    }

    /**
     * Three bytes per pixel unless the length is exactly two per pixel, which is read as RGB_565.
     * Like the other image drawers, it halves the strip when it runs out of memory.
     */
    private void drawRGBBitmap(int width, int height, int startHeight, int endHeight, byte[] stream, byte[] mask, Canvas canvas){
        Bitmap bm = null;
        int drawHeight = endHeight - startHeight;

        try {
            if (stream.length != width * 2 * height) {
                if(mask != null){
                    int line[] = new int[width*drawHeight];
                    bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.ARGB_8888);
                    int n=startHeight*width*3;
                    for(int i=0; i<drawHeight; i++) {
                        for(int j=0; j<width; j++){
                            // The mask byte at n/3, which is the pixel index, becomes the alpha.
                            line[i*width+j] = Color.argb(mask[n/3]&0xff,stream[n]&0xff,stream[n+1]&0xff,stream[n+2]&0xff);
                            n+=3;
                        }
                    }
                    bm.setPixels(line,0,width,0,0,width,drawHeight);
                }
                else{
                    int line[] = new int[width*drawHeight];
                    bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.ARGB_8888);
                    int n=startHeight*width*3;
                    for(int i=0; i<drawHeight; i++) {
                        for(int j=0; j<width; j++){
                            line[i*width+j] = Color.rgb(stream[n]&0xff,stream[n+1]&0xff,stream[n+2]&0xff);
                            n+=3;
                        }
                    }
                    bm.setPixels(line,0,width,0,0,width,drawHeight);
                }
            }else {
                // Two bytes per pixel: treat the data as RGB_565
                bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.RGB_565);
                // Byte range of the strip at two bytes per pixel.
                int start = startHeight*width*2;
                int length = drawHeight*width*2;
                byte arr[] = new byte[length];
                System.arraycopy(stream, start, arr, 0, length);
                ByteBuffer buff = ByteBuffer.wrap(arr);
                // The bytes are copied raw into the bitmap's pixel memory, so their order must
                // match the bitmap's own RGB_565 storage.
                bm.copyPixelsFromBuffer(buff);
                if(mask != null){
                    // RGB_565 has no alpha channel, so the strip is copied to ARGB_8888 before the
                    // mask can be applied.
                    Bitmap tmpBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
                    bm.recycle();
                    bm = tmpBitmap;
                    int pixels[] = new int[bm.getWidth() * bm.getHeight()];
                    bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
                    for (int i = 0; i < pixels.length; i++) {
                        // Pixels from RGB_565 are opaque, so ANDing with mask<<24 | 0xffffff
                        // leaves the mask byte as the alpha and RGB unchanged.
                        int alpha = ((mask[i]&0xff)<<24) | 0x00ffffff;
                        pixels[i] = pixels[i] & alpha;
                    }
                    bm.setPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
                }
            }
            if(bm != null) {
                drawBitmap(bm, canvas, height, startHeight);
            }
        }
        catch (OutOfMemoryError e){
            if(bm != null && !bm.isRecycled()){
                bm.recycle();
            }

            if (drawHeight <= 1) {
                return;
            }
            int half = drawHeight >> 1;
            int midHeight = startHeight+half;
            drawRGBBitmap(width, height, startHeight, midHeight, stream, mask, canvas);
            drawRGBBitmap(width, height, midHeight, endHeight, stream, mask, canvas);
        }
    }

    /**
     * Handles two layouts of the reversed stream: 8-bit grey when the length equals one byte per
     * pixel, and otherwise a 1-bit stencil painted in the current fill colour. The fill colour is
     * read once, before any strip is built. On running out of memory it halves the strip like the
     * other image drawers.
     */
    private void drawGrayBitmap(int width, int height, int startHeight, int endHeight, byte[] stream, Canvas canvas){
        Bitmap bm = null;
        int drawHeight = endHeight - startHeight;
        int color = generalGraphicsInfo.getFillColor();

        try {
            if (stream.length == width * height) {
                int line[] = new int[width*drawHeight];
                bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.ARGB_8888);
                int n=startHeight*width;
                // The stream was reversed, so its pixels go in from the far corner, as the
                // one-bit branch below places them.
                for(int i=0; i<drawHeight; i++) {
                    for(int j=0; j<width; j++){
                        // Example: width 3 and drawHeight 2 send the first byte to slot 5, the
                        // last slot, so the strip is mirrored both ways.
                        line[(drawHeight-i-1)*width+width-j-1] = Color.rgb(stream[n]&0xff,stream[n]&0xff,stream[n]&0xff);
                        n++;
                    }
                }
                bm.setPixels(line,0,width,0,0,width,drawHeight);
                // Drawn as it is: only a one-bit mask is turned into an alpha shape below.
                drawBitmap(bm, canvas, height, height - startHeight - drawHeight);
                return;

            } else {
                // A new ARGB bitmap starts fully transparent, so pixels whose bit is 1 stay clear.
                bm = Bitmap.createBitmap(width, drawHeight, Bitmap.Config.ARGB_8888);
                int n;
                // Bits per row padded to whole bytes, as in the indexed 1-bit layout.
                int token = ((width+7)>>3) * 8;
                for(int h=0; h < drawHeight; h++) {
                    n = token * (h+startHeight);
                    for(int w=0; w<width; w++) {
                        if(getBitIsZero(stream, n)) {
                            // Written to the mirrored position, which turns the reversed byte
                            // order back into the image's own layout.
                            bm.setPixel(width-w-1,drawHeight-h-1, color);
                        }
                        n++;
                    }
                }
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setFilterBitmap(true);
            // A blur of radius 1.5 softens the edges of the stencil as its alpha is extracted.
            paint.setMaskFilter(new BlurMaskFilter(1.5f, BlurMaskFilter.Blur.NORMAL));

            int temp[] = new int[2];

            // Produces an alpha-only bitmap; temp receives its x and y offset relative to the
            // source.
            Bitmap bm2 = bm.extractAlpha(paint, temp);
            bm.recycle();
            bm = bm2;
            if(bm != null) {
                // Uses the extracted bitmap's own height, which the blur can make taller than the
                // strip.
                drawBitmap(bm, canvas, height, height - startHeight - bm.getHeight());
            }
        }
        catch (OutOfMemoryError e){
            if(bm != null && !bm.isRecycled()){
                bm.recycle();
            }
            if (drawHeight <= 1) {
                return;
            }
            int half = drawHeight >> 1;
            int midHeight = startHeight+half;
            drawGrayBitmap(width, height, startHeight, midHeight, stream, canvas);
            drawGrayBitmap(width, height, midHeight, endHeight, stream, canvas);
        }
    }

    /**
     * Maps a strip into the unit square, the space an image occupies under the current canvas
     * matrix. The pre-operations apply to points in reverse order: translate the strip down by
     * startHeight rows, flip about the middle of the full image, then scale by 1/width and
     * 1/height. Example with height 100: the image's first row maps to y = 1 and row 50 to y =
     * 0.5. The bitmap is recycled after drawing, so callers must not use it afterwards.
     */
    private void drawBitmap(Bitmap bm, Canvas canvas, int height, int startHeight){
        Matrix m = new Matrix();
        float x = 1.0f / bm.getWidth();
        float y = 1.0f / height;
        m.preScale(x, y);
        // Flips about the image's middle; a whole-number half would shift an odd height a row.
        m.preScale(1.0f, -1.0f, bm.getWidth()/2f, height/2f);
        m.preTranslate(0, startHeight);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bm, m, paint);
        bm.recycle();
    }

    /**
     * Reads the bit at index from the low end of its byte. Example: index 10 is byte 1, shifted
     * right by 2. Returns true when that bit is 0.
     */
    private boolean getBitIsZero(byte[] array, int index){
        int bit = index / 8;
        int count = index % 8;
        byte target = (byte)(array[bit] >> count);
        return ((target&1) != 1);
    }

    /**
     * Cubic interpolation through four samples: x = 0 gives p[1], x = 1 gives p[2], and p[0] and
     * p[3] shape the curve between them. Example: p {0, 0, 1, 1} at x = 0.5 gives 0.5.
     */
    public class CubicInterpolator{
        public float getValue(float[] p, float x){
            return p[1] + 0.5f * x * (p[2] - p[0] + x * (2.0f * p[0] - 5.0f * p[1] + 4.0f * p[2] - p[3] + x * (3.0f * (p[1] - p[2]) + p[3] - p[0])));
        }
    }

    /**
     * Interpolates each of the four rows of p at y, then across those four results at x, so the
     * first index of p runs along x. The arr field is reused on every call, so one instance cannot
     * serve two calls at once.
     */
    public class BicubicInterpolator extends CubicInterpolator{
        private float arr[] = new float[4];

        public float getValue(float[][] p, float x, float y){
            arr[0] = getValue(p[0], y);
            arr[1] = getValue(p[1], y);
            arr[2] = getValue(p[2], y);
            arr[3] = getValue(p[3], y);
            return getValue(arr, x);
        }
    }

    public class TricubicInterpolator extends BicubicInterpolator{
        /**
         * This arr hides the one in BicubicInterpolator. The nested bicubic calls fill the
         * parent's buffer while this one collects their four results, so neither buffer overwrites
         * the other.
         */
        private float arr[] = new float[4];

        /**
         * Reduces each of the four planes of p to a value at (y, z), then interpolates those four
         * values at x.
         */
        public float getValue(float[][][] p, float x, float y, float z){
            arr[0] = getValue(p[0], y, z);
            arr[1] = getValue(p[1], y, z);
            arr[2] = getValue(p[2], y, z);
            arr[3] = getValue(p[3], y, z);
            return getValue(arr, x);
        }
    }
}
