/*
 * Keeps a hierarchy of packs, notes and pages in five SQLite files and draws it in a custom view
 * where items are scrolled, opened, dragged, copied, moved and deleted. The five files hold an id
 * counter, PNG bitmaps, and one table for each item kind. Every item is a node of a circular
 * doubly linked list whose neighbours are stored as ids; paperTable maps each id to its object so
 * those ids resolve, and each relink writes the changed next, prev or upper ids back to the item's
 * own table. Three id -1 sentinel rings hold the top-level packs, notes and pages, and each note
 * or pack owns a sentinel for its children. The constructor loads bitmaps, then packs, then notes,
 * then pages, because each later load looks up what an earlier one put in memory; the view from
 * getSliderView and initSlideView must exist before any create method, since those nudge its slots
 * by index (0 packs, 1 notes, 2 pages).
 */
package forui.android.OmniNotePro.DB;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.radaee.pdf.Document;

import forui.android.ForuiPDFViewer.Font.PDFFont;
import forui.android.ForuiPDFViewer.PDFParser;
import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

@SuppressLint("WrongCall")
public class OmniManager {
    /**
     * Replaced in the constructor by the directory that holds the "SettingData" database, plus a
     * trailing slash; every helper opens DB_PATH + its own name, and getDbFile copies from here.
     * The field is static, so the value set by the most recent constructor is the one in effect.
     */
    private static String DB_PATH = "/data/data/forui.android.OmniGalNoteLite/databases/";
    /**
     * Target folder on external storage for getDbFile; it is created on demand, and a folder that
     * already exists is kept.
     */
    public static final File DB_BACKUP_FOLDER = new File(Environment.getExternalStorageDirectory(), "omniNote_BackupFolder");

    /**
     * Values of the bitmap table's type column. getBitmapItems filters by them, and Page.delete
     * and Page.copy treat TYPE_BACKGROUND_PDF as a background owned by a single page rather than
     * one shared from a library.
     */
    public static final int TYPE_NUMBER = 0;
    public static final int TYPE_THUMB = 1;
    public static final int TYPE_WRITE_PAGE = 2;
    public static final int TYPE_BACKGROUND = 3;
    public static final int TYPE_BACKGROUND_THUMB = 4;
    public static final int TYPE_NOTE_COVER = 5;
    public static final int TYPE_NOTE_COVER_THUMB = 6;
    public static final int TYPE_NOTE_OPEN_COVER = 7;
    public static final int TYPE_PACK_COVER = 8;
    public static final int TYPE_BACKGROUND_PDF = 9;
    public static final int TYPE_STAMP = 10;

    /**
     * Negative bitmap ids used as pack covers. Pack.updateThumbnail picks one by child count: 0
     * gives PACK_0, 1–3 PACK_1, 4–6 PACK_2, 7–9 PACK_3, and 10 or more PACK_4. They resolve
     * through bitmapTable like any other bitmap id, so rows with these ids must be loaded.
     */
    public static final int PACK_0 = -1;
    public static final int PACK_1 = -2;
    public static final int PACK_2 = -3;
    public static final int PACK_3 = -4;
    public static final int PACK_4 = -5;

    public static Document m_doc = null;
    private Context mContext;

    /**
     * Label layout and paints shared by every draw routine. Labels sit textTopMargin above the
     * image; note labels are shifted left by textLeftMargin, and page pins sit textTopMargin below
     * the image top.
     */
    private float textTopMargin;
    private float textLeftMargin;
    private Paint textPaint;
    private Paint shadowPaint;
    private Paint alphaPaint;
    private Bitmap pinBitmap;
    /**
     * Screen size captured once at construction; PDF pages are rendered at this size and
     * set16upSize divides it into the preview grid.
     */
    private int windowWidth;
    private int windowHeight;

    /**
     * 모든 자료의 파일을 ID값으로 지니고 있는 변수
     */
    private Hashtable<Integer, Paper> paperTable;
    /**
     * 각각의 데이터베이스와의 연결객체를 지닌 변수들
     */
    private SettingDB settingDB;
    /**
     * Each helper opens its own file read-write through mDb, and release closes all of them.
     */
    private PackDB packDB;
    private NoteDB noteDB;
    private PageDB pageDB;
    private BitmapDB bitmapManager;

    /**
     * 최상위 팩들의 링크드리스트 변수
     */
    private RingList ringPack;
    /**
     * 팩에 속하지 않은 최상위 노트들의 링크드리스트 변수
     */
    private RingList ringNote;
    /**
     * 노트에 속하지 않은 최상위 페이지들의 링크드리스트 변수
     */
    private RingList ringPage;

    /**
     * 오미니의 최대 뷰들 중 가장 메인 View -> SliderView
     */
    private SliderView sliderView = null;

    /**
     * Progress overlay handed in by setIndicatorItem. needIndicator, addPDFPage and every copy,
     * move and trash worker dereference these, so setIndicatorItem must run before any of them.
     */
    private FrameLayout indicatorLayout;
    private Handler indicatorHandler;
    private TextView indicatorTextView;

    /**
     * OmniManager를 하나로 가두기 위해서 쓰는 스태틱 변수
     */
    private static OmniManager omniManager;

    /**
     * Returns the instance that most recently ran the constructor, or null before the first one;
     * createNextPage reaches getBID through it.
     */
    public static OmniManager getOmniManager() {
        return omniManager;
    }

    private static void setOmniManager(OmniManager m) {
        omniManager = m;
    }

    /**
     * A page inside a note takes the note's default background instead of its own. For example, a
     * page with background 7 inside a note whose default is 12 yields 12, while the same page at
     * top level or inside a pack yields 7. A top-level page has upper -1, and that lookup returns
     * null, which fails the instanceof test.
     */
    public int getBID(Page p) {
        int id = p.bgBitmapItem.id;
        RingList pp = p.getUpperRing();
        if (pp instanceof Note) {
            Note n = (Note) pp;
            id = n.defaultBackgroundID;
        }
        return id;
    }

    /**
     * Appends paper at the tail of the top-level ring for its kind. Only the old tail's next id is
     * written here; the paper's own next and prev are written when the caller inserts its row, so
     * callers run this before insertNote, insertPage or insertPack.
     */
    private void initAddPaperGlobal(Paper paper) {
        RingList p;
        if (paper instanceof Pack) {
            p = ringPack;
        } else if (paper instanceof Note) {
            p = ringNote;
        } else if (paper instanceof Page) {
            p = ringPage;
        } else {
            return;
        }

        // On an empty ring the sentinel's prev resolves to the sentinel itself, so the new paper
        // links to the sentinel on both sides and stores -1 as both ids.
        paper.setNextPaper(p);
        paper.setPrevPaper(p.getPrevRing());

        // A prev id of -1 means the ring was empty, so there is no tail item whose next must be
        // redirected or persisted.
        if (p.getPrevID() != -1) {
            RingList pp = p.getPrevRing();
            pp.setNextPaper(paper);
            updateNext(pp);
        }
        // Only an empty ring gets its head set, so after the first append the head stays put and
        // later appends only move the tail.
        if (p.getNextID() == -1) {
            p.setNextPaper(paper);
        }
        p.setPrevPaper(paper);
    }

    /**
     * Dispatches on the runtime type so the link id lands in the right table. A bare sentinel
     * matches no branch and nothing is written, so sentinels never need a row.
     */
    public void updatePrev(RingList r) {
        if (r instanceof Note) {
            noteDB.updatePrev(r.id, r.getPrevID());
        } else if (r instanceof Page) {
            pageDB.updatePrev(r.id, r.getPrevID());
        } else if (r instanceof Pack) {
            packDB.updatePrev(r.id, r.getPrevID());
        }
    }

    /**
     * Same dispatch as updatePrev, for the next id; calls on sentinels write nothing.
     */
    public void updateNext(RingList r) {
        if (r instanceof Note) {
            noteDB.updateNext(r.id, r.getNextID());
        } else if (r instanceof Page) {
            pageDB.updateNext(r.id, r.getNextID());
        } else if (r instanceof Pack) {
            packDB.updateNext(r.id, r.getNextID());
        }

    }

    /**
     * Collects every bitmap of one type in query order and resolves each id through the in-memory
     * table. An id present in the database but missing from bitmapTable gives a null entry.
     */
    public BitmapDB.BitmapItem[] getBitmapItems(int type) {
        int[] items = bitmapManager.getBitmapIDs(type);
        BitmapDB.BitmapItem[] bis = new BitmapDB.BitmapItem[items.length];
        for (int i = 0; i < items.length; i++) {
            bis[i] = getBitmapItem(items[i]);
        }
        return bis;
    }

    public BitmapDB.BitmapItem getBitmapItem(int id) {
        return bitmapManager.getBitmapItem(id);
    }

    public void setIndicatorItem(FrameLayout indicatorLayout, Handler indicatorHandler, TextView indicatorTextView) {
        this.indicatorLayout = indicatorLayout;
        this.indicatorHandler = indicatorHandler;
        this.indicatorTextView = indicatorTextView;
    }

    /**
     * Shows the overlay and clears its text on the calling thread, then runs the work on a new
     * thread. The workers post their UI refresh back through indicatorHandler and hide the overlay
     * there, so this must be called from the thread that owns the views.
     */
    private void needIndicator(Runnable indicatorRunnable) {
        indicatorLayout.setVisibility(View.VISIBLE);
        indicatorTextView.setText("");
        new Thread(indicatorRunnable).start();
    }

    /**
     * The order of the steps below matters: DB_PATH and the paints come first, the bitmap cache is
     * loaded before any item, and the item loaders run pack, note, page.
     */
    public OmniManager(Context context) {
        m_doc = new Document();
        mContext = context;
        // Derived from the platform's database path so that copies made by copyDataBase land where
        // SQLiteOpenHelper would put its own file of the same name.
        DB_PATH = context.getDatabasePath("SettingData").getParent() + "/";

        // Labels are drawn twice, black with an outer blur of radius 2 under white, so the text
        // stays readable on any thumbnail.
        float size = 20.5f;
        textTopMargin = 15;
        textLeftMargin = 10;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(size);
        textPaint.setColor(Color.WHITE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setTextSize(size);
        shadowPaint.setColor(Color.BLACK);
        BlurMaskFilter maskTextBlurDrawable = new BlurMaskFilter(2, BlurMaskFilter.Blur.OUTER);
        shadowPaint.setMaskFilter(maskTextBlurDrawable);

        // Alpha 100 out of 255 dims the item being pressed.
        alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alphaPaint.setAlpha(100);

        pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.memo_pin);
        // Reads the screen size from StatusScheduleManager, which therefore must be filled in
        // before this constructor runs.
        windowWidth = StatusScheduleManager.getInstance().mWindowWidth;
        windowHeight = StatusScheduleManager.getInstance().mWindowHeight;

        // paperTable and the three sentinels must exist before the loaders fill them. The bitmap
        // cache comes first because the loaders resolve thumbnail, background and write ids
        // through it. Packs load before notes and notes before pages, since a child looks up its
        // container in paperTable by its uid.
        paperTable = new Hashtable<Integer, Paper>();
        settingDB = new SettingDB();
        ringPack = new RingList();
        ringNote = new RingList();
        ringPage = new RingList();
        bitmapManager = new BitmapDB(context);
        packDB = new PackDB();
        noteDB = new NoteDB();
        pageDB = new PageDB();
        setOmniManager(this);
    }

    /**
     * Frees the pixels of every cached bitmap that is not pinned with viBitmap; each item reloads
     * from its PNG row on its next getBitmap.
     */
    public void recycleCache() {
        bitmapManager.recycleCache();
    }

    /**
     * Builds a top-level note by hand instead of through createNote, so no "Untitled" first page
     * is added before the PDF pages. The note row is inserted before its pages exist; the pages
     * then append themselves to the note's ring.
     */
    public boolean makePDFNote(final String name, int tid, int bid, File f) {
        int id = settingDB.getNextIndex();
        int uid = -1;
        final Note note = new Note(id);
        paperTable.put(id, note);
        note.initThumbnailItem(tid);
        note.upperPaper = uid;
        note.name = name;
        note.defaultBackgroundID = bid;
        initAddPaperGlobal(note);
        // Slot 1 is the notes strip because initSlideView adds packs, notes and pages in that
        // order; animationBack scrolls it to show the new note at the end.
        noteDB.insertNote(note);
        ((SliderView.SlideSlot) sliderView.slots.get(1)).animationBack();

        // Every PDF page becomes a page inside the new note, whose id serves as the container id.
        return addPDFPage(name, id, f);
    }

    /**
     * The PDF pages go into the same container as currentPage; when currentPage is top level
     * (upper -1), they become top-level pages.
     */
    public boolean addPDFPage(final String name, final Page currentPage, File f) {
        return addPDFPage(name, currentPage.upperPaper, f);
    }

    /**
     * Renders every page of f as a page of container uid, or of the top level for -1. Each rendered
     * page is stored as a TYPE_BACKGROUND_PDF bitmap owned by its page.
     */
    private boolean addPDFPage(final String name, int uid, File f) {
        // The font loader needs the asset manager before the parser reads any page.
        PDFFont.setAssetManager(mContext.getAssets());

        try {
            // A file that cannot be opened or parsed ends here with IllegalArgumentException.
            PDFParser parser = new PDFParser(f);
            parser.startParse();
            // The loop treats this value as the page count. For a 3-page file the indicator shows
            // "1 / 3", "2 / 3" and "3 / 3", while drawPage receives indices 0 to 2.
            final int lastPage = parser.getLastPage();
            for (int i = 0; i < lastPage; i++) {
                final int index = i + 1;
                // Posted through the handler so the TextView is touched on the handler's thread,
                // whichever thread runs this loop.
                indicatorHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        indicatorTextView.setText(index + " / " + lastPage);
                    }
                });
                Bitmap bm;
                try {
                    // Each page is rendered to fill the screen size captured at construction.
                    bm = parser.drawPage(i, new RectF(0, 0, windowWidth, windowHeight));
                } catch (OutOfMemoryError e) {
                    // On running out of memory, unpinned cached bitmaps are freed and the render
                    // is tried once more; a second failure propagates.
                    recycleCache();
                    bm = parser.drawPage(i, new RectF(0, 0, windowWidth, windowHeight));
                }
                // The rendered page is stored as its own PNG row, so the new page owns its
                // background; Page.delete removes rows of this type together with the page.
                BitmapDB.BitmapItem bmi = bitmapManager.insertBitmap(bm, TYPE_BACKGROUND_PDF);
                createPage(name + " - " + (i + 1), uid, bmi.id);
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Recycles the pin bitmap and all cached pixels, then closes the bitmap, pack, note, page and
     * setting databases. Bitmaps handed out earlier are unusable after this.
     */
    public void release() {
        // Recycling is guarded so that calling release twice does not touch a recycled bitmap.
        // After this no database call may run, since every handle is closed.
        if (pinBitmap != null && !pinBitmap.isRecycled())
            pinBitmap.recycle();

        if (bitmapManager != null) {
            bitmapManager.recycleCache();
            bitmapManager.close();
        }
        if (packDB != null)
            packDB.close();
        if (noteDB != null)
            noteDB.close();
        if (pageDB != null)
            pageDB.close();
        if (settingDB != null)
            settingDB.close();
    }

    /**
     * Created once and reused; createPack, createNote, createPage and makePDFNote all use this
     * same instance through the field.
     */
    public SliderView getSliderView() {
        if (sliderView == null) {
            sliderView = new SliderView(mContext);
        }
        return sliderView;
    }

    /**
     * Each call appends three slots, so it runs once per view. The vertical position of each strip
     * is topMargin plus first, second or third.
     */
    public void initSlideView(SliderView view, SlideViewLayoutParams params) {
        view.setArray(ringPack, params.width, params.height, params.leftMargin, params.topMargin + params.first);
        view.setArray(ringNote, params.width, params.height, params.leftMargin, params.topMargin + params.second);
        view.setArray(ringPage, params.width, params.height, params.leftMargin, params.topMargin + params.third);
        // Walks the top-level packs by hand from the sentinel until it comes back round.
        // Pack.updateThumbnail recomputes each cover from the pack's child count and stores it.
        RingList r = ringPack.getNextRing();
        while (r != ringPack) {
            Paper p = (Paper) r;
            p.updateThumbnail();
            r = r.getNextRing();
        }
    }

    /**
     * A new untitled page right after p in the same container, with its background chosen by
     * getBID.
     */
    public Page createNextPage(Page p) {
        // createPage first appends the page at the end of p's container (or top-level ring), using
        // the background getBID chooses.
        Page page = createPage("Untitled", p.getupperID(), omniManager.getBID(p));
        // Detaching right after creation lets insertNextPaper place the page directly after p.
        // Page.breakLink sets upper to -1, and insertNextPaper restores p's container as upper.
        page.breakLink();
        p.insertNextPaper(page);
        return page;
    }

    /**
     * Delegates to the type's own delete, which unlinks the item, removes its rows and, for notes
     * and packs, deletes every child.
     */
    public void burnPaper(Paper paper) {
        paper.delete();
    }

    /**
     * uid is -1 for a top-level page or the id of a Note or Pack; bgbID must already be in
     * bitmapTable, because the background is read a few lines down.
     */
    public Page createPage(String name, int uid, int bgbID) {
        int id = settingDB.getNextIndex();
        Page page = new Page(id);
        paperTable.put(id, page);
        // The page shares the existing background item rather than copying it; only
        // TYPE_BACKGROUND_PDF items are owned per page.
        page.bgBitmapItem = bitmapManager.getBitmapItem(bgbID);
        page.upperPaper = uid;
        page.name = name;
        // Container links are set in memory here; addPaper's database writes match no row until
        // insertPage below writes the page with its links.
        if (uid == -1) {
            initAddPaperGlobal(page);
        } else {
            Paralable pa = (Paralable) paperTable.get(uid);
            pa.addPaper(page);
        }

        // The thumbnail is the memo_shadow frame with the background drawn inside it, and the
        // write layer takes the background's size.
        Bitmap bg = page.bgBitmapItem.getBitmap();
        int wi = bg.getWidth();
        int he = bg.getHeight();
        BitmapFactory.Options ops = new BitmapFactory.Options();
        Bitmap rawBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.memo_shadow, ops);
        // The decoded resource is copied to a mutable ARGB_8888 bitmap so a Canvas can draw on it.
        Bitmap nbg = rawBitmap.copy(Bitmap.Config.ARGB_8888, true);
        rawBitmap.recycle();
        int width = nbg.getWidth();
        int height = nbg.getHeight();
        // Scaling to the frame's own size yields a fresh bitmap, and the copy before it is then
        // recycled.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(nbg, width, height, false);
        nbg.recycle();
        nbg = resizedBitmap;
        Canvas canvas1 = new Canvas(nbg);
        // The background is inset 4 px on the left and right and 6 px at the top and bottom; for a
        // 200×260 frame it fills (4, 6, 196, 254).
        canvas1.drawBitmap(bg, null, new Rect(4, 6, width - 4, height - 6), null);

        // Frees the background pixels now that the thumbnail has them; the item reloads them from
        // its row when asked again.
        page.bgBitmapItem.recycleBitmap();

        // Creates a new TYPE_THUMB row from the composed frame; the page owns it and Page.delete
        // removes it.
        page.insertThumbnail(nbg, TYPE_THUMB);

        // A blank transparent layer the size of the background is stored as the page's writing
        // surface, and the local copy is recycled because the item decodes its own copy later.
        bg = Bitmap.createBitmap(wi, he, Bitmap.Config.ARGB_8888);
        page.writeBitmapItem = bitmapManager.insertBitmap(bg, TYPE_WRITE_PAGE);
        bg.recycle();

