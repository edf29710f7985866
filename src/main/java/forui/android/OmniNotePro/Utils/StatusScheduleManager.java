/*
 * Keeps one shared instance that holds editor state in public fields, fans finger-mode changes out
 * to registered callbacks, and builds buttons and a PDF picker dialog. The constructor stores
 * itself and its Context in statics, so it must run before getInstance, btnSetLayoutParams or
 * createFileBrowser, which read them. Finger-mode callbacks live in two keyed tables and are
 * posted to the Handler given at construction whenever setFingerMode flips the flag. The picker
 * lists a directory through file_filter, walks into folders as items are tapped, and on a PDF
 * writes its path into a TextView and its base name into an EditText.
 */
package forui.android.OmniNotePro.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.Structs.FileListAdapter;
import forui.android.OmniNotePro.Structs.FileStringStruct;
import forui.android.OmniNotePro.Views.MenuLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class StatusScheduleManager {
    public boolean isConnected;
    public int mWindowWidth;
    public int mWindowHeight;
    public boolean usePointManager;
    public MenuLayout menuLayout;
    public boolean isLeftHand;
    public boolean vertical;
    public boolean insert;
    public int mMode;
    public int tmpMode;
    public boolean isWriteable;
    public boolean setEraser;
    public float penSize;
    public int penColor;
    public int penAlpha;
    public boolean showMenu;
    public boolean menuViewEraserLongClick;
    public boolean fingerWriteMode = true;
    public boolean containViewIsShown;

    /**
     * Every constructor call overwrites this, so getInstance returns the most recently built
     * manager, or null before the first one.
     */
    private static StatusScheduleManager singletone;
    /**
     * Static Context that btnSetLayoutParams uses for sizing; it is whatever the latest
     * constructor call passed in.
     */
    private static Context context;
    /**
     * Callbacks posted when finger mode turns off, keyed by name, so a later add with the same key
     * replaces the earlier runnable.
     */
    private Hashtable<String, Runnable> fingerOffRunnableTable;
    private Hashtable<String, Runnable> fingerOnRunnableTable;
    private boolean fingerMode;
    /**
     * Posted finger-mode callbacks run later on this Handler's thread, not inside setFingerMode.
     */
    private Handler indicatorHandler;

    public StatusScheduleManager(Context _context, Handler statusHandler) {
        singletone = this;
        context = _context;
        indicatorHandler = statusHandler;
        fingerOffRunnableTable = new Hashtable<>();
        fingerOnRunnableTable = new Hashtable<>();
    }

    public static StatusScheduleManager getInstance() {
        return singletone;
    }

    public boolean isFingerMode() {
        return fingerMode;
    }

    public void setFingerMode(boolean enable) {
        // Only a real change posts anything, so setting the current value again does nothing.
        if(fingerMode != enable) {
            fingerMode = enable;
            Runnable runnable;
            if(fingerMode) {
                // Hashtable enumeration order is unspecified, so the callbacks of one table may be
                // posted in any order relative to each other.
                Enumeration<Runnable> enumeration = fingerOnRunnableTable.elements();
                while(enumeration.hasMoreElements()) {
                    runnable = enumeration.nextElement();
                    indicatorHandler.post(runnable);

                }
            } else {
                Enumeration<Runnable> enumeration = fingerOffRunnableTable.elements();
                while(enumeration.hasMoreElements()) {
                    runnable = enumeration.nextElement();
                    indicatorHandler.post(runnable);
                }
            }
        }
    }

    public void addFingerOnRunnable(String key, Runnable runnable) {
        fingerOnRunnableTable.put(key, runnable);
    }

    public void addFingerOffRunnable(String key, Runnable runnable) {
        fingerOffRunnableTable.put(key, runnable);
    }

    /**
     * Removal goes by key alone; the runnable argument is not consulted.
     */
    public void removeFingerOnRunnable(String key, Runnable runnable) {
        fingerOnRunnableTable.remove(key);
    }

    public void removeFingerOffRunnable(String key, Runnable runnable) {
        fingerOffRunnableTable.remove(key);
    }

    /**
     * Resolved once at class load; each new picker starts from this storage root.
     */
    private static final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String UP_DIR = "..";
    /**
     * Directory the picker is showing, or briefly the tapped file; it is static, so all open
     * pickers share it.
     */
    private static String selectFilePath;

    public static void btnMake(ImageButton rectBtn, Resources reso, int enable, int icon, int background, int left, int top)
    {
        StateListDrawable rectBtnBackgroundDrawable = new StateListDrawable();

        // The enable drawable shows while the view has the state given as background, and the
        // negated entry matches every other case with no background. Order matters because a
        // StateListDrawable uses the first entry that matches.
        rectBtnBackgroundDrawable.addState(new int[] {background}, reso.getDrawable(enable));
        rectBtnBackgroundDrawable.addState(new int[] {-background}, null);
        rectBtn.setBackgroundDrawable(rectBtnBackgroundDrawable);
        rectBtn.setPadding(0, 0, 0, 0);

        rectBtn.setImageResource(icon);

        btnSetLayoutParams(rectBtn, left, top);

    }

    public static void btnSetLayoutParams(View view, int left, int top)
    {
        // The size comes from Lib.intRatio with 63 and 64 and the static context, so a manager
        // must be constructed first; left and top are pixel margins from the parent's top-left
        // corner.
        FrameLayout.LayoutParams rectBtnLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 63), Lib.intRatio(context, false, 64), Gravity.LEFT | Gravity.TOP);
        rectBtnLayoutParams.leftMargin = left;
        rectBtnLayoutParams.topMargin = top;

        view.setLayoutParams(rectBtnLayoutParams);
    }

    public static void createFileBrowser(final Context context, final TextView tv, final EditText editText)
    {
        // Every new picker resets to the storage root instead of the last folder visited.
        selectFilePath = path;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        final ListView fileListView = new ListView(context);
        fileListView.setDivider(context.getResources().getDrawable(R.drawable.popup_note_name_pdf_line));
        fileListView.setDividerHeight(2);
        fileListView.setBackgroundResource(R.drawable.popup);

        File file = new File(selectFilePath);
        ArrayList<FileStringStruct> files = file_filter(file);

        FileListAdapter fileListAdapter = new FileListAdapter(context, android.R.layout.simple_list_item_1, files);

        fileListView.setAdapter(fileListAdapter);

        dialog.setContentView(fileListView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Width and height both use half the window height, which makes the dialog square: with
        // mWindowHeight 1280 it is 640 by 640.
        params.width = singletone.mWindowHeight >> 1;
        params.height = singletone.mWindowHeight >> 1;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is read from the row's own text, so the adapter rows must be TextViews
                // that show the bare name.
                String selectFileString = ((TextView)view).getText().toString();

                // file_filter omits ".." when the listed path is exactly "/", so this branch is
                // not offered there.
                if (selectFileString.equals(UP_DIR)) {
                    File file = new File(selectFilePath);
                    File upFile = file.getParentFile();
                    selectFilePath = upFile.getAbsolutePath();

                    ArrayList<FileStringStruct> fileList = file_filter(upFile);

                    FileListAdapter fileListAdapter = new FileListAdapter(context, android.R.layout.simple_list_item_1, fileList);
                    ((ListView)parent).setAdapter(fileListAdapter);
                } else {
                    File file = new File(selectFilePath, selectFileString);
                    // The path advances before the type check, and the non-PDF branch below steps
                    // it back.
                    selectFilePath = file.getAbsolutePath();

                    if (file.isDirectory()) {
                        ArrayList<FileStringStruct> fileList = file_filter(file);

                        FileListAdapter fileListAdapter = new FileListAdapter(context, android.R.layout.simple_list_item_1, fileList);
                        ((ListView)parent).setAdapter(fileListAdapter);
                    } else if (isPDF(selectFilePath)) {
                        tv.setText(file.getAbsolutePath());
                        String name = file.getName();
                        // isPDF has already confirmed a dot, so this strips only the last
                        // extension: "report.v2.pdf" becomes "report.v2".
                        name = name.substring(0, name.lastIndexOf("."));
                        editText.setText(name);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, "PDF 파일이 아닙니다.", Toast.LENGTH_LONG).show();

                        // selectFilePath was advanced to the file above, so this puts it back on
                        // the containing directory and keeps it in step with the list shown.
                        File upFile = new File(selectFilePath).getParentFile();
                        selectFilePath = upFile.getAbsolutePath();
                    }
                }
            }
        });
    }

    /**
     * Compares the text after the last dot, ignoring case: "a.PDF" gives true, while "pdf" with no
     * dot and "a.pdf.txt" give false.
     */
    public static boolean isPDF(String path)
    {
        boolean ret = false;

        int index = path.lastIndexOf(".");
        if(index < 0)
            return ret;

        if(path.substring(index + 1).toLowerCase().equals("pdf"))
        {
            ret = true;
        }

        return ret;
    }

    public static ArrayList<FileStringStruct> file_filter(File file) {

        // Keeps directories of any name and files ending in pdf, so the picker hides every other
        // file.
        FilenameFilter fileFilter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                File file = new File(dir.getAbsolutePath(), filename);

                if (file.isDirectory()) {
                    return true;
                } else {
                    if (isPDF(filename))
                        return true;
                }
                return false;
            }
        };

        String[] list = file.list(fileFilter);
        // list returns null when the path is not a readable directory; the empty array then yields
        // a listing that holds only "..", or nothing at "/".
        if (list == null)
            list = new String[0];

        ArrayList<FileStringStruct> ret = new ArrayList<FileStringStruct>();

        // move directories to the front of the list
        int cnt = 0;
        // Each directory found is swapped into slot cnt. For [a.pdf, B, c.pdf, d] with B and d as
        // directories this gives [B, d, c.pdf, a.pdf] with cnt 2, and the two sorts below turn it
        // into [B, d, a.pdf, c.pdf].
        for (int i = 0; i < list.length; i++) {
            if (new File(file, list[i]).isDirectory()) {
                String tmp = list[cnt];
                list[cnt] = list[i];
                list[i] = tmp;
                cnt++;
            }
        }

        if (cnt > 0) {
            // Folders and PDFs are sorted separately, each ignoring case, so the folders stay
            // ahead of the files.
            Arrays.sort(list, 0, cnt, String.CASE_INSENSITIVE_ORDER);
            Arrays.sort(list, cnt, list.length, String.CASE_INSENSITIVE_ORDER);

        } else {
            Arrays.sort(list, 0, list.length, String.CASE_INSENSITIVE_ORDER);

        }

        // Only an exact "/" path skips the parent entry; any other path, including one above the
        // storage root, gets ".." at index 0.
        if (!file.getPath().equals("/")) {
            String[] newList = new String[list.length + 1];
            newList[0] = UP_DIR;

            for (int i = 0; i < list.length; i++) {
                newList[i + 1] = list[i];
            }

            list = newList;
        }

        for (int i = 0; i < list.length; i++) {
            FileStringStruct fileStringStruct = new FileStringStruct();
            fileStringStruct.path = list[i];
            // The directory flag is checked against the listed folder, and ".." is resolved
            // against that folder too.
            fileStringStruct.isDirectory = new File(file, list[i]).isDirectory();

            ret.add(fileStringStruct);
        }

        return ret;
    }
}
