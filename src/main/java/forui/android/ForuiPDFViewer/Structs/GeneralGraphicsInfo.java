/*
 * Holds the current graphics state for drawing (transform, stroke settings, colors, alphas, color
 * spaces and text state) and turns it into Android Paint objects for stroking and filling. save
 * pushes a copied snapshot onto a stack shared by every instance and restore pops the latest
 * snapshot back into this object, so saves and restores must pair in last-in, first-out order.
 * Colors given as components are converted through the current line or fill color space, which has
 * to be set first.
 */
package forui.android.ForuiPDFViewer.Structs;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;

import java.util.Stack;

public class GeneralGraphicsInfo {
	
    /**
     * Static and created by the first constructor call, so snapshots from every instance share one
     * stack.
     */
    private static Stack<GeneralGraphicsInfo> infoStack;
	
	private Matrix matrix;
	// A new graphics state's defaults: width 1, miter joins, butt caps, miter limit 10.
	private float lineWidth = 1.0f;
	private Join lineJoin = Join.MITER;
	private Cap lineCap = Cap.BUTT;
	private float miterLimit = 10.0f;
	private DashPathEffect dash;
	private float flatness;
	private String dictName;
	private int lineColor = Color.BLACK;
	private int fillColor = Color.BLACK;
	private int lineAlpha = 0xFF;
	private int fillAlpha = 0xFF;
	private TextInfo textInfo = null;
	private String lineColorSpaceType;
	private String fillColorSpaceType;
	/**
	 * Caller-supplied marker stored with each snapshot and handed back by restore.
	 */
	private int save;

	// ColorSpace related properties
	private forui.android.ForuiPDFViewer.ColorSpaces.ColorSpace lineColorSpace;
	private forui.android.ForuiPDFViewer.ColorSpaces.ColorSpace fillColorSpace;

	public GeneralGraphicsInfo() {
		matrix = new Matrix();
		textInfo = new TextInfo();

        if(infoStack==null){
            infoStack = new Stack<GeneralGraphicsInfo>();
        }
	}

	/**
	 * Copies the matrix, text state and color spaces so later changes here do not alter the
	 * snapshot; the dash effect object is shared. The dictionary name and the two color space type
	 * names are not part of the snapshot, so they keep their current values across restore.
	 */
	public void save(int save)
	{
		// This constructor also builds a matrix and text state, which the copies below replace.
		GeneralGraphicsInfo info = new GeneralGraphicsInfo();

		info.matrix = new Matrix(matrix);
		info.lineWidth = lineWidth;
		info.lineJoin = lineJoin;
		info.lineCap = lineCap;
		info.miterLimit = miterLimit;
		info.dash = dash;
		info.flatness = flatness;
		info.lineColor = lineColor;
		info.fillColor = fillColor;
		info.lineAlpha = lineAlpha;
		info.fillAlpha = fillAlpha;
		info.textInfo = textInfo.copy();
		if(lineColorSpace!=null)
			info.lineColorSpace = lineColorSpace.copy();
		if(fillColorSpace!=null)
			info.fillColorSpace = fillColorSpace.copy();
		info.save = save;  

		infoStack.push(info);
	}

	public int restore() 
	{
		// Throws EmptyStackException when no save is pending.
		GeneralGraphicsInfo info = infoStack.pop();  

		matrix.set(info.matrix);
		lineWidth = info.lineWidth;
		lineJoin = info.lineJoin;
		lineCap = info.lineCap;
		miterLimit = info.miterLimit;
		dash = info.dash;
		flatness = info.flatness;
		lineColor = info.lineColor;
		fillColor = info.fillColor;
		lineAlpha = info.lineAlpha;
		fillAlpha = info.fillAlpha;
		// The snapshot is dropped after the pop, so taking its color spaces and text state
		// directly leaves them owned by this object alone.
		lineColorSpace = info.lineColorSpace;
		fillColorSpace = info.fillColorSpace;
		textInfo = info.textInfo;
		save = info.save;

		return save;
	}

	public void setTextInfo(TextInfo textInfo)
	{
		this.textInfo = textInfo;
	}

	public TextInfo getTextInfo()
	{
		return textInfo;
	}

	/**
	 * Android matrices are row-major with the translation in the third column, so the operands a b
	 * c d e f fill it as shown. preConcat applies the new transform before the current one: a=2,
	 * d=2 with zero offsets doubles coordinates before the existing mapping.
	 */
	public void setMatrix(float a, float b, float c, float d, float e, float f) 
	{
		Matrix m = new Matrix();
		m.setValues(new float[] {
				a, c, e,
				b, d, f,
				0, 0, 1});
		matrix.preConcat(m);
	}

