/*
 * Drives the canvas tools one at a time through AppTestBase's helpers: rectangle and free
 * selection with copy, cut, delete, paste and merge; camera and gallery pictures; stamps; saving
 * and sharing the page as an image; backgrounds; adding, deleting and turning pages; and PDF
 * import. Most tests open a page, act through the menu or the tool panel's popup, and then read
 * back canvas pixels through ink or rows through query. The field paper holds the blank page
 * colour sampled before any drawing, so ink compared against it tells inked pixels from bare ones.
 * Two static nested classes stand in for the device media provider and for picture decoding in the
 * photo test.
 */
package forui.android.OmniGalNoteLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import forui.android.OmniNotePro.DB.OmniManager;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener.MenuList;
import forui.android.OmniNotePro.Views.SelectLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The canvas tools behind the Lite gate. Each test begins where the gate hands on: the tool
 * panel's listener or the activity's MenuList case.
 */
@RunWith(RobolectricTestRunner.class)
public class GatedToolsTest extends AppTestBase {
    /**
     * Blank page colour, sampled where no test draws, so later pixels can be compared with it.
     */
    private int paper;

    /**
     * Leaves one horizontal pen line at y = 600, running from x = 200 to x = 600, for the
     * selection tests to work on.
     */
    private void openMarkedPage() {
        openPage();
        paper = ink(400, 300);
        pickPen(2);
        stroke(FINGER, 200, 600, 300, 600, 400, 600, 500, 600, 600, 600);
    }

    /** Hold still on the floating paste for 1 s, then OK in the merge popup. */
    private void merge(float x, float y) {
        // The 1100 ms idle between down and up goes past the one-second hold.
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        idle(1100);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
        dialogRoot().getChildAt(1).performClick();
        pause(300);
    }

    @Test
    public void selectsARectangleThenCopiesPastesMovesMergesCutsAndDeletes() {
        openMarkedPage();
        tool(0);
        stroke(FINGER, 150, 550, 250, 600, 350, 650);
        // The rectangle from (150, 550) to (350, 650) covers the line from x = 200 to 350; child 0
        // of the popup is copy.
        dialogRoot().getChildAt(0).performClick();
        // The copy floats at the centre (300, 590); dragged down 300 px and merged there.
        menuAction(MenuList.PASTE);
        // While the paste floats, the menu is hidden; it comes back once the merge ends.
        assertEquals(View.GONE, menu.getVisibility());
        touch(canvas, MotionEvent.ACTION_DOWN, 400, 640);
        touch(canvas, MotionEvent.ACTION_MOVE, 400, 940);
        touch(canvas, MotionEvent.ACTION_UP, 400, 940);
        merge(400, 940);
        // (420, 940) lay 340 px below the line, so only the moved paste can have inked it.
        assertNotEquals(paper, ink(420, 940));
        assertEquals(View.VISIBLE, menu.getVisibility());

        tool(0);
        stroke(FINGER, 450, 550, 550, 600, 650, 650);
        // Child 1 cuts the rectangle from x = 450 to 650: (500, 600) is bare again, while (400,
        // 600), left of it, keeps its ink.
        dialogRoot().getChildAt(1).performClick();
        assertEquals(paper, ink(500, 600));
        assertNotEquals(paper, ink(400, 600));
        tool(0);
        stroke(FINGER, 250, 550, 300, 600, 350, 650);
        // Child 2 deletes x = 250 to 350, so (300, 600) clears and (400, 600) still stays inked.
        dialogRoot().getChildAt(2).performClick();
        assertEquals(paper, ink(300, 600));
        assertNotEquals(paper, ink(400, 600));
    }