        // Inserted last, because insertPage reads the ids of the thumbnail, background and write
        // items and the links set above.
        pageDB.insertPage(page);
        // Only top-level pages appear in slot 2, so only then is that strip scrolled to its end.
        if (uid == -1)
            ((SliderView.SlideSlot) sliderView.slots.get(2)).animationBack();
        return page;
    }

    /**
     * tid names an existing bitmap used as the cover (no new row is made), and bgbID becomes both
     * the note's default background and the background of its first page.
     */
    public void createNote(String name, int uid, int tid, int bgbID) {
        int id = settingDB.getNextIndex();
        Note note = new Note(id);
        paperTable.put(id, note);
        // Shares the bitmap item with that id; an unknown id leaves the thumbnail null, and
        // insertNote would then fail on getBitmapID.
        note.initThumbnailItem(tid);
        note.upperPaper = uid;
        note.name = name;
        note.defaultBackgroundID = bgbID;
        if (uid == -1) {
            initAddPaperGlobal(note);
        } else {
            Paralable pa = (Paralable) paperTable.get(uid);
            pa.addPaper(note);
        }
        noteDB.insertNote(note);
        if (uid == -1)
            ((SliderView.SlideSlot) sliderView.slots.get(1)).animationBack();

        // Every new note gets one "Untitled" page, appended to the note's own ring because the
        // note id is passed as uid.
        createPage("Untitled", id, bgbID);
    }

    /**
     * Packs are only top level, so the new pack always joins ringPack and slot 0.
     */
    public void createPack(String name) {
        int id = settingDB.getNextIndex();
        Pack pack = new Pack(id);
        paperTable.put(id, pack);
        // A new pack has no children, so it gets the empty cover that Pack.updateThumbnail would
        // also choose for a count of zero.
        pack.initThumbnailItem(PACK_0);
        pack.name = name;
        initAddPaperGlobal(pack);
        packDB.insertPack(pack);
        ((SliderView.SlideSlot) sliderView.slots.get(0)).animationBack();
    }

    /**
     * Copies the five database files into the backup folder under fixed names. It uses the DB_PATH
     * set by the last constructor, or the default path if none has run.
     */
    public static void getDbFile() throws IOException {
        // The result of mkdir is not checked; if the folder is absent and cannot be made, the
        // first FileOutputStream below throws IOException.
        DB_BACKUP_FOLDER.mkdir();
        File settingdb = new File(DB_PATH, "SettingData");
        File bitmapdb = new File(DB_PATH, "BitmapData");
        File packdb = new File(DB_PATH, "PackData");
        File notedb = new File(DB_PATH, "NoteData");
        File pagedb = new File(DB_PATH, "PageData");

        File newSetting = new File(DB_BACKUP_FOLDER, "omniNote_SettingDb.db");
        File newbitmap = new File(DB_BACKUP_FOLDER, "omniNote_BitmapDb.db");
        File newPackDb = new File(DB_BACKUP_FOLDER, "omniNote_PackDb.db");
        File newNoteDb = new File(DB_BACKUP_FOLDER, "omniNote_NoteDb.db");
        File newPageDb = new File(DB_BACKUP_FOLDER, "omniNote_PageDb.db");

        // The copies run one after another, so a failure partway leaves the earlier backups
        // written and the later ones untouched.
        getTargetDbFile(settingdb, newSetting);
        getTargetDbFile(bitmapdb, newbitmap);
        getTargetDbFile(packdb, newPackDb);
        getTargetDbFile(notedb, newNoteDb);
        getTargetDbFile(pagedb, newPageDb);
    }

    /**
     * Overwrites db with the bytes of dbb.
     */
    private static void getTargetDbFile(File dbb, File db) throws IOException {
        // Creates an empty source when none exists, so a missing database becomes an empty backup
        // instead of a FileNotFoundException.
        dbb.createNewFile();
        InputStream myInput = new FileInputStream(dbb);
        // Both streams are closed when a read or write fails as well.
        try {
            OutputStream myOutput = new FileOutputStream(db);
            try {
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks; read returns -1 at the end of the file, which ends the
                // loop.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } finally {
                myOutput.close();
            }
        } finally {
            myInput.close();
        }
    }

    /**
     * Caches one BitmapItem per id in bitmapTable, while the pixels stay in PNG blobs and are
     * decoded only when an item is asked for them. All item kinds and the view read bitmaps
     * through this cache.
     */
    public class BitmapDB extends SQLiteOpenHelper {
        private String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DATABASE_NAME;
        private final static String DATABASE_NAME = "BitmapData";
        private final static String DATABASE_TABLE = "BITMAP_TABLE";
        private static final int LAST_VERSION = 1;

        /**
         * Column order matters: getInt(0) is the id, getInt(1) the type and getBlob(2) the PNG
         * bytes, both in the constructor and in makeBitmap.
         */
        private String[] columns = new String[]{"bitmapid", "type", "bitmap"};
        private static final String KEY_BITMAP_ID = "bitmapid";
        private static final String KEY_TYPE = "type";
        private static final String KEY_BITMAP = "bitmap";

        private SQLiteDatabase mDb;
        private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (" + KEY_BITMAP_ID + " INTEGER, " + KEY_TYPE + " INTEGER, " + KEY_BITMAP + " BLOB" + ");";
        private Hashtable<Integer, BitmapItem> bitmapTable;

        /**
         * Ensures the file exists, opens it, and registers an item for every row without decoding
         * any blob.
         */
        public BitmapDB(Context context) {
            super(context, DATABASE_NAME, null, LAST_VERSION);
            Log.i("Ji", "PATH = " + PATH);
            this.bitmapTable = new Hashtable<Integer, BitmapItem>();
            try {
                createDataBase();
                openDataBase();
            } catch (IOException e) {

            }
            // Reads every row; nothing is decoded here, so loading stays cheap regardless of image
            // sizes.
            Cursor result = mDb.query(DATABASE_TABLE, columns, null, null, null, null, null);
            if (result.moveToFirst()) {
                do {
                    // A row whose columns cannot be read is not skipped: jinAlgo registers an item
                    // computed from the cursor position instead.
                    try{
                        int id = result.getInt(0);
                        int type = result.getInt(1);
                        bitmapTable.put(id, new BitmapItem(id, type));
                        Log.i("LCK","비트맵 테이블 생성 정상, 현재 커서 인덱스 : "+result.getPosition());
                    }catch(Exception e ) {
                        Log.w("LCK", "비트맵 테이블 생성 예외 : " + e.getMessage()+" 현재 커서 인덱스 : " + result.getPosition());
                        jinAlgo(result.getPosition());
                    }
                } while (result.moveToNext());
            }
            result.close();
        }

        /**
         * When the file cannot be opened, getReadableDatabase makes the helper create it at its
         * default location, which is the same DB_PATH + name because DB_PATH comes from the
         * platform's database directory. copyDataBase then overwrites it with the asset copy. A
         * copy failure becomes an Error that stops construction.
         */
        private void createDataBase() throws IOException {
            boolean dbExist = checkDataBase();

            if (!dbExist) {
                this.getReadableDatabase();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    throw new Error("Error copying database");
                }
            }
        }

        /**
         * Copies the asset "db/BitmapData" byte for byte over the file the helper has just
         * created.
         */
        private void copyDataBase() throws IOException {
            InputStream myInput = mContext.getAssets().open("db/" + DATABASE_NAME);

            String outFileName = DB_PATH + DATABASE_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }

        /**
         * Opens the file directly instead of through the helper; every query and update in this
         * class goes through mDb.
         */
        public void openDataBase() throws SQLException {
            String myPath = DB_PATH + DATABASE_NAME;
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        /**
         * Closes the direct handle as well as any handle the helper holds from createDataBase.
         */
        @Override
        public synchronized void close() {
            if (mDb != null)
                mDb.close();

            super.close();
        }

        /**
         * A file counts as existing when it opens read-write; the test handle is closed right
         * away.
         */
        private boolean checkDataBase() {
            SQLiteDatabase checkDB = null;

            try {
                String myPath = DB_PATH + DATABASE_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

            } catch (SQLiteException e) {

            }

            if (checkDB != null) {
                checkDB.close();
            }

            return checkDB != null ? true : false;
        }

        /**
         * Left empty because the table comes from the asset copy that createDataBase writes over a
         * fresh file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Runs only when LAST_VERSION rises above the version stored in the file; it drops the
         * table and then calls onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }

        /**
         * Holds an id, a type and lazily decoded pixels for one row. viBitmap pins the pixels
         * against recycleCache; Page.setRecycleable sets it.
         */
        public class BitmapItem {
            private boolean viBitmap;
            private Bitmap bm;
            private int id;
            private int type;

            /**
             * Only this database creates items, either while loading, in jinAlgo, or in
             * insertBitmap.
             */
            private BitmapItem(int id, int type) {
                this.viBitmap = false;
                this.id = id;
                this.type = type;
            }

            public int getID() {
                return id;
            }

            /**
             * Decodes from the row when there are no pixels yet or they were recycled, so callers
             * may free pixels at any time. The result is null when the row is gone.
             */
            public Bitmap getBitmap() {
                if (bm == null || bm.isRecycled()) {
                    try {
                        createBitmap();
                    } catch (OutOfMemoryError error) {
                        // On running out of memory, unpinned bitmaps are freed and the decode is
                        // tried once more; a second failure propagates.
                        recycleCache();
                        createBitmap();
                    }
                }
                return bm;
            }

            private void createBitmap() {
                bm = makeBitmap(id);
            }
            /**
             * Writes the pixels currently held back to the row as PNG; they must be loaded,
             * because the compression reads bm.
             */
            private void updateBitmap() {
                updateBitmapDB(bm, id);
            }

            /**
             * Stores the new bitmap in the row, recycles the old pixels and adopts the new bitmap
             * as the cache, so the next getBitmap needs no decode.
             */
            private void updateBitmap(Bitmap bm) {
                updateBitmapDB(bm, id);
                recycleBitmap();
                this.bm = bm;
            }

            /**
             * Frees only the pixels and keeps the reference; getBitmap sees that it is recycled
             * and reloads.
             */
            private void recycleBitmap() {
                if (bm != null && !bm.isRecycled())
                    bm.recycle();
            }

            /**
             * Removes the row and the cache entry and frees the pixels; later lookups of this id
             * return null.
             */
            private void delete() {
                deleteBitmap(id);
                bitmapTable.remove(id);
                recycleBitmap();
            }
        }

        /**
         * Returns null for an id that was never loaded or inserted, or that was deleted.
         */
        private BitmapItem getBitmapItem(int id) {
            return bitmapTable.get(id);
        }

        /**
         * Walks every cached item, including items of other pages, and frees all that are not
         * pinned.
         */
        private void recycleCache() {
            Collection<BitmapItem> bis = bitmapTable.values();
            for (BitmapItem bi : bis) {
                if (bi.viBitmap == false)
                    bi.recycleBitmap();
            }
        }

        /**
         * PNG is lossless, so the quality of 100 has no effect. Returns false when no row has the
         * id.
         */
        private boolean updateBitmapDB(Bitmap bm, int id) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole bitmap is held in memory as PNG bytes before it is written.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            ContentValues cv = new ContentValues();
            cv.put(KEY_BITMAP, out.toByteArray());
            int result = mDb.update(DATABASE_TABLE, cv, KEY_BITMAP_ID + "=" + id, null);
            try {
                out.close();
            } catch (IOException e) {

            }
            return result != 0;
        }

        /**
         * Returns the ids in query order, or an empty array when no row has the type.
         */
        private int[] getBitmapIDs(int type) {
            Cursor result = mDb.query(DATABASE_TABLE, columns, KEY_TYPE + "=" + type, null, null, null, null);
            if (result.moveToFirst()) {
                int[] r = new int[result.getCount()];
                for (int i = 0; i < r.length; i++) {
                    r[i] = result.getInt(0);
                    result.moveToNext();
                }
                result.close();
                return r;
            }
            result.close();
            return new int[0];
        }

        /**
         * Takes a fresh value from the shared counter, which also numbers packs, notes and pages,
         * so each call gets a value no earlier call returned.
         */
        private BitmapItem insertBitmap(Bitmap bm, int type) {
            int bitmapID = settingDB.getNextIndex();

            // The caller keeps ownership of bm; only its PNG bytes are stored, so the caller may
            // recycle it afterwards, as createPage does.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            ContentValues cv = new ContentValues();
            cv.put(KEY_BITMAP_ID, bitmapID);
            cv.put(KEY_TYPE, type);
            cv.put(KEY_BITMAP, out.toByteArray());
            mDb.insert(DATABASE_TABLE, null, cv);
            try {
                out.close();
            } catch (IOException e) {
            }

            // The new item starts without pixels; the first getBitmap decodes them from the row
            // just written.
            BitmapItem bi = new BitmapItem(bitmapID, type);
            bitmapTable.put(bitmapID, bi);
            return bi;
        }

        /**
         * Removes the row only; BitmapItem.delete also drops the cache entry.
         */
        private void deleteBitmap(int id) {
            mDb.delete(DATABASE_TABLE, KEY_BITMAP_ID + "=" + id, null);
        }

        /**
         * Returns null when no row has the id, which getBitmap passes on.
         */
        private Bitmap makeBitmap(int bitmapID) {
            Cursor result = mDb.query(DATABASE_TABLE, columns, KEY_BITMAP_ID + "=" + bitmapID, null, null, null, null);
            Bitmap bm = null;
            if (result.moveToFirst()) {
                byte[] imgByte = result.getBlob(2);
                BitmapFactory.Options ops = new BitmapFactory.Options();
                Bitmap rawBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, ops);
                // BitmapFactory returns an immutable bitmap, so it is copied to mutable ARGB_8888
                // for page canvases to draw on, and the decoded original is recycled.
                bm = rawBitmap.copy(Bitmap.Config.ARGB_8888, true);
                rawBitmap.recycle();
            }
            result.close();
            return bm;
        }

        /**
         * Derives an id and type from the position of a row that could not be read, then registers
         * an item under that id.
         */
        private void jinAlgo(int cPostion){

            int id = -1;
            int type = -1;

            // Positions 0–4 give ids -1 to -5 with TYPE_PACK_COVER; position 2 gives id -3.
            if (cPostion <= 4) {
                id = (cPostion + 1) * -1;
                type = TYPE_PACK_COVER;
            } else {
                // Positions 5–180 give id position − 5. Up to 34 the type is (position − 5) / 10 +
                // 5, so 20 gives id 15 and type 6. Up to 70 it is (position − 35) / 18 + 3, so 50
                // gives id 45 and type 3. Above that the type is TYPE_STAMP, so 100 gives id 95.
                if (cPostion <= 180) {
                    id = cPostion - 5;

                    if (cPostion <= 34) {
                        type = ((cPostion - 5) / 10) + 5;
                    } else if (cPostion <= 70) {
                        type = ((cPostion - 35) / 18) + 3;
                    } else {
                        type = TYPE_STAMP;
                    }
                } else {
                    // Positions 181 and 182 give ids 177 and 178 with types 1 and 2.
                    if (cPostion <= 182) {
                        id = cPostion - 4;
                        type = cPostion - 180;
                    } else {
                        // From 183 on, for example, 183 gives _div 0, _mod 2, _mod2 0, so id 181
                        // and TYPE_BACKGROUND_PDF. 184 gives _div 1, _mod 0, _mod2 1, so id 183
                        // and type 1. 190 gives _div 3, _mod 0, _mod2 1, so id 191 and type 1.
                        int _div = (cPostion - 181) / 3;
                        int _mod = (cPostion - 181) % 3;

                        int _mod2 = ((cPostion - 180) % 3);

                        id = 179 + _div + _mod + (_div * 3);
                        if (_mod2 == 0) {
                            type = TYPE_BACKGROUND_PDF;
                        } else {
                            type = _mod2;
                        }
                    }
                }
            }
            Log.i("Ji", "id = " + id + " type = " + type);
            // Overwrites any item already registered under the computed id.
            bitmapTable.put(id, new BitmapItem(id, type));
        }
    }

    /**
     * onButtonClick gets 1111 plus the index of the add button, giving 1111 for packs, 1112 for
     * notes and 1113 for pages. onLongLongClick may get null when nothing was under the finger.
     */
    public interface OnSliderItemClickListener {
        abstract void onPageClick(Page page);

        abstract void onButtonClick(int which);

        abstract void onLongLongClick(Paper paper);
    }

    /**
     * A circular doubly linked list node that keeps each neighbour twice, as a persisted id and as
     * an object reference. Lookups prefer the id through paperTable and fall back to the
     * reference. Items loaded from the database connect only by id, while sentinels (id -1, never
     * in paperTable) connect only by reference.
     */
    private class RingList implements Iterable<RingList> {
        private RingList nextPaper;
        private RingList prevPaper;
        protected final int id;
        protected String name;
        protected int upperPaper;
        private int next;
        private int prev;

        /**
         * The sentinel form: it links to itself both ways, so an empty ring iterates nothing. Its
         * upperPaper is -1 at top level, and a Note or Pack sets it to its own id.
         */
        private RingList() {
            nextPaper = this;
            prevPaper = this;
            id = -1;
            next = -1;
            prev = -1;
            upperPaper = -1;
        }

        /**
         * Item form: next, prev and upperPaper keep Java's default 0 until a loader or a link call
         * sets them.
         */
        private RingList(int id) {
            nextPaper = this;
            prevPaper = this;
            this.id = id;
        }

        /**
         * Returns the container for an item, or null for a top-level item, whose upper is -1. A
         * container's own sentinel returns the container.
         */
        protected RingList getUpperRing() {
            return paperTable.get(upperPaper);
        }

        /**
         * For a stored neighbour id the table gives the live object, which is how loaded items
         * find each other. For a sentinel neighbour (-1) the lookup misses and the reference set
         * during loading or linking is used.
         */
        public RingList getNextRing() {
            RingList r = paperTable.get(next);
            if (r == null)
                return nextPaper;
            return r;
        }

        /**
         * Mirror of getNextRing for the previous neighbour.
         */
        public RingList getPrevRing() {
            RingList r = paperTable.get(prev);
            if (r == null)
                return prevPaper;
            return r;
        }

        /**
         * Splices paper between this and its current next. paper must already be detached, which
         * is why callers run breakLink first.
         */
        protected void insertNextPaper(RingList paper) {
            RingList nextPaper = getNextRing();
            paper.setNextPaper(nextPaper);
            paper.setPrevPaper(this);
            this.setNextPaper(paper);
            nextPaper.setPrevPaper(paper);
            // Persists all four changed links: paper's next and prev, this node's next and the old
            // neighbour's prev. Writes for sentinels are dropped by the type dispatch.
            updateNext(paper);
            updatePrev(paper);
            updateNext(this);
            updatePrev(nextPaper);

            // Adopts this node's container, so inserting after a container's sentinel or after one
            // of its members moves paper into that container. Inserting next to a top-level item
            // sets upper to -1.
            if (paper.getupperID() != upperPaper) {
                paper.setUpperPaper(upperPaper);
            }
        }

        /**
         * Mirror of insertNextPaper that places paper before this node and likewise adopts its
         * container.
         */
        protected void insertPrevPaper(RingList paper) {
            RingList prevPaper = getPrevRing();
            paper.setNextPaper(this);
            paper.setPrevPaper(prevPaper);
            prevPaper.setNextPaper(paper);
            this.setPrevPaper(paper);
            updatePrev(paper);
            updateNext(paper);
            updatePrev(paper);
            updateNext(prevPaper);
            updatePrev(this);

            if (paper.getupperID() != upperPaper) {
                paper.setUpperPaper(upperPaper);
            }
        }

        /**
         * Joins the two neighbours and persists their new links. The removed node keeps its old
         * link fields until it is inserted again, at which point they are overwritten.
         */
        protected void breakLink() {
            RingList nextPaper = getNextRing();
            RingList prevPaper = getPrevRing();
            nextPaper.setPrevPaper(prevPaper);
            prevPaper.setNextPaper(nextPaper);

            updatePrev(nextPaper);
            updateNext(prevPaper);
        }

        /**
         * Sets the id and the reference together in memory only; callers persist through
         * updateNext.
         */
        public void setNextPaper(RingList paper) {
            this.next = paper.id;
            this.nextPaper = paper;
        }

        public void setPrevPaper(RingList paper) {
            this.prev = paper.id;
            this.prevPaper = paper;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNextID() {
            return next;
        }

        public int getPrevID() {
            return prev;
        }

        /**
         * Sets only the id during loading; the reference is resolved later through paperTable.
         */
        public void setNextID(int id) {
            this.next = id;
        }

        public void setPrevID(int id) {
            prev = id;
        }

        public int getupperID() {
            return upperPaper;
        }

        /**
         * Used by sentinels and by Pack, which does not override it, so for those the upper id is
         * left as it is; Note and Page override it to store the change.
         */
        protected void setUpperPaper(int uid) {
        }

        /**
         * Visits the nodes from the one after this round to the one before it, which on a sentinel
         * means every member once and on an empty ring nothing.
         */
        @Override
        public Iterator<RingList> iterator() {
            return new Iterator<RingList>() {
                private RingList ring;
                private RingList currentRing;

                {
                    ring = RingList.this;
                    // Reads one node ahead, so the caller may unlink the node it was just given,
                    // as the delete loops in Note and Pack do.
                    currentRing = RingList.this.getNextRing();
                }

                @Override
                public boolean hasNext() {
                    return currentRing != ring;
                }

                @Override
                public RingList next() {
                    // Moves on before returning, which is what makes unlinking the returned node
                    // harmless to the walk.
                    RingList r = currentRing;
                    currentRing = currentRing.getNextRing();
                    return r;
                }

                @Override
                public void remove() {

                }
            };
        }
    }

    /**
     * Holds one counter row (id 0) that issues every new item and bitmap id.
     */
    private class SettingDB extends SQLiteOpenHelper {
        private String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DATABASE_NAME;
        private final static String DATABASE_NAME = "SettingData";
        private final static String DATABASE_TABLE = "SETTING_TABLE";
        private static final int LAST_VERSION = 1;

        private String[] columns = new String[]{"id", "value"};
        private static final String KEY_SETTING_ID = "id";
        private static final String KEY_VALUE = "value";
        private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (" + KEY_SETTING_ID + " INTEGER, " + KEY_VALUE + " INTEGER);";

        private SQLiteDatabase mDb;

        public SettingDB() {
            super(mContext, DATABASE_NAME, null, LAST_VERSION);
            try {
                createDataBase();
                openDataBase();
            } catch (IOException e) {

            }
        }

        private void createDataBase() throws IOException {
            boolean dbExist = checkDataBase();

            if (!dbExist) {
                this.getReadableDatabase();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    throw new Error("Error copying database");
                }
            }

        }

        private void copyDataBase() throws IOException {
            InputStream myInput = mContext.getAssets().open("db/" + DATABASE_NAME);
            String outFileName = DB_PATH + DATABASE_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        }

        public void openDataBase() throws SQLException {
            String myPath = DB_PATH + DATABASE_NAME;
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public synchronized void close() {

            if (mDb != null)
                mDb.close();

            super.close();

        }

        private boolean checkDataBase() {

            SQLiteDatabase checkDB = null;

            try {
                String myPath = DB_PATH + DATABASE_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

            } catch (SQLiteException e) {

            }

            if (checkDB != null) {
                checkDB.close();
            }

            return checkDB != null ? true : false;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Returns the stored value and writes value + 1; for a stored 57 it returns 57 and leaves
         * 58.
         */
        private int getNextIndex() {
            // Assumes the row with id 0 exists; the result of moveToFirst is not checked.
            Cursor result = mDb.query(DATABASE_TABLE, columns, KEY_SETTING_ID + "=0", null, null, null, null);
            result.moveToFirst();
            int index = result.getInt(1);
            ContentValues cv = new ContentValues();
            cv.put(KEY_VALUE, index + 1);
            mDb.update(DATABASE_TABLE, cv, KEY_SETTING_ID + "=" + 0, null);
            result.close();
            return index;
        }
    }

    /**
     * Table of notes: container id, neighbour ids, cover bitmap id, default background id and
     * name.
     */
    private class NoteDB extends SQLiteOpenHelper {
        private String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DATABASE_NAME;
        private final static String DATABASE_NAME = "NoteData";
        private final static String DATABASE_TABLE = "NOTE_TABLE";
        private static final int LAST_VERSION = 1;

        /**
         * Column order matters: the loader reads indexes 0 to 5 as integers and 6 as the name.
         */
        private String[] columns = new String[]{"id", "uid", "next", "prev", "tid", "bid", "name"};
        private static final String KEY_NOTE_ID = "id";
        private static final String KEY_NOTE_NEXT = "next";
        private static final String KEY_NOTE_PREV = "prev";
        private static final String KEY_DEFAULT_BACKGROUND_ID = "bid";
        private static final String KEY_THUMB_ID = "tid";
        private static final String KEY_UPPER_ID = "uid";
        private static final String KEY_NOTE_NAME = "name";

        private SQLiteDatabase mDb;

        private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (" + KEY_NOTE_ID + " INTEGER, " + KEY_UPPER_ID + " INTEGER, " + KEY_NOTE_NEXT + " INTEGER, " + KEY_NOTE_PREV + " INTEGER, " + KEY_THUMB_ID + " INTEGER, " + KEY_DEFAULT_BACKGROUND_ID + " INTEGER, " + KEY_NOTE_NAME + " TEXT" + ");";

        /**
         * Rebuilds every note from its row. Links are restored as ids and resolved later through
         * paperTable; only a head or tail is tied by reference to its sentinel.
         */
        private NoteDB() {
            super(mContext, DATABASE_NAME, null, LAST_VERSION);
            try {
                createDataBase();
                openDataBase();
            } catch (IOException e) {

            }
            // Rows arrive in no set order, which is why links stay ids here rather than objects.
            Cursor result = mDb.query(DATABASE_TABLE, columns, null, null, null, null, null);
            if (result.moveToFirst()) {
                do {
                    Note note = new Note(result.getInt(0));
                    note.upperPaper = result.getInt(1);
                    // Sets ids only; the references are still self-links until a sentinel is
                    // attached below or a lookup resolves them.
                    note.setNextID(result.getInt(2));
                    note.setPrevID(result.getInt(3));
                    note.initThumbnailItem(result.getInt(4));
                    note.defaultBackgroundID = result.getInt(5);
                    note.name = result.getString(6);
                    paperTable.put(note.id, note);
                    // A note inside a pack attaches to that pack's sentinel. The pack is already
                    // in paperTable because PackDB loads first.
                    if (note.upperPaper != -1) {
                        Paralable pr = (Paralable) paperTable.get(note.upperPaper);
                        if (note.getPrevID() == -1)
                            pr.addRingNext(note);
                        if (note.getNextID() == -1)
                            pr.addRingPrev(note);
                    } else {
                        // A prev id of -1 marks the head and a next id of -1 the tail; a single
                        // note in a ring is both, and gets tied to the sentinel on both sides.
                        if (note.getPrevID() == -1) {
                            ringNote.setNextPaper(note);
                            note.setPrevPaper(ringNote);
                        }
                        if (note.getNextID() == -1) {
                            ringNote.setPrevPaper(note);
                            note.setNextPaper(ringNote);
                        }
                    }
                } while (result.moveToNext());
            }
            result.close();
        }

        private void createDataBase() throws IOException {
            boolean dbExist = checkDataBase();

            if (!dbExist) {
                this.getReadableDatabase();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    throw new Error("Error copying database");
                }
            }

        }

        private void copyDataBase() throws IOException {
            InputStream myInput = mContext.getAssets().open("db/" + DATABASE_NAME);
            String outFileName = DB_PATH + DATABASE_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        }

        public void openDataBase() throws SQLException {
            String myPath = DB_PATH + DATABASE_NAME;
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public synchronized void close() {

            if (mDb != null)
                mDb.close();

            super.close();

        }

        private boolean checkDataBase() {

            SQLiteDatabase checkDB = null;

            try {
                String myPath = DB_PATH + DATABASE_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

            } catch (SQLiteException e) {

            }

            if (checkDB != null) {
                checkDB.close();
            }

            return checkDB != null ? true : false;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }

        /**
         * Each update method writes one column of one note by id and reports whether a row
         * matched; a note not yet inserted yields false.
         */
        private boolean updateThumb(int id, int tid) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_THUMB_ID, tid);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_NOTE_ID + "=" + id, null);
            return result != 0;
        }

        /**
         * 해당 쪽지의 다음 패스 ID값을 업데이트하는 메소드
         *
         * @param id   해당 쪽지의 ID값
         * @param next ID값의 다음 쪽지 (패스)의 ID값
         * @return 결과(결과적으로 true가 반환되면 succes, false가 반환되면 failed)
         */
        private boolean updateNext(int id, int next) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_NOTE_NEXT, next);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_NOTE_ID + "=" + id, null);
            return result != 0;
        }

        /**
         * 해당 쪽지의 이전 패스 ID값을 업데이트하는 메소드
         *
         * @param id   해당 쪽지의 ID값
         * @param prev ID값의 이전 쪽지 (패스)의 ID값
         * @return 결과(결과적으로 true가 반환되면 succes, false가 반환되면 failed)
         */
        private boolean updatePrev(int id, int prev) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_NOTE_PREV, prev);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_NOTE_ID + "=" + id, null);
            return result != 0;
        }

        /**
         * Writes only the stored name; the caller keeps the in-memory name.
         */
        private boolean updateName(int id, String name) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_NOTE_NAME, name);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_NOTE_ID + "=" + id, null);
            return result != 0;
        }

        /**
         * Called from Note.setUpperPaper whenever a note changes container.
         */
        private boolean updateUpper(int id, int uid) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_UPPER_ID, uid);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_NOTE_ID + "=" + id, null);
            return result != 0;
        }

        /**
         * 해당 쪽지의 디폴트 백그라운드 ID값을 업데이트하는 메소드
         *
         * @param id   해당 쪽지의 ID값
         * @param bgid 설정할 디폴트 백그라운드의 ID값
         * @return 결과(결과적으로 true가 반환되면 succes, false가 반환되면 failed)
         */
        private boolean updateDefaultBG(int id, int bgid) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_DEFAULT_BACKGROUND_ID, bgid);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_NOTE_ID + "=" + id, null);
            return result != 0;
        }

        /**
         * 데이터베이스의 해당 쪽지 데이터를 입력해주는 메소드
         *
         * @param note 해당 쪽지 객체
         */
        private void insertNote(Note note) {
            // Must run after the links and the cover are set: getBitmapID fails on a null cover
            // item, and the stored next and prev come from the current fields.
            ContentValues cv = new ContentValues();
            cv.put(KEY_NOTE_ID, note.id);
            cv.put(KEY_UPPER_ID, note.upperPaper);
            cv.put(KEY_THUMB_ID, note.getBitmapID());
            cv.put(KEY_NOTE_NEXT, note.getNextID());
            cv.put(KEY_NOTE_PREV, note.getPrevID());
            cv.put(KEY_DEFAULT_BACKGROUND_ID, note.defaultBackgroundID);
            cv.put(KEY_NOTE_NAME, note.name);
            mDb.insert(DATABASE_TABLE, null, cv);
        }

        private void deleteNote(int id) {
            mDb.delete(DATABASE_TABLE, KEY_NOTE_ID + "=" + id, null);
        }
    }

    /**
     * Table of pages: container id, neighbour ids, thumbnail, background and write-layer bitmap
     * ids, and name.
     */
    private class PageDB extends SQLiteOpenHelper {
        private String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DATABASE_NAME;
        private final static String DATABASE_NAME = "PageData";
        private final static String DATABASE_TABLE = "PAGE_TABLE";
        private static final int LAST_VERSION = 1;

        /**
         * Column order matters: the loader reads indexes 0 to 6 as integers and 7 as the name.
         */
        private String[] columns = new String[]{"id", "uid", "next", "prev", "tid", "bid", "wid", "name"};
        private static final String KEY_PAGE_ID = "id";
        private static final String KEY_PAGE_NEXT = "next";
        private static final String KEY_PAGE_PREV = "prev";
        private static final String KEY_BACKGROUND_ID = "bid";
        private static final String KEY_THUMB_ID = "tid";
        private static final String KEY_WRITE_ID = "wid";
        private static final String KEY_UPPER_ID = "uid";
        private static final String KEY_PAGE_NAME = "name";

        private SQLiteDatabase mDb;

        private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (" + KEY_PAGE_ID + " INTEGER, " + KEY_UPPER_ID + " INTEGER, " + KEY_PAGE_NEXT + " INTEGER, " + KEY_PAGE_PREV + " INTEGER, " + KEY_THUMB_ID + " INTEGER, " + KEY_BACKGROUND_ID + " INTEGER, " + KEY_WRITE_ID + " INTEGER, " + KEY_PAGE_NAME + " TEXT" + ");";

        /**
         * Same rebuild as NoteDB, plus the background and write-layer items; a page's container is
         * a note or pack loaded earlier.
         */
        private PageDB() {
            super(mContext, DATABASE_NAME, null, LAST_VERSION);
            try {
                createDataBase();
                openDataBase();
            } catch (IOException e) {

            }
            Cursor result = mDb.query(DATABASE_TABLE, columns, null, null, null, null, null);
            if (result.moveToFirst()) {
                do {
                    Page page = new Page(result.getInt(0));
                    page.upperPaper = result.getInt(1);
                    page.setNextID(result.getInt(2));
                    page.setPrevID(result.getInt(3));
                    page.initThumbnailItem(result.getInt(4));
                    // Resolved through the bitmap cache, which the constructor fills before this
                    // helper runs; an unknown id leaves the item null.
                    page.bgBitmapItem = bitmapManager.getBitmapItem(result.getInt(5));
                    page.writeBitmapItem = bitmapManager.getBitmapItem(result.getInt(6));
                    page.name = result.getString(7);
                    paperTable.put(page.id, page);
                    // Containers attach head and tail exactly as in NoteDB; top-level pages attach
                    // to ringPage.
                    if (page.upperPaper != -1) {
                        Paralable pr = (Paralable) paperTable.get(page.upperPaper);
                        if (page.getPrevID() == -1)
                            pr.addRingNext(page);
                        if (page.getNextID() == -1)
                            pr.addRingPrev(page);
                    } else {
                        if (page.getPrevID() == -1) {
                            ringPage.setNextPaper(page);
                            page.setPrevPaper(ringPage);
                        }
                        if (page.getNextID() == -1) {
                            ringPage.setPrevPaper(page);
                            page.setNextPaper(ringPage);
                        }
                    }
                } while (result.moveToNext());
            }
            result.close();
        }

        private void createDataBase() throws IOException {
            boolean dbExist = checkDataBase();

            if (!dbExist) {
                this.getReadableDatabase();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    throw new Error("Error copying database");
                }
            }

        }

        private void copyDataBase() throws IOException {
            InputStream myInput = mContext.getAssets().open("db/" + DATABASE_NAME);
            String outFileName = DB_PATH + DATABASE_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        }

        public void openDataBase() throws SQLException {
            String myPath = DB_PATH + DATABASE_NAME;
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public synchronized void close() {

            if (mDb != null)
                mDb.close();

            super.close();

        }

        private boolean checkDataBase() {

            SQLiteDatabase checkDB = null;

            try {
                String myPath = DB_PATH + DATABASE_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

            } catch (SQLiteException e) {

            }

            if (checkDB != null) {
                checkDB.close();
            }

            return checkDB != null ? true : false;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }

        /**
         * Stores the background id; Page.update calls it after setBackGroundID.
         */
        private boolean updateBackground(int id, int bid) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_BACKGROUND_ID, bid);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_PAGE_ID + "=" + id, null);
            return result != 0;
        }

        private boolean updateNext(int id, int next) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_PAGE_NEXT, next);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_PAGE_ID + "=" + id, null);
            return result != 0;
        }

        private boolean updatePrev(int id, int prev) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_PAGE_PREV, prev);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_PAGE_ID + "=" + id, null);
            return result != 0;
        }

        private boolean updateName(int id, String name) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_PAGE_NAME, name);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_PAGE_ID + "=" + id, null);
            return result != 0;
        }

        private boolean updateUpper(int id, int uid) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_UPPER_ID, uid);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_PAGE_ID + "=" + id, null);
            return result != 0;
        }

        /**
         * Needs non-null thumbnail, background and write items, because their ids are read here.
         */
        private void insertPage(Page page) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_PAGE_ID, page.id);
            cv.put(KEY_UPPER_ID, page.upperPaper);
            cv.put(KEY_THUMB_ID, page.getBitmapID());
            cv.put(KEY_BACKGROUND_ID, page.bgBitmapItem.id);
            cv.put(KEY_WRITE_ID, page.writeBitmapItem.id);
            cv.put(KEY_PAGE_NEXT, page.getNextID());
            cv.put(KEY_PAGE_PREV, page.getPrevID());
            cv.put(KEY_PAGE_NAME, page.name);
            mDb.insert(DATABASE_TABLE, null, cv);
        }

        private void deletePage(int id) {
            mDb.delete(DATABASE_TABLE, KEY_PAGE_ID + "=" + id, null);
        }
    }

    /**
     * Table of packs. It has no container column, because packs exist only at top level.
     */
    private class PackDB extends SQLiteOpenHelper {
        private String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DATABASE_NAME;
        private final static String DATABASE_NAME = "PackData";
        private final static String DATABASE_TABLE = "PACK_TABLE";
        private static final int LAST_VERSION = 1;

        /**
         * Column order matters: the loader reads indexes 0 to 3 as integers and 4 as the name.
         */
        private String[] columns = new String[]{"id", "next", "prev", "tid", "name"};
        private static final String KEY_PACK_ID = "id";
        private static final String KEY_PACK_NEXT = "next";
        private static final String KEY_PACK_PREV = "prev";
        private static final String KEY_THUMB_ID = "tid";
        private static final String KEY_PACK_NAME = "name";

        private SQLiteDatabase mDb;

        private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (" + KEY_PACK_ID + " INTEGER, " + KEY_PACK_NEXT + " INTEGER, " + KEY_PACK_PREV + " INTEGER, " + KEY_THUMB_ID + " INTEGER, " + KEY_PACK_NAME + " TEXT" + ");";

        /**
         * Rebuilds the packs and ties the head and tail of ringPack; the remaining links resolve
         * by id through paperTable.
         */
        private PackDB() {
            super(mContext, DATABASE_NAME, null, LAST_VERSION);
            try {
                createDataBase();
                openDataBase();
            } catch (IOException e) {

            }
            Cursor result = mDb.query(DATABASE_TABLE, columns, null, null, null, null, null);
            if (result.moveToFirst()) {
                do {
                    Pack pack = new Pack(result.getInt(0));
                    pack.setNextID(result.getInt(1));
                    pack.setPrevID(result.getInt(2));
                    pack.initThumbnailItem(result.getInt(3));
                    pack.name = result.getString(4);
                    paperTable.put(pack.id, pack);
                    // A prev id of -1 marks the first pack and a next id of -1 the last; one pack
                    // is both.
                    if (pack.getPrevID() == -1) {
                        ringPack.setNextPaper(pack);
                        pack.setPrevPaper(ringPack);
                    }
                    if (pack.getNextID() == -1) {
                        ringPack.setPrevPaper(pack);
                        pack.setNextPaper(ringPack);
                    }
                } while (result.moveToNext());
            }
            result.close();
        }

        private void createDataBase() throws IOException {
            boolean dbExist = checkDataBase();

            if (!dbExist) {
                this.getReadableDatabase();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    throw new Error("Error copying database");
                }
            }

        }

        private void copyDataBase() throws IOException {
            InputStream myInput = mContext.getAssets().open("db/" + DATABASE_NAME);
            String outFileName = DB_PATH + DATABASE_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        }

        public void openDataBase() throws SQLException {
            String myPath = DB_PATH + DATABASE_NAME;
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public synchronized void close() {

            if (mDb != null)
                mDb.close();

            super.close();

        }

        private boolean checkDataBase() {

            SQLiteDatabase checkDB = null;

            try {
                String myPath = DB_PATH + DATABASE_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

            } catch (SQLiteException e) {
            }

            if (checkDB != null) {
                checkDB.close();
            }

            return checkDB != null ? true : false;

        }

        /**
         * This helper creates its table when the platform builds a fresh file, before
         * createDataBase copies the asset over it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }

        private boolean updateThumb(int id, int tid) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_THUMB_ID, tid);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_PACK_ID + "=" + id, null);
            return result != 0;
        }

        private boolean updateNext(int id, int next) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_PACK_NEXT, next);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_PACK_ID + "=" + id, null);
            return result != 0;
        }

        private boolean updatePrev(int id, int prev) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_PACK_PREV, prev);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_PACK_ID + "=" + id, null);
            return result != 0;
        }

        private boolean updateName(int id, String name) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_PACK_NAME, name);
            int result = mDb.update(DATABASE_TABLE, cv, KEY_PACK_ID + "=" + id, null);
            return result != 0;
        }

        /**
         * Writes the cover id and links as they stand, so the caller sets the cover first.
         */
        private void insertPack(Pack pack) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_PACK_ID, pack.id);
            cv.put(KEY_THUMB_ID, pack.getBitmapID());
            cv.put(KEY_PACK_NEXT, pack.getNextID());
            cv.put(KEY_PACK_PREV, pack.getPrevID());
            cv.put(KEY_PACK_NAME, pack.name);
            mDb.insert(DATABASE_TABLE, null, cv);
        }

        private void deletePack(int id) {
            mDb.delete(DATABASE_TABLE, KEY_PACK_ID + "=" + id, null);
        }
    }

    /**
     * Base of packs, notes and pages: a ring node plus a thumbnail item and three rectangles in
     * view coordinates. imgRect is the scaled thumbnail, iconRect the layout cell, and bitmapRect
     * the thumbnail's own size.
     */
    public abstract class Paper extends RingList {
        /**
         * imgRect and iconRect move together on scroll; bitmapRect stays in bitmap coordinates.
         */
        protected Rect imgRect;
        protected Rect iconRect;
        protected Rect bitmapRect;
        protected BitmapDB.BitmapItem thumbBitmapItem;
        protected int iconWidth;
        protected int iconHeight;

        private Paper(int id) {
            super(id);
            imgRect = new Rect();
            iconRect = new Rect();
            bitmapRect = new Rect();
        }

        /**
         * 해당 패스의 이미지 썸네일조각을 얻기위한 가로조각
         *
         * @param k    애초부터 썸네일의 원본사이즈에서 해당패스의 이미지Rect을 만들기 위한 숫자
         * @param left k에서 조각의 시작점이 좌측(true)인가 우측(false)인가를 결정
         * @return 조각 Rect(그 리턴값의 Rect을 썸네일 이미지에 적용하면 이미지 썸네일조각이 뽑아진다.)
         */
        protected Rect getBitmapWidthPiece(int k, boolean left) {
            // For k = 10 on a 100×80 thumbnail, true gives (10, 0, 100, 80) and false gives (0, 0,
            // 90, 80).
            if (left)
                return new Rect(k, 0, bitmapRect.right, bitmapRect.bottom);
            return new Rect(0, 0, bitmapRect.right - k, bitmapRect.bottom);
        }

        /**
         * 해당 패스의 이미지 썸네일조각을 얻기위한 세로조각
         *
         * @param k   애초부터 썸네일의 원본사이즈에서 해당패스의 이미지Rect을 만들기 위한 숫자
         * @param top k에서 조각의 시작점이 상단(true)인가 하단(false)인가를 결정
         * @return 조각 Rect(그 리턴값의 Rect을 썸네일 이미지에 적용하면 이미지 썸네일조각이 뽑아진다.)
         */
        protected Rect getBitmapHeightPiece(int k, boolean top) {
            if (top)
                return new Rect(0, k, bitmapRect.right, bitmapRect.bottom);
            return new Rect(0, 0, bitmapRect.right, bitmapRect.bottom - k);
        }

        /**
         * Moves the image and the cell together; bitmapRect is not touched.
         */
        protected void rectOffSet(int x, int y) {
            imgRect.offset(x, y);
            iconRect.offset(x, y);
        }

        /**
         * Moves only the left edge to x and keeps each rectangle's top.
         */
        protected void rectOffSetTo(int x) {
            imgRect.offsetTo(x, imgRect.top);
            iconRect.offsetTo(x, iconRect.top);
        }

        /**
         * Lays the item out as cell number index in a horizontal strip, shrinking the thumbnail to
         * fit an iw×ih cell while keeping its aspect ratio. ol is the strip's scroll offset, so
         * increasing it shifts every cell left.
         */
        protected void setSlideSize(int index, Rect inv, int ol, int iw, int ih) {
            Bitmap bm = getThumbnail();
            int width = 0;
            int height = 0;
            if (bm != null) {
                width = bm.getWidth();
                height = bm.getHeight();
                bitmapRect.set(0, 0, width, height);
                // Only a thumbnail larger than the cell is scaled, by the smaller of the two
                // ratios; a smaller one keeps its own size. A 300×200 thumbnail in a 150×180 cell
                // gives ratios 0.5 and 0.9 and becomes 150×100.
                if (width > iw || height > ih) {
                    float widthScale = (float) iw / width;
                    float heightScale = (float) ih / height;
                    if (widthScale < heightScale) {
                        // The compound assignment truncates the float product to an int, so a
                        // width of 301 at 0.5 becomes 150.
                        width *= widthScale;
                        height *= widthScale;
                    } else {
                        width *= heightScale;
                        height *= heightScale;
                    }
                }
            }
            freeThumbnail();
            imgRect.set(0, 0, width, height);

            // Centres the image in its cell. For the 150×100 case the image starts 0 px in and 40
            // px down; with no thumbnail the image is empty but the cell is still laid out.
            imgRect.offset(inv.left - ol + (iw - width) / 2, inv.top + ((ih - height) / 2));
            imgRect.offset(index * iw, 0);
            iconRect.set(0, 0, iw, ih);
            iconRect.offset(inv.left - ol + index * iw, inv.top);
        }

        protected int getIconWidth() {
            return iconWidth;
        }

        protected int getIconHeight() {
            return iconHeight;
        }

        /**
         * Lays the item out in a 4-column grid over the screen captured at construction, starting
         * at cell index.
         */
        protected void set16upSize(int index, int ol, int ot, int or, int ob) {
            Bitmap bm = getThumbnail();
            int width = 0;
            int height = 0;
            // The shift by 2 divides by four: on 800×1280 with margins 50, 50, 50 and 150, a cell
            // is 175×270.
            iconWidth = ((windowWidth - ol - or) >> 2);
            iconHeight = ((windowHeight - ot - ob) >> 2);
            // Column is index % 4 and row is index / 4; index 5 in that example starts at (225,
            // 320).
            int x = (index % 4) * iconWidth + ol;
            int y = (index / 4) * iconHeight + ot;

            if (bm != null) {
                width = bm.getWidth();
                height = bm.getHeight();
                bitmapRect.set(0, 0, width, height);
                if (width > iconWidth || height > iconHeight) {
                    float widthScale = (float) iconWidth / width;
                    float heightScale = (float) iconHeight / height;
                    if (widthScale < heightScale) {
                        width *= widthScale;
                        height *= widthScale;
                    } else {
                        width *= heightScale;
                        height *= heightScale;
                    }
                }
            }
            freeThumbnail();

            imgRect.set(0, 0, width, height);
            // Centres the image inside its cell before the whole cell is moved to its grid
            // position.
            imgRect.offset((iconWidth - width) / 2, (iconHeight - height) / 2);
            iconRect.set(0, 0, iconWidth, iconHeight);

            rectOffSet(x, y);
        }

        /**
         * Writes the cached thumbnail pixels back to the row; Page and Pack replace this with
         * their own rebuild.
         */
        public void updateThumbnail() {
            thumbBitmapItem.updateBitmap();
        }

        /**
         * Null when the item has no thumbnail item or its row is gone; callers that draw skip
         * null.
         */
        public Bitmap getThumbnail() {
            return thumbBitmapItem != null?thumbBitmapItem.getBitmap():null;
        }

        public void freeThumbnail() {
        }

        /**
         * Shares an existing bitmap item by id without making a row, so several items can point at
         * one cover.
         */
        protected void initThumbnailItem(int id) {
            thumbBitmapItem = bitmapManager.getBitmapItem(id);
        }

        /**
         * Makes a new row from bm, which the item then owns.
         */
        protected void insertThumbnail(Bitmap bm, int type) {
            thumbBitmapItem = bitmapManager.insertBitmap(bm, type);
        }

        public abstract Paper copy();

        protected abstract void delete();

        public abstract void update();

        /**
         * The cover's bitmap id as stored in the tables; it fails when no thumbnail item is set.
         */
        public int getBitmapID() {
            return thumbBitmapItem.id;
        }
    }

    /**
     * A note holds pages in its own ring and supplies the default background its pages use through
     * getBID.
     */
    public class Note extends Paper implements Paralable {
        /**
         * Sentinel of the note's pages; its upperPaper is the note's id, so inserting next to it
         * moves a page into this note.
         */
        private RingList ringList;
        private int defaultBackgroundID;

        private Note(int id) {
            super(id);
            ringList = new RingList();
            ringList.upperPaper = id;
        }

        /**
         * Stores the change as well; insertNextPaper, insertPrevPaper and addPaper rely on that.
         */
        @Override
        public void setUpperPaper(int uid) {
            upperPaper = uid;
            noteDB.updateUpper(id, uid);
        }

        /**
         * A detached note is marked top level until it is inserted again, and the insertion then
         * sets the upper id it ends up with.
         */
        @Override
        protected void breakLink() {
            super.breakLink();
            setUpperPaper(-1);
        }

        @Override
        public RingList getRingList() {
            return ringList;
        }

        /**
         * Appends at the tail: the paper links to the sentinel and the old tail, takes this note
         * as container, then the old tail's next and the sentinel's prev are updated. On an empty
         * ring the old tail is the sentinel, so this also sets the head.
         */
        @Override
        public void addPaper(Paper paper) {
            paper.setNextPaper(ringList);
            paper.setPrevPaper(ringList.getPrevRing());

            paper.setUpperPaper(id);
            updatePrev(paper);
            updateNext(paper);

            // Read before the sentinel's prev is moved, otherwise it would already be the new
            // paper.
            RingList pr = ringList.getPrevRing();
            pr.setNextPaper(paper);
            updateNext(pr);
            ringList.setPrevPaper(paper);
        }

        /**
         * Used while loading, where the rows already hold the links, so only the in-memory
         * sentinel references are set and nothing is written.
         */
        @Override
        public void addRingNext(Paper paper) {
            ringList.setNextPaper(paper);
            paper.setPrevPaper(ringList);
        }

        @Override
        public void addRingPrev(Paper paper) {
            ringList.setPrevPaper(paper);
            paper.setNextPaper(ringList);
        }

        /**
         * Removes the note from the tray and the hierarchy, then its row, then every page.
         */
        @Override
        protected void delete() {
            // Taken before breakLink, which resets upper to -1, so the containing pack can still
            // be refreshed at the end.
            Paper p = paperTable.get(upperPaper);
            sliderView.tray.removePaper(this);
            this.breakLink();
            this.freeThumbnail();
            noteDB.deleteNote(id);
            // Each page's delete unlinks it from this ring while the iterator has already moved
            // past it.
            for (RingList r : ringList) {
                Paper paper = (Paper) r;
                paper.delete();
            }
            // The pack's cover depends on its child count, which has just dropped by one.
            if (p != null && p instanceof Pack) {
                Pack pack = (Pack) p;
                pack.updateThumbnail();
            }
        }

        /**
         * Draws the open note in the preview: its own cover at cell 0 and each page with a "Page
         * n" label, clipped to drawRect.
         */
        private void drawHas(Canvas canvas, Rect invalidateRect, Rect drawRect, Paper selectPaper) {
            Rect rect = new Rect(imgRect);
            // The cover drawn here is the bitmap item whose id is 20 above the thumbnail's id, not
            // the thumbnail itself.
            int bmID = getBitmapID();
            bmID += 20;

            canvas.save();
            canvas.clipRect(drawRect);
            if (this == selectPaper) {
                canvas.drawBitmap(getBitmapItem(bmID).getBitmap(), null, rect, alphaPaint);
            } else {
                canvas.drawBitmap(getBitmapItem(bmID).getBitmap(), null, rect, null);
            }

            canvas.drawText(name, rect.exactCenterX(), rect.top - textTopMargin, shadowPaint);
            canvas.drawText(name, rect.exactCenterX(), rect.top - textTopMargin, textPaint);

            // The counter advances for every page, including pages off screen, so the labels
            // follow ring order: the third page is always "Page 3".
            int i = 0;
            for (RingList rro : ringList) {
                i++;
                Paper p = (Paper) rro;
                Rect d = new Rect();
                rect.set(p.imgRect);
                if (d.setIntersect(rect, invalidateRect)) {
                    Bitmap bm = p.getThumbnail();
                    if (bm != null) {
                        if (p == selectPaper) {
                            canvas.drawBitmap(bm, null, rect, alphaPaint);
                        } else {
                            canvas.drawBitmap(bm, null, rect, null);
                        }
                        canvas.drawText("Page " + i, rect.exactCenterX(), rect.top - textTopMargin, shadowPaint);
                        canvas.drawText("Page " + i, rect.exactCenterX(), rect.top - textTopMargin, textPaint);
                    }
                }
            }
            canvas.restore();
        }

        /**
         * Also keeps this note's upper id on the inserted paper, matching what the base method
         * sets.
         */
        @Override
        protected void insertPrevPaper(RingList paper) {
            super.insertPrevPaper(paper);
            if (paper.getupperID() != upperPaper) {
                paper.setUpperPaper(upperPaper);
            }
        }

        @Override
        public int getupperID() {
            return upperPaper;
        }

        /**
         * Makes a new note with a fresh id that shares the cover item and default background, and
         * copies every page deeply into it. The copy is not linked into any ring; the caller
         * inserts it.
         */
        @Override
        public Paper copy() {
            int id = settingDB.getNextIndex();
            Note m = new Note(id);
            paperTable.put(id, m);

            // The cover is shared, not duplicated, so both notes point at the same bitmap row.
            m.initThumbnailItem(thumbBitmapItem.id);
            m.upperPaper = upperPaper;
            m.name = name;
            m.defaultBackgroundID = defaultBackgroundID;

            noteDB.insertNote(m);

            // Each page copy gets its own rows and is appended to the new note's ring in order.
            for (RingList r : ringList) {
                Paper p = (Paper) r;
                Paper cp = p.copy();
                m.addPaper(cp);
            }
            return m;
        }

        /**
         * Stores the background, name and cover id from memory; links and upper id are not written
         * here.
         */
        @Override
        public void update() {
            noteDB.updateDefaultBG(id, defaultBackgroundID);
            noteDB.updateName(id, name);
            noteDB.updateThumb(id, getBitmapID());
        }

        /**
         * Applies the note's default background to every page, stores it, and rebuilds each page
         * thumbnail to show it.
         */
        public void updateInPage() {
            for (RingList r : ringList) {
                Page p = (Page) r;
                p.setBackGroundID(defaultBackgroundID);
                p.update();
                p.updateThumbnail();
            }
        }

        /**
         * Memory only; update stores it and updateInPage applies it to the pages.
         */
        public void setDefaultBackgroundID(int id) {
            defaultBackgroundID = id;
        }

        public void setThumbID(int id) {
            thumbBitmapItem = getBitmapItem(id);
        }

        public int getDefaultBackgroundID() {
            return defaultBackgroundID;
        }
    }

    /**
     * A page has a background item, which can be shared with other pages, and a write item that it
     * owns.
     */
    public class Page extends Paper {
        /**
         * Shared by pages made from the same library background; only a TYPE_BACKGROUND_PDF item
         * belongs to one page.
         */
        private BitmapDB.BitmapItem bgBitmapItem;
        private BitmapDB.BitmapItem writeBitmapItem;

        private Page(int id) {
            super(id);
        }

        /**
         * Passing false pins both layers so recycleCache leaves them alone while the page is being
         * edited.
         */
        public void setRecycleable(boolean recycleable) {
            writeBitmapItem.viBitmap = !recycleable;
            bgBitmapItem.viBitmap = !recycleable;
        }

        public void setBGRecycleable(boolean recycleable) {
            bgBitmapItem.viBitmap = !recycleable;
        }

        @Override
        public void setUpperPaper(int uid) {
            upperPaper = uid;
            pageDB.updateUpper(id, uid);
        }

        /**
         * Stores the write layer and rebuilds the thumbnail on a background thread.
         */
        public void save() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A page deleted meanwhile has no write layer left to store.
                    synchronized (Page.this) {
                        if (getWrite() != null) {
                            updateWrite();
                            updateThumbnail();
                        }
                    }
                }
            }).start();
        }

        /**
         * Rebuilds the thumbnail from the frame, the background and the write layer, replacing
         * both the stored row and the cached bitmap.
         */
        @Override
        public void updateThumbnail() {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            Bitmap rawBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.memo_shadow, ops);
            Bitmap nbg = rawBitmap.copy(Bitmap.Config.ARGB_8888, true);
            rawBitmap.recycle();
            int width = nbg.getWidth();
            int height = nbg.getHeight();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(nbg, width, height, false);
            nbg.recycle();
            nbg = resizedBitmap;
            Canvas canvas1 = new Canvas(nbg);
            canvas1.drawBitmap(getBackGround(), null, new Rect(4, 6, width - 4, height - 6), null);
            // The write layer is drawn over the background in the same inset rectangle, so the
            // thumbnail shows the handwriting on top.
            canvas1.drawBitmap(getWrite(), null, new Rect(4, 6, width - 4, height - 6), null);
            // The old thumbnail pixels are recycled and nbg becomes the cache, so it must not be
            // recycled here.
            thumbBitmapItem.updateBitmap(nbg);
        }

        /**
         * Decodes on demand, so this may block while reading and decoding the PNG row.
         */
        public Bitmap getWrite() {
            return writeBitmapItem.getBitmap();
        }

        /**
         * Frees pixels only; the row stays and getWrite reloads it.
         */
        public void freeWrite() {
            writeBitmapItem.recycleBitmap();
        }

        public void updateWrite() {
            writeBitmapItem.updateBitmap();
        }

        public Bitmap getBackGround() {
            return bgBitmapItem.getBitmap();
        }

        public void freeBackGround() {
            bgBitmapItem.recycleBitmap();
        }

        /**
         * synchronized on the page, the same lock as the save thread, so a save never writes a
         * layer while this deletes it.
         */
        @Override
        protected synchronized void delete() {
            sliderView.tray.removePaper(this);
            breakLink();
            freeThumbnail();
            freeBackGround();
            freeWrite();
            // The thumbnail and write rows belong to this page alone and are always removed.
            thumbBitmapItem.delete();
            writeBitmapItem.delete();
            // Other backgrounds can be shared with other pages, as createPage and copy show, so
            // only a PDF background is removed with the page.
            if (bgBitmapItem.type == TYPE_BACKGROUND_PDF) {
                bgBitmapItem.delete();
            }
            pageDB.deletePage(id);
        }

        @Override
        protected void breakLink() {
            super.breakLink();
            setUpperPaper(-1);
        }

        @Override
        public int getupperID() {
            return upperPaper;
        }

        /**
         * Makes an unlinked page with a fresh id and new rows for its thumbnail and write layer;
         * the caller inserts it.
         */
        @Override
        public Paper copy() {
            int id = settingDB.getNextIndex();
            Page p = new Page(id);
            paperTable.put(id, p);
            // A PDF background is duplicated into its own row, so deleting either page later keeps
            // the other's background; library backgrounds are shared.
            if (bgBitmapItem.type == TYPE_BACKGROUND_PDF) {
                p.bgBitmapItem = bitmapManager.insertBitmap(getBackGround(), TYPE_BACKGROUND_PDF);
            } else {
                p.bgBitmapItem = bgBitmapItem;
            }
            p.upperPaper = upperPaper;
            p.name = name;
            // The new thumbnail and write rows take the current pixels of this page, loading them
            // if they had been freed.
            p.insertThumbnail(getThumbnail(), TYPE_THUMB);
            p.writeBitmapItem = bitmapManager.insertBitmap(getWrite(), TYPE_WRITE_PAGE);
            pageDB.insertPage(p);

            return p;
        }

        /**
         * Stores the name and background id; the thumbnail is not rebuilt here.
         */
        @Override
        public void update() {
            pageDB.updateName(id, name);
            pageDB.updateBackground(id, bgBitmapItem.id);
        }

        public void setThumbID(int id) {
            thumbBitmapItem = getBitmapItem(id);
        }

        public int getBackGroundID() {
            return bgBitmapItem.id;
        }

        /**
         * Memory only, and null for an unknown id; update stores it.
         */
        public void setBackGroundID(int id) {
            bgBitmapItem = getBitmapItem(id);
        }
    }

    /**
     * A top-level group of notes and pages whose cover reflects how many children it has.
     */
    public class Pack extends Paper implements Paralable {
        private RingList ringList;
        /**
         * Set by SlideSlot while the pack's children are shown inline; an open pack uses the empty
         * cover.
         */
        private boolean isOpen = false;

        private Pack(int id) {
            super(id);
            ringList = new RingList();
            ringList.upperPaper = id;
            upperPaper = -1;
        }

        /**
         * Used by SlideSlot.offset, because an open pack's children are laid out in the same strip
         * and must scroll with it.
         */
        private void offset(int x) {
            for (RingList rro : ringList) {
                Paper p = (Paper) rro;
                p.rectOffSet(x, 0);
            }
        }

        /**
         * Draws the children of an open pack inside the strip and returns the running index
         * advanced by the child count, so the strip's own count continues after the pack.
         */
        private int drawHas(Canvas canvas, int i, Rect invalidateRect, Paper selectPaper) {
            for (RingList rro : ringList) {
                Paper p = (Paper) rro;
                Rect d = new Rect();
                Rect rect = new Rect(p.imgRect);
                if (d.setIntersect(rect, invalidateRect)) {
                    Bitmap bm = p.getThumbnail();
                    if (bm != null) {
                        canvas.save();
                        canvas.clipRect(invalidateRect);
                        if (p == selectPaper) {
                            canvas.drawBitmap(bm, null, rect, alphaPaint);
                        } else {
                            canvas.drawBitmap(bm, null, rect, null);
                        }
                        float a = 0;
                        if (p instanceof Note) {
                            a = textLeftMargin;
                        } else if (p instanceof Page) {
                            // Pages get a pin 7 px left of their centre and textTopMargin below
                            // their top.
                            canvas.drawBitmap(pinBitmap, rect.exactCenterX() - 7, rect.top + textTopMargin, null);
                        }
                        canvas.drawText(p.name, rect.exactCenterX() - a, rect.top - textTopMargin, shadowPaint);
                        canvas.drawText(p.name, rect.exactCenterX() - a, rect.top - textTopMargin, textPaint);
                        canvas.restore();
                    }
                }
                // Counts every child, drawn or not.
                i++;
            }
            return i;
        }

        @Override
        public RingList getRingList() {
            return ringList;
        }

        /**
         * Same tail append as Note.addPaper, followed by a cover refresh for the new count.
         */
        @Override
        public void addPaper(Paper paper) {
            paper.setNextPaper(ringList);
            paper.setPrevPaper(ringList.getPrevRing());

            paper.setUpperPaper(id);
            updatePrev(paper);
            updateNext(paper);

            RingList pr = ringList.getPrevRing();
            pr.setNextPaper(paper);
            updateNext(pr);
            ringList.setPrevPaper(paper);

            // Keeps the cover in step with the child count after each append.
            updateThumbnail();
        }

        /**
         * Used only while loading, like Note.addRingNext; nothing is written.
         */
        @Override
        public void addRingNext(Paper paper) {
            ringList.setNextPaper(paper);
            paper.setPrevPaper(ringList);
        }

        @Override
        public void addRingPrev(Paper paper) {
            ringList.setPrevPaper(paper);
            paper.setNextPaper(ringList);
        }

        /**
         * Chooses and stores the cover id. A closed pack with 5 children counts 5, which falls in
         * the 4–6 band and gives PACK_2.
         */
        @Override
        public void updateThumbnail() {
            if (isOpen == false) {
                int id = 0;
                // Counts children by walking the ring; the loop variable itself is not needed.
                for (RingList rro : ringList) {
                    id++;
                }

                if (id < 1) {
                    id = PACK_0;
                } else if (id < 4) {
                    id = PACK_1;
                } else if (id < 7) {
                    id = PACK_2;
                } else if (id < 10) {
                    id = PACK_3;
                } else {
                    id = PACK_4;
                }

                freeThumbnail();
                initThumbnailItem(id);
                packDB.updateThumb(this.id, id);
            } else {
                // While the pack is open its children are visible in the strip, so the empty cover
                // is shown and stored.
                freeThumbnail();
                initThumbnailItem(PACK_0);
                packDB.updateThumb(this.id, PACK_0);

            }
        }

        /**
         * Unlinks the pack, removes its row, then deletes every child.
         */
        @Override
        protected void delete() {
            breakLink();
            freeThumbnail();
            packDB.deletePack(id);
            // The iterator has already moved on before each child unlinks itself.
            for (RingList r : ringList) {
                Paper paper = (Paper) r;
                paper.delete();
            }
        }

        @Override
        public Paper copy() {
            int id = settingDB.getNextIndex();
            Pack p = new Pack(id);
            paperTable.put(id, p);
            // Starts as createPack's empty pack, with thumbnail item PACK_0. Each addPaper below
            // recomputes the cover from the child count.
            p.initThumbnailItem(PACK_0);
            p.name = name;
            packDB.insertPack(p);

            for (RingList r : ringList) {
                Paper paper = (Paper) r;
                p.addPaper(paper.copy());
            }
            return p;
        }

        /**
         * Only the name is stored; the cover and links are written by their own methods.
         */
        @Override
        public void update() {
            packDB.updateName(id, name);
        }
    }

    /**
     * Implemented by Note and Pack. addPaper appends and stores the links, while addRingNext and
     * addRingPrev only tie the head or tail during loading.
     */
    private interface Paralable {
        abstract RingList getRingList();

        abstract void addPaper(Paper paper);

        abstract void addRingNext(Paper r);

        abstract void addRingPrev(Paper r);
    }

    /**
     * The main view. In mode 1 it shows the three strips with add buttons, and in mode 2 it shows
     * one note's pages as a grid. Touch goes first to the tray, then to the buttons, then to the
     * slot or preview under the finger. currentState, selectPaper, selectRect, the velocity
     * samples and the two long-press handlers are shared between the strips and the preview.
     */
    @SuppressLint({"WrongCall", "HandlerLeak"})
    public class SliderView extends View {
        private OnSliderItemClickListener listener;
        private ArrayList<SlideSlot> slots;
        private Tray tray;
        private TrashCan trashCan;
        private PreView preView;
        private SlideSlot currentSlot;
        private Paint alphaPaint;
        // The item pressed or being dragged; onDraw draws its thumbnail at selectRect as a
        // translucent ghost.
        private Paper selectPaper = null;
        private Rect selectRect = new Rect();
        // 1 for the strips, 2 for the note preview; 0 only until the constructor's setMode(1)
        // runs.
        private int currentMode = 0;
        private int currentState = STATE_NONE;
        private float startX;
        private float startY;
        private float mXVelocity;
        private float mYVelocity;

        private ArrayList<RectF> rectList;
        private RectF addPackIconRect;
        private RectF addPackImageRect;
        private RectF addNoteIconRect;
        private RectF addNoteImageRect;
        private RectF addPageIconRect;
        private RectF addPageImageRect;
        private Bitmap addBitmap;
        private int clickIndex;

        public void setOnSliderItemClickListener(OnSliderItemClickListener listener) {
            this.listener = listener;
        }

        public SliderView(Context context) {
            super(context);
            slots = new ArrayList<SlideSlot>();
            tray = new Tray();
            trashCan = new TrashCan();
            preView = new PreView();
            alphaPaint = new Paint();
            alphaPaint.setAlpha(150);

            // 처음에 시작할때에 표시되는 패스(페이지) 추가하는 아이콘 위치
            selectRect = new Rect();
            // Hit areas of the three add buttons in fixed pixels. Their order in rectList sets the
            // code passed to onButtonClick.
            addPackIconRect = new RectF(10, 240, 70, 300);
            addNoteIconRect = new RectF(10, 580, 70, 640);
            addPageIconRect = new RectF(10, 940, 70, 1000);

            // The add image is drawn inside each hit area, inset 13 px on three sides.
            addPackImageRect = new RectF(23, 253, 57, 288);
            addNoteImageRect = new RectF(23, 593, 57, 628);
            addPageImageRect = new RectF(23, 953, 57, 988);

            rectList = new ArrayList<RectF>();
            rectList.add(addPackIconRect);
            rectList.add(addNoteIconRect);
            rectList.add(addPageIconRect);

            // One bitmap drawn in all three image rects; release recycles it.
            addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add);

            // The strips are added later by initSlideView, so this first init finds no slots.
            setMode(1, null);
        }

        /**
         * SliderView 2가지 화면 간을 이동하는 메소드, 화면(Mode)를 결정할때에도 사용 (1 : 처음화면, 2 : 패스보는 화면(프리뷰))
         *
         * @param mode SliderView에 나타낼 화면Mode를 정하는 변수 (1 : 처음화면 , 2 : 패스보는 화면(프리뷰))
         * @param n    mode가 2인 상태로 Note 객체를 연결해 해당 Note패스를 화면에 나타낸다.
         */
        private void setMode(int mode, Note n) {
            // Only a real change of mode does anything, so asking for mode 2 with a different note
            // while already in mode 2 keeps the current note.
            if (this.currentMode != mode) {
                this.currentMode = mode;
                if (currentMode == 1) {
                    // On running out of memory while loading the background, unpinned bitmaps are
                    // freed and the load is tried once more.
                    try {
                        setBackgroundResource(R.drawable.home_bg);
                    } catch (OutOfMemoryError e) {
                        recycleCache();
                        setBackgroundResource(R.drawable.home_bg);
                    }
                    init();
                } else if (currentMode == 2) {
                    try {
                        setBackgroundResource(R.drawable.preview_bg);
                    } catch (OutOfMemoryError e) {
                        recycleCache();
                        setBackgroundResource(R.drawable.preview_bg);
                    }
                    preView.insertNote(n);
                }
                this.invalidate();
            }
        }

        /**
         * 각각의 SlideSlot에 고유의 아이디와 슬라이드 공간을 합쳐주는 메소드
         *
         * @param ring   각자의 전체 RingList
         * @param width  슬라이드 공간의 너비
         * @param height 슬라이드 공간의 높이
         * @param top    슬라이드 공간의 Top
         * @param left   슬라이드 공간의 Left
         */
        private void setArray(RingList ring, int width, int height, int left, int top) {
            // Slots are used by position, so the order of setArray calls fixes which strip holds
            // packs, notes and pages.
            SlideSlot s = new SlideSlot(width, height, left, top);
            s.ring = ring;
            slots.add(s);
        }

        /**
         * 현재 화면Mode에 맞게 슬롯 또는 프리뷰를 초기화하는 메소드
         */
        public void init() {
            // Lays out whatever the current mode shows and requests a redraw.
            if (currentMode == 1) {
                for (SlideSlot r : slots) {
                    r.init();
                }
            } else if (currentMode == 2) {
                preView.init();
            }
            this.invalidate();
        }

        public boolean isNoteMode() {
            return currentMode == 2;
        }

        // Stops the preview's fling before leaving, so no queued step scrolls a grid that is no
        // longer shown.
        public void back() {
            if (currentMode == 2) {
                this.preView.animateHandler.removeMessages(1445);
                setMode(1, null);
            }
        }

        // Frees the strip thumbnails and the add image; the view should not draw afterwards.
        public void release() {
            for (SlideSlot s : slots) {
                s.release();
            }
            addBitmap.recycle();
        }

        /**
         * 여기서부터는 오미니노트 메인 View의 터치 이벤트부터 그려지기까지 의 매커니즘들
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Always returns true, so this view keeps every gesture it receives.
            float x = event.getX();
            float y = event.getY();
            long time = event.getEventTime();
            if (currentMode == 1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A drag out of the tray has priority over the buttons and strips.
                    if (tray.touchDown(x, y)) {
                        return true;
                    }
                    // A press on an add button only records which button; the listener fires if
                    // the finger lifts inside the same button.
                    for (int i = 0; i < rectList.size(); i++) {
                        if (rectList.get(i).contains(x, y)) {
                            currentState = STATE_CLICK;
                            clickIndex = i;
                            return true;
                        }
                    }

                    // The strip that took the press keeps the rest of the gesture through
                    // currentSlot, even if the finger leaves it.
                    for (SlideSlot s : slots) {
                        if (s.invalidateRect.contains((int) x, (int) y)) {
                            currentSlot = s;
                            currentSlot.touchDown(x, y, time);
                            return true;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (tray.touchMove(x, y)) {
                        return true;
                    }
                    // Without a strip press there is nothing to move; button presses ignore
                    // movement.
                    if (currentSlot != null) {
                        currentSlot.touchMove(x, y, time);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (tray.touchUp(x, y)) {
                        currentState = STATE_NONE;
                        return true;
                    }
                    // Ending the gesture hands the strip its up event and clears the capture.
                    if (currentSlot != null) {
                        currentSlot.touchUp(x, y);
                        currentSlot = null;
                    } else {
                        // The click code is 1111 plus the button index.
                        if (currentState == STATE_CLICK) {
                            if (rectList.get(clickIndex).contains(x, y)) {
                                if (listener != null) {
                                    listener.onButtonClick(clickIndex + 1111);
                                }
                            }
                        }
                    }
                    currentState = STATE_NONE;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled strip gesture keeps its fling; a cancelled tray drag drops the
                    // ghost.
                    if (currentSlot != null) {
                        currentSlot.touchCancel(x, y);
                        currentSlot = null;
                    } else {
                        if (currentState != STATE_CLICK)
                            tray.touchCancel(x, y);
                    }
                    currentState = STATE_NONE;
                }
            } else if (currentMode == 2) {
                // In the preview every press not taken by the tray goes to the grid; cancel events
                // are not handled in this mode.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (tray.touchDown(x, y))
                        return true;
                    preView.touchDown(x, y, time);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (tray.touchMove(x, y))
                        return true;
                    preView.touchMove(x, y, time);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (tray.touchUp(x, y))
                        return true;
                    preView.touchUp(x, y, time);
                }
            }

            return true;
        }

        // A ring buffer of the last 10 touch samples, which computeCurrentVelocity turns into a
        // fling speed.
        private final float[] mPastX = new float[NUM_PAST];
        private final float[] mPastY = new float[NUM_PAST];
        private final long[] mPastTime = new long[NUM_PAST];
        private static final int NUM_PAST = 10;
        private static final int LONGEST_PAST_TIME = 200;
        private static final float CUT_VELOCITY = 4.0f;
        private static final int VELOCITY_UNIT = 20;
        private static final float FRICTION = 0.95f;
        private int mLastTouch;

        // Writes into the slot after the newest, wrapping, so after slot 9 comes slot 0.
        private void addMotionEvent(float x, float y, long time) {
            final int N = NUM_PAST;
            int touchIndex = (mLastTouch + 1) % N;
            mPastTime[touchIndex] = Long.MIN_VALUE;
            mPastX[touchIndex] = x;
            mPastY[touchIndex] = y;
            mPastTime[touchIndex] = time;
            mLastTouch = touchIndex;

        }

        // Marks every sample as unused with Long.MIN_VALUE, so the next gesture does not mix in
        // old points.
        private void clear() {
            final long[] pastTime = mPastTime;
            final int N = NUM_PAST;
            for (int i = 0; i < N; i++) {
                pastTime[i] = Long.MIN_VALUE;
            }
        }

        private static final float MAX_VELOCITY = 40f;

        // Estimates the speed from the samples taken in the last 200 ms. units 20 turns pixels per
        // millisecond into pixels per 20 ms, the step of the fling handlers. Each sample's speed
        // is measured from the oldest kept sample and folded into a running average, and the
        // result is clamped to ±maxVelocity.
        private void computeCurrentVelocity(int units, float maxVelocity) {
            final float[] pastX = mPastX;
            final float[] pastY = mPastY;
            final long[] pastTime = mPastTime;
            final int N = NUM_PAST;
            final int startTouch = mLastTouch;
            int nextTouch = startTouch;

            // The walk back stops at a sample older than 200 ms before the newest, or when it
            // would wrap onto the newest.
            long oldestTime = pastTime[nextTouch];
            if (oldestTime != Long.MIN_VALUE) {
                final float acceptableTime = oldestTime - LONGEST_PAST_TIME;
                int touch = (nextTouch + N - 1) % N;
                while (pastTime[touch] >= acceptableTime && touch != startTouch) {
                    nextTouch = touch;
                    touch = (nextTouch + N - 1) % N;
                }
            }
            float oldestX = pastX[nextTouch];
            float oldestY = pastY[nextTouch];
            oldestTime = pastTime[nextTouch];
            int dur;
            float accumX = 0;
            float accumY = 0;
            // count is how many samples follow the oldest kept one.
            final int count = (startTouch - nextTouch + N) % N;
            float N2 = count + 1;
            // With more than two samples after the oldest, the newest is left out of the average.
            if (N2 > 3.0f)
                N2 -= 1.0f;
            for (int i = 1; i < N2; i++) {
                int rightIndex = (nextTouch + i) % N;
                dur = (int) (pastTime[rightIndex] - oldestTime);
                if (dur != 0) {
                    float dist = pastX[rightIndex] - oldestX;
                    // For samples at x 100, 110 and 130 at 0, 10 and 20 ms, the speeds are
                    // (10/10)·20 = 20 and (30/20)·20 = 30.
                    float vel = (dist / dur) * units;
                    if (accumX == 0) {
                        accumX = vel;
                    } else {
                        // Halving with the previous value weights later samples more; the example
                        // above averages to 25.
                        accumX = (accumX + vel) * 0.5f;
                    }
                    dist = pastY[rightIndex] - oldestY;
                    vel = (dist / dur) * units;
                    if (accumY == 0) {
                        accumY = vel;
                    } else {
                        accumY = (accumY + vel) * 0.5f;
                    }
                }
            }

            // The strips cap speed at MAX_VELOCITY 40, while the preview passes one million, which
            // in effect does not cap it.
            mXVelocity = accumX < 0 ? Math.max(accumX, -maxVelocity) : Math.min(accumX, maxVelocity);
            mYVelocity = accumY < 0 ? Math.max(accumY, -maxVelocity) : Math.min(accumY, maxVelocity);
        }

        /**
         * SliderView의 마지막 부분이며, OmniManager의 모든 View중에서 제일 main에 있다.
         *
         * @param canvas 여기에 전부다 그려진다.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // Strips first, then the add icons, then the tray, the trash can and the ghost on top
            // in both modes.
            if (currentMode == 1) {
                for (SlideSlot r : slots) {
                    r.onDraw(canvas);
                }
                canvas.drawBitmap(addBitmap, null, addPackImageRect, null);
                canvas.drawBitmap(addBitmap, null, addNoteImageRect, null);
                canvas.drawBitmap(addBitmap, null, addPageImageRect, null);
            } else if (currentMode == 2) {
                preView.onDraw(canvas);
            }

            tray.onDraw(canvas);
            trashCan.onDraw(canvas);
            // The ghost follows the finger at alpha 150.
            if (selectPaper != null) {
                canvas.drawBitmap(selectPaper.getThumbnail(), null, selectRect, alphaPaint);
            }
        }

        /**
         * 현재 클릭된 패스가 주어진 패스(삽입시키고자하는 새로운 패스)를 포함(삽입)하고자 하는지 유무 판단하는 메소드들
         *
         * @param x      좌표 x
         * @param y      좌표 y
         * @param papers 주어진 패스들(리스트)
         * @return
         */
        private boolean isInsert(float x, float y, Paper... papers) {
            // Reports whether dropping at (x, y) would put the first paper inside the item under
            // the finger. That item must not be a page, the dragged item must not be a pack, and a
            // note cannot go into a note. So notes and pages fit into packs and pages fit into
            // notes.
            if (papers.length == 0)
                return false;

            Paper p1 = papers[0];

            for (SlideSlot r : slots) {
                if (r.onSlot(x, y)) {
                    Paper pl = r.getPaper(x, y);
                    if (pl != null) {
                        // The point must be on the target's image, not only its cell, so the gaps
                        // between thumbnails never count as inside.
                        if (pl.imgRect.contains((int) x, (int) y) && (!(pl instanceof Note) || !(p1 instanceof Note)) && !(pl instanceof Page) && !(p1 instanceof Pack))
                            return true;
                    }
                }
            }
            return false;
        }

        /**
         * 롱클릭으로 끌어온 패스를 터치업한 위치로 옮기는 매커니즘
         *
         * @param x
         * @param y
         * @param papers
         */
        private void intoItem(float x, float y, Paper... papers) {
            // Drops one dragged paper in mode 1: into a container, next to an item, or at the end
            // of its own top-level strip. Afterwards every strip is laid out again and pulled back
            // inside its range.
            if (currentMode == 1) {
                Paper p1 = papers[0];

                for (SlideSlot r : slots) {
                    if (r.onSlot(x, y)) {
                        Paper pl = r.getPaper(x, y);
                        if (pl != null) {
                            // Same test as isInsert, so the shrunken ghost matches what actually
                            // happens.
                            if (pl.imgRect.contains((int) x, (int) y) && (!(pl instanceof Note) || !(p1 instanceof Note)) && !(pl instanceof Page) && !(p1 instanceof Pack)) {
                                moveParalPaper((Paralable) pl, papers);
                            } else if ((pl.getupperID() != -1 && !(p1 instanceof Pack)) || pl.getClass() == p1.getClass()) {
                                // The centre of the target's image decides the side: dropping left
                                // of centre places the paper before the target, otherwise after
                                // it.
                                int a = pl.imgRect.left + (pl.imgRect.width() >> 1);
                                // 해당 슬라이드의 페이퍼 아이콘에서 x값이 왼쪽이냐 오른쪽이냐
                                if (a > x) {
                                    addPaperPrev(pl, papers);
                                } else {
                                    addPaperNext(pl, papers);
                                }
                            }
                        } else if (p1 instanceof Pack && slots.indexOf(r) == 0) {
                            // Dropping on empty space in the strip of the same kind appends to its
                            // end, because inserting before the sentinel means inserting after the
                            // tail.
                            addPaperPrev(r.ring, papers);
                        } else if (p1 instanceof Note && slots.indexOf(r) == 1) {
                            addPaperPrev(r.ring, papers);
                        } else if (p1 instanceof Page && slots.indexOf(r) == 2) {
                            addPaperPrev(r.ring, papers);
                        }
                        // Every strip is laid out again, since a move can empty one strip while
                        // filling another.
                        init();
                        for (SlideSlot s : slots) {
                            s.correctionSlide();
                        }
                        invalidate();
                        return;
                    }
                }
            } else if (currentMode == 2) {
                // In the preview only pages can be reordered, and only by dropping on a page cell
                // of the open note.
                if (!(papers[0] instanceof Page)) {
                    return;
                }
                // Cells are hit by iconRect here, so a drop between thumbnails still lands on a
                // page.
                for (RingList rro : preView.currentNote.ringList) {
                    Page p = (Page) rro;
                    if (p.iconRect.contains((int) x, (int) y)) {
                        int a = p.imgRect.left + (p.imgRect.width() >> 1);
                        if (a > x) {
                            addPaperPrev(p, papers);
                        } else {
                            addPaperNext(p, papers);
                        }
                        preView.init();
                        invalidate();
                        break;
                    }
                }
            }
        }

        /**
         * 애초에 패스 입장을 터치업 했을때에만 활용됐던 메소드와 쌍둥이 메소드, 레이아웃상의 슬라이드된 부분이 아니라 터치된 위치의 패스들의 Ring리스트를 조작하는 방식에 관한 메소드
         * 터치업뿐만 아니라, 클립보드로 꺼내 놓은 패스를 터치업한 위치에 있는 여러 대상들과 결합시키거나 옮기는 메소드이다
         *
         * @param x      터치된 좌표 x
         * @param y      터치된 좌표 y
         * @param papers 클립보드에 있었던 패스들(여러개 선택했을 경우 인자에 여러개가 들어온다)
         */
        private void copyOrMoveIntoItem(float x, float y, final Paper... papers) {
            // Drops the tray's papers with the same targeting as intoItem, but asks whether to
            // copy, move or cancel. The chosen work runs on a worker thread behind the indicator,
            // and the relayout is posted back. A move also empties the tray; a copy leaves the
            // tray filled for another drop.
            if (currentMode == 1) {
                Paper p1 = papers[0];

                for (final SlideSlot slot : slots) {
                    if (slot.onSlot(x, y)) {
                        final Paper pl = slot.getPaper(x, y);
                        if (pl != null) {
                            // Same container test as isInsert; the chosen action fills or moves
                            // into the target.
                            if (pl.imgRect.contains((int) x, (int) y) && (!(pl instanceof Note) || !(p1 instanceof Note)) && !(pl instanceof Page) && !(p1 instanceof Pack)) {
                                // Nothing changes until the user picks an action; cancel leaves
                                // everything as it was.
                                new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_clipboard).setPositiveButton(R.string.str_copy, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs on the indicator's worker thread, so every
                                                // database write for the copy happens off the UI
                                                // thread.
                                                copyParalPaper((Paralable) pl, papers);
                                                // Views are touched only in the runnable posted back
                                                // through indicatorHandler.
                                                indicatorHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        init();
                                                        for (SlideSlot r : slots) {
                                                            r.correctionSlide();
                                                        }
                                                        invalidate();
                                                        indicatorLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        };
                                        needIndicator(r);
                                    }
                                }).setNeutralButton(R.string.str_translate, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                moveParalPaper((Paralable) pl, papers);
                                                indicatorHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        init();
                                                        for (SlideSlot r : slots) {
                                                            r.correctionSlide();
                                                        }
                                                        invalidate();
                                                        tray.clearTray();
                                                        indicatorLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        };
                                        needIndicator(r);
                                    }
                                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            } else if ((pl.getupperID() != -1 && !(p1 instanceof Pack)) || pl.getClass() == p1.getClass()) {
                                // Left of the image centre copies or moves before the target,
                                // otherwise after it.
                                int a = pl.imgRect.left + (pl.imgRect.width() >> 1);
                                if (a > x) {
                                    new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_clipboard).setPositiveButton(R.string.str_copy, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Runnable r = new Runnable() {
                                                @Override
                                                public void run() {
                                                    copyPaperPrev(pl, papers);
                                                    indicatorHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            init();
                                                            for (SlideSlot r : slots) {
                                                                r.correctionSlide();
                                                            }
                                                            invalidate();
                                                            indicatorLayout.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            };
                                            needIndicator(r);
                                        }
                                    }).setNeutralButton(R.string.str_translate, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Runnable r = new Runnable() {
                                                @Override
                                                public void run() {
                                                    addPaperPrev(pl, papers);
                                                    indicatorHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            init();
                                                            for (SlideSlot r : slots) {
                                                                r.correctionSlide();
                                                            }
                                                            invalidate();
                                                            tray.clearTray();
                                                            indicatorLayout.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            };
                                            needIndicator(r);
                                        }
                                    }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                } else {
                                    new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_clipboard).setPositiveButton(R.string.str_copy, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Runnable r = new Runnable() {
                                                @Override
                                                public void run() {
                                                    copyPaperNext(pl, papers);
                                                    indicatorHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            init();
                                                            for (SlideSlot r : slots) {
                                                                r.correctionSlide();
                                                            }
                                                            invalidate();
                                                            indicatorLayout.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            };
                                            needIndicator(r);
                                        }
                                    }).setNeutralButton(R.string.str_translate, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Runnable r = new Runnable() {
                                                @Override
                                                public void run() {
                                                    addPaperNext(pl, papers);
                                                    indicatorHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            init();
                                                            for (SlideSlot r : slots) {
                                                                r.correctionSlide();
                                                            }
                                                            invalidate();
                                                            tray.clearTray();
                                                            indicatorLayout.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            };
                                            needIndicator(r);
                                        }
                                    }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                }
                            }
                        } else {
                            // Empty space in the matching strip appends to its end, as in
                            // intoItem.
                            if (p1 instanceof Pack && slots.indexOf(slot) == 0) {
                                new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_clipboard).setPositiveButton(R.string.str_copy, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                copyPaperPrev(slot.ring, papers);
                                                indicatorHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        init();
                                                        for (SlideSlot r : slots) {
                                                            r.correctionSlide();
                                                        }
                                                        invalidate();
                                                        indicatorLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        };
                                        needIndicator(r);
                                    }
                                }).setNeutralButton(R.string.str_translate, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                addPaperPrev(slot.ring, papers);
                                                indicatorHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        init();
                                                        for (SlideSlot r : slots) {
                                                            r.correctionSlide();
                                                        }
                                                        invalidate();
                                                        tray.clearTray();
                                                        indicatorLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        };
                                        needIndicator(r);
                                    }
                                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            } else if (p1 instanceof Note && slots.indexOf(slot) == 1) {
                                new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_clipboard).setPositiveButton(R.string.str_copy, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                copyPaperPrev(slot.ring, papers);
                                                indicatorHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        init();
                                                        for (SlideSlot r : slots) {
                                                            r.correctionSlide();
                                                        }
                                                        invalidate();
                                                        indicatorLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        };
                                        needIndicator(r);
                                    }
                                }).setNeutralButton(R.string.str_translate, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                addPaperPrev(slot.ring, papers);
                                                indicatorHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        init();
                                                        for (SlideSlot r : slots) {
                                                            r.correctionSlide();
                                                        }
                                                        invalidate();
                                                        tray.clearTray();
                                                        indicatorLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        };
                                        needIndicator(r);
                                    }
                                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            } else if (p1 instanceof Page && slots.indexOf(slot) == 2) {
                                new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_clipboard).setPositiveButton(R.string.str_copy, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                copyPaperPrev(slot.ring, papers);
                                                indicatorHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        init();
                                                        for (SlideSlot r : slots) {
                                                            r.correctionSlide();
                                                        }
                                                        invalidate();
                                                        indicatorLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        };
                                        needIndicator(r);
                                    }
                                }).setNeutralButton(R.string.str_translate, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                addPaperPrev(slot.ring, papers);
                                                indicatorHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        init();
                                                        for (SlideSlot r : slots) {
                                                            r.correctionSlide();
                                                        }
                                                        invalidate();
                                                        tray.clearTray();
                                                        indicatorLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        };
                                        needIndicator(r);
                                    }
                                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            }
                        }
                        return;
                    }
                }
            } else if (currentMode == 2) {
                // In the preview only pages can be dropped.
                if (!(papers[0] instanceof Page)) {
                    return;
                }
                for (RingList rro : preView.currentNote.ringList) {
                    final Page p = (Page) rro;
                    if (p.iconRect.contains((int) x, (int) y)) {
                        int a = p.imgRect.left + (p.imgRect.width() >> 1);
                        if (a > x) {
                            new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_clipboard).setPositiveButton(R.string.str_copy, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            copyPaperPrev(p, papers);
                                            indicatorHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    preView.init();
                                                    invalidate();
                                                    indicatorLayout.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    };
                                    needIndicator(r);
                                }
                            }).setNeutralButton(R.string.str_translate, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            addPaperPrev(p, papers);
                                            indicatorHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    preView.init();
                                                    invalidate();
                                                    tray.clearTray();
                                                    indicatorLayout.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    };
                                    needIndicator(r);
                                }
                            }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        } else {
                            new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_clipboard).setPositiveButton(R.string.str_copy, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            copyPaperNext(p, papers);
                                            indicatorHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    preView.init();
                                                    invalidate();
                                                    indicatorLayout.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    };
                                    needIndicator(r);
                                }
                            }).setNeutralButton(R.string.str_translate, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            addPaperNext(p, papers);
                                            indicatorHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    preView.init();
                                                    invalidate();
                                                    tray.clearTray();
                                                    indicatorLayout.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    };
                                    needIndicator(r);
                                }
                            }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                        return;
                    }
                }
                // A drop outside every page cell appends after the note's last page.
                new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_clipboard).setPositiveButton(R.string.str_copy, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                // The sentinel's prev reference is the tail, set whenever a page
                                // is appended or linked before it.
                                copyPaperNext(preView.currentNote.ringList.prevPaper, papers);
                                indicatorHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        preView.init();
                                        invalidate();
                                        indicatorLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        };
                        needIndicator(r);
                    }
                }).setNeutralButton(R.string.str_translate, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                addPaperNext(preView.currentNote.ringList.prevPaper, papers);
                                indicatorHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        preView.init();
                                        invalidate();
                                        tray.clearTray();
                                        indicatorLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        };
                        needIndicator(r);
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        }

        /**
         * 고정되있는 패스를 터치해서 떼냈을때에 클립보드로 끌려오는 패스들은 원래 패스와 링크가 다 끊기는 방식의 메소드
         *
         * @param pl     들고 있는 패스
         * @param papers 들고 있는 패스 기준(붙어 있었던 기준) 밑의 패스들
         */
        private void moveParalPaper(Paralable pl, Paper... papers) {
            // Papers are appended one by one, so they keep the tray's order at the end of the
            // container.
            for (Paper p : papers) {
                p.breakLink();
                pl.addPaper(p);
            }
        }

        /**
         * 복사뜨기
         *
         * @param pl     복사떠낼 대상 패스
         * @param papers 원래 복사할 대상들
         */
        private void copyParalPaper(Paralable pl, Paper... papers) {
            // The originals stay where they are; each copy gets fresh ids and rows.
            for (Paper p : papers) {
                Paper pp = p.copy();
                pl.addPaper(pp);
            }
        }

        private void copyPaperNext(RingList right, Paper... papers) {
            // Inserts copies one after another, each after the previous copy, so their order is
            // kept: anchor A with papers X and Y gives A, X′, Y′.
            RingList l = right;
            RingList r;
            Paper p2;
            // The anchor's pack cover is refreshed first, and each copy's new pack after its
            // insertion.
            RingList u = l.getUpperRing();
            if (u != null && u instanceof Pack) {
                Pack pack = (Pack) u;
                pack.updateThumbnail();
            }
            for (Paper p : papers) {
                // A copy of a note or pack carries its children with it.
                p2 = p.copy();
                l.insertNextPaper(p2);
                // The next copy goes after this one.
                l = p2;
                r = l.getUpperRing();
                if (r != null && r instanceof Pack) {
                    Pack pack = (Pack) r;
                    pack.updateThumbnail();
                }
            }
        }

        private void copyPaperPrev(RingList left, Paper... papers) {
            // Inserting before left means inserting after its predecessor; for a sentinel that
            // predecessor is the tail, so the copies are appended.
            copyPaperNext(left.getPrevRing(), papers);
        }

        private void addPaperNext(RingList right, Paper... papers) {
            // Moves papers in order after right, detaching each first; the anchor advances to each
            // moved paper.
            RingList l = right;
            RingList r;
            RingList u = l.getUpperRing();
            if (u != null && u instanceof Pack) {
                Pack pack = (Pack) u;
                pack.updateThumbnail();
            }
            int i = 0;
            for (Paper p : papers) {
                // A paper dropped beside itself is left alone when it is first; once one paper has
                // moved, all the rest move.
                if (i != 0 || p != l) {
                    i++;
                    // Detaching first keeps the old neighbours joined and stored before the paper
                    // is spliced in.
                    p.breakLink();
                    l.insertNextPaper(p);
                    l = p;
                    r = l.getUpperRing();
                    if (r != null && r instanceof Pack) {
                        Pack pack = (Pack) r;
                        pack.updateThumbnail();
                    }
                }
            }
        }

        private void addPaperPrev(RingList left, Paper... papers) {
            // Before left means after left's predecessor; for a sentinel that is the tail, so the
            // papers are appended.
            addPaperNext(left.getPrevRing(), papers);
        }

        @SuppressLint("WrongCall")
        private class Tray {
            /**
             * The kind of paper the tray holds; STACK_NONE lets the next added paper choose the
             * kind.
             */
            private static final int STACK_NONE = 1;
            private static final int STACK_PAGE = 2;
            private static final int STACK_NOTE = 3;
            private static final int STACK_PACK = 4;
            /**
             * The tray's contents in the order they were added; a drop hands them on in this
             * order.
             */
            private ArrayList<Paper> trayPaper;
            private Drawable tray0;
            private Drawable tray1;
            private Drawable tray2;
            private Drawable tray3;
            private Rect r;
            private Drawable currentTray;
            /**
             * Set by the first paper added and reset to STACK_NONE when the tray empties.
             */
            private int currentItem = STACK_NONE;
            /**
             * True while a drag started on the tray; the strip drawing uses it to stop dimming its
             * own pressed item.
             */
            private boolean getTouch = false;
            private Paint trayTextPaint;

            private Tray() {
                // Fixed area 236×95 at (120, 1185), shared by all four images.
                r = new Rect(0, 0, 236, 95);
                r.offset(120, 1185);
                tray0 = getResources().getDrawable(R.drawable.tray_00);
                tray1 = getResources().getDrawable(R.drawable.tray_01);
                tray2 = getResources().getDrawable(R.drawable.tray_03);
                tray3 = getResources().getDrawable(R.drawable.tray_04);
                tray0.setBounds(r);
                tray1.setBounds(r);
                tray2.setBounds(r);
                tray3.setBounds(r);
                currentTray = tray0;
                trayPaper = new ArrayList<Paper>();

                trayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                trayTextPaint.setTextSize(20.0f);
                // White at alpha 0x99, right-aligned, for the item count.
                trayTextPaint.setColor(0x99ffffff);
                trayTextPaint.setTextAlign(Paint.Align.RIGHT);
            }

            private void addPaper(Paper p) {
                // A paper already in the tray, matched by id, is not added again.
                for (Paper pp : trayPaper) {
                    if (pp.id == p.id) {
                        return;
                    }
                }
                int type;
                if (p instanceof Page) {
                    type = STACK_PAGE;
                } else if (p instanceof Note) {
                    type = STACK_NOTE;
                } else if (p instanceof Pack) {
                    type = STACK_PACK;
                } else return;
                // Mixing kinds is refused with a warning dialog, and the tray keeps what it holds.
                if (type != currentItem && currentItem != STACK_NONE) {
                    new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_warning).setMessage(R.string.str_msg_warning_tray).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    // The first paper sets the kind, and the image is updated for the new count.
                    currentItem = type;
                    trayPaper.add(p);
                    refreshIcon();
                }
            }

            private void removePaper(Paper paper) {
                // Matched by identity; leaving the loop right after the removal avoids the
                // for-each throwing ConcurrentModificationException.
                for (Paper p : trayPaper) {
                    if (p == paper) {
                        trayPaper.remove(p);
                        break;
                    }
                }
            }

            private void refreshIcon() {
                int size = trayPaper.size();
                // Image by count: empty uses tray0 and resets the kind, 1–3 uses tray1, 4–6 tray2,
                // 7 and more tray3.
                if (size < 1) {
                    currentTray = tray0;
                    currentItem = STACK_NONE;
                } else if (size < 4) {
                    currentTray = tray1;
                } else if (size < 7) {
                    currentTray = tray2;
                } else {
                    currentTray = tray3;
                }
                // Only the tray area is redrawn.
                invalidate(r);
            }

            private boolean touchDown(float x, float y) {
                // A press counts only when the tray has something in it; the ghost shows the first
                // paper.
                if (!trayPaper.isEmpty() && r.contains((int) x, (int) y)) {
                    getTouch = true;
                    selectPaper = trayPaper.get(0);
                    selectRect.set(selectPaper.imgRect);
                    selectRect.offsetTo((int) x, (int) y);
                    // Unary minus binds before the shift, so a 101 px width moves by −51, centring
                    // the ghost on the finger.
                    selectRect.offset(-selectRect.width() >> 1, -selectRect.height() >> 1);
                    invalidate(selectRect);
                    return true;
                }
                return false;
            }

            /**
             * Moves the ghost after each finger move, redrawing both its old and new areas.
             */
            private boolean touchMove(float x, float y) {
                if (getTouch) {
                    invalidate(selectRect);
                    selectRect.set(selectPaper.imgRect);
                    selectRect.offsetTo((int) x, (int) y);
                    selectRect.offset(-selectRect.width() >> 1, -selectRect.height() >> 1);
                    // The ghost shrinks by an eighth on each side over a valid container, so a 160
                    // px wide ghost loses 20 px each side.
                    if (isInsert(x, y, selectPaper)) {
                        int wi = selectRect.width() >> 3;
                        int he = selectRect.height() >> 3;
                        selectRect.inset(wi, he);
                    }
                    invalidate(selectRect);
                    return true;
                }
                return false;
            }

            /**
             * Ends a tray drag: over the trash can it empties the tray without deleting anything;
             * elsewhere it drops every tray paper.
             */
            private boolean touchUp(float x, float y) {
                if (getTouch) {
                    // Cleared first so onDraw stops drawing the ghost, while selectRect is still
                    // needed for the trash test.
                    selectPaper = null;
                    invalidate(selectRect);
                    if (trashCan.onTrashCan(selectRect)) {
                        clearTray();
                        refreshIcon();
                    } else if (trayPaper.size() > 0) {
                        // The array keeps the tray order for copyOrMoveIntoItem.
                        Paper[] ps = new Paper[trayPaper.size()];
                        for (int i = 0; i < ps.length; i++) {
                            ps[i] = trayPaper.get(i);
                        }
                        copyOrMoveIntoItem(x, y, ps);
                    }
                    selectRect.setEmpty();
                    getTouch = false;
                    return true;
                }
                return false;
            }

            /**
             * Drops the ghost without acting; the tray keeps its papers.
             */
            private void touchCancel(float x, float y) {
                if (getTouch) {
                    selectPaper = null;
                    invalidate(selectRect);
                    selectRect.setEmpty();
                    getTouch = false;
                }
            }

            /**
             * Does not redraw; callers refresh or invalidate afterwards.
             */
            private void clearTray() {
                trayPaper.clear();
                currentTray = tray0;
                currentItem = STACK_NONE;
            }

            /**
             * Any overlap with the tray area counts as a drop on it.
             */
            private boolean onTray(Rect rect) {
                return Rect.intersects(r, rect);
            }

            private void onDraw(Canvas canvas) {
                currentTray.draw(canvas);

                // The count is drawn 25 px in from the right edge and 10 px up from the bottom.
                canvas.drawText("" + trayPaper.size(), r.right - 25, r.bottom - 10, trayTextPaint);
            }
        }

        @SuppressLint("WrongCall")
        private class TrashCan {
            /**
             * Fixed area 125×79 at (575, 1201); a ghost overlapping it deletes.
             */
            private Drawable trash;
            private Rect r;

            private TrashCan() {
                trash = getResources().getDrawable(R.drawable.trash_can);
                r = new Rect(0, 0, 125, 79);
                r.offset(575, 1201);
                trash.setBounds(r);
            }

            /**
             * Any overlap counts, like onTray.
             */
            private boolean onTrashCan(Rect rect) {
                return Rect.intersects(r, rect);
            }

            private void putTrash(final Paper... papers) {
                // Deletes only after confirmation, on a worker thread behind the indicator, and
                // then lays out whatever mode is shown.
                new AlertDialog.Builder(getContext()).setTitle(R.string.str_title_delete).setMessage(R.string.str_msg_delete).setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                // Papers are deleted in order; a paper whose thumbnail id is 0
                                // ends the loop and the rest are kept.
                                for (Paper p : papers) {
                                    if (p.getBitmapID() == 0)
                                        break;
                                    // Taken before delete, which clears the upper id, so the
                                    // pack's cover can be refreshed for its new count.
                                    RingList r = p.getUpperRing();
                                    p.delete();
                                    tray.removePaper(p);
                                    if (r != null && r instanceof Pack) {
                                        Pack pack = (Pack) r;
                                        pack.updateThumbnail();
                                    }
                                }
                                // The UI refresh is posted back to the handler's thread.
                                indicatorHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tray.refreshIcon();
                                        if (currentMode == 1) {
                                            for (SlideSlot r : slots) {
                                                r.init();
                                                r.correctionSlide();
                                            }
                                        } else if (currentMode == 2) {
                                            preView.init();
                                            preView.correctionSlide();
                                        }
                                        indicatorLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        };
                        needIndicator(r);
                    }
                }).setNeutralButton(R.string.str_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }

            /**
             * Drawn in both modes after the tray.
             */
            private void onDraw(Canvas canvas) {
                trash.draw(canvas);
            }
        }

        @SuppressLint("WrongCall")
        private class PreView {
            /**
             * The note shown in mode 2. Its cover fills cell 0 and its pages fill cells 1 onward.
             */
            private Note currentNote;
            /**
             * How far the grid is scrolled down, in pixels; every rectangle is moved by −top.
             */
            private int top;
            /**
             * Starts at screen height minus 48, and after any scroll it is top plus the screen
             * height.
             */
            private int bottom;
            /**
             * After init, the number of pages; scrolling needs at least 16.
             */
            private int index;
            /**
             * Full content height: rows times cell height plus the top and bottom margins.
             */
            private int maxHeight;

            /**
             * While the scroll-to-top animation runs, new presses are ignored.
             */
            private boolean topScrollAnimation = false;
            private boolean topBtnPressed = false;
            private boolean isStart = false;
            /**
             * Holds four margins, not a rectangle: left 50, top 50, right 50 and bottom 150,
             * passed as such to set16upSize.
             */
            private Rect marginRect;
            private Rect invalidateRect;
            private Rect drawRect;

            private Bitmap topBtn;
            private Rect topBtnRect;
            private Rect topBtnSelectRect;

            /**
             * Scrolls to the top in halving steps, 5 ms apart. From top 400 the positions run 200,
             * 100, 50, 25, 13, 7, 4, and then 0: once the rest after a step would be 2 or less,
             * the whole remainder is moved.
             */
            private Handler topScrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 carries the distance still to go; the next message carries what will be
                    // left after this step.
                    int move = msg.arg1 >> 1;
                    int v = top - move;
                    if (v > 2) {
                        offset(-move);
                        invalidate(invalidateRect);
                        sendMessageDelayed(obtainMessage(1445, v, 0), 5);
                    } else {
                        offset(-msg.arg1);
                        invalidate(invalidateRect);
                        topScrollAnimation = false;
                    }
                }
            };

            /**
             * Fling step every 20 ms: scrolls by the vertical speed and slows it by FRICTION 0.95
             * until its size is 4 or less.
             */
            private Handler animateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // An upward finger gives a negative speed, which scrolls the content up.
                    if (Math.abs(mYVelocity) > CUT_VELOCITY) {
                        scroll((int) -mYVelocity);
                        mYVelocity = mYVelocity * FRICTION;
                        invalidate(invalidateRect);
                        this.sendEmptyMessageDelayed(1445, 20);
                    }
                }
            };

            private PreView() {
                top = 0;
                int height = getResources().getDisplayMetrics().heightPixels;
                // The 48 px taken off the screen height shrinks the redraw area.
                bottom = height - 48;

                marginRect = new Rect(50, 50, 50, 150);
                invalidateRect = new Rect(0, 0, getResources().getDisplayMetrics().widthPixels, bottom);
                // The note draws inside this clip, 50 px in from the left, top and right of the
                // screen and 150 px up from the bottom.
                drawRect = new Rect(marginRect.left, marginRect.top, getResources().getDisplayMetrics().widthPixels - marginRect.top, height - marginRect.bottom);
                topBtn = BitmapFactory.decodeResource(getResources(), R.drawable.top);
                topBtnRect = new Rect(0, 0, 52, 52);
                // The top button is 52×52 at (735, 1070); its press area grows 10 px on each side,
                // to 72×72.
                topBtnRect.offset(735, 1070);
                topBtnSelectRect = new Rect(topBtnRect);
                topBtnSelectRect.inset(-10, -10);
            }

            @SuppressLint("WrongCall")
            private void onDraw(Canvas canvas) {
                // selectPaper is passed so the pressed cell is drawn dimmed.
                currentNote.drawHas(canvas, invalidateRect, drawRect, selectPaper);

                canvas.drawBitmap(topBtn, null, topBtnRect, null);
            }

            /**
             * Switching notes starts at the top of the grid.
             */
            private void insertNote(Note n) {
                currentNote = n;
                top = 0;
                init();
            }

            /**
             * Lays out the cover at cell 0 and each page in the next cell, then subtracts the
             * current scroll.
             */
            private void init() {
                index = 0;
                currentNote.set16upSize(index, marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
                currentNote.rectOffSet(0, -top);
                for (RingList r : currentNote.ringList) {
                    index++;
                    Paper p = (Paper) r;
                    p.set16upSize(index, marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
                    p.rectOffSet(0, -top);
                }
                // Rows count the cover cell: 7 pages fill cells 0–7, giving 7/4 + 1 = 2 rows. With
                // 270 px cells and margins 50 and 150 that is 740 px.
                int h = index / 4 + 1;
                maxHeight = h * currentNote.getIconHeight() + marginRect.top + marginRect.bottom;
            }

            /**
             * Runs after deletions. When the visible end lies past the content end, the scroll is
             * pulled back.
             */
            private void correctionSlide() {
                if (maxHeight < top + invalidateRect.height() + marginRect.top) {
                    if (maxHeight < invalidateRect.height()) {
                        for (RingList rro : currentNote.ringList) {
                            Paper p = (Paper) rro;
                            p.rectOffSet(0, -top);
                        }
                        top = 0;
                    } else {
                        // Negative here, so offset moves the grid down by the overrun.
                        int moveX = maxHeight - (top + invalidateRect.height() + marginRect.top);
                        offset(moveX);
                    }

                }
                invalidate(invalidateRect);
            }

            /**
             * Ignored while a gesture or the top animation is running.
             */
            private void touchDown(float x, float y, long time) {
                // isStart stays true until touch-up, so a second press during a gesture is
                // ignored.
                if (isStart || topScrollAnimation)
                    return;
                isStart = true;
                addMotionEvent(x, y, time);
                startX = x;
                startY = y;
                mXVelocity = 0;
                mYVelocity = 0;
                animateHandler.removeMessages(1445);
                // The top button takes the press, and the scroll to top starts only if the finger
                // lifts inside the same area.
                if (topBtnSelectRect.contains((int) x, (int) y)) {
                    topBtnPressed = true;
                } else if (currentNote.imgRect.contains((int) x, (int) y)) {
                    selectPaper = currentNote;
                    invalidate(selectPaper.imgRect);
                } else {
                    // The long press fires after 500 ms with the finger position and the longer
                    // press after 1500 ms, unless the finger first moves more than 30 px or lifts.
                    longClickHandler.sendMessageDelayed(longClickHandler.obtainMessage(1445, (int) x, (int) y), 500);
                    longLongClickHandler.sendEmptyMessageDelayed(1445, 1500);
                    Rect r = new Rect();
                    for (RingList rro : currentNote.ringList) {
                        Paper p = (Paper) rro;
                        r.set(p.imgRect);
                        if (r.contains((int) x, (int) y)) {
                            selectPaper = p;
                            invalidate(selectPaper.imgRect);
                            break;
                        }
                    }
                }
            }

            /**
             * Samples every move for the fling speed, even while the top button is held.
             */
            private void touchMove(float x, float y, long time) {
                if (!isStart)
                    return;
                addMotionEvent(x, y, time);
                // While the top button is held the grid does not scroll.
                if (topBtnPressed)
                    return;
                if (currentState == STATE_NONE) {
                    // A move of more than 30 px turns the press into a scroll, cancels both timers
                    // and drops the pressed item.
                    if (Math.abs(startY - y) > 30 || Math.abs(startX - x) > 30) {
                        currentState = STATE_SLIDE;

                        longClickHandler.removeMessages(1445);
                        longLongClickHandler.removeMessages(1445);

                        if (selectPaper != null) {
                            invalidate(selectPaper.imgRect);
                            selectPaper = null;
                        }

                        scroll((int) (startY - y));
                        startY = y;
                    }
                } else if (currentState == STATE_SLIDE) {
                    scroll((int) (startY - y));
                    startY = y;
                } else if (currentState == STATE_LONG_CLICK) {
                    // After a long press the ghost follows the finger; the longer press is
                    // cancelled once the finger strays more than 30 px from where it started.
                    if (selectPaper != null) {
                        invalidate(selectRect);
                        selectRect.set(selectPaper.imgRect);
                        selectRect.offsetTo((int) x, (int) y);
                        selectRect.offset(-selectRect.width() >> 1, -selectRect.height() >> 1);
                        invalidate(selectRect);
                    }
                    if (Math.abs(startY - y) > 30 || Math.abs(startX - x) > 30) {
                        longLongClickHandler.removeMessages(1445);
                    }
                }
            }

            /**
             * Ends a preview gesture, by tap, scroll or long-press drop according to currentState.
             */
            private void touchUp(float x, float y, long time) {
                if (!isStart)
                    return;
                isStart = false;
                // The speed is effectively uncapped in the preview; the samples are then cleared
                // for the next gesture.
                computeCurrentVelocity(VELOCITY_UNIT, 1000 * 1000);
                clear();
                // The top animation starts only if the finger lifts inside the enlarged button
                // area.
                if (topBtnPressed) {
                    // The animation starts from the current top and carries it as the first
                    // distance.
                    if (topBtnSelectRect.contains((int) x, (int) y)) {
                        invalidate();
                        topScrollAnimation = true;
                        topScrollHandler.obtainMessage(1445, top, 0).sendToTarget();
                    }
                    topBtnPressed = false;
                } else {
                    if (currentState == STATE_NONE) {
                        longClickHandler.removeMessages(1445);
                        longLongClickHandler.removeMessages(1445);
                        if (selectPaper != null) {
                            // Tapping the note's cover goes home; tapping a page hands it to the
                            // listener.
                            if (selectPaper == currentNote) {
                                setMode(1, null);
                            } else {
                                if (selectPaper instanceof Paper) {
                                    if (listener != null)
                                        listener.onPageClick((Page) selectPaper);
                                }
                            }
                            selectPaper = null;
                        }
                    } else if (currentState == STATE_SLIDE) {
                        // Starts the fling, which continues while the speed stays above
                        // CUT_VELOCITY.
                        animateHandler.obtainMessage(1445, 1, 0).sendToTarget();
                        longClickHandler.removeMessages(1445);
                    } else if (currentState == STATE_LONG_CLICK) {
                        longLongClickHandler.removeMessages(1445);
                        if (selectPaper != null) {
                            // Dropped over the tray, the item is added to the clipboard; over the
                            // trash it asks to delete; elsewhere it reorders the page.
                            if (tray.onTray(selectRect)) {
                                tray.addPaper(selectPaper);
                            } else if (trashCan.onTrashCan(selectRect)) {
                                trashCan.putTrash(selectPaper);
                            } else {
                                intoItem(x, y, selectPaper);
                            }
                            selectPaper = null;
                            invalidate(selectRect);
                            selectRect.setEmpty();
                        }
                    }
                    currentState = STATE_NONE;
                    invalidate();
                }
            }

            /**
             * Scrolls by moveX pixels (positive moves the content up), keeping the view inside the
             * content.
             */
            private void scroll(int moveX) {
                // With fewer than 16 pages the grid does not scroll.
                if (index < 16)
                    return;
                // A move that would go above the top is dropped entirely, and one that would pass
                // maxHeight is cut to land exactly on it.
                if (top + moveX < 0) {
                    moveX = 0;
                } else if (bottom + moveX > maxHeight) {
                    moveX = maxHeight - bottom;
                }
                offset(moveX);
                invalidate(invalidateRect);
            }

            /**
             * Moves top and bottom and shifts the cover and every page by the opposite amount.
             */
            private void offset(int moveX) {
                top += moveX;
                // bottom is recomputed from the full screen height after every scroll.
                bottom = top + getResources().getDisplayMetrics().heightPixels;
                currentNote.rectOffSet(0, -moveX);
                for (RingList rro : currentNote.ringList) {
                    Paper p = (Paper) rro;
                    p.rectOffSet(0, -moveX);
                }
            }
        }

        /*
         * 각, 좌측에서 0, 1, 2 번 째에서 보이는 패스 관련된 객체들 패스류들의 레이아웃 상에서의 자리잡힘과 회전이 붙은 애니매이션 핸들러들
         */
        private class SlideSlot {
            /**
             * The pack whose children are shown inline right after it, or null; at most one per
             * strip.
             */
            private Pack openPack;
            private RingList ring;
            private Rect invalidateRect;
            protected int left;
            protected int right;
            /**
             * Cells laid out by the last init, counting an open pack's children.
             */
            protected int size;
            /**
             * size times iconWidth; scrolling keeps left between 0 and maxWidth − width.
             */
            protected int maxWidth;
            protected int iconWidth;
            private int iconHeight;
            private int width;
            private int height;

            /**
             * A strip shows 4.5 cells, so the half cell at the edge hints that there is more.
             */
            private static final float MAX = 4.5f;

            /**
             * 팩을 펼치거나 닫을 때 슬롯을 부드럽게 이동시키는 핸들러
             */
            private Handler openCloseHandler = new Handler() {
                // Step limits of the open/close slide, in pixels per 5 ms step.
                private static final float FRICTION = 0.25f;
                private static final float MAX_VELOCITY = 32.0f;
                private static final float MIN_VELOCITY = 5.0f;
                private float moveX;

                @Override
                public void handleMessage(Message msg) {
                    // A message with arg2 set starts a slide over arg1 pixels; the steps after it
                    // are plain empty messages.
                    if (msg.arg2 != 0) {
                        moveX = msg.arg1;
                        this.sendEmptyMessageDelayed(1445, 5);
                        invalidate(invalidateRect);
                    } else {
                        // Each step covers a quarter of the remaining distance, clamped to between
                        // 5 and 32 px. From 20 px the steps are 5, 5, 5 and 5.
                        float v = moveX * FRICTION;
                        if (Math.abs(v) > MAX_VELOCITY) {
                            if (v > MAX_VELOCITY)
                                v = MAX_VELOCITY;
                            else if (v < -MAX_VELOCITY)
                                v = -MAX_VELOCITY;
                        } else if (Math.abs(v) < MIN_VELOCITY) {
                            if (v > 0)
                                v = MIN_VELOCITY;
                            else if (v < 0)
                                v = -MIN_VELOCITY;
                        }
                        // The last step never goes past the target.
                        if (Math.abs(v) > Math.abs(moveX))
                            v = moveX;
                        offset((int) v);
                        invalidate(invalidateRect);
                        // Repeats every 5 ms until nothing remains.
                        moveX -= v;
                        if (moveX != 0) {
                            this.sendEmptyMessageDelayed(1445, 5);
                        }
                    }
                }
            };

            /**
             * 터치를 놓은 뒤 속도에 따라 슬롯을 계속 스크롤시키는 핸들러
             */
            @SuppressLint("WrongCall")
            private Handler animateHandler = new Handler() {
                // Strip fling: every 20 ms it scrolls by the horizontal speed and slows it by
                // 0.95, until its size is 4 or less.
                @Override
                public void handleMessage(Message msg) {
                    if (Math.abs(mXVelocity) > CUT_VELOCITY) {
                        // scrolling moves by startX minus its argument, so a finger moving right
                        // (positive speed) brings earlier items into view.
                        float moveX = startX + mXVelocity;
                        scrolling(moveX);
                        mXVelocity = mXVelocity * FRICTION;
                        invalidate(invalidateRect);
                        this.sendEmptyMessageDelayed(1445, 20);
                    }
                }
            };

            /**
             * 눈에 보이는 슬라이드 공간의 초기화를 담당
             *
             * @param w
             * @param h
             * @param ol
             * @param ot
             */
            private SlideSlot(int w, int h, int ol, int ot) {
                // The strip's area on screen; drawing is clipped to it and presses are routed by
                // it.
                invalidateRect = new Rect(0, 0, w, h);
                invalidateRect.offset(ol, ot);
                width = w;
                height = h;
                // 처음부터 슬라이드 공간 전체를 다 보이징 하게 하되, 4.5개 패스만큼의 icon크기
                iconWidth = (int) (w / MAX);
                iconHeight = h;
                left = 0;
                right = w;
            }

            /**
             * Frees thumbnails of the strip's items and of an open pack's children.
             */
            private void release() {
                for (RingList r : ring) {
                    Paper p = (Paper) r;
                    p.freeThumbnail();
                    if (r == openPack) {
                        for (RingList rro : openPack.ringList) {
                            Paper pp = (Paper) rro;
                            pp.freeThumbnail();
                        }
                    }
                }
            }

            private void init() {
                // Cells are numbered in ring order; an open pack's children take the cells right
                // after it.
                size = 0;
                // 먼저 해당 ring을 가져와 해당 ring의 아이콘크기를 정한다.
                for (RingList r : ring) {
                    Paper p = (Paper) r;
                    p.setSlideSize(size, invalidateRect, left, iconWidth, iconHeight);
                    size++;
                    // Only the open pack's children are laid out, so a closed pack takes one cell.
                    if (r == openPack) {
                        for (RingList rro : openPack.ringList) {
                            p = (Paper) rro;
                            p.setSlideSize(size, invalidateRect, left, iconWidth, iconHeight);
                            size++;
                        }
                    }
                }
                // Five cells of 160 px give 800 px of content.
                maxWidth = size * iconWidth;
            }

            private void touchDown(float x, float y, long time) {
                // A press stops any fling and any open/close slide, and starts both long-press
                // timers.
                addMotionEvent(x, y, time);
                startX = x;
                startY = y;
                mXVelocity = 0;
                mYVelocity = 0;
                animateHandler.removeMessages(1445);
                openCloseHandler.removeMessages(1445);
                // The long press gets the press position, where the ghost first appears.
                longClickHandler.sendMessageDelayed(longClickHandler.obtainMessage(1445, (int) x, (int) y), 500);
                longLongClickHandler.sendEmptyMessageDelayed(1445, 1500);

                Rect r = new Rect();
                //	1. Page 패스류 아이콘에서의
                for (RingList rro : ring) {
                    // Selection uses the image, not the cell, so a press between thumbnails
                    // selects nothing but can still scroll.
                    Paper p = (Paper) rro;
                    r.set(p.imgRect);
                    if (r.contains((int) x, (int) y)) {
                        selectPaper = p;
                        invalidate(selectPaper.imgRect);
                        break;
                    }
                    //	2. OpenPack패스류 아이콘에서의 패스류이다.
                    if (rro == openPack) {
                        for (RingList rro2 : openPack.ringList) {
                            p = (Paper) rro2;
                            r.set(p.imgRect);
                            if (r.contains((int) x, (int) y)) {
                                selectPaper = p;
                                invalidate(selectPaper.imgRect);
                                return;
                            }
                        }
                    }
                }
            }

            /**
             * Pulls the strip back into range at once, with no animation.
             */
            private void correctionSlide() {
                offset(correction());
                invalidate(invalidateRect);
            }

            /**
             * 해당 패스 아이콘들의 정렬할 때 필요한 보정 방향과 크기를 얻는 메소드
             *
             * @return 보정의 방향과 크기
             */
            private int correction() {
                // Returns how far to move so the window does not run past the content. With width
                // 720, content 960 and left 400 it returns −160, leaving left at 240.
                int moveX = 0;
                // Content narrower than the strip goes back to left 0.
                if (maxWidth < this.left + this.width) {
                    if (maxWidth < this.width) {
                        // 슬라이드존의 left and right(이미 패스 아이콘들의 전체 이동량이 들어가있다.) 의 보정
                        moveX = -this.left;
                    } else {
                        moveX = maxWidth - (this.left + this.width);
                    }
                }
                return moveX;
            }

            /**
             * 슬라이드존의 left and right(이미 패스 아이콘들의 전체 이동량이 들어가있다.) 의 보정
             *
             * @param k
             * @return 해당 패스 아이콘들의 정렬할 때 필요한 보정 방향과 크기
             */
            private int correction(int k) {
                // The same correction for a proposed left k instead of the current one.
                int moveX = 0;
                if (maxWidth < k + this.width) {
                    if (maxWidth < this.width) {
                        moveX = -k;
                    } else {
                        moveX = maxWidth - (k + this.width);
                    }
                }
                return moveX;
            }

            private void touchMove(float x, float y, long time) {
                // Samples every move for the fling speed.
                addMotionEvent(x, y, time);
                // More than 30 px of movement before the long press turns the press into a scroll.
                if (currentState == STATE_NONE) {
                    if (Math.abs(startX - x) > 30 || Math.abs(startY - y) > 30) {
                        longClickHandler.removeMessages(1445);
                        longLongClickHandler.removeMessages(1445);
                        currentState = STATE_SLIDE;
                        scrolling(x);

                        if (selectPaper != null) {
                            invalidate(selectPaper.imgRect);
                            selectPaper = null;
                        }
                    }
                } else if (currentState == STATE_LONG_CLICK) {
                    if (selectPaper != null) {
                        invalidate(selectRect);
                        selectRect.set(selectPaper.imgRect);
                        selectRect.offsetTo((int) x, (int) y);
                        selectRect.offset(-selectRect.width() >> 1, -selectRect.height() >> 1);
                        // The ghost shrinks over a valid container, as in the tray drag.
                        if (isInsert(x, y, selectPaper)) {
                            int wi = selectRect.width() >> 3;
                            int he = selectRect.height() >> 3;
                            selectRect.inset(wi, he);
                        }
                        if (Math.abs(startY - y) > 30 || Math.abs(startX - x) > 30) {
                            longLongClickHandler.removeMessages(1445);
                        }
                        invalidate(selectRect);
                    }
                } else if (currentState == STATE_SLIDE) {
                    scrolling(x);
                }
            }

            /**
             * OpenPack상태의 정상적인 이동량 설정을 해주는 메소드
             *
             * @param moveX 최대한 overflow해서 OpenPack Ring 객체를 감싼 이후의 이동량
             */
            private void offset(int moveX) {
                // left grows with moveX while every item moves by −moveX, which scrolls the
                // content left for a positive moveX.
                left += moveX;
                right = left + width;
                for (RingList rro : ring) {
                    Paper p = (Paper) rro;
                    // An open pack's children sit in the same strip and move with it.
                    p.rectOffSet(-moveX, 0);
                    if (rro == openPack) {
                        openPack.offset(-(moveX));
                    }
                }
            }

            private void offsetAfterMore(int moveX, Pack pack, int more) {
                left += moveX;
                right = left + width;
                for (RingList rro : ring) {
                    Paper p = (Paper) rro;
                    p.rectOffSet(-moveX, 0);
                    if (p == pack)
                        moveX += more;
                    if (rro == openPack) {
                        openPack.offset(-(moveX));
                    }
                }
            }

            private void touchCancel(float x, float y) {
                // A cancelled gesture still computes a speed, because a cancelled scroll keeps
                // flinging.
                computeCurrentVelocity(VELOCITY_UNIT, MAX_VELOCITY);
                clear();
                if (currentState == STATE_NONE) {
                    longClickHandler.removeMessages(1445);
                    longLongClickHandler.removeMessages(1445);
                    if (selectPaper != null) {
                        selectPaper = null;
                    }
                } else if (currentState == STATE_LONG_CLICK) {
                    if (selectPaper != null) {
                        selectPaper = null;
                        invalidate(selectRect);
                        selectRect.setEmpty();
                    }
                } else if (currentState == STATE_SLIDE) {
                    // Flinging goes on after cancel just as after touch-up.
                    animateHandler.sendEmptyMessageDelayed(1445, 20);
                }
                currentState = STATE_NONE;
            }

            private void touchUp(float x, float y) {
                // Capped at MAX_VELOCITY 40 pixels per step.
                computeCurrentVelocity(VELOCITY_UNIT, MAX_VELOCITY);
                clear();
                if (currentState == STATE_NONE) {
                    longClickHandler.removeMessages(1445);
                    longLongClickHandler.removeMessages(1445);
                    if (selectPaper != null) {
                        // Tapping a pack toggles whether its children are shown in the strip, with
                        // an animated slide.
                        if (selectPaper instanceof Pack) {
                            // Tapping the open pack closes it, then slides back if the strip now
                            // overruns its content.
                            if (openPack != null && openPack == selectPaper) {
                                openPack.isOpen = false;
                                openPack.updateThumbnail();
                                openPack = null;
                                init();
                                int moveX = correction();
                                this.openCloseHandler.obtainMessage(1445, moveX, 1).sendToTarget();
                            } else {
                                // Only one pack can be open, so the previous one closes and gets
                                // its closed cover back.
                                if (openPack != null) {
                                    openPack.isOpen = false;
                                    openPack.updateThumbnail();
                                }
                                openPack = (Pack) selectPaper;
                                RingList r = openPack.getRingList();
                                // An empty pack stays closed, since there is nothing to show.
                                if (r == r.getNextRing()) {
                                    openPack = null;
                                } else {
                                    openPack.isOpen = true;
                                    openPack.updateThumbnail();
                                }
                                // Remembers where the tapped pack's cell was before the relayout.
                                int a = selectPaper.iconRect.left;
                                init();
                                // Closing a pack to its left shifts this pack; offsetting by the
                                // difference puts it back where the finger saw it.
                                a = selectPaper.iconRect.left - a;
                                offset(a);
                                // Sliding by the pack's distance from the strip's left edge brings
                                // the pack to that edge, reduced so the window stops at the
                                // content's end.
                                int moveX = selectPaper.iconRect.left - invalidateRect.left;
                                moveX += correction(left + moveX);
                                this.openCloseHandler.obtainMessage(1445, moveX, 1).sendToTarget();
                            }
                        } else {
                            // Tapping a note opens it in the preview; tapping a page hands it to
                            // the listener.
                            if (selectPaper instanceof Note) {
                                setMode(2, (Note) selectPaper);
                            } else if (selectPaper instanceof Paper) {
                                if (listener != null)
                                    listener.onPageClick((Page) selectPaper);
                            }
                        }
                        invalidate(selectPaper.imgRect);
                        selectPaper = null;
                    }
                } else if (currentState == STATE_LONG_CLICK) {
                    longLongClickHandler.removeMessages(1445);
                    if (selectPaper != null) {
                        // Adding to the tray leaves the item where it is, but the strip is pulled
                        // back into range.
                        if (tray.onTray(selectRect)) {
                            tray.addPaper(selectPaper);
                            correctionSlide();
                        } else if (trashCan.onTrashCan(selectRect)) {
                            // Deletion happens later, after confirmation, so the relayout here
                            // shows the strip as it stands.
                            trashCan.putTrash(selectPaper);
                            init();
                            correctionSlide();
                        } else {
                            // Any other drop moves the item through intoItem.
                            intoItem(x, y, selectPaper);
                        }
                        invalidate(selectPaper.imgRect);
                        selectPaper = null;
                        invalidate(selectRect);
                        selectRect.setEmpty();
                    }
                } else if (currentState == STATE_SLIDE) {
                    animateHandler.sendEmptyMessageDelayed(1445, 20);
                }
                currentState = STATE_NONE;
            }

            private void animationBack() {
                // Scrolls the strip to its end after an item is added there.
                this.openCloseHandler.removeMessages(1445);
                init();
                // With 1120 px of content, a 720 px strip and left 0, it slides 400 px; when the
                // end is already visible nothing moves.
                int moveX = maxWidth - width - left;
                if (moveX > 0) {
                    this.openCloseHandler.obtainMessage(1445, moveX, 1).sendToTarget();
                }
            }

            private void scrolling(float x) {
                // With 4 or fewer items everything fits and the strip does not scroll.
                if (size <= MAX)
                    return;

                // Finger moves are applied one to one, and startX follows the finger so each call
                // moves only by the latest step.
                int moveX = (int) (startX - x);
                // Clamped so left stays at 0 or more and right at maxWidth or less.
                if (this.left + moveX < 0) {
                    moveX = -left;
                } else if (this.right + moveX > this.maxWidth) {
                    moveX = this.maxWidth - this.right;
                }
                this.offset(moveX);
                startX = x;
                invalidate(this.invalidateRect);
            }

            private boolean onSlot(float x, float y) {
                // Uses the strip's area, which routes presses and drops to this strip.
                return this.invalidateRect.contains((int) x, (int) y);
            }

            private Paper getPaper(float x, float y) {
                // Hit tests use the cells, so a point between thumbnails still finds an item; the
                // open pack's children are searched too.
                Rect r = new Rect();

                for (RingList rro : ring) {
                    Paper p = (Paper) rro;
                    r.set(p.iconRect);
                    // The first match wins, in cell order.
                    if (r.contains((int) x, (int) y))
                        return p;
                    if (rro == openPack) {
                        for (RingList rro2 : openPack.ringList) {
                            p = (Paper) rro2;
                            r.set(p.iconRect);
                            if (r.contains((int) x, (int) y))
                                return p;
                        }
                    }
                }
                return null;
            }

            @SuppressLint("WrongCall")
            private void onDraw(Canvas canvas) {
                // Draws only items whose image overlaps the strip, each clipped to it, with the
                // label above it.
                int i = 0;
                for (RingList rro : ring) {
                    // 기존 패스 아이콘에 있는 부분을 그리는 부분
                    Paper p = (Paper) rro;
                    Rect d = new Rect();
                    Rect rect = new Rect(p.imgRect);
                    // Thumbnails outside the strip are not drawn.
                    if (d.setIntersect(rect, this.invalidateRect)) {
                        Bitmap bm = p.getThumbnail();
                        if (bm != null) {
                            canvas.save();
                            canvas.clipRect(this.invalidateRect);
                            // The pressed item is dimmed, except during a tray drag, when the
                            // ghost marks the drag instead.
                            if (p == selectPaper && tray.getTouch == false) {
                                canvas.drawBitmap(bm, null, rect, alphaPaint);
                            } else {
                                canvas.drawBitmap(bm, null, rect, null);
                            }

                            float a = 0;
                            // Note labels shift left by textLeftMargin, and pages get a pin.
                            if (p instanceof Note) {
                                a = textLeftMargin;
                            } else if (p instanceof Page) {
                                canvas.drawBitmap(pinBitmap, rect.exactCenterX() - 7, rect.top + textTopMargin, null);
                            }
                            canvas.drawText(p.name, rect.exactCenterX() - a, rect.top - textTopMargin, shadowPaint);
                            canvas.drawText(p.name, rect.exactCenterX() - a, rect.top - textTopMargin, textPaint);
                            canvas.restore();
                        }
                    } else {
                        // 화면 밖의 패스는 썸네일을 해제한다.
                        p.freeThumbnail();
                    }
                    i++;
                    // An open pack's children are drawn right after it, with no dimming during a
                    // tray drag.
                    if (rro == openPack) {
                        if (tray.getTouch == false) {
                            i = openPack.drawHas(canvas, i, this.invalidateRect, selectPaper);
                        } else {
                            i = openPack.drawHas(canvas, i, this.invalidateRect, null);
                        }
                    }
                }
            }
        }

        // Values of currentState; onTouchEvent uses STATE_CLICK for the add buttons. A long click
        // fires 500 ms after touch-down and a long-long click 1500 ms after. Moving more than 30 px
        // before that turns the gesture into STATE_SLIDE and cancels both timers.
        private static final int STATE_NONE = 0;
        private static final int STATE_CLICK = 7;
        private static final int STATE_SLIDE = 9;
        private static final int STATE_LONG_CLICK = 10;
        // Set by longLongClickHandler. No move or up branch acts on it, so the gesture does
        // nothing more and touch-up resets currentState to STATE_NONE.
        private static final int STATE_LONG_LONG_CLICK = 11;
        /**
         * 롱클릭 핸들러, 롱클릭 상태로 바꾸고 손가락 위치에 선택된 패스 모양을 나타낸다
         */
        private Handler longClickHandler = new Handler() {
            // Switches to STATE_LONG_CLICK even when nothing is selected; the ghost appears only
            // if an item is under the finger.
            @Override
            public void handleMessage(Message msg) {
                // From here moves drag the ghost and the release drops the item.
                currentState = STATE_LONG_CLICK;
                if (selectPaper != null) {
                    selectRect.set(selectPaper.imgRect);
                    selectRect.offsetTo(msg.arg1, msg.arg2);
                    selectRect.offset(-selectRect.width() >> 1, -selectRect.height() >> 1);
                    invalidate(selectRect);
                }
            }
        };
        /**
         * 더 긴 롱클릭 핸들러, 리스너에 알리고 선택된 패스를 해제한다
         */
        private Handler longLongClickHandler = new Handler() {
            // Fires 1500 ms after the press unless it is cancelled by movement or release, and
            // ends any drag.
            @Override
            public void handleMessage(Message msg) {
                currentState = STATE_LONG_LONG_CLICK;
                if (listener != null) {
                    // The listener receives the pressed item, or null when the press was on empty
                    // space.
                    listener.onLongLongClick(selectPaper);
                }
                if (selectPaper != null) {
                    invalidate(selectPaper.imgRect);
                    selectPaper = null;
                    invalidate(selectRect);
                    selectRect.setEmpty();
                }
            }
        };
    }

    /**
     * Sizes for the three strips. Each strip is width by height, starts at leftMargin, and sits at
     * topMargin plus first, second or third for packs, notes and pages.
     */
    public static class SlideViewLayoutParams {
        public int width;
        public int height;
        public int leftMargin;
        public int topMargin;
        public int first;
        public int second;
        public int third;
    }
}
