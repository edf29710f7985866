/*
 * Maps raw input coordinates onto a calibrated target frame, using four measured corners and four
 * target corners. setNewOrigin stores the target corners and setNewMargin the current margin.
 * setOrigin then derives a translation and rotation from the first corner pairs, rotates the
 * measured corners, finds where opposite sides meet, corrects the corners, and saves points and
 * margin as one SQLite row. The constructor reloads that row and repeats the derivation, and
 * getPoint passes each new point through the same steps. The last constructed instance and a
 * calibrated flag live in static fields.
 */
package forui.android.OmniNotePro.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;

public class PointManager {
	
	private static final int LAST_VERSION = 1;
	/**
	 * Becomes true once the transform has been derived without exception, in the constructor or in
	 * setOrigin; nothing here resets it to false.
	 */
	private static boolean init = false;
	
	private static PointManager single;
	private static final String DATABASE_TABLE = "POINT_MANAGER";
	private static final String DATABASE_NAME = "PointManagerData";
	private static final String DATABASE_CREATE = "CREATE TABLE POINT_MANAGER (POINT_A_X REAL, POINT_A_Y REAL, POINT_B_X REAL, POINT_B_Y REAL, POINT_C_X REAL, POINT_C_Y REAL, POINT_D_X REAL, POINT_D_Y REAL, ORIGIN_A_X REAL, ORIGIN_A_Y REAL, ORIGIN_B_X REAL, ORIGIN_B_Y REAL, ORIGIN_C_X REAL, ORIGIN_C_Y REAL, ORIGIN_D_X REAL, ORIGIN_D_Y REAL, LEFT REAL, RIGHT REAL, BLUETOOTH_ADDRESS TEXT);";
	
	private static final String KEY_POINT_A_X = "POINT_A_X";
	private static final String KEY_POINT_A_Y = "POINT_A_Y";
	private static final String KEY_POINT_B_X = "POINT_B_X";
	private static final String KEY_POINT_B_Y = "POINT_B_Y";
	private static final String KEY_POINT_C_X = "POINT_C_X";
	private static final String KEY_POINT_C_Y = "POINT_C_Y";
	private static final String KEY_POINT_D_X = "POINT_D_X";
	private static final String KEY_POINT_D_Y = "POINT_D_Y";
	private static final String KEY_ORIGIN_A_X = "ORIGIN_A_X";
	private static final String KEY_ORIGIN_A_Y = "ORIGIN_A_Y";
	private static final String KEY_ORIGIN_B_X = "ORIGIN_B_X";
	private static final String KEY_ORIGIN_B_Y = "ORIGIN_B_Y";
	private static final String KEY_ORIGIN_C_X = "ORIGIN_C_X";
	private static final String KEY_ORIGIN_C_Y = "ORIGIN_C_Y";
	private static final String KEY_ORIGIN_D_X = "ORIGIN_D_X";
	private static final String KEY_ORIGIN_D_Y = "ORIGIN_D_Y";
	private static final String KEY_LEFT = "LEFT";
	private static final String KEY_RIGHT = "RIGHT";
	private static final String KEY_BLUETOOTH_ADDRESS = "BLUETOOTH_ADDRESS";
	
	private DatabaseHelper databaseHelper;
	/**
	 * This column order fixes the indexes the constructor reads: 0 to 7 are measured corners, 8 to
	 * 15 target corners, and 16 and 17 the saved margin.
	 */
	private String[] columns = new String[]{KEY_POINT_A_X, KEY_POINT_A_Y, KEY_POINT_B_X, KEY_POINT_B_Y, KEY_POINT_C_X, KEY_POINT_C_Y, KEY_POINT_D_X, KEY_POINT_D_Y, KEY_ORIGIN_A_X, KEY_ORIGIN_A_Y, KEY_ORIGIN_B_X, KEY_ORIGIN_B_Y, KEY_ORIGIN_C_X, KEY_ORIGIN_C_Y, KEY_ORIGIN_D_X, KEY_ORIGIN_D_Y, KEY_LEFT, KEY_RIGHT, KEY_BLUETOOTH_ADDRESS };
	
