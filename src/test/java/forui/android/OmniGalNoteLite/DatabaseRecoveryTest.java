/*
 * Runs the app's start-up check against a database file that opens but has no bitmap table. The
 * error dialog's OK button copies the data out to OmniManager's backup folder, and a result dialog
 * follows. copyOut sets up the broken file, starts the activity, makes or removes the backup
 * folder's parent, and waits for that result dialog. The two tests then check either the copied
 * bytes and the activity ending, or the failure message.
 */
package forui.android.OmniGalNoteLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import forui.android.OmniNotePro.DB.OmniManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRecoveryTest {
    /**
     * Set in copyOut and read again by the test, so the backup can be compared with these very
     * bytes.
     */
    private File broken;
    private OmniNoteActivity activity;

    /** Starts the app on a BitmapData that opens but has no BITMAP_TABLE, and taps OK. */
    private Dialog copyOut(boolean storage) throws Exception {
        broken = RuntimeEnvironment.getApplication().getDatabasePath("BitmapData");
        // The database folder may not exist before the activity first runs, and
        // openOrCreateDatabase needs it.
        broken.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(broken, null);
        db.execSQL("CREATE TABLE OTHER (id INTEGER)");
        db.close();

        activity = Robolectric.buildActivity(OmniNoteActivity.class).setup().get();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        if (storage) {
            // External storage is there on a device; the host makes it per test.
            OmniManager.DB_BACKUP_FOLDER.getParentFile().mkdirs();
        } else {
            // With the parent gone, the copy has nowhere to be written, which is the failure case.
            delete(OmniManager.DB_BACKUP_FOLDER.getParentFile());
        }
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog done = error;
        // Polls for up to 500 rounds of 10 ms looper time plus a 5 ms real sleep. It stops at a
        // new dialog whose class is exactly AlertDialog, so a ProgressDialog, which subclasses it,
        // does not end the wait.
        for (int i = 0; i < 500 && (done == error || done.getClass() != AlertDialog.class); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            done = ShadowDialog.getLatestDialog();
        }
        assertTrue(done.isShowing());
        return done;
    }

    /**
     * Deletes depth first, so each folder is already empty when its own delete runs. listFiles
     * gives null for a plain or missing file, which ends the recursion, and failed deletes are
     * ignored.
     */
    private static void delete(File f) {
        File[] inside = f.listFiles();
        if (inside != null) {
            for (File g : inside) {
                delete(g);
            }
        }
        f.delete();
    }

    @Test
    public void anUnreadableDatabaseIsCopiedOutAndTheActivityEnds() throws Exception {
        Dialog done = copyOut(true);
        File backup = OmniManager.DB_BACKUP_FOLDER;
        assertArrayEquals(Files.readAllBytes(broken.toPath()), Files.readAllBytes(new File(backup, "omniNote_BitmapDb.db").toPath()));
        // After the copy the folder holds five entries, the bitmap database among them.
        assertEquals(5, backup.list().length);

        done.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCopyWithNoStorageToGoToSaysItFailed() throws Exception {
        Dialog done = copyOut(false);
        assertEquals(activity.getString(R.string.str_DB_fail), shadowOf((AlertDialog) done).getMessage().toString());
    }
}
