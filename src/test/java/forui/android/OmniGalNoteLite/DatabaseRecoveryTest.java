package forui.android.OmniGalNoteLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    @Test
    public void anUnreadableDatabaseIsCopiedOutAndTheActivityEnds() throws Exception {
        // A BitmapData that opens but has no BITMAP_TABLE.
        File broken = RuntimeEnvironment.getApplication().getDatabasePath("BitmapData");
        broken.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(broken, null);
        db.execSQL("CREATE TABLE OTHER (id INTEGER)");
        db.close();

        OmniNoteActivity activity = Robolectric.buildActivity(OmniNoteActivity.class).setup().get();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // External storage is there on a device; the host makes it per test.
        OmniManager.DB_BACKUP_FOLDER.getParentFile().mkdirs();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog done = error;
        for (int i = 0; i < 500 && (done == error || done.getClass() != AlertDialog.class); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            done = ShadowDialog.getLatestDialog();
        }
        assertTrue(done.isShowing());
        File backup = OmniManager.DB_BACKUP_FOLDER;
        assertArrayEquals(Files.readAllBytes(broken.toPath()), Files.readAllBytes(new File(backup, "omniNote_BitmapDb.db").toPath()));
        assertEquals(5, backup.list().length);

        done.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