	/**
	 * Rotation sine and cosine, plus the translation that moves measured point A onto target point
	 * A. getParams sets all four; setPointMargin also sets kx and ky.
	 */
	private float sinR, cosR, kx, ky;
	private PointF originalPointA = new PointF();	// 좌표설정모드 4점 (좌상)
	private PointF originalPointB = new PointF();	// 좌표설정모드 4점 (좌하)
	private PointF originalPointC = new PointF();	// 좌표설정모드 4점 (우하)
	private PointF originalPointD = new PointF();	// 좌표설정모드 4점 (우상)
	private PointF rotationPoint = new PointF();		// 회전좌표 4점 (좌상)
	private PointF rotationPointFB = new PointF();	// 회전좌표 4점 (좌하)
	private PointF rotationPointFC = new PointF();	// 회전좌표 4점 (우상)
	private PointF rotationPointFD = new PointF();	// 회전좌표 4점 (우하)
	private PointF rectPointA = new PointF();		// 사각형좌표 4점 (좌상)
	private PointF rectPointB = new PointF();		// 사각형좌표 4점 (좌하)
	private PointF rectPointC = new PointF();		// 사각형좌표 4점 (우상)
	private PointF rectPointD = new PointF();		// 사각형좌표 4점 (우하)

	/**
	 * Fallback meeting points for parallel opposite sides: a point extremely far out on the x or y
	 * axis, so a line through it runs nearly parallel to that axis.
	 */
	private final PointF initAxisXPoint = new PointF(-Integer.MAX_VALUE,0);
	private final PointF initAxisYPoint = new PointF(0, -Integer.MAX_VALUE);
	private PointF axisX = initAxisXPoint;
	private PointF axisY = initAxisYPoint;
	private float left, top;	// 모니터 외곽좌표 (0, 0) 기준 margin
	/**
	 * Margin in effect when the calibration was made; getPoint shifts its results by the
	 * difference from the current left and top.
	 */
	private float prevLeft,prevTop;

	public PointManager(Context context) {
		single = this;
		left = 0f;
		top = 0f;
		
		databaseHelper = new DatabaseHelper(context, LAST_VERSION);
		
		SQLiteDatabase mDb = databaseHelper.getWritableDatabase();
		Cursor result = mDb.query(DATABASE_TABLE, columns, null, null, null, null, null);
		// An empty table means no saved calibration, so the transform fields keep their defaults
		// and init stays false.
		if( result.getCount() != 0 ) {
			try {
				result.moveToFirst();
				float pointAx = result.getFloat(0);
				float pointAy = result.getFloat(1);
				float pointBx = result.getFloat(2);
				float pointBy = result.getFloat(3);
				float pointCx = result.getFloat(4);
				float pointCy = result.getFloat(5);
				float pointDx = result.getFloat(6);
				float pointDy = result.getFloat(7);
							
				originalPointA.x = result.getFloat(8);
				originalPointA.y = result.getFloat(9);
				originalPointB.x = result.getFloat(10);
				originalPointB.y = result.getFloat(11);
				originalPointC.x = result.getFloat(12);
				originalPointC.y = result.getFloat(13);
				originalPointD.x = result.getFloat(14);
				originalPointD.y = result.getFloat(15);
				
				prevLeft = result.getFloat(16);
				prevTop = result.getFloat(17);
				
				PointF oA = new PointF(pointAx, pointAy);
				PointF oB = new PointF(pointBx, pointBy);
				PointF oC = new PointF(pointCx, pointCy);
				PointF oD = new PointF(pointDx, pointDy);
			
				// Rebuilds the transform from the stored measured points and target corners, in
				// the same order as setOrigin.
				getParams(oA, oB, originalPointA, originalPointB);

				// 회전좌표좌상
				rotationPoint = setRotate(setMargin(oA));
				// 회전좌표좌하
				rotationPointFB = setRotate(setMargin(oB));
				// 회전좌표우하
				rotationPointFC = setRotate(setMargin(oC));
				// 회전좌표우상
				rotationPointFD = setRotate(setMargin(oD));
	
				getAxis();
				
				// 사각형좌표좌상
				rectPointA = setRectOrigin(rotationPoint);
				// 사각형좌표좌하
				rectPointB = setRectOrigin(rotationPointFB);
				// 사각형좌표우상
				rectPointC = setRectOrigin(rotationPointFC);
				// 사각형좌표우하
				rectPointD = setRectOrigin(rotationPointFD);	
				
				// 사각형보정좌표
				setSquare(rectPointA);
				setSquare(rectPointB);
				setSquare(rectPointC);
				setSquare(rectPointD);
				
				init = true;
			} catch (Exception e) {
				
			}
		}
		result.close();
		mDb.close();
	}
	
