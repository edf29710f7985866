package forui.android.ForuiPDFViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Renders real PDFs (cairo, Ghostscript, qpdf's object streams, and hand-written ones) the way
 * OmniManager does, and checks pixels where text, shapes and images must be.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFParserTest {
    private static PDFParser parse(String name) throws URISyntaxException {
        PDFParser parser = new PDFParser(new File(PDFParserTest.class.getResource("/pdf/" + name).toURI()));
        PDFFont.setAssetManager(RuntimeEnvironment.getApplication().getAssets());
        parser.startParse();
        return parser;
    }

    /** Parses on a thread of its own, so that a parse that never ends fails instead of hanging. */
    private static PDFParser parseWithin(final String name) throws Exception {
        final Object[] result = new Object[1];
        Thread parsing = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = parse(name);
                } catch (Throwable e) {
                    result[0] = e;
                }
            }
        });
        parsing.setDaemon(true);
        parsing.start();
        parsing.join(20000);
        assertFalse(name + " is still being parsed", parsing.isAlive());
        if (result[0] instanceof RuntimeException) {
            throw (RuntimeException) result[0];
        }
        return (PDFParser) result[0];
    }

    private static Bitmap[] render(String name) throws Exception {
        PDFParser parser = parseWithin(name);
        Bitmap[] pages = new Bitmap[parser.getLastPage()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = parser.drawPage(i, new RectF(0, 0, 200, 300));
        }
        return pages;
    }

    /** Page i of features.pdf, alone. */
    private static Bitmap feature(int i) throws URISyntaxException {
        return parse("features.pdf").drawPage(i, new RectF(0, 0, 200, 300));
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

    /** Pixels in a box that are not white. */
    private static int inked(Bitmap bm, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if ((bm.getPixel(x, y) & 0xffffff) != 0xffffff) {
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

    @Test
    public void iccBasedSpacesTakeTheirComponentCountAndASeparationTakesAnArrayAlternate() throws Exception {
        Bitmap page = feature(0);
        // One component, gray 0.5; four components, CMYK 0 1 1 0; a Separation whose alternate is
        // [/ICCBased ...] with three components.
        assertEquals(128, Color.green(page.getPixel(50, 60)), 2);
        assertColor(Color.RED, page.getPixel(150, 60));
        assertColor(Color.RED, page.getPixel(50, 210));
    }

    @Test
    public void drawsGrayCmykAndOneBitIndexedImagesAsTheyAre() throws Exception {
        Bitmap page = feature(1);
        // A 2 x 2 gray image, 8 bits a pixel: black top left, white elsewhere.
        assertColor(Color.BLACK, page.getPixel(30, 40));
        assertColor(Color.WHITE, page.getPixel(70, 40));
        assertColor(Color.WHITE, page.getPixel(30, 80));
        assertColor(Color.WHITE, page.getPixel(70, 80));
        // A CMYK pixel 0 1 1 0.
        assertColor(Color.RED, page.getPixel(150, 60));
        // An 8 x 1 image, one bit a pixel, the first pixel in the high bit: 0 1 0 ... of red, blue.
        assertColor(Color.RED, page.getPixel(20, 190));
        assertColor(Color.BLUE, page.getPixel(40, 190));
        assertColor(Color.RED, page.getPixel(60, 190));
    }

    @Test
    public void scalesTextAcrossStrokesOutlinesAndOpenPathsAndKeepsAFormsMatrixInTheForm() throws Exception {
        Bitmap page = feature(2);
        // "HH" at 50 Tz: full height, half the width.
        assertTrue(dark(page, 20, 30, 50, 60) > 200);
        assertEquals(0, dark(page, 55, 0, 110, 110));
        // Render mode 1 with no w: the outline of an H at width 1.
        assertTrue(inked(page, 20, 115, 60, 152) > 50);
        // B on an open path strokes two sides, and the fill, not a stroke, closes it.
        assertColor(Color.BLACK, page.getPixel(150, 150));
        assertColor(Color.WHITE, page.getPixel(135, 125));
        // The form's Matrix moves the form's green square; the cm after the form starts from the
        // page again.
        assertColor(Color.GREEN, page.getPixel(125, 225));
        assertColor(Color.BLUE, page.getPixel(25, 275));
        assertColor(Color.WHITE, page.getPixel(125, 275));
    }

    @Test
    public void readsAHexContentSpacedInsideAPairAndLeavesAPageWithoutContentsBlank() throws Exception {
        assertColor(Color.RED, feature(3).getPixel(100, 200));
        assertEquals(0, inked(feature(4), 0, 0, 200, 300));
    }

    @Test
    public void takesTheNewestXrefEntriesAndEveryXrefStreamSubsection() throws Exception {
        // A page content replaced by an incremental update with its own xref table and Prev.
        assertColor(Color.BLUE, render("incremental.pdf")[0].getPixel(100, 200));
        // An xref stream of W [0 4 0] (type 1 by default) whose Index has two subsections.
        assertColor(Color.RED, render("xref-sections.pdf")[0].getPixel(100, 200));
        // An entry in an object stream that the file lacks.
        assertColor(Color.RED, render("objstm-missing.pdf")[0].getPixel(100, 200));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAFileWithoutStartxref() throws Exception {
        parseWithin("no-startxref.pdf");
    }
}