	public void setLineWidth(float w)
	{
		this.lineWidth = w;
	}

	public void setLineCap(Cap cap)
	{
		this.lineCap = cap;
	}

	public void setLineJoin(Join join)
	{
		this.lineJoin = join;
	}

	public void setMiterLimit(float M)
	{
		this.miterLimit = M;
	}

	public void setDash(float[] dashArray, float dashPhase)
	{
		// An empty dash array clears the effect, which gives a solid stroke.
		if(dashArray.length == 0) dash = null;
		else{
			dash = new DashPathEffect(dashArray, dashPhase);
		}
	}

	public void setFlatness(float i) {
		this.flatness = i;
	}

	public void setDictionaryName(String gs)
	{
		this.dictName = gs;
	}

	public void setLineColor(float... value)
	{
		// Converts the components through the line color space, which must have been set
		// beforehand.
		this.lineColor = lineColorSpace.setColor(value);
	}

	public void setFillColor(float... value)
	{
		this.fillColor = fillColorSpace.setColor(value);
	}

	public void setLineColorSpace(forui.android.ForuiPDFViewer.ColorSpaces.ColorSpace cs) {
		this.lineColorSpace = cs;
	}

	public void setFillColorSpace(forui.android.ForuiPDFViewer.ColorSpaces.ColorSpace cs) {
		this.fillColorSpace = cs;
	}

	public forui.android.ForuiPDFViewer.ColorSpaces.ColorSpace getfillColorSpace()
	{
		return fillColorSpace;
	}

	public forui.android.ForuiPDFViewer.ColorSpaces.ColorSpace getLineColorSpace()
	{
		return lineColorSpace;
	}

	public Matrix getMatrix() 
	{
		return this.matrix;
	}

	public float getLineWidth()
	{
		return this.lineWidth;
	}

	public Cap getLineCap()
	{
		return this.lineCap;
	}

	public Join getLineJoin()
	{
		return this.lineJoin;
	}

	public float getMiterLimit()
	{
		return this.miterLimit;
	}

	public DashPathEffect getDash()
	{
		return this.dash;
	}

	public float getFlatness()
	{
		return this.flatness;
	}

	public String getDictionaryName()
	{
		return this.dictName;
	}

	public int getLineColor()
	{
		return lineColor;
	}

	public int getFillColor()
	{
		return fillColor;
	}

	public void setLineAlpha(int alpha)
	{
		this.lineAlpha = alpha;
	}

	public void setFillAlpha(int alpha)
	{
		this.fillAlpha = alpha;
	}

	public int getLineAlpha()
	{
		return lineAlpha;
	}

	public int getFillAlpha()
	{
		return fillAlpha;
	}

	public Paint getLinePaint()
	{
		// A new Paint is built on each call, so changes made to it do not reach the stored state.
		Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
		pen.setStyle(Paint.Style.STROKE);
		pen.setColor(lineColor);
		// setAlpha replaces the alpha that came with the color: a color of 0x80FF0000 with
		// lineAlpha 0xFF strokes opaque red.
		pen.setAlpha(lineAlpha);
		pen.setStrokeCap(lineCap);
		pen.setStrokeJoin(lineJoin);
		pen.setStrokeMiter(miterLimit);
		pen.setStrokeWidth(lineWidth);
		pen.setPathEffect(dash);
		return pen;
	}

	/**
	 * Stores the color as given, bypassing the fill color space; an int argument selects this
	 * overload over the float one.
	 */
	public void setFillColor(int color)
	{
		fillColor = color;
	}
	public Paint getFillPaint()
	{
		Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);

		pen.setColor(fillColor);
		pen.setAlpha(fillAlpha);
		return pen;
	}

	public int getLineNumComponents()
	{
		// Gives 0 when no color space has been set.
		return lineColorSpace != null ? lineColorSpace.getNumComponents() : 0;
	}

	public int getFillNumComponents()
	{
		return fillColorSpace != null ? fillColorSpace.getNumComponents() : 0; 
	}

	public void setLineColorSpaceType(String name) {
		lineColorSpaceType = name;
	}

	public String getLineColorSpaceType() {
		return lineColorSpaceType;
	}

	public void setFillColorSpaceType(String name) {
		fillColorSpaceType = name;
	}

	public String getFillColorSpaceType() {
		return fillColorSpaceType;
	}
}
