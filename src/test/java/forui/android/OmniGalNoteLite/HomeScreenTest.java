package forui.android.OmniGalNoteLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
