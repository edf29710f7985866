package forui.android.OmniGalNoteLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {
    @Test
    public void aPenAndAColourPickedInTheMenuDrawTheStrokeAndUndoRemovesIt() {
        openPage();
        panel(0).getChildAt(2).performClick();
        assertTrue(panel(1).isShown());
        panel(1).getChildAt(2).performClick();
        panel(0).getChildAt(3).performClick();
        assertTrue(panel(2).isShown());
        panel(2).getChildAt(1).performClick();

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
}
