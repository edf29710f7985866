/*
 * Drives the note app's writing page through AppTestBase's touch, panel and dialog helpers and
 * checks the results in canvas pixels, view visibility and the app's databases. Most tests call
 * openPage first, which leaves a white page in writing mode with canvas and menu set. Panels and
 * dialog children are reached by index, so a change in the menu bar's child order breaks these
 * tests. Each stroke sleeps 300 ms and idles the looper before the pixels are read.
 */
package forui.android.OmniGalNoteLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import forui.android.OmniNotePro.DB.OmniManager;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;
import forui.android.OmniNotePro.Views.CanvasView;
import forui.android.OmniNotePro.Views.CustomSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CanvasTest extends AppTestBase {
    /**
     * The pixel the canvas shows for background 1 of the page dialog's picker, read at an
     * unwritten spot.
     */
    private static final int YELLOW_PAPER = 0xfffff9c4;

    /** Same colour but for rounding: each channel within 8. */
    private static void assertNear(int expected, int actual) {
        // All four bytes are compared, alpha included: 0xff0000ff against 0xff0505f8 passes, with
        // differences 0, 5, 5 and 7.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 8);
        }
    }

    private void line(int y) {
        // Five points from x 200 to 600, so x 400 lies mid-stroke and x 225 lies on the first
        // segment.
        stroke(FINGER, 200, y, 300, y, 400, y, 500, y, 600, y);
    }

    @Test
    public void anOpenedPageShowsItsBackgroundAndSavedWriting() {
        openPage();
        assertEquals(Color.WHITE, ink(400, 300));
        line(600);
        // Bar button 7 closes the page; reopening page 0 below must show the line at y 600 again
        // but not the yellow of the second page.
        panel(0).getChildAt(7).performClick();
        createPage("Yellow", 1);
        tap(slider, cell(2, 1)[0], cell(2, 1)[1]);
        assertEquals(YELLOW_PAPER, ink(400, 300));
        panel(0).getChildAt(7).performClick();
        tap(slider, cell(2, 0)[0], cell(2, 0)[1]);
        assertNotEquals(Color.WHITE, ink(400, 600));
        assertEquals(Color.WHITE, ink(400, 300));
    }

    @Test
    public void writesWithEveryPenColourTransparencyAndSize() {
        openPage();
        // Read before any stroke, so it is the bare background of the page.
        int paper = ink(400, 100);
        // Pen, brush, marker and highlighter, each on a line of its own.
        for (int pen = 0; pen < 4; pen++) {
            pickPen(pen);
            line(300 + pen * 100);
            assertNotEquals("pen " + pen, paper, ink(400, 300 + pen * 100));
            // Every stroke starts where the pen went down.
            assertNotEquals("pen " + pen, paper, ink(225, 300 + pen * 100));
        }
        pickPen(2);
        // Bar button 3 opens the colour panel; panel(2) is read once and reused after the panel
        // closes.
        panel(0).getChildAt(3).performClick();
        ViewGroup colours = panel(2);
        ViewGroup hsb = (ViewGroup) colours.getChildAt(9);
        // Hue 240, full saturation and brightness: blue.
        ((CustomSeekBar) hsb.getChildAt(1)).setProgress(240);
        ((CustomSeekBar) hsb.getChildAt(3)).setProgress(100);
        ((CustomSeekBar) hsb.getChildAt(5)).setProgress(100);
        line(750);
        // An exact match: hue 240 with full saturation and brightness gives pure 0xff0000ff.
        assertEquals(Color.BLUE, ink(400, 750));
        // The swatch: its colour is read from the touched pixel. (A stroke closes the panel.)
        panel(0).getChildAt(3).performClick();
        colours.getChildAt(11).performClick();
        idle(100);
        View swatch = ((ViewGroup) colours.getChildAt(10)).getChildAt(0);
        touch(swatch, MotionEvent.ACTION_DOWN, 20, 20);
        // The drawing cache holds what the swatch shows, so this is the colour under the touch at
        // (20, 20), which the next line must carry.
        int picked = swatch.getDrawingCache().getPixel(20, 20);
        assertNotEquals(Color.BLUE, picked);
        line(800);
        assertNear(picked, ink(400, 800));
        // Transparency 155 leaves alpha 100: the paper shows through.
        ((CustomSeekBar) colours.getChildAt(7)).setProgress(155);
        line(850);
        int seeThrough = ink(400, 850);
        assertNotEquals(picked, seeThrough);
        assertNotEquals(paper, seeThrough);
        // Stroke size: the marker at its widest reaches 18 px from the line.
        ((CustomSeekBar) colours.getChildAt(7)).setProgress(0);
        // Before the wide stroke, y 968 is still paper, 118 px below the stroke at 850.
        assertEquals(paper, ink(400, 968));
        ((CustomSeekBar) panel(1).getChildAt(5)).setProgress(1000);
        line(950);
        assertNear(picked, ink(400, 968));
    }

    @Test
    public void fingerAndStylusWriteByTheirOwnRules() {
        openPage();
        int paper = ink(400, 300);
        // Back to finger mode: a finger turns pages and writes nothing.
        View toggle = menu.menuView.getChildAt(1);
        // The right end of the toggle switches back to finger mode; openPage touched its left end
        // to switch to writing.
        touch(toggle, MotionEvent.ACTION_DOWN, toggle.getWidth() - 10, 10);
        touch(toggle, MotionEvent.ACTION_UP, toggle.getWidth() - 10, 10);
        idle(100);
        line(300);
        assertEquals(paper, ink(400, 300));
        // A stylus leaves finger mode by itself and writes.
        stroke(STYLUS, 300, 400, 400, 400, 500, 400);
        assertNotEquals(paper, ink(400, 400));
        // Tool 5, finger writing Off: only the stylus writes now.
        panel(0).getChildAt(4).performClick();
        panel(3).getChildAt(5).performClick();
        dialogRoot().getChildAt(1).performClick();
        line(500);
        assertEquals(paper, ink(400, 500));
        stroke(STYLUS, 300, 600, 400, 600, 500, 600);
        assertNotEquals(paper, ink(400, 600));
    }

    @Test
    public void erasesAndClearsAllAfterADoubleTap() {
        openPage();
        int paper = ink(400, 300);
        line(300);
        line(500);
        View eraser = panel(0).getChildAt(0);
        // A single tap on the eraser button opens the eraser panel, panel(4).
        touch(eraser, MotionEvent.ACTION_DOWN, 10, 10);
        touch(eraser, MotionEvent.ACTION_UP, 10, 10);
        idle(200);
        assertTrue(panel(4).isShown());
        ((CustomSeekBar) panel(4).getChildAt(0)).setProgress(1000);
        // A vertical erase through x 400 clears that point of the line at 300 but leaves x 300 of
        // it.
        stroke(FINGER, 400, 280, 400, 300, 400, 320);
        assertEquals(paper, ink(400, 300));
        assertNotEquals(paper, ink(300, 300));
        // Double tap, then Yes: the whole page is cleared.
        touch(eraser, MotionEvent.ACTION_DOWN, 10, 10);
        touch(eraser, MotionEvent.ACTION_UP, 10, 10);
        touch(eraser, MotionEvent.ACTION_DOWN, 10, 10);
        touch(eraser, MotionEvent.ACTION_UP, 10, 10);
        dialogRoot().getChildAt(1).performClick();
        idle(100);
        assertEquals(paper, ink(300, 300));
        assertEquals(paper, ink(400, 500));
    }

    @Test
    public void theRulerDrawsLinesRectanglesAndOvals() {
        openPage();
        int paper = ink(300, 300);
        panel(0).getChildAt(2).performClick();
        panel(1).getChildAt(4).performClick();
        assertTrue(panel(5).isShown());
        int[] modes = {0, 1, 2};
        for (int m : modes) {
            panel(5).getChildAt(m).performClick();
            // Tops 200, 500 and 800 keep the three 200-px boxes apart: each stroke runs from (200,
            // top) to (400, top + 200).
            int top = 200 + m * 300;
            stroke(FINGER, 200, top, 300, top + 100, 400, top + 200);
        }
        // Line: the diagonal's midpoint. Rectangle: its left edge, not its centre. Oval: the top
        // of the ellipse, not the box's corner.
        assertNotEquals(paper, ink(300, 300));
        assertNotEquals(paper, ink(200, 600));
        // The stroke passed through (300, 600), so paper there shows that the ruler draws the box,
        // not the finger's path.
        assertEquals(paper, ink(300, 600));
        assertNotEquals(paper, ink(300, 800));
        // (202, 802) is inside the oval's box corner but outside the ellipse.
        assertEquals(paper, ink(202, 802));
    }

    @Test
    public void backAndHomeSaveThePageAndShowTheHomeScreen() {
        openPage();
        // Hex dumps of the saved thumbnail (type 1) and writing (type 2) before the stroke; both
        // must change once the page is left.
        String thumb = query("BitmapData", "SELECT hex(bitmap) FROM BITMAP_TABLE WHERE type = 1");
        String write = query("BitmapData", "SELECT hex(bitmap) FROM BITMAP_TABLE WHERE type = 2");
        pickPen(2);
        line(600);
        panel(0).getChildAt(7).performClick();
        // settle waits for the busy overlay to go; the extra pause gives background work more time
        // before the database is queried.
        settle();
        pause(500);
        assertEquals(View.GONE, mainLayout().getChildAt(1).getVisibility());
        assertNotEquals(write, query("BitmapData", "SELECT hex(bitmap) FROM BITMAP_TABLE WHERE type = 2"));
        assertNotEquals(thumb, query("BitmapData", "SELECT hex(bitmap) FROM BITMAP_TABLE WHERE type = 1"));
        // Home from a page opened in a note's preview leaves the preview as well.
        createNote("Diary", 0, 0);
        tap(slider, cell(1, 0)[0], cell(1, 0)[1]);
        assertTrue(slider.isNoteMode());
        // (312, 185) on the note preview opens its page, which shows the page layer, child 1.
        tap(slider, 312, 185);
        assertEquals(View.VISIBLE, mainLayout().getChildAt(1).getVisibility());
        panel(0).getChildAt(8).performClick();
        assertFalse(slider.isNoteMode());
        assertEquals(View.GONE, mainLayout().getChildAt(1).getVisibility());
    }

    @Test
    public void aFingerTurnsPagesAndPastTheLastOneMakesANewPage() {
        createNote("Diary", 0, 0);
        tap(slider, cell(1, 0)[0], cell(1, 0)[1]);
        tap(slider, 312, 185);
        canvas = find(mainLayout(), CanvasView.class).get(0);
        OmniManager.Page first = canvas.getCurrentPage();
        String note = query("NoteData", "SELECT id FROM NOTE_TABLE");
        // A right-to-left finger swipe from x 700 to 100 on the note's only page turns past it.
        stroke(FINGER, 700, 600, 400, 600, 100, 600);
        idle(2000);
        assertNotEquals(first, canvas.getCurrentPage());
        // Two rows, both Untitled and both with the note's id as uid, joined as name|uid;name|uid
        // by query.
        assertEquals("Untitled|" + note + ";Untitled|" + note, query("PageData", "SELECT name, uid FROM PAGE_TABLE"));
        // The opposite swipe turns back to the first page.
        stroke(FINGER, 100, 600, 400, 600, 700, 600);
        idle(2000);
        assertEquals(first, canvas.getCurrentPage());
    }

    @Test
    public void theMenuBarDocksAtTheSideAndTopAndFloatsAsIcons() {
        openPage();
        View bar = menu.menuView;
        View icons = menu.getChildAt(1);
        StatusScheduleManager status = StatusScheduleManager.getInstance();
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 270, 40, 0));
        // Dragging the docked bar to the middle of the screen turns it into floating icons and
        // hides the bar.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 400, 600, 0));
        assertEquals(View.VISIBLE, icons.getVisibility());
        assertEquals(View.GONE, menu.getChildAt(0).getVisibility());
        // Dropped at the left edge (x 20) the bar docks vertically; the next drag to y 20 docks it
        // at the top.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 600, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 600, 0));
        assertTrue(status.vertical);
        assertEquals(View.GONE, icons.getVisibility());
        assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 1200, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 400, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 20, 0));
        assertFalse(status.vertical);
    }

    @Test
    public void aButtonDraggedOutBesideTheFloatingIconsTakesTheSlotItCoversMost() {
        openPage();
        long t = SystemClock.uptimeMillis();
        menu.menuView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 270, 40, 0));
        menu.menuView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 400, 600, 0));
        menu.menuView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 600, 0));
        View icons = menu.getChildAt(1);
        // The light icon's slot is (375, 573) to (450, 648). The undo button (at 540, 2) dragged
        // out drops an icon at (440, 600): mostly over the slot to the right, a little over the one
        // below.
        View undo = panel(0).getChildAt(5);
        touch(undo, MotionEvent.ACTION_DOWN, 10, 10);
        // touch sends view-local coordinates: (477 - 540, 637 - 2) is screen point (477, 637) for
        // the undo button at (540, 2).
        touch(undo, MotionEvent.ACTION_MOVE, 477 - 540, 637 - 2);
        touch(undo, MotionEvent.ACTION_UP, 477 - 540, 637 - 2);
        idle(10);
        Bitmap shown = draw(icons);
        // (487, 610) lies in the slot right of the light icon and (412, 685) in the one below; 0
        // means nothing is drawn there.
        assertNotEquals(0, shown.getPixel(487, 610));
        assertEquals(0, shown.getPixel(412, 685));
    }

    @Test
    public void aDimmedToolOffersTheFullVersion() {
        openPage();
        panel(0).getChildAt(4).performClick();
        assertTrue(panel(3).isShown());
        // Tool 6 sits behind the Lite gate; while its dialog is up, writing is turned off.
        panel(3).getChildAt(6).performClick();
        assertFalse(StatusScheduleManager.getInstance().isWriteable);
        // Dialog child 0 sends the user to the store with an ACTION_VIEW intent and gives writing
        // back.
        dialogRoot().getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        idle(10);
        assertTrue(StatusScheduleManager.getInstance().isWriteable);
        // The PDF tool did not run: no file browser, no page.
        assertEquals("Memo", query("PageData", "SELECT name FROM PAGE_TABLE"));
    }
}