	public static PointManager getPointManager() {
		// Null until a PointManager has been constructed.
		return single;
	}
	
	public static boolean isInitPoint() {
		return init;
	}
	
	public void setNewOrigin(PointF pA, PointF pB, PointF pC, PointF pD) {
		// Copies the values, so later changes to the caller's points leave calibration unchanged.
		// Call this before setOrigin, which reads these corners.
		originalPointA.set(pA);
		originalPointB.set(pB);
		originalPointC.set(pC);
		originalPointD.set(pD);
		
	}
	
	public void setOrigin(PointF pointA, PointF pointB, PointF pointC, PointF pointD) {
		try{
			GlobalVariable.logMecro("setOrigin");
			
			// Order matters: getParams sets kx, ky, sinR and cosR before the corners are shifted
			// and rotated, and getAxis needs all four rotated corners before setRectOrigin can use
			// the axes.
			getParams(pointA, pointB, originalPointA, originalPointB);
			// 회전좌표좌상
			rotationPoint = setRotate(setMargin(pointA));
			// 회전좌표좌하
			rotationPointFB = setRotate(setMargin(pointB));
			// 회전좌표우하
			rotationPointFC = setRotate(setMargin(pointC));
			// 회전좌표우상
			rotationPointFD = setRotate(setMargin(pointD));
	
			getAxis();
			
			// 사각형좌표좌상
			rectPointA = setRectOrigin(rotationPoint);
			// 사각형좌표좌하
			rectPointB = setRectOrigin(rotationPointFB);
			// 사각형좌표우상
			rectPointC = setRectOrigin(rotationPointFC);
			// 사각형좌표우하
			rectPointD = setRectOrigin(rotationPointFD);	
			
			// 사각형보정좌표
			setSquare(rectPointA);
			setSquare(rectPointB);
			setSquare(rectPointC);
			setSquare(rectPointD);
			
			// Records the margin at calibration time so getPoint can offset for later margin
			// changes.
			prevLeft = left;
			prevTop = top;
			
			init = true;
			
			SQLiteDatabase mDb = databaseHelper.getWritableDatabase();
			Cursor result = mDb.query(DATABASE_TABLE, columns, null, null, null, null, null);
			
			ContentValues cv = new ContentValues();
			cv.put(KEY_POINT_A_X, pointA.x);
			cv.put(KEY_POINT_A_Y, pointA.y);
			cv.put(KEY_POINT_B_X, pointB.x);
			cv.put(KEY_POINT_B_Y, pointB.y);
			cv.put(KEY_POINT_C_X, pointC.x);
			cv.put(KEY_POINT_C_Y, pointC.y);
			cv.put(KEY_POINT_D_X, pointD.x);
			cv.put(KEY_POINT_D_Y, pointD.y);
			
			cv.put(KEY_ORIGIN_A_X, originalPointA.x);
			cv.put(KEY_ORIGIN_A_Y, originalPointA.y);
			cv.put(KEY_ORIGIN_B_X, originalPointB.x);
			cv.put(KEY_ORIGIN_B_Y, originalPointB.y);
			cv.put(KEY_ORIGIN_C_X, originalPointC.x);
			cv.put(KEY_ORIGIN_C_Y, originalPointC.y);
			cv.put(KEY_ORIGIN_D_X, originalPointD.x);
			cv.put(KEY_ORIGIN_D_Y, originalPointD.y);	
			
			cv.put(KEY_LEFT, left);
			// Top is stored in the RIGHT column; the constructor reads that column back into
			// prevTop.
			cv.put(KEY_RIGHT, top);
			
			if( result.getCount() != 0 ) {
				// A null where clause updates every row, and insert runs only when the table is
				// empty, so this method keeps at most one calibration row.
				mDb.update(DATABASE_TABLE, cv, null, null);
			} else {
				mDb.insert(DATABASE_TABLE, null, cv);
			}
			
			GlobalVariable.logMecro("result.getCount() : " + result.getCount());
			
			result.close();
			mDb.close();
		} catch(Exception e) {
			
		}
	}
	
