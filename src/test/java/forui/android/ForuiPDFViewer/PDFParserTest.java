package forui.android.ForuiPDFViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import forui.android.ForuiPDFViewer.Font.PDFFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Renders real PDFs (cairo, Ghostscript, qpdf's object streams, and a hand-written one) the way
 * OmniManager does, and checks pixels where text, shapes and images must be.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFParserTest {
    private static Bitmap[] render(String name) throws URISyntaxException {
        File f = new File(PDFParserTest.class.getResource("/pdf/" + name).toURI());
        PDFParser parser = new PDFParser(f);
        PDFFont.setAssetManager(RuntimeEnvironment.getApplication().getAssets());
        parser.startParse();
        Bitmap[] pages = new Bitmap[parser.getLastPage()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = parser.drawPage(i, new RectF(0, 0, 200, 300));
        }
        return pages;
    }

    /** Dark pixels in a box of the page, top-down coordinates. */
    private static int dark(Bitmap bm, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int c = bm.getPixel(x, y);
                if (Color.red(c) < 100 && Color.green(c) < 100 && Color.blue(c) < 100) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void assertColor(int expected, int actual) {
        assertEquals(Integer.toHexString(actual), Color.rgb(Color.red(expected), Color.green(expected), Color.blue(expected)),
                Color.rgb(Color.red(actual) / 128 * 255, Color.green(actual) / 128 * 255, Color.blue(actual) / 128 * 255));
    }

    private static void assertTwoPages(Bitmap[] pages) {
        assertEquals(2, pages.length);
        // Page 1: "HHHH" in black at the top, a red square below.
        assertTrue(dark(pages[0], 20, 30, 180, 60) > 500);
        assertEquals(0, dark(pages[0], 20, 100, 180, 140));
        assertColor(Color.RED, pages[0].getPixel(70, 200));
        assertColor(Color.WHITE, pages[0].getPixel(160, 200));
        // Page 2: a blue square top right, a green image bottom left.
        assertColor(Color.BLUE, pages[1].getPixel(140, 60));
        assertColor(Color.GREEN, pages[1].getPixel(60, 240));
        assertColor(Color.WHITE, pages[1].getPixel(150, 240));
    }

    @Test
    public void rendersCairoPages() throws Exception {
        assertTwoPages(render("cairo.pdf"));
    }

    @Test
    public void rendersGhostscriptPages() throws Exception {
        assertTwoPages(render("gs.pdf"));
    }

    @Test
    public void passesOverAnInlineImageAndRunsASeparationsType4TintTransform() throws Exception {
        Bitmap[] pages = render("gs-inline.pdf");
        // Page 1: text, then a 4 x 4 inline image, then a red square that follows it.
        assertTrue(dark(pages[0], 20, 30, 180, 60) > 500);
        assertColor(Color.RED, pages[0].getPixel(130, 150));
        // Page 2: Separation tint 0.25 through {dup 1 exch sub exch 0.5}: rgb 0.75, 0.25, 0.5.
        int c = pages[1].getPixel(100, 80);
        assertEquals(191, Color.red(c), 2);
        assertEquals(64, Color.green(c), 2);
        assertEquals(128, Color.blue(c), 2);
    }

    @Test
    public void readsObjectStreamsAndXrefStreams() throws Exception {
        assertTwoPages(render("cairo-objstm.pdf"));
    }

    @Test
    public void handWrittenPageInheritsResourcesAndStepsLinesDown() throws Exception {
        // One-line trailer, a comment in the content, Resources and MediaBox on the Pages node,
        // 100 Tz, and T* after 50 TL: the second line stands 50 points below the first.
        Bitmap page = render("hand.pdf")[0];
        assertTrue(dark(page, 20, 30, 90, 60) > 200);
        assertTrue(dark(page, 20, 80, 90, 110) > 200);
        assertEquals(0, dark(page, 0, 0, 200, 25));
    }
}
