package forui.android.OmniGalNoteLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import forui.android.OmniNotePro.Views.SelectLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestBase {
    @Test
    public void startShowsTheIntroThenTheHomeScreen() {
        // The intro image is the last view over the home screen and has gone after 3.5 s.
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View intro = main.getChildAt(main.getChildCount() - 1);
        assertEquals(View.GONE, intro.getVisibility());
        assertTrue(slider.isShown());
        assertTrue(activity.getDatabasePath("BitmapData").exists());

        Bitmap screen = draw(slider);
        int background = screen.getPixel(400, 150);
        // The three "+" buttons, the tray and the trash can are drawn over the background.
        assertNotEquals(background, screen.getPixel(40, 270));
        assertNotEquals(background, screen.getPixel(40, 610));
        assertNotEquals(background, screen.getPixel(40, 970));
        assertNotEquals(background, screen.getPixel(200, 1250));
        assertNotEquals(background, screen.getPixel(640, 1250));
    }

    @Test
    public void createsPacksNotesAndPagesWithUntitledForAnEmptyName() {
        createPack("Trip");
        createPack("");
        createNote("Diary", 1, 1);
        createPage("Memo", 0);
        assertEquals("Trip;Untitled", query("PackData", "SELECT name FROM PACK_TABLE"));
        // Covers 1 and 2, backgrounds 5 and 6 in the seed data: the second of each was picked.
        assertEquals("Diary|-1|2|6", query("NoteData", "SELECT name, uid, tid, bid FROM NOTE_TABLE"));
        String noteId = query("NoteData", "SELECT id FROM NOTE_TABLE");
        assertEquals("Untitled|" + noteId + "|6;Memo|-1|5", query("PageData", "SELECT name, uid, bid FROM PAGE_TABLE"));
    }

    @Test
    public void holdingStillRenamesAndEditsAnItem() {
        createPack("Trip");
        createNote("Diary", 1, 1);
        createPage("Memo", 1);
        int[] pack = cell(0, 0);
        hold(slider, pack[0], pack[1], 1600);
        okDialog("Holiday");
        assertEquals("Holiday", query("PackData", "SELECT name FROM PACK_TABLE"));

        // The note gets cover 1 and background 5, applied to its pages through the check box.
        int[] note = cell(1, 0);
        hold(slider, note[0], note[1], 1600);
        ViewGroup root = dialogRoot();
        pick((SelectLayout) root.getChildAt(3), 0);
        pick((SelectLayout) root.getChildAt(4), 0);
        root.getChildAt(5).performClick();
        okDialog("Journal");
        assertEquals("Journal|1|5", query("NoteData", "SELECT name, tid, bid FROM NOTE_TABLE"));
        assertEquals("5", query("PageData", "SELECT bid FROM PAGE_TABLE WHERE uid <> -1"));

        int[] page = cell(2, 0);
        hold(slider, page[0], page[1], 1600);
        pick((SelectLayout) dialogRoot().getChildAt(3), 0);
        okDialog("");
        assertEquals("Untitled|5", query("PageData", "SELECT name, bid FROM PAGE_TABLE WHERE uid = -1"));
    }

    @Test
    public void opensAPackEntersANoteAndLeavesThem() {
        createNote("Sketches", 0, 0);
        int[] note = cell(1, 0);
        tap(slider, note[0], note[1]);
        assertTrue(slider.isNoteMode());
        // In the 4x4 preview the note's open cover takes the first cell: a tap on it, or the Back
        // key, leaves the note.
        tap(slider, 137, 185);
        assertFalse(slider.isNoteMode());
        tap(slider, note[0], note[1]);
        assertTrue(slider.isNoteMode());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertFalse(slider.isNoteMode());
        assertFalse(activity.isFinishing());

        createPack("Trip");
        int[] pack = cell(0, 0);
        drag(slider, note[0], note[1], pack[0], pack[1]);
        // A tap opens the pack: its note shows in the cell after it, and a second tap closes it.
        int background = draw(slider).getPixel(400, 150);
        tap(slider, pack[0], pack[1]);
        idle(1000);
        assertNotEquals(background, draw(slider).getPixel(cell(0, 1)[0], cell(0, 1)[1]));
        tap(slider, pack[0], pack[1]);
        idle(1000);
        assertEquals(background, draw(slider).getPixel(cell(0, 1)[0], cell(0, 1)[1]));
    }

    @Test
    public void dragsItemsIntoContainersAndBesideEachOther() {
        createPack("Trip");
        createNote("Diary", 0, 0);
        createNote("Sketches", 0, 0);
        createPage("Memo", 0);
        String diary = query("NoteData", "SELECT id FROM NOTE_TABLE WHERE name = 'Diary'");
        String trip = query("PackData", "SELECT id FROM PACK_TABLE");
        int[] page = cell(2, 0);
        int[] second = cell(1, 1);
        // Reorder: Sketches dropped on the left half of Diary's cell goes before it.
        drag(slider, second[0], second[1], cell(1, 0)[0] - 50, cell(1, 0)[1]);
        assertEquals("Sketches|-1;Diary|" + query("NoteData", "SELECT id FROM NOTE_TABLE WHERE name = 'Sketches'"),
                query("NoteData", "SELECT name, prev FROM NOTE_TABLE ORDER BY prev"));
        // Memo onto Diary (now second), then Diary onto the pack.
        drag(slider, page[0], page[1], second[0], second[1]);
        assertEquals(diary, query("PageData", "SELECT uid FROM PAGE_TABLE WHERE name = 'Memo'"));
        drag(slider, second[0], second[1], cell(0, 0)[0], cell(0, 0)[1]);
        assertEquals(trip, query("NoteData", "SELECT uid FROM NOTE_TABLE WHERE name = 'Diary'"));
    }

    @Test
    public void aPackDroppedBesideAChildOfAnOpenPackStaysTopLevel() {
        createPack("Trip");
        createPack("Work");
        createNote("Diary", 0, 0);
        drag(slider, cell(1, 0)[0], cell(1, 0)[1], cell(0, 0)[0], cell(0, 0)[1]);
        tap(slider, cell(0, 0)[0], cell(0, 0)[1]);
        idle(1000);
        // Trip is open with Diary in cell 1 and Work in cell 2: Work goes onto Diary's edge.
        int[] child = cell(0, 1);
        drag(slider, cell(0, 2)[0], cell(0, 2)[1], child[0] + 60, child[1] + 150);
        // Work stays in the top-level ring, beside Trip, and nothing links it into Trip: a pack
        // inside a pack would make the next start walk its ring for ever.
        String trip = query("PackData", "SELECT id FROM PACK_TABLE WHERE name = 'Trip'");
        String work = query("PackData", "SELECT id FROM PACK_TABLE WHERE name = 'Work'");
        assertEquals("Trip|-1|" + work + ";Work|" + trip + "|-1", query("PackData", "SELECT name, prev, next FROM PACK_TABLE ORDER BY id"));
    }

    @Test
    public void theTrayCopiesAndMovesItsItemsOntoATarget() {
        createNote("Diary", 0, 0);
        createPage("Memo", 0);
        createPage("List", 0);
        int[] note = cell(1, 0);
        drag(slider, cell(2, 0)[0], cell(2, 0)[1], 238, 1230);
        drag(slider, cell(2, 1)[0], cell(2, 1)[1], 238, 1230);
        // Dragging the tray onto the note asks: Copy or Move.
        drag(slider, 238, 1230, note[0], note[1]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String diary = query("NoteData", "SELECT id FROM NOTE_TABLE");
        assertEquals("Memo|-1;List|-1;Memo|" + diary + ";List|" + diary,
                query("PageData", "SELECT name, uid FROM PAGE_TABLE WHERE name <> 'Untitled' ORDER BY id"));
        drag(slider, 238, 1230, note[0], note[1]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals("Memo|" + diary + ";List|" + diary + ";Memo|" + diary + ";List|" + diary,
                query("PageData", "SELECT name, uid FROM PAGE_TABLE WHERE name <> 'Untitled' ORDER BY id"));
    }

    @Test
    public void theTrashCanDeletesAfterConfirmation() {
        createPack("Trip");
        createPage("Memo", 0);
        createPage("List", 0);
        drag(slider, cell(2, 0)[0], cell(2, 0)[1], cell(0, 0)[0], cell(0, 0)[1]);
        drag(slider, cell(2, 0)[0], cell(2, 0)[1], cell(0, 0)[0], cell(0, 0)[1]);
        String bitmaps = query("BitmapData", "SELECT count(*) FROM BITMAP_TABLE");
        // Open the pack and drop its first page on the trash can; No keeps it, Yes deletes it.
        tap(slider, cell(0, 0)[0], cell(0, 0)[1]);
        idle(1000);
        drag(slider, cell(0, 1)[0], cell(0, 1)[1], 637, 1240);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals("Memo;List", query("PageData", "SELECT name FROM PAGE_TABLE"));
        drag(slider, cell(0, 1)[0], cell(0, 1)[1], 637, 1240);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("List", query("PageData", "SELECT name FROM PAGE_TABLE"));
        // The page's thumbnail and write layer went with it.
        assertEquals(String.valueOf(Integer.parseInt(bitmaps) - 2), query("BitmapData", "SELECT count(*) FROM BITMAP_TABLE"));
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void aDeletedNotesPagesLeaveTheTray() {
        createPack("Trip");
        createNote("Diary", 0, 0);
        createPage("Memo", 0);
        int[] note = cell(1, 0);
        int[] pack = cell(0, 0);
        // The note's page and Memo go on the tray, then the note goes in the trash.
        tap(slider, note[0], note[1]);
        drag(slider, 312, 185, 238, 1230);
        tap(slider, 137, 185);
        drag(slider, cell(2, 0)[0], cell(2, 0)[1], 238, 1230);
        drag(slider, note[0], note[1], 637, 1240);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        String trip = query("PackData", "SELECT id FROM PACK_TABLE");
        drag(slider, 238, 1230, pack[0], pack[1]);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("Memo|-1;Memo|" + trip, query("PageData", "SELECT name, uid FROM PAGE_TABLE ORDER BY id"));
        drag(slider, 238, 1230, pack[0], pack[1]);
        answer(DialogInterface.BUTTON_NEUTRAL);
        settle();
        assertEquals("Memo|" + trip + ";Memo|" + trip, query("PageData", "SELECT name, uid FROM PAGE_TABLE ORDER BY id"));
        // The app starts again on what was stored.
        activity = Robolectric.buildActivity(OmniNoteActivity.class).setup().get();
        idle(3500);
        assertTrue(activity.findViewById(android.R.id.content).isShown());
    }

    @Test
    public void aCopiedEmptyPackShowsTheEmptyCoverAndGoesInTheTrash() {
        createPack("Trip");
        int[] pack = cell(0, 0);
        drag(slider, pack[0], pack[1], 238, 1230);
        // The tray dropped on the right half of Trip: Copy puts the copy after it.
        drag(slider, 238, 1230, pack[0] + 50, pack[1]);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("Trip|-1;Trip|-1", query("PackData", "SELECT name, tid FROM PACK_TABLE ORDER BY id"));
        drag(slider, cell(0, 1)[0], cell(0, 1)[1], 637, 1240);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("1", query("PackData", "SELECT count(*) FROM PACK_TABLE"));
    }
}