	public PointF getMarginPoint() {
		// Maps the raw point that setMargin turns into (400, 400), that is (kx + 400, ky + 400).
		return getPoint(new PointF(kx + 400, ky + 400));
	}
	
	
	public PointF setPointMargin (PointF pointT)
	{
		// Redefines the translation so that pointT shifts to (400, 400) before rotation; this
		// replaces the kx and ky from getParams for every later getPoint call.
		kx = pointT.x - 400;
		ky = pointT.y - 400;
		return getPoint(pointT);
		
	}
	
	
	public PointF getPoint (PointF pointT) 
	{
		// Removes the translation, rotates about target point A, corrects the point using the
		// meeting points, then scales it to the target corner spans.
		PointF rP = setRotate(setMargin(pointT));
		PointF rectP = setRect(rP);
		PointF sP = setSquare(rectP);
		// If the margin was 20 at calibration and is now 50, the result moves by -30.
		sP.offset(this.prevLeft - left, this.prevTop - top);
		
		return sP;
	}

	private void getParams (PointF pointA, PointF pointB, PointF originalA, PointF originalB)
	{
		double x1, y1, x2, y2, mx1, my1, mx2, my2, tabAT, disAT, mAT;
		double sr,cr;
		
		// Going through the float's decimal string gives the shortest matching double, so 0.1f
		// becomes 0.1 rather than 0.10000000149.
		x1 = Double.valueOf(String.valueOf(pointA.x));
		y1 = Double.valueOf(String.valueOf(pointA.y));
		x2 = Double.valueOf(String.valueOf(pointB.x));
		y2 = Double.valueOf(String.valueOf(pointB.y));
		
		mx1 = Double.valueOf(String.valueOf(originalA.x));
		my1 = Double.valueOf(String.valueOf(originalA.y));
		mx2 = Double.valueOf(String.valueOf(originalB.x));
		my2 = Double.valueOf(String.valueOf(originalB.y));
		
		
		// atan2 takes dx first, so angles are measured from the y axis. The rotation is the
		// measured A–B direction minus the target A–B direction.
		tabAT = Math.atan2(x2-x1, y2-y1);
		disAT = Math.atan2(mx2-mx1, my2-my1);
		tabAT = Math.toDegrees(tabAT);
		disAT = Math.toDegrees(disAT);
		
		mAT = tabAT - disAT;
		mAT = Math.toRadians(mAT);
		
		
		sr = Math.sin(mAT);
		cr = Math.cos(mAT);
		
		sinR = (float) (sr);
		cosR = (float) (cr);
		// Example: measured A (10, 10) and B (10, 110) against target A (0, 0) and B (0, 100) give
		// both angles 0, so sinR = 0, cosR = 1 and kx = ky = 10.
		kx = pointA.x - originalA.x;
		ky = pointA.y - originalA.y;
	}
	
