/*
 * Drives the note page through its menu panels under Robolectric and checks the pixels that finger
 * strokes leave. The first test picks a pen and a colour, draws a stroke, and checks that undo
 * brings back the paper colour and redo brings back the red. The second test hides the undo
 * images' folder during a stroke and checks that undo skips that stroke and removes the one before
 * it.
 */
package forui.android.OmniGalNoteLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import forui.android.OmniNotePro.DrawingTools.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {
    @Test
    public void aPenAndAColourPickedInTheMenuDrawTheStrokeAndUndoRemovesIt() {
        openPage();
        panel(0).getChildAt(2).performClick();
        assertTrue(panel(1).isShown());
        panel(1).getChildAt(2).performClick();
        idle(10);
        // The picked pen stands out from the others: its state shows around its icon.
        assertNotEquals(draw(panel(1).getChildAt(1)).getPixel(2, 2), draw(panel(1).getChildAt(2)).getPixel(2, 2));
        panel(0).getChildAt(3).performClick();
        assertTrue(panel(2).isShown());
        idle(10);
        // Each of the six presets shows its own colour through its icon.
        Set<Integer> presets = new HashSet<Integer>();
        for (int i = 0; i < 6; i++) {
            View preset = panel(2).getChildAt(i);
            presets.add(draw(preset).getPixel(preset.getWidth() / 2, preset.getHeight() / 2));
        }
        // Six distinct centre pixels leave six entries, so two presets sharing a colour would
        // shrink the set and fail here.
        assertEquals(6, presets.size());
        panel(2).getChildAt(1).performClick();

        // The paper colour is read before drawing, so the undo checks compare against whatever
        // background the page has.
        int paper = ink(400, 600);
        stroke(FINGER, 200, 600, 300, 600, 400, 600, 500, 600, 600, 600);
        assertEquals(Color.RED, ink(400, 600));
        // The marker is 17.5 px wide.
        assertEquals(Color.RED, ink(400, 606));

        pause(700);
        panel(0).getChildAt(5).performClick();
        assertEquals(paper, ink(400, 600));
        panel(0).getChildAt(6).performClick();
        assertEquals(Color.RED, ink(400, 600));
    }

    @Test
    public void undoPassesAStrokeWhoseUndoImagesCouldNotBeWritten() throws Exception {
        openPage();
        int paper = ink(400, 300);
        stroke(FINGER, 200, 300, 300, 300, 400, 300, 500, 300, 600, 300);
        pause(700);
        // The undo images' folder is gone while the second stroke is made.
        Field folder = Layer.class.getDeclaredField("DEFAULT_TEMP_DIR_PATH");
        folder.setAccessible(true);
        File tmp = new File((String) folder.get(null));
        File away = new File(tmp.getParentFile(), "away");
        // Asserting the rename makes the test fail outright rather than run with the folder still
        // in place.
        assertTrue(tmp.renameTo(away));
        stroke(FINGER, 200, 500, 300, 500, 400, 500, 500, 500, 600, 500);
        pause(700);
        // The folder is put back before undo, so the first stroke's images can be read again.
        assertTrue(away.renameTo(tmp));
        panel(0).getChildAt(5).performClick();
        // The second stroke is still shown after one undo, so that undo passed over it.
        assertNotEquals(paper, ink(400, 500));
        panel(0).getChildAt(5).performClick();
        assertEquals(paper, ink(400, 300));
    }
}
