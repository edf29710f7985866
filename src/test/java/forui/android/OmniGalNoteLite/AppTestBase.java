package forui.android.OmniGalNoteLite;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import forui.android.OmniNotePro.DB.OmniManager;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener;
import forui.android.OmniNotePro.Views.CanvasView;
import forui.android.OmniNotePro.Views.MenuLayout;
import forui.android.OmniNotePro.Views.SelectLayout;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does and drives it the way a user does: touches, the dialogs' own
 * views, keys. Results are read back from the views and the app's databases.
 */
public abstract class AppTestBase {
    protected ActivityController<OmniNoteActivity> controller;
    protected OmniNoteActivity activity;
    protected OmniManager.SliderView slider;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(OmniNoteActivity.class).setup();
        activity = controller.get();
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

    /** Rows of a query on one of the app's databases, columns joined by '|', rows by ';'. */
    protected String query(String db, String sql, String... args) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(activity.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = d.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? (sb.length() == 0 ? "" : ";") : "|").append(c.getString(i));
                }
            }
        } finally {
            d.close();
        }
        return sb.toString();
    }

    protected ViewGroup mainLayout() {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Lets the worker that the busy overlay stands for finish, and the main looper run. */
    protected void settle() {
        View indicator = mainLayout().getChildAt(2);
        for (int i = 0; i < 1000; i++) {
            idle(10);
            if (i > 5 && indicator.getVisibility() != View.VISIBLE) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle(500);
    }

    /** The content of the dialog shown last. */
    protected static ViewGroup dialogRoot() {
        Dialog d = ShadowDialog.getLatestDialog();
        return (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Types a name into the item dialog shown last and taps its OK view. */
    protected void okDialog(String name) {
        ViewGroup root = dialogRoot();
        ((EditText) root.getChildAt(0)).setText(name);
        root.getChildAt(1).performClick();
        settle();
    }

    /** Taps item k of a picker in an item dialog. */
    protected static void pick(SelectLayout picker, int k) {
        View grid = picker.slideView;
        float cell = grid.getWidth() / (float) picker.maxColumn;
        tap(grid, cell * k + cell / 2, grid.getHeight() / (2f * picker.maxRow));
    }

    /** The centre of cell i of a home screen row (0 packs, 1 notes, 2 pages). */
    protected static int[] cell(int row, int i) {
        return new int[] {160 + 160 * i, new int[] {290, 650, 975}[row]};
    }

    protected void createPack(String name) {
        tap(slider, 40, 270);
        okDialog(name);
    }

    protected void createNote(String name, int cover, int background) {
        tap(slider, 40, 610);
        ViewGroup root = dialogRoot();
        pick((SelectLayout) root.getChildAt(3), cover);
        pick((SelectLayout) root.getChildAt(4), background);
        okDialog(name);
    }

    protected void createPage(String name, int background) {
        tap(slider, 40, 970);
        pick((SelectLayout) dialogRoot().getChildAt(3), background);
        okDialog(name);
    }

    /** Finger and stylus, as the two sources that CanvasView.onTouchEvent tells apart. */
    protected static final int FINGER = InputDevice.SOURCE_TOUCHSCREEN;
    protected static final int STYLUS = 24578;

    protected CanvasView canvas;
    protected MenuLayout menu;

    /** Creates a page, taps its thumbnail and switches the canvas from page turning to writing. */
    protected void openPage() {
        createPage("Memo", 0);
        tap(slider, cell(2, 0)[0], cell(2, 0)[1]);
        canvas = find(mainLayout(), CanvasView.class).get(0);
        menu = find(mainLayout(), MenuLayout.class).get(0);
        View toggle = menu.menuView.getChildAt(1);
        touch(toggle, MotionEvent.ACTION_DOWN, 10, 10);
        touch(toggle, MotionEvent.ACTION_UP, 10, 10);
        idle(100);
    }

    /** The menu bar's panels: 0 the bar, 1 pens, 2 colours, 3 tools, 4 eraser, 5 ruler. */
    protected ViewGroup panel(int i) {
        ViewGroup bar = (ViewGroup) menu.getChildAt(0);
        return (ViewGroup) (i == 0 ? menu.menuView : bar.getChildAt(i));
    }

    /** Opens the pen panel, picks pen i and closes the panel again. */
    protected void pickPen(int i) {
        panel(0).getChildAt(2).performClick();
        panel(1).getChildAt(i).performClick();
        panel(0).getChildAt(2).performClick();
    }

    /** A stroke through the given x, y pairs from one source. */
    protected void stroke(int source, float... xy) {
        idle(10);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0);
            e.setSource(source);
            canvas.dispatchTouchEvent(e);
            e.recycle();
        }
        // The layer writes each stroke's undo images on a thread of its own.
        pause(300);
    }

    protected static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(10);
    }

    protected int ink(int x, int y) {
        return canvas.getBitmap().getPixel(x, y);
    }

    /** The activity's own case for a menu action, as the gated tool buttons fire it. */
    protected void menuAction(OnCanvasMenuListener.MenuList action) {
        try {
            Field f = MenuLayout.class.getDeclaredField("onCanvasMenuListener");
            f.setAccessible(true);
            ((OnCanvasMenuListener) f.get(menu)).onMenuStart(action);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle(10);
    }

    /** The tool panel's listener for tool i, the one behind the Lite gate. */
    protected void tool(int i) {
        try {
            Method m = panel(3).getClass().getDeclaredMethod("initTool", int.class);
            m.setAccessible(true);
            m.invoke(panel(3), i);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