	// 0)Margin Fix
	private PointF setMargin (PointF point)
	{
		PointF _point = new PointF();
		
		_point.x = point.x -kx;
		_point.y = point.y -ky;
		
		return _point;
	}
	
	// 1)Rotation Fix
	private PointF setRotate (PointF point)
	{
		PointF _point = new PointF();	
		
		// Standard 2D rotation about target point A: with sinR = 1, cosR = 0 and A at the origin,
		// (1, 0) maps to (0, 1).
		_point.x = (point.x - originalPointA.x) * cosR - (point.y - originalPointA.y) * sinR + originalPointA.x;
		_point.y = (point.x - originalPointA.x) * sinR + (point.y - originalPointA.y) * cosR + originalPointA.y;
		
		return _point;
		
	}
	
	
	
	// 2)Rectangle Fix
	private PointF setRectOrigin (PointF point) throws Exception
	{
		PointF pointN = new PointF(); // 중간좌표상
		PointF pointM = new PointF(); // 중간좌표하
		PointF pointO = new PointF(); // 중간좌표좌
		PointF pointP = new PointF(); // 중간좌표우
		PointF _point = new PointF();
		// N and M are where the line from axisY through point meets sides A–B and D–C. O and P are
		// where the line from axisX through point meets sides A–D and B–C.
		pointN = getCP(rotationPoint, rotationPointFB, axisY, point);	// 회전좌표좌상, 회전좌표좌화, 좌표축Y, 대각선좌표 ->
		pointM = getCP(rotationPointFD, rotationPointFC, axisY, point);
		pointO = getCP(rotationPoint, rotationPointFD, axisX, point);
		pointP = getCP(rotationPointFB, rotationPointFC, axisX, point);
		
		if( pointN == null || pointM == null || pointO == null || pointP == null ) {
			// Parallel lines have no intersection; this exception aborts the constructor or
			// setOrigin before init is set.
			throw new Exception();
		}
		
		float getSE = pointN.x - pointM.x;
		// x moves by the N–M x difference, weighted by how far point lies from N along N–M: at N
		// the shift is 0, and at M it equals N.x - M.x.
		_point.x = point.x + getSE * getDisRate(pointN, pointM, point);
		getSE = pointO.y - pointP.y;
		_point.y = point.y + getSE * getDisRate(pointO, pointP, point);
		return _point;
	}

	private PointF setRect (PointF point)
	{
		PointF pointN = new PointF(); // 중간좌표상
		PointF pointM = new PointF(); // 중간좌표하
		PointF pointO = new PointF(); // 중간좌표좌
		PointF pointP = new PointF(); // 중간좌표우
		PointF _point = new PointF();

		pointN = getCP(rotationPoint, rotationPointFB, axisY, point);	// 회전좌표좌상, 회전좌표좌화, 좌표축Y, 대각선좌표 ->
		pointM = getCP(rotationPointFD, rotationPointFC, axisY, point);
		pointO = getCP(rotationPoint, rotationPointFD, axisX, point);
		pointP = getCP(rotationPointFB, rotationPointFC, axisX, point);	
		
		float getSE = pointN.x - pointM.x;
		_point.x = point.x + getSE * getDisRate(pointN, pointM, point);
		getSE = pointO.y - pointP.y;
		_point.y = point.y + getSE * getDisRate(pointO, pointP, point);
		
		return _point;
	}
	
	// 3)Square Fix 최종값
	private PointF setSquare (PointF point)
	{
		float rangeY, rectY, PointRangeY, rangeX, rectX, PointRangeX;
		
		// Stretches linearly, anchored at rectPointA: the rectPointA–rectPointB x span becomes the
		// target A–B x span, and the rectPointA–rectPointD y span becomes the target A–D y span.
		// With rangeX 100, rectX 50 and a point 25 right of rectPointA, x becomes rectPointA.x +
		// 50.
		rangeY = originalPointD.y - originalPointA.y;
		rectY = rectPointD.y - rectPointA.y;
		PointRangeY = point.y - rectPointA.y ;
		
		rangeX = originalPointB.x - originalPointA.x;
		rectX = rectPointB.x - rectPointA.x;
		PointRangeX = point.x - rectPointA.x;
		
		PointF _point = new PointF();
		
		_point.x = rangeX * PointRangeX / rectX + rectPointA.x ;
		_point.y = rangeY * PointRangeY / rectY + rectPointA.y ;
		return _point;
	}
	
