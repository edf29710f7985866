package forui.android.OmniGalNoteLite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import forui.android.OmniNotePro.DB.OmniManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does and drives it the way a user does: touches, the dialogs' own
 * views, keys. Results are read back from the views and the app's databases.
 */
public abstract class AppTestBase {
    protected OmniNoteActivity activity;
    protected OmniManager.SliderView slider;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(OmniNoteActivity.class).setup().get();
        idle(3500);
        slider = OmniManager.getOmniManager().getSliderView();
    }

    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    protected static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    protected static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(10);
    }

    /** Press, hold still for ms, and release at the same place. */
    protected static void hold(View v, float x, float y, long ms) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        idle(ms);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(10);
    }

    /** Long-press at (x0, y0) for 0.5 s, drag in steps to (x1, y1) and release there. */
    protected static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        idle(600);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
            idle(20);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        idle(500);
    }

    protected static Bitmap draw(View v) {
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm;
    }

    /** Every view below root that is an instance of type, in drawing order. */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                found.addAll(find(g.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The names in a table of one of the app's databases, in row order, for a where clause. */
    protected List<String> names(String db, String table, String where) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(activity.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> names = new ArrayList<String>();
        try (Cursor c = d.query(table, new String[] {"name"}, where, null, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            d.close();
        }
        return names;
    }
}