    @Test
    public void aTapOrASelectionOverThePageEdgeCopiesWhatIsOnThePage() {
        openMarkedPage();
        tool(0);
        // A tap gives a selection at a single point over bare paper, so there is nothing to put on
        // the clip.
        stroke(FINGER, 300, 300, 300, 300);
        dialogRoot().getChildAt(0).performClick();
        menuAction(MenuList.PASTE);
        // Nothing was on the clip: the paste says so.
        assertEquals(activity.getString(R.string.str_msg_null_clip), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        tool(1);
        stroke(FINGER, 300, 300, 300, 300);
        dialogRoot().getChildAt(1).performClick();
        menuAction(MenuList.PASTE);
        // The menu stays visible after this paste, so no floating paste began from the tapped free
        // selection.
        assertEquals(View.VISIBLE, menu.getVisibility());

        tool(0);
        // The cut from x = 500 clears (550, 600) and leaves (450, 600), to the left of the cut,
        // inked.
        stroke(FINGER, 500, 550, 700, 600, 900, 650);
        dialogRoot().getChildAt(1).performClick();
        assertEquals(paper, ink(550, 600));
        assertNotEquals(paper, ink(450, 600));

        // A tapped free selection deleted takes nothing; undo passes it and brings the cut back.
        tool(1);
        stroke(FINGER, 300, 300, 300, 300);
        dialogRoot().getChildAt(2).performClick();
        pause(700);
        // (504, 600) lies inside that earlier cut, so it can only be inked again by undoing the
        // cut.
        assertEquals(paper, ink(504, 600));
        panel(0).getChildAt(5).performClick();
        panel(0).getChildAt(5).performClick();
        assertNotEquals(paper, ink(504, 600));
    }

    @Test
    public void selectsAFreeShapeAndCutsIt() {
        openMarkedPage();
        tool(1);
        // The closed square from (250, 550) to (350, 650) holds the line's middle part.
        stroke(FINGER, 250, 550, 350, 550, 350, 650, 250, 650, 250, 550);
        dialogRoot().getChildAt(1).performClick();
        assertEquals(paper, ink(300, 600));
        assertNotEquals(paper, ink(450, 600));
        menuAction(MenuList.PASTE);
        // The paste is merged where it is held, with no drag before it.
        merge(400, 640);
        assertNotEquals(paper, ink(400, 640));
    }

    private File picture(int color) throws Exception {
        // Each call writes to the same file name, replacing the last picture: a 100 × 100 PNG in
        // one solid colour.
        File f = new File(Environment.getExternalStorageDirectory(), "picture.png");
        Bitmap bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The device's media provider, as far as the camera intent asks it: a file is its own URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The host decodes content-resolver image sources as blank pictures; this decodes them the
     * way a device does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = DecodingMedia.class)
    public void pastesAPhotoAndAPickedPicture() throws Exception {
        // Registers MediaScanner under the media authority for this test only.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        openPage();
        paper = ink(400, 640);
        menuAction(MenuList.PHOTO);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the file that the camera should write, through EXTRA_OUTPUT.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Moving a green picture to that path stands for the camera writing its shot there.
        assertTrue(picture(Color.GREEN).renameTo(shot));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        merge(400, 640);
        assertEquals(Color.GREEN, ink(400, 640));
        // After the merge the shot file no longer exists.
        assertFalse(shot.exists());

        menuAction(MenuList.PICS);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer carries the red picture's file URI as its data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.RED))));
        merge(400, 640);
        assertEquals(Color.RED, ink(400, 640));
    }

    @Test
    public void stampsThePickedStamp() {
        openPage();
        menuAction(MenuList.STAMP);
        // Item 1 of the stamp list in the dialog's first child is picked.
        pick((SelectLayout) dialogRoot().getChildAt(0), 1);
        stroke(FINGER, 400, 400, 400, 400);
        // The second seed stamp, 100 x 100, centred on the pen.
        assertEquals(0xff8e24aa, ink(400, 400));
        // The stamp is 100 × 100 and centred on (400, 400), so it spans 350 to 450 on each axis.
        // (355, 445) lies inside it, while (400, 460) lies 10 px below its lower edge.
        assertEquals(0xff8e24aa, ink(355, 445));
        assertNotEquals(0xff8e24aa, ink(400, 460));
    }

    @Test
    public void savesThePageAsAnImageButNeverOverAnExistingName() throws Exception {
        openPage();
        menuAction(MenuList.SAVE_IMAGE);
        ViewGroup root = dialogRoot();
        ((EditText) root.getChildAt(0)).setText("page");
        root.getChildAt(1).performClick();
        settle();
        // The name typed, "page", is stored as OmniNote/page.png under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "OmniNote/page.png");
        byte[] png = Files.readAllBytes(saved.toPath());
        // Bytes 1 to 3 of a PNG file's signature spell "PNG".
        assertEquals("PNG", new String(png, 1, 3));
        menuAction(MenuList.SAVE_IMAGE);
        root = dialogRoot();
        ((EditText) root.getChildAt(0)).setText("page");
        root.getChildAt(1).performClick();
        // The second save with the same name is refused with a toast.
        assertEquals(activity.getString(R.string.str_msg_save_same_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesThePageWithThePickedApp() {
        openPage();
        // Only this intent resolves to the one registered app, so the chooser list has exactly one
        // row.
        Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/jpeg");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, mail);
        menuAction(MenuList.SNS);
        ListView apps = find(dialogRoot(), ListView.class).get(0);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The send is aimed at the picked app's package, and the streamed file is not empty.
        assertEquals("org.example.mail", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void changesTheBackgroundAddsAndDeletesPages() {
        openPage();
        menuAction(MenuList.CHANGE_BACKGROUND);
        ViewGroup root = dialogRoot();
        // Item 1 in the dialog's third child is picked; child 0 confirms it.
        pick((SelectLayout) root.getChildAt(2), 1);
        root.getChildAt(0).performClick();
        settle();
        assertEquals(0xfffff9c4, ink(400, 300));
        // The page's stored background id becomes 6.
        assertEquals("6", query("PageData", "SELECT bid FROM PAGE_TABLE"));

        menuAction(MenuList.NEW_PAGE);
        // The new page is named Untitled and becomes the current page.
        assertEquals("Memo;Untitled", query("PageData", "SELECT name FROM PAGE_TABLE ORDER BY id"));
        assertEquals("Untitled", canvas.getCurrentPage().getName());
        // The second deletion meets the save thread that showing Memo started.
        final List<Throwable> thrown = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of failing the run. The old
        // handler comes back before the list is checked.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                thrown.add(e);
            }
        });
        menuAction(MenuList.DELETE_PAGE);
        assertEquals("Memo", query("PageData", "SELECT name FROM PAGE_TABLE"));
        assertEquals("Memo", canvas.getCurrentPage().getName());
        // Deleting the last page goes back to the home screen.
        menuAction(MenuList.DELETE_PAGE);
        pause(1000);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals("[]", thrown.toString());
        assertEquals("", query("PageData", "SELECT name FROM PAGE_TABLE"));
        // With no pages left, the main layout's second child is hidden.
        assertEquals(View.GONE, mainLayout().getChildAt(1).getVisibility());
    }

    /** Turns to the previous page (dx > 0) or the next one (dx < 0) with a finger. */
    private String turn(int dx) {
        // dx = 300 swipes from x = 100 through 400 to 700 at y = 600; the 2 s idle lets the turn
        // finish before the name is read.
        stroke(FINGER, 400 - dx, 600, 400, 600, 400 + dx, 600);
        idle(2000);
        return canvas.getCurrentPage().getName();
    }

    @Test
    public void aNewPageGoesRightAfterTheCurrentOne() {
        createPage("First", 0);
        openPage();
        // First > Memo, First open: the new page comes between them.
        menuAction(MenuList.NEW_PAGE);
        // Back to finger mode, which turns pages.
        View toggle = menu.menuView.getChildAt(1);
        // The toggle is touched 10 px in from its right edge.
        touch(toggle, MotionEvent.ACTION_DOWN, toggle.getWidth() - 10, 10);
        touch(toggle, MotionEvent.ACTION_UP, toggle.getWidth() - 10, 10);
        idle(100);
        // The ring runs First, Untitled, Memo: from Untitled, right goes to First; then left to
        // Untitled and Memo, and right back to Untitled.
        assertEquals("First", turn(300));
        assertEquals("Untitled", turn(-300));
        assertEquals("Memo", turn(-300));
        assertEquals("Untitled", turn(300));
        // Id order is creation order, which differs from the page ring order checked above.
        assertEquals("First;Memo;Untitled", query("PageData", "SELECT name FROM PAGE_TABLE ORDER BY id"));
    }

    /** Picks the file of that name in the tool panel's PDF browser and lets the import run. */
    private void importPdf(String name) {
        menuAction(MenuList.PDF);
        ListView files = find(dialogRoot(), ListView.class).get(0);
        // Keeps the index of the last row whose text equals the name.
        int at = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((TextView) files.getAdapter().getView(i, null, files)).getText().toString().equals(name)) {
                at = i;
            }
        }
        files.performItemClick(files.getAdapter().getView(at, null, files), at, at);
        settle();
    }

    /** A test PDF, put into the folder that the app's file browser opens first. */
    private File pdfInBrowserFolder() throws Exception {
        // Reads the activity's static field "path" by reflection; get(null) works because no
        // instance is needed.
        Field start = OmniNoteActivity.class.getDeclaredField("path");
        start.setAccessible(true);
        File folder = new File((String) start.get(null));
        folder.mkdirs();
        File pdf = new File(folder, "cairo.pdf");
        // Replaces any copy left by an earlier test in the same folder.
        Files.copy(new File(getClass().getResource("/pdf/cairo.pdf").toURI()).toPath(), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return pdf;
    }

    /** Pixel (x, y) of the stored bitmap with this id. */
    private int storedPixel(String id, int x, int y) {
        // SQLite's hex() returns the blob as two hex digits per byte. Each pair is parsed and cast
        // back, so "A0FF" gives 0xA0, 0xFF, stored as -96 and -1, and the bytes are then decoded
        // as an image.
        String hex = query("BitmapData", "SELECT hex(bitmap) FROM BITMAP_TABLE WHERE bitmapid = ?", id);
        byte[] png = new byte[hex.length() / 2];
        for (int i = 0; i < png.length; i++) {
            png[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(x, y);
    }

    @Test
    public void importsEveryPdfPageIntoTheCurrentPagesContainer() throws Exception {
        pdfInBrowserFolder();
        openPage();
        importPdf("cairo.pdf");
        // The imported pages follow Memo in the same container and are named "cairo - n".
        assertEquals("Memo|-1;cairo - 1|-1;cairo - 2|-1", query("PageData", "SELECT name, uid FROM PAGE_TABLE ORDER BY id"));
        // The progress counted up to the page count.
        assertEquals("2 / 2", find(mainLayout().getChildAt(2), TextView.class).get(0).getText().toString());
        // Page 1 rendered at 800 x 1280: the red square of the PDF's first page.
        String[] backgrounds = query("PageData", "SELECT bid FROM PAGE_TABLE WHERE name LIKE 'cairo%' ORDER BY id").split(";");
        assertEquals(Color.RED, storedPixel(backgrounds[0], 280, 850));
        assertEquals(Color.WHITE, storedPixel(backgrounds[0], 640, 850));
        assertEquals(Color.BLUE, storedPixel(backgrounds[1], 560, 250));
    }

    @Test
    public void anEmptyPdfEndsTheImportWithTheFailureToast() throws Exception {
        File empty = new File(pdfInBrowserFolder().getParentFile(), "empty.pdf");
        assertTrue(empty.createNewFile());
        openPage();
        importPdf("empty.pdf");
        // The progress panel is hidden again, and exactly one toast was shown.
        assertEquals(View.GONE, mainLayout().getChildAt(2).getVisibility());
        assertEquals(1, ShadowToast.shownToastCount());
        // No page was added.
        assertEquals("Memo", query("PageData", "SELECT name FROM PAGE_TABLE"));
        // The Pro note dialog's path answers false, for the same toast, and so does a file that
        // cannot be opened.
        assertFalse(OmniManager.getOmniManager().makePDFNote("Paper", 1, 5, empty));
        assertFalse(OmniManager.getOmniManager().makePDFNote("Paper", 1, 5, new File(empty.getParentFile(), "gone.pdf")));
    }

    @Test
    public void theProNoteDialogsPdfMakesANoteOfItsPages() throws Exception {
        File pdf = pdfInBrowserFolder();
        OmniManager.getOmniManager().makePDFNote("Paper", 1, 5, pdf);
        // The short idle lets the note's pages be stored.
        idle(100);
        String note = query("NoteData", "SELECT id FROM NOTE_TABLE WHERE name = 'Paper'");
        // Each PDF page becomes a page named "Paper - n", placed inside the new note's id.
        assertEquals("Paper - 1|" + note + ";Paper - 2|" + note, query("PageData", "SELECT name, uid FROM PAGE_TABLE ORDER BY id"));
    }
}