	private void getAxis ()
	{
		// axisX is where sides A–B and C–D meet, and axisY where sides A–D and B–C meet; parallel
		// sides fall back to the far defaults.
		axisX = getCP(rotationPoint, rotationPointFB, rotationPointFC, rotationPointFD);
		if(axisX == null) axisX = initAxisXPoint;
		axisY = getCP(rotationPoint, rotationPointFD, rotationPointFB, rotationPointFC);
		if(axisY == null) axisY = initAxisYPoint;
	}
	
	private float getDisRate (PointF startPoint, PointF endPoint, PointF inPoint)
	{
		// Distance from start to inPoint divided by the length of start–end; if start equals end,
		// the double division gives NaN or infinity.
		double linedis = 0.0;
		double PointFdis = 0.0;
		float _rate;
		linedis = getDis(startPoint, endPoint);
		PointFdis = getDis(startPoint, inPoint);
		_rate = (float) (PointFdis / linedis);
		return _rate;
	}
	

	private PointF getCP (PointF pointA, PointF pointB, PointF pointC, PointF pointD) // 사선좌표 2개, 중심점 비교좌표 
	{
		float QdisX, QdisY, RdisX, RdisY;
		boolean lineQisNonF = false, lineRisNonF = false;
		float a = 0, b = 0, c = 0, d = 0;
		
		
		PointF _result = new PointF();
		
		// CP 좌표구함
		
		QdisX = pointA.x - pointB.x;
		QdisY = pointA.y - pointB.y;
		// Line A–B as y = a x + b; a vertical line instead stores its x in a and is flagged.
		if(QdisX != 0) a = QdisY / QdisX;
		else lineQisNonF = true;
		if(!lineQisNonF) b = pointA.y - (pointA.x * a);
		else a = pointA.x;
			
		RdisX = pointC.x - pointD.x;
		RdisY = pointC.y - pointD.y;
		// Line C–D likewise as y = c x + d, or its x in c when vertical.
		if(RdisX != 0) c = RdisY / RdisX;
		else lineRisNonF = true;
		if(!lineRisNonF) d = pointD.y - (pointD.x * c);
		else c = pointC.x;
		
		// result 생성
		if( lineQisNonF && lineRisNonF )
		{
			_result = null;
		}
		else
		{
			if (a == c) 
			{
				_result = null;
			}
			else
			{
				if( lineQisNonF )
				{
					// A–B is vertical at x = a, so y comes from the equation of C–D.
					_result.x = a;
					_result.y = (a * c) + d;
				}
				else if( lineRisNonF )
				{
					// C–D is vertical at x = c, so y comes from the equation of A–B.
					_result.x = c;
					_result.y = (a * c) + b;
				}
				else
				{
					// Example: A–B through (0, 0) and (2, 2) gives a = 1, b = 0; C–D through (0,
					// 2) and (2, 0) gives c = -1, d = 2; so x = (2 - 0) / (1 + 1) = 1 and y = 1.
					_result.x = (d - b) / (a - c);
					_result.y = (_result.x * a) + b;
				}
			}
		}
		
		return _result;
	}
	
	private double getDis (PointF p1, PointF p2)
	{
		float dx,dy;
		dx = Math.abs((float) (p1.x - p2.x));
		dy = Math.abs((float) (p1.y - p2.y));
		
		return Math.sqrt( (dx * dx)+(dy * dy) );
	}
	
	public void setNewMargin(float left, float top) {
		this.left = left;
		this.top = top;
	}
	
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, int version) {
			super(context, DATABASE_NAME, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, discarding the saved calibration.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
