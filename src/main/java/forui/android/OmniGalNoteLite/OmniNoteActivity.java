/*
 * Runs the note app's single screen: a slider of packs, notes and pages, an editing canvas shown
 * over it, a busy overlay and an intro image, stacked in one FrameLayout. Slider clicks open a
 * page in the canvas or open naming and style dialogs, whose OK handlers do database work on a
 * background thread through needIndicator and post back through indicatorHandler to refresh the
 * slider and hide the overlay. Once a USB pen is opened, the activity's own run() reads 12-byte
 * frames, parse_packet turns them into DOWN, MOVE and UP PenEvents in an EventQueue, and a
 * consumer thread hands them to the canvas. statusScheduleManager.isWriteable is cleared while a
 * dialog is up or the activity is paused and set again afterwards, and onDialog keeps slider
 * clicks from stacking dialogs.
 */
package forui.android.OmniGalNoteLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.StateListDrawable;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.radaee.pdf.Global;

import forui.android.OmniNotePro.DB.OmniManager;
import forui.android.OmniNotePro.DB.OmniManager.BitmapDB.BitmapItem;
import forui.android.OmniNotePro.DB.OmniManager.Note;
import forui.android.OmniNotePro.DB.OmniManager.OnSliderItemClickListener;
import forui.android.OmniNotePro.DB.OmniManager.Pack;
import forui.android.OmniNotePro.DB.OmniManager.Page;
import forui.android.OmniNotePro.DB.OmniManager.Paper;
import forui.android.OmniNotePro.Structs.FileListAdapter;
import forui.android.OmniNotePro.Structs.FileStringStruct;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener;
import forui.android.OmniNotePro.Structs.PenEvent;
import forui.android.OmniNotePro.Utils.GlobalVariable;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.PointManager;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;
import forui.android.OmniNotePro.Views.CanvasView;
import forui.android.OmniNotePro.Views.CanvasView.OnCanvasTouchListener;
import forui.android.OmniNotePro.Views.MenuLayout;
import forui.android.OmniNotePro.Views.SelectLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable so that openPen can start the USB reader loop with new Thread(this); the
 * fields at the end of the class hold parse_packet's state between bytes and frames on that reader
 * thread.
 */
public class OmniNoteActivity extends Activity implements Runnable{
	/**
	 * Portrait screen size: after onCreate the width holds the shorter display side and the height
	 * the longer one, except on API levels 11 and 12, where the height is reset to the reported
	 * heightPixels.
	 */
	private int mWindowWidth;
	private int mWindowHeight;
	/**
	 * Created with the activity on the main thread, so background runnables post their UI updates
	 * through it; it also times the intro image.
	 */
	private Handler indicatorHandler = new Handler();
	private StatusScheduleManager statusScheduleManager;
	private OmniManager omniManager;
	private ImageView introImageView;
	private FrameLayout mainLayout;
	private CanvasView canvasView;
	private MenuLayout menuLayout;
	private TextView pdfPathTextView;
	private OmniManager.SliderView sliderView;
	private PointManager pointManager;
	private FrameLayout writeLayout;
	private FrameLayout writeView;
	private FrameLayout indicatorLayout;
	private TextView indicatorTextView;
	private View touchControllView;
	/**
	 * External storage root, resolved once when the class loads; the PDF file browser starts every
	 * listing here.
	 */
	private final static String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Sliding window over the last 12 pen bytes; it is static, so every instance of the activity
	 * shares one window.
	 */
	public static byte[] My_buffer = new byte[12];
	/**
	 * Builds the whole UI in code. If Global.Init or the OmniManager constructor throws, only the
	 * database recovery dialogs are shown and the method returns early, leaving omniManager and
	 * every view built after that point unset.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int setOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// The layout below is laid out for portrait only, so the orientation is fixed before any
		// size is measured.
		setRequestedOrientation(setOrientation);
		statusScheduleManager = new StatusScheduleManager(this, indicatorHandler);
		IntentFilter filter = new IntentFilter();
		// The receiver must be registered before onNewIntent can request permission, or the grant
		// broadcast for ACTION_USB_PERMISSION would not be heard; onDestroy unregisters it.
		filter.addAction(ACTION_USB_PERMISSION);
		registerReceiver(mUsbReceiver, filter);	

		pointManager = new PointManager(this); 
		// Zero margins, so PointManager maps pen points without any offset.
		pointManager.setNewMargin(0.0f, 0.0f); 

		// Android requires window features to be requested before setContentView, which is why
		// this comes long before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mWindowHeight = displayMetrics.heightPixels;
		mWindowWidth = displayMetrics.widthPixels;
		// Makes the width the shorter side whatever way the device reports it. Example: a reported
		// 1280 x 800 becomes width 800, height 1280.
		if(mWindowWidth > mWindowHeight)
		{
			int tmp = mWindowHeight;
			mWindowHeight = mWindowWidth;
			mWindowWidth = tmp;
		}

		// Only for API levels 11 and 12 (above GINGERBREAD_MR1, below HONEYCOMB_MR2), the height
		// goes back to the raw heightPixels, undoing the swap on those versions.
		if((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2))
			mWindowHeight = displayMetrics.heightPixels;
		// The manager keeps its own copy of the portrait size for code that reads it there.
		statusScheduleManager.mWindowWidth = mWindowWidth;
		statusScheduleManager.mWindowHeight= mWindowHeight;

		mainLayout = new FrameLayout(this);
		try 
		{
			// Global.Init runs before the OmniManager is built; an exception from either one sends
			// control to the recovery path below.
			Global.Init(this);
			omniManager = new OmniManager(this);

		} 
		catch (Exception e) 
		{
			String msg1 = getResources().getString(R.string.str_error_DB);
			String msg2 = getResources().getString(R.string.str_DB_Make);
			String msg3 = getResources().getString(R.string.str_DB_complete);
			String msg4 = getResources().getString(R.string.str_Send_to_DB);

			// The progress dialog stays up while the database file is copied on a worker thread.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg2);
			
			// The result dialog names the backup folder; dismissing it finishes the activity, so
			// the app never continues without a database.
			final AlertDialog d = new AlertDialog.Builder(this).setMessage(msg3 + "\n" + OmniManager.DB_BACKUP_FOLDER.getAbsolutePath() + "\n" + msg4).create();
			d.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			
			// Not cancelable, so the user can only leave this state through OK, which starts the
			// copy.
			new AlertDialog.Builder(this)
			.setMessage(msg1)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Runs on the new thread so the main thread stays free while the
								// progress dialog is shown.
								OmniManager.getDbFile();
							} catch (IOException e) {
								// The copy failed: the message says so instead of naming the folder.
								d.setMessage(getResources().getString(R.string.str_DB_fail));
							}
							progressDialog.dismiss();
							// The result dialog must be shown from the main thread, so it is
							// posted through indicatorHandler.
							indicatorHandler.post(new Runnable() {
								@Override
								public void run() {
									d.show();
								}
							});
						}
					}).start();
				}
			})
			.setCancelable(false)
			.create().show();
			// Stops setup here; none of the views or listeners below exist after a database
			// failure.
			return;
		} 

		/*
		 *   슬라이드 뷰 
		 */
		sliderView = omniManager.getSliderView();
		
		indicatorLayout = new FrameLayout(this);
		indicatorTextView =new TextView(this);
		// Gives the manager the overlay, its handler and its text view so database work inside
		// OmniManager can drive the same busy indicator.
		omniManager.setIndicatorItem(indicatorLayout, indicatorHandler, indicatorTextView);

		/*
		 *   슬라이드 뷰 레이아웃 
		 */
		OmniManager.SlideViewLayoutParams params = new OmniManager.SlideViewLayoutParams();
		// Horizontal values (left margin, width) pass true to Lib.intRatio and vertical ones (top
		// margin, height and the three further offsets) pass false.
		params.leftMargin = Lib.intRatio(this, true,  80);
		params.topMargin = Lib.intRatio(this, false,  50);
		params.width = Lib.intRatio(this, true,  720);
		params.height = Lib.intRatio(this, false,  350); 
		params.first = Lib.intRatio(this, false,  65); 
		params.second = Lib.intRatio(this, false,  425); 
		params.third = Lib.intRatio(this, false,  750); 
		omniManager.initSlideView(sliderView, params);

		// Loads the slider's content once its layout parameters are in place.
		sliderView.init();
		writeLayout =  new FrameLayout(this);
		writeView = new FrameLayout(this);
		// The editor fills the whole screen, anchored top-left.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.LEFT|Gravity.TOP);
		writeView.setLayoutParams(layoutParams);

		/*
		 *   캔버스 뷰 레이아웃 
		 */
		canvasView = new CanvasView(this);
		writeView.addView(canvasView);

		// Added after the canvas, so the menu draws over the canvas in the FrameLayout.
		menuLayout = new MenuLayout(this);
		statusScheduleManager.menuLayout = menuLayout;
		writeView.addView(menuLayout);


		/*
		 *   캔버스 뷰 터치 감지
		 */
		canvasView.setOnCanvasTouchListener(new OnCanvasTouchListener() {
			// A finger touch closes any open menu popup directly; a pen-down posts the same close
			// through indicatorHandler, because pen events reach canvasView.onPenEvent from the
			// consumer thread started in openPen.
			@Override
			public void onActionDown() {
				menuLayout.closePopupLayer(); 
			}
			@Override
			public void onPenDown() { 
				indicatorHandler.post(new Runnable() {
					@Override
					public void run() { 
						menuLayout.closePopupLayer(); 
					}
				});
			}
		});

		/*
		 * 	캔버스 상단 메뉴 클릭 감지 
		 */
		menuLayout.setOnCanvasMenuListener(new OnCanvasMenuListener() {
			// Dispatches every top-menu command to the canvas, the slider or one of the dialogs of
			// this activity.
			@Override
			public void onMenuStart(MenuList menuList) {
				switch (menuList) {
				case CLEAR:
					canvasView.setClear();
					break;
				case UNDO:
					canvasView.undo();
					break;
				case REDO:
					canvasView.redo();
					break;
				case BACK:
					// PASTE hides the menu while a bitmap is placed; leaving the editor makes it
					// visible again so it is not hidden the next time a page opens.
					if(statusScheduleManager.mMode == GlobalVariable.PASTE_MODE)
						menuLayout.setVisibility(View.VISIBLE);
					// The page is saved and released before the slider reloads and the editor is
					// hidden.
					canvasView.saveAndRelease();
					sliderView.init();
					writeLayout.setVisibility(View.GONE);
					rotateWindow(false);
					break;
				case HOME:
					if(statusScheduleManager.mMode == GlobalVariable.PASTE_MODE)
						menuLayout.setVisibility(View.VISIBLE);
					canvasView.saveAndRelease();
					sliderView.init();
					// HOME also steps the slider out of note mode, where BACK leaves it in place.
					if(sliderView.isNoteMode())
						sliderView.back();
					writeLayout.setVisibility(View.GONE);
					rotateWindow(false); 
					break;
				case PASTE:
					// The menu is hidden only when the canvas actually starts pasting its cached
					// bitmap.
					if(canvasView.startPasteCacheBitmap())
						menuLayout.setVisibility(View.GONE);
					break;
				case PHOTO:
					takePhoto();
					break;
				case PICS:
					takePic();
					break;
				case ORIGIN:
					canvasView.startOriginMode();
					break;
				case CHANGE_BACKGROUND:
					// Opens the background-only dialog for the page now in the editor.
					createDialog(1114, canvasView.getCurrentPage());
					break;
				case SNS:
					sendSNS();
					break;
				case NEW_PAGE:
					canvasView.createPage();
					break;
				case DELETE_PAGE:
					// A false result sends the user back to the slider with the editor hidden,
					// just as BACK does, but without saving.
					boolean result = canvasView.deletePage();
					if(!result)
					{
						sliderView.init();
						writeLayout.setVisibility(View.GONE);
					}
					break;
				case STAMP:
					createStamp();
					break;
				case PDF:
					createFileBrowser();
					break;
				case SAVE_IMAGE:
					getSaveAlertDialog();
					break;
				case ON_PEN_SELECT:
					Log.i("TestLog", "invalidateRect");
					canvasView.invalidateRect();
					break;
				}
			}
		});



		// A blank view placed above writeView inside writeLayout, so it sits on top of the canvas
		// and menu.
		touchControllView = new View(this);

		writeLayout.addView(writeView);
		writeLayout.addView(touchControllView);

		// The editor starts hidden; a page click on the slider makes it visible.
		writeLayout.setVisibility(View.GONE);
		/*
		 *   정보, 락 부분 
		 */
		ProgressBar  progressBar = new ProgressBar(this);
		// Black at alpha 0x99 (153 of 255, about 60 percent), dimming whatever is below the
		// spinner.
		indicatorLayout.setBackgroundColor(0x99000000);
		indicatorLayout.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		indicatorLayout.setVisibility(View.GONE);

		indicatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(this, false, 25));
		indicatorTextView.setTextColor(Color.WHITE);

		FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Pushes the message below the centered spinner.
		textViewLayoutParams.topMargin = Lib.intRatio(this, false, 50);
		indicatorLayout.addView(indicatorTextView, textViewLayoutParams);

		introImageView = new ImageView(this);
		introImageView.setBackgroundResource(R.drawable.note_intro_android);
		introImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));

		/*
		 *   전체 레이아웃 
		 */
		mainLayout.addView(sliderView);
		// FrameLayout draws later children on top: slider at the bottom, then the editor, then the
		// busy overlay, with the intro image above everything.
		mainLayout.addView(writeLayout);
		mainLayout.addView(indicatorLayout);
		mainLayout.addView(introImageView);
		// Setting Contents
		setContentView(mainLayout);
		rotateWindow(false); 
		
		// The intro image covers the screen for 3500 ms after setup and is then hidden.
		indicatorHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				introImageView.setVisibility(View.GONE);
			}
		}, 3500);

		// A normal launch needs nothing extra; an attach launch is handled like a later attach
		// intent.
		String action = getIntent().getAction();
		if (Intent.ACTION_MAIN.equals(action)) 
		{

		}
		// A pen plugged in while the app was not running starts it with the attach intent.
		else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
			onNewIntent(getIntent());

		/*
		 *   슬라이드 뷰 페이지 넘기기 클릭 감지 
		 */
		sliderView.setOnSliderItemClickListener(new OnSliderItemClickListener() {
			// Shows the editor and loads the clicked page into the canvas.
			@Override
			public void onPageClick(final Page page) {
				writeLayout.setVisibility(View.VISIBLE);
				insertPage(page); 
			}
			@Override
			public void onButtonClick(int which) {
				// onDialog stays true until the dialog's dismiss listener clears it, so repeated
				// clicks do not open a second dialog.
				if(onDialog == false){
					createDialog(which, null);
					onDialog = true;	
				}
			}
			@Override
			public void onLongLongClick(Paper paper) {
				// Chooses the editing dialog by the paper's type: 1111 for a pack, 1112 for a
				// note, 1113 for a page.
				if(onDialog == false && paper!=null)
				{
					if(paper instanceof Pack)
						createDialog(1111, paper);
					else if(paper instanceof Note)
						createDialog(1112, paper); 
					else if(paper instanceof Page)
						createDialog(1113, paper);
					onDialog = true;	
				}
			}
		});
		// Both listeners return true, consuming every touch so nothing under the intro image or
		// the busy overlay reacts while they are shown.
		introImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent me) {
				return true;
			}
		});
		indicatorLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent me) {
				return true;
			}
		});
		
		// Finger input is enabled from the start; openPen later switches the canvas to pen writing
		// or calibration.
		statusScheduleManager.setFingerMode(true);
	}
	private void rotateWindow(boolean mode) {
	}
	
	/**
	 * The whole attach is run through needIndicator, so the overlay shows the connecting message;
	 * the runnable hides it again whether or not a pen was opened.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An attached pen opens here when the app may use it already; otherwise Android asks the
		// user, and mUsbReceiver opens it on the grant.
		final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		final UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		if(device != null && !usbManager.hasPermission(device))
			usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0));
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// When permission was only just requested this check fails and the runnable just
				// hides the overlay; mUsbReceiver opens the pen later.
				if(device != null && usbManager.hasPermission(device))
					openPen(device);
				indicatorHandler.post(new Runnable() {
					@Override
					public void run() {
						indicatorLayout.setVisibility(View.GONE);
					}
				});
			}
		};
		needIndicator(r, getString(R.string.str_connecting));
	}

	/**
	 * True while a slider-started dialog is open; set by the slider listeners and cleared by the
	 * dismiss listeners in createDialog.
	 */
	private boolean onDialog = false;

	/**
	 * Asks for a file name and writes the canvas bitmap as a PNG under external storage on a
	 * background thread; the dialog closes only after a successful write or on cancel.
	 */
	private void getSaveAlertDialog()
	{
		rotateWindow(false); 
		
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
		
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundResource(R.drawable.popup_bg_input_text);
		
		final EditText editText = new EditText(this);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(this, false, 22));
		editText.setTextColor(Color.BLACK);
		
		// Toggles the soft keyboard from a Timer thread 100 ms after the dialog is built, so it is
		// toggled once the dialog is showing.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				((InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
		
		FrameLayout.LayoutParams editTextParams = new FrameLayout.LayoutParams(Lib.intRatio(this, true,  510), Lib.intRatio(this, false,  60), Gravity.CENTER|Gravity.TOP);
		editTextParams.topMargin = Lib.intRatio(this, false,  22);
		editText.setLayoutParams(editTextParams);
		
		View okBtn = new View(this);
		StateListDrawable okBtnDrawable = new StateListDrawable();
		okBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_insert_ok_selected));
		okBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_insert_ok));
		FrameLayout.LayoutParams okBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(this, true,  100), Lib.intRatio(this, false,  39), Gravity.BOTTOM|Gravity.LEFT);
		okBtnParams.bottomMargin = Lib.intRatio(this, false,  20);
		okBtnParams.leftMargin = Lib.intRatio(this, true,  50);
		okBtn.setBackgroundDrawable(okBtnDrawable);
		okBtn.setLayoutParams(okBtnParams);
		
		View cancelBtn = new View(this);
		StateListDrawable cancelBtnDrawable = new StateListDrawable();
		cancelBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_insert_cancel_selected));
		cancelBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_insert_cancel));
		FrameLayout.LayoutParams cancelBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(this, true,  100), Lib.intRatio(this, false,  39), Gravity.BOTTOM|Gravity.RIGHT);
		cancelBtnParams.bottomMargin = Lib.intRatio(this, false,  20);
		cancelBtnParams.rightMargin  = Lib.intRatio(this, true,  50);
		cancelBtn.setBackgroundDrawable(cancelBtnDrawable);
		cancelBtn.setLayoutParams(cancelBtnParams);
		
		root.addView(editText);
		root.addView(okBtn);
		root.addView(cancelBtn);
		
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = Lib.intRatio(this, true, 550);
		layoutParams.height = Lib.intRatio(this, false,  140);
		dialog.getWindow().setAttributes(layoutParams);
		
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		
		okBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String s = editText.getText().toString();
				
				// An empty name does nothing and leaves the dialog open for another try.
				if(s==null || s.equals(""))
					return;
				
				// Example: the name memo gives <external storage>/OmniNote/memo.png; mkdirs
				// creates the OmniNote folder when it is missing.
				final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OmniNote/" + s + ".png");
				file.getParentFile().mkdirs();
				try {
					// createNewFile returns false when the file exists, so an existing image is
					// never overwritten; the user gets a toast and can pick another name.
					if(!file.createNewFile())
					{
						Toast.makeText(OmniNoteActivity.this, R.string.str_msg_save_same_name, Toast.LENGTH_LONG).show();
						return;
					}
					indicatorLayout.setVisibility(View.VISIBLE);
					Runnable runnable = new Runnable(){
						public void run() {
							// The bitmap is read and compressed on the worker thread started by
							// needIndicator, keeping the main thread free.
							Bitmap backGroundBitmap = canvasView.getBitmap();
							try {
								OutputStream out = new FileOutputStream(file);
								// PNG is lossless, so the quality value 100 has no effect on the
								// output.
								if (backGroundBitmap.compress(CompressFormat.PNG, 100, out))
									try {
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								// On success the toast, the overlay and the dialog are all handled
								// on the main thread; on failure the dialog stays open.
								indicatorHandler.post(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(OmniNoteActivity.this, getResources().getString(R.string.str_msg_save_in) + "\n" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
										indicatorLayout.setVisibility(View.GONE);
										dialog.dismiss();
									}
								});
							} catch (IOException e) {
								indicatorHandler.post(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(OmniNoteActivity.this, R.string.str_msg_save_fail, Toast.LENGTH_LONG).show();
										indicatorLayout.setVisibility(View.GONE);
									}
								});
							}
						}
					};
					needIndicator(runnable, "");
					
				} catch (IOException e) {}
			}});
		cancelBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
				indicatorLayout.setVisibility(View.GONE);
			}});
		
		dialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
			}});
		// Writing on the canvas is blocked from show to dismiss, whichever button or outside touch
		// closes the dialog.
		dialog.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				statusScheduleManager.isWriteable = true;
				rotateWindow(true);
			}});
		statusScheduleManager.isWriteable = false;
		dialog.show();
	}
	
	/**
	 * Loads the page into the canvas; the caller makes the editor visible first.
	 */
	public void insertPage(Page page) {
		canvasView.insertPage(page);
		rotateWindow(true);  
	}

	/**
	 * Shows the TYPE_STAMP items in a 4x3 grid. Picking one dismisses the dialog,
	 * sets STAMP_MODE and hands the item to the canvas.
	 */
	private void createStamp(){
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundResource(R.drawable.stamp_base);

		// The item at position id of this array is what the grid's click passes back as id.
		final BitmapItem[] stampItems = omniManager.getBitmapItems(OmniManager.TYPE_STAMP);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Lib.intRatio(this, true, 721), Lib.intRatio(this, false, 460), Gravity.CENTER);
		final SelectLayout stampSelectLayout = new SelectLayout(this, stampItems, 4, 3, R.drawable.stamp_select, params, Lib.intRatio(this, true,  30), Lib.intRatio(this, false,  70),1.0f, new SelectLayout.OnBitmapItemClickListener(){
			@Override
			public void onClick(int id){
				dialog.dismiss();
				statusScheduleManager.mMode = GlobalVariable.STAMP_MODE;
				GlobalVariable.logMecro("index : " + id);
				canvasView.setStampBitmapItem(stampItems[id]);
			}
		});
		layout.addView(stampSelectLayout);

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = Lib.intRatio(this, true, 721);
		layoutParams.height = Lib.intRatio(this, false,  496);
		dialog.getWindow().setAttributes(layoutParams);

		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);

		dialog.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				statusScheduleManager.isWriteable = true;
			}
		});
		// Canvas input stays blocked while the stamp grid is shown; the dismiss listener restores
		// it.
		statusScheduleManager.isWriteable = false;
		dialog.show();
	} 
	
	/**
	 * Current directory of the PDF browser; it is static and is advanced by each row click.
	 */
	private static String selectFilePath;
	/**
	 * Row text that means going up one directory; rows are matched by their text.
	 */
	private final static String UP_DIR = "..";
	private void createFileBrowser(){
		// Every browser opens at the storage root, whatever directory was visited last time.
		selectFilePath = path;

		final Dialog d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		final ListView fileListView = new ListView(this);
		fileListView.setDivider(getResources().getDrawable(R.drawable.popup_note_name_pdf_line));
		fileListView.setDividerHeight(2);
		
		File file = new File(selectFilePath);
		// The row list comes from StatusScheduleManager.file_filter for the current directory.
		final ArrayList<FileStringStruct> files = StatusScheduleManager.file_filter(file); 
		FileListAdapter fileListAdapter = new FileListAdapter(this, android.R.layout.simple_list_item_1, files);

		fileListView.setAdapter(fileListAdapter);
		
		fileListView.setBackgroundResource(R.drawable.popup);
		
		d.setContentView(fileListView);

		WindowManager.LayoutParams layoutParams = d.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		// A square dialog of half the screen's long side. Example: a height of 1280 gives a 640 x
		// 640 window.
		layoutParams.width = mWindowHeight>>1;
		layoutParams.height = mWindowHeight>>1;
		d.getWindow().setAttributes(layoutParams);
		d.setCanceledOnTouchOutside(true);
		d.show();

		fileListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's text is its file name, or UP_DIR.
				String name = ((TextView)view).getText().toString();
				final File selectFile;
				if(name.equals(UP_DIR)){
					// Moves up one level and lists the parent in the same ListView.
					selectFile = new File(selectFilePath).getParentFile();
					selectFilePath = selectFile.getAbsolutePath();
					ArrayList<FileStringStruct> selectFileList = StatusScheduleManager.file_filter(selectFile);
					FileListAdapter fileListAdapter = new FileListAdapter(OmniNoteActivity.this, android.R.layout.simple_list_item_1, selectFileList);
					((ListView)parent).setAdapter(fileListAdapter);
				}else{
					// The path is advanced to the clicked entry before it is known whether it is a
					// directory.
					selectFile = new File(selectFilePath, name);
					selectFilePath = selectFile.getAbsolutePath();
					if(selectFile.isDirectory()){
						ArrayList<FileStringStruct> selectFileList = StatusScheduleManager.file_filter(selectFile);
						FileListAdapter fileListAdapter = new FileListAdapter(OmniNoteActivity.this, android.R.layout.simple_list_item_1, selectFileList);
						((ListView)parent).setAdapter(fileListAdapter);
					}else{
						// A PDF is imported on a background thread into the page now open in the
						// canvas, under the file name without its extension.
						if(StatusScheduleManager.isPDF(selectFilePath)){
							final String path = selectFile.getAbsolutePath();
							Runnable r = new Runnable(){
								@Override
								public void run() {
									File f = new File(path);
									final String fileName = f.getName();
									// Example: report.pdf has its last dot at index 6, so
									// substring(0, 6) gives report.
									int lastIndex = fileName.lastIndexOf(".");
									final boolean result = OmniManager.getOmniManager()
										.addPDFPage(fileName.substring(0, lastIndex), canvasView.getCurrentPage(), f);
									indicatorHandler.post(new Runnable(){
										@Override
										public void run() {
											sliderView.init();
											indicatorLayout.setVisibility(View.GONE);
											if(!result)
												Toast.makeText(OmniNoteActivity.this, "파일을 전부 읽어오는데에 실패하였습니다.\n", Toast.LENGTH_SHORT).show();
										}
									});
								}
							};
							needIndicator(r, "");
							// The browser closes as soon as the import thread starts; the overlay
							// covers the screen until the worker hides it.
							d.dismiss();
						}else{
							Toast.makeText(OmniNoteActivity.this, "PDF 파일이 아닙니다." , Toast.LENGTH_LONG).show();
							// The path was advanced to the file itself, so it is set back to its
							// folder to keep later clicks in the right directory.
							selectFilePath = new File(selectFilePath).getParentFile().getAbsolutePath();
						}
					}
				}
			}});
	}


	/**
	 * Builds and shows one of four dialogs: 1111 names a pack, 1112 names a note and picks its
	 * cover and default background, 1113 names a page and picks its background, 1114 changes only
	 * a page background. A null paper means create something new; otherwise the given paper is
	 * edited.
	 */
	private void createDialog( int id, final Paper paper) {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		if(id == 1111){
			FrameLayout root = new FrameLayout(this);
			final EditText tv = new EditText(this);
			View ok = new View(this);
			View cancel = new View(this);

			root.setBackgroundResource(R.drawable.popup_group_name_bg);

			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Color.BLACK);
			tv.setHint("Untitled");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);

			// The soft keyboard is toggled 100 ms after the dialog is built, as in the save
			// dialog.
			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					((InputMethodManager)getSystemService(
							Service.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}}, 100);

			// When editing, the field starts with the current name.
			if(paper!=null)
				tv.setText(paper.getName()); 
			// Unpressed and pressed images, so the button shows feedback while held.
			StateListDrawable okDrawable = new StateListDrawable();
			okDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_ok));
			okDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_ok_selected));
			ok.setBackgroundDrawable(okDrawable);


			StateListDrawable cancelDrawable = new StateListDrawable();
			cancelDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_cancel));
			cancelDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_cancel_selected));
			cancel.setBackgroundDrawable(cancelDrawable);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true, 400), Lib.intRatio(OmniNoteActivity.this, false,  63), Gravity.CENTER|Gravity.TOP);
			params.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  40);
			tv.setLayoutParams(params);

			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  98), Lib.intRatio(OmniNoteActivity.this, false,  37), Gravity.BOTTOM|Gravity.LEFT);
			params1.leftMargin = Lib.intRatio(OmniNoteActivity.this, true,  100);
			params1.bottomMargin = Lib.intRatio(OmniNoteActivity.this, false,  30);
			ok.setLayoutParams(params1);

			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  98), Lib.intRatio(OmniNoteActivity.this, false,  37), Gravity.BOTTOM|Gravity.RIGHT);
			params2.rightMargin = Lib.intRatio(OmniNoteActivity.this, true,  100);
			params2.bottomMargin = Lib.intRatio(OmniNoteActivity.this, false,  30);
			cancel.setLayoutParams(params2);

			root.addView(tv);
			root.addView(ok);
			root.addView(cancel);

			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = Lib.intRatio(OmniNoteActivity.this, true, 467);
			layoutParams.height = Lib.intRatio(OmniNoteActivity.this, false,  160);
			dialog.getWindow().setAttributes(layoutParams);

			dialog.setContentView(root);

			ok.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					String name = tv.getText().toString();
					// An empty field falls back to the hint, so a blank name is saved as Untitled.
					if(name==null || name.equals(""))
						name = tv.getHint().toString();

					// Renaming an existing pack and creating a new one both run through
					// needIndicator and refresh the slider from the main thread.
					if(paper!=null){
						final String pageName = name;
						Runnable r = new Runnable(){
							@Override
							public void run() {
								paper.setName(pageName);
								paper.update();

								indicatorHandler.post(new Runnable(){
									@Override
									public void run() {
										sliderView.init();
										indicatorLayout.setVisibility(View.GONE); 
									}
								});
							}
						};
						needIndicator(r, "");
					}else{
						final String pageName = name;
						Runnable r = new Runnable(){
							@Override
							public void run() {
								omniManager.createPack(pageName);
								indicatorHandler.post(new Runnable(){
									@Override
									public void run() {
										sliderView.init();
										indicatorLayout.setVisibility(View.GONE); 
									}
								});
							}
						};
						needIndicator(r, "");
					}

					// The field is cleared before the dialog is dismissed; the database work
					// continues on its own thread.
					tv.setText("");
					dialog.dismiss();
				}});
			cancel.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					tv.setText("");
					dialog.dismiss();
				}});
			// Dismissal, whether by OK, Cancel or outside touch, re-enables writing and lets the
			// slider open another dialog.
			dialog.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					statusScheduleManager.isWriteable = true;
					onDialog = false;
				}});
		} else if(id == 1112){
			FrameLayout root = new FrameLayout(this);
			final EditText tv = new EditText(this);
			View ok = new View(this);
			View cancel = new View(this);

			root.setBackgroundResource(R.drawable.popup_note_name_bg);

			tv.setBackgroundColor(0x00FF0000);
			tv.setTextColor(Color.BLACK);
			tv.setHint("Untitled");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(OmniNoteActivity.this, false, 22));

			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					((InputMethodManager)getSystemService(
							Service.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}}, 100);

			if(paper!=null)
				tv.setText(paper.getName());

			StateListDrawable okDrawable = new StateListDrawable();
			okDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_ok));
			okDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_ok_selected));
			ok.setBackgroundDrawable(okDrawable);


			StateListDrawable cancelDrawable = new StateListDrawable();
			cancelDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_cancel));
			cancelDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_cancel_selected));
			cancel.setBackgroundDrawable(cancelDrawable);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true, 400), Lib.intRatio(OmniNoteActivity.this, false,  63), Gravity.CENTER|Gravity.TOP);
			params.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  43);
			tv.setLayoutParams(params);

			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  98), Lib.intRatio(OmniNoteActivity.this, false,  37), Gravity.BOTTOM|Gravity.LEFT);
			params1.leftMargin = Lib.intRatio(OmniNoteActivity.this, true,  180);
			params1.bottomMargin = Lib.intRatio(OmniNoteActivity.this, false,  30);
			ok.setLayoutParams(params1);

			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  98), Lib.intRatio(OmniNoteActivity.this, false,  37), Gravity.BOTTOM|Gravity.RIGHT);
			params2.rightMargin = Lib.intRatio(OmniNoteActivity.this, true,  180);
			params2.bottomMargin = Lib.intRatio(OmniNoteActivity.this, false,  30);
			cancel.setLayoutParams(params2);


			// Cover thumbnails and background thumbnails fill the two pickers of the note dialog.
			final BitmapItem[] coverItems = omniManager.getBitmapItems(OmniManager.TYPE_NOTE_COVER_THUMB);
			final BitmapItem[] bgItems = omniManager.getBitmapItems(OmniManager.TYPE_BACKGROUND_THUMB);

			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  627), Lib.intRatio(OmniNoteActivity.this, false,  150),Gravity.CENTER|Gravity.TOP);
			params3.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  120);
			final SelectLayout noteSelectLayout = new SelectLayout(OmniNoteActivity.this, coverItems, 6, 1, R.drawable.popup_note_name_select_note, params3, Lib.intRatio(OmniNoteActivity.this, true,  30), Lib.intRatio(OmniNoteActivity.this, false, 30), 0.9f, null);
			FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  627), Lib.intRatio(OmniNoteActivity.this, false,  230), Gravity.CENTER|Gravity.TOP);
			params4.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  370);
			final SelectLayout bgSelectLayout = new SelectLayout(OmniNoteActivity.this,bgItems, 3, 1, R.drawable.popup_note_name_select_style, params4, Lib.intRatio(OmniNoteActivity.this, true,  30), Lib.intRatio(OmniNoteActivity.this, false,  30), 0.9f,null);

			if(paper != null)
			{
				// A stored ID plus the item count equals the matching BitmapItem ID. Example: with
				// 6 cover items and a stored thumb ID of 2, the picker selects the item whose ID
				// is 8.
				int tid = paper.getBitmapID()+coverItems.length;

				for(int i = 0; i < coverItems.length; ++i)
				{
					if(tid == coverItems[i].getID())	
					{
						// The picker's selection is set before init so it opens on the note's
						// current cover.
						noteSelectLayout.slideView.currentSelect = i;
						noteSelectLayout.slideView.init();
					}
				}

				// The note's default background is matched with the same offset against the
				// background items.
				int bid = ((Note)paper).getDefaultBackgroundID()+bgItems.length;

				for(int i = 0; i < bgItems.length; ++i)
				{
					if(bid == bgItems[i].getID())
					{
						bgSelectLayout.slideView.currentSelect = i;
						bgSelectLayout.slideView.init();
					}
				}
			}

			ImageButton applyBtn = new ImageButton(this);
			applyBtn.setBackgroundDrawable(null);
			applyBtn.setImageResource(R.drawable.popup_note_name_check_box);

			FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true, 180), Lib.intRatio(OmniNoteActivity.this, false,  40), Gravity.TOP|Gravity.LEFT);
			params5.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  570);
			params5.leftMargin = Lib.intRatio(OmniNoteActivity.this, true,  20);
			applyBtn.setLayoutParams(params5);
			// No image when unselected and the check mark when selected, so the check view is
			// invisible until the box is toggled.
			final StateListDrawable checkDrawable = new StateListDrawable();
			checkDrawable.addState(new int[]{-android.R.attr.state_selected}, null);
			checkDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.popup_note_name_check));

			final View check = new View(this);
			check.setBackgroundDrawable(checkDrawable);

			FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true, 16), Lib.intRatio(OmniNoteActivity.this, false,  12), Gravity.TOP|Gravity.LEFT);
			params6.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  582);
			params6.leftMargin = Lib.intRatio(OmniNoteActivity.this, true,  28);
			check.setLayoutParams(params6);

			root.addView(tv);
			root.addView(ok);
			root.addView(cancel);
			root.addView(noteSelectLayout);
			root.addView(bgSelectLayout);

			// Only the Pro build offers PDF import, and only when creating a new note.
			if(Lib.noteVer_Pro)
			{
				ImageButton pdfLoadBtn = new ImageButton(this);
				StateListDrawable pdfLoadBtnkDrawable = new StateListDrawable();
				pdfLoadBtnkDrawable.addState(new int[]{-android.R.attr.state_selected}, getResources().getDrawable(R.drawable.popup_note_name_pdf));
				pdfLoadBtnkDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.popup_note_name_pdf_selected));
				pdfLoadBtn.setImageDrawable(pdfLoadBtnkDrawable);
				pdfLoadBtn.setBackgroundDrawable(null);

				FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  100), Lib.intRatio(OmniNoteActivity.this, false,  70), Gravity.TOP|Gravity.RIGHT);
				params7.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  277);
				params7.rightMargin = Lib.intRatio(OmniNoteActivity.this, true,  20);
				pdfLoadBtn.setLayoutParams(params7);

				pdfPathTextView = new TextView(this);
				pdfPathTextView.setMaxLines(3);
				pdfPathTextView.setTextColor(Color.BLACK);
				pdfPathTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

				FrameLayout.LayoutParams params8 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  400), Lib.intRatio(OmniNoteActivity.this, false,  150), Gravity.TOP|Gravity.LEFT);
				params8.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  240);
				params8.leftMargin = Lib.intRatio(OmniNoteActivity.this, true,  30);
				pdfPathTextView.setLayoutParams(params8);

				// An existing note gets the apply checkbox; a new note gets the PDF picker and its
				// path text.
				if(paper != null)
				{
					root.addView(applyBtn);
					root.addView(check);
					
					applyBtn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							check.setSelected(!check.isSelected());
						}});
				}
				else
				{
					root.addView(pdfLoadBtn);
					root.addView(pdfPathTextView);
					pdfLoadBtn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// The browser in StatusScheduleManager receives the path text view and
							// the name field.
							StatusScheduleManager.createFileBrowser(OmniNoteActivity.this, pdfPathTextView, tv); 
						}});
				}
			}
			else
			{
				if(paper != null)
				{
					root.addView(applyBtn);
					root.addView(check);

					applyBtn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							check.setSelected(!check.isSelected());
						}});
				}
			}

			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			// Anchored near the top instead of centered, pushed down by the y offset.
			layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			layoutParams.y = Lib.intRatio(OmniNoteActivity.this, false,  50);
			layoutParams.width = Lib.intRatio(OmniNoteActivity.this, true, 627);
			layoutParams.height = Lib.intRatio(OmniNoteActivity.this, false,  700);
			dialog.getWindow().setAttributes(layoutParams);

			dialog.setContentView(root);

			ok.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					String name = tv.getText().toString();
					if(name==null || name.equals(""))
						name = tv.getHint().toString();
					if(paper!=null){
						// The offset is removed again before saving. Example: with 6 cover items a
						// selected ID of 8 is stored as 2.
						final int tid =noteSelectLayout.slideView.currentBitmapID - coverItems.length;
						final int bid = bgSelectLayout.slideView.currentBitmapID - bgItems.length;
						final String pageName = name;
						Runnable r = new Runnable(){
							@Override
							public void run() {
								paper.setName(pageName);
								((Note)paper).setThumbID(tid);
								((Note)paper).setDefaultBackgroundID(bid);
								paper.update();

								// Only when the box is ticked does the note also call updateInPage
								// after its own update.
								if(check.isSelected() == true)
									((Note)paper).updateInPage();
								
								indicatorHandler.post(new Runnable(){
									@Override
									public void run() {
										sliderView.init();
										indicatorLayout.setVisibility(View.GONE); 
									}
								});
							}
						};
						needIndicator(r, "");
					}
					else
					{
						final int tid =noteSelectLayout.slideView.currentBitmapID - coverItems.length;
						final int bid = bgSelectLayout.slideView.currentBitmapID - bgItems.length;
						
						final String pageName = name;
						// Non-Pro builds create an empty note; -1 is passed as the second argument
						// in every createNote call here.
						if(Lib.noteVer_Pro == false)
						{
							Runnable r = new Runnable(){
								@Override
								public void run() {
									omniManager.createNote(pageName, -1, tid, bid); 
									indicatorHandler.post(new Runnable(){
										@Override
										public void run() {
											sliderView.init();
											indicatorLayout.setVisibility(View.GONE);
										}
									});
								}
							};
							needIndicator(r, "");
						}
						
						if(Lib.noteVer_Pro)
						{
							// In the Pro build a non-empty path text makes a note from that PDF;
							// an empty one creates an empty note.
							final String path = pdfPathTextView.getText().toString();
							if(path!=null && !path.equals(""))
							{
								Runnable r = new Runnable(){
									@Override
									public void run() {
										File f = new File(path);
										final String fileName = f.getName();
										int lastIndex = fileName.lastIndexOf(".");
										fileName.substring(0, lastIndex);
										final boolean result = omniManager.makePDFNote(pageName, tid, bid, f);
										indicatorHandler.post(new Runnable(){
											@Override
											public void run() {
												sliderView.init();
												indicatorLayout.setVisibility(View.GONE);
												// A false result from makePDFNote shows a failure
												// toast after the slider is refreshed.
												if(!result)
													Toast.makeText(OmniNoteActivity.this, "파일을 전부 읽어오는데에 실패하였습니다.\n", Toast.LENGTH_SHORT).show();
											}
										});
									}
								};
								needIndicator(r, "");
							}else{
								Runnable r = new Runnable(){
									@Override
									public void run() {
										omniManager.createNote(pageName, -1, tid, bid);
										indicatorHandler.post(new Runnable(){
											@Override
											public void run() {
												sliderView.init();
												indicatorLayout.setVisibility(View.GONE); 
											}
										});
									}
								};
								needIndicator(r, "");
							}
						}
					}
					tv.setText("");
					dialog.dismiss();
				}});
			cancel.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					tv.setText("");
					dialog.dismiss();
				}});
			// Both pickers' slide views are released when this dialog goes, after which the same
			// dialog cannot be reused.
			dialog.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					statusScheduleManager.isWriteable = true;
					noteSelectLayout.slideView.release();
					bgSelectLayout.slideView.release();
					onDialog = false;
				}});
		} else if(id == 1113){
			FrameLayout root = new FrameLayout(this);
			final EditText tv = new EditText(this);
			View ok = new View(this);
			View cancel = new View(this);

			// Page dialog: name plus one background picker.
			root.setBackgroundResource(R.drawable.popup_memo_name_bg);

			tv.setBackgroundColor(0x00FF0000);
			tv.setTextColor(Color.BLACK);
			tv.setHint("Untitled");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(OmniNoteActivity.this, false, 22));

			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					((InputMethodManager)getSystemService(
							Service.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}}, 100);

			if(paper!=null)
				tv.setText(paper.getName());
			StateListDrawable okDrawable = new StateListDrawable();
			okDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_ok));
			okDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_ok_selected));
			ok.setBackgroundDrawable(okDrawable);


			StateListDrawable cancelDrawable = new StateListDrawable();
			cancelDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_cancel));
			cancelDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_cancel_selected));
			cancel.setBackgroundDrawable(cancelDrawable);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true, 400), Lib.intRatio(OmniNoteActivity.this, false,  63), Gravity.CENTER|Gravity.TOP);
			params.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  43);
			tv.setLayoutParams(params);

			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  98), Lib.intRatio(OmniNoteActivity.this, false,  37), Gravity.BOTTOM|Gravity.LEFT);
			params1.leftMargin = Lib.intRatio(OmniNoteActivity.this, true,  200);
			params1.bottomMargin = Lib.intRatio(OmniNoteActivity.this, false,  30);
			ok.setLayoutParams(params1);

			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  98), Lib.intRatio(OmniNoteActivity.this, false,  37), Gravity.BOTTOM|Gravity.RIGHT);
			params2.rightMargin = Lib.intRatio(OmniNoteActivity.this, true,  200);
			params2.bottomMargin = Lib.intRatio(OmniNoteActivity.this, false,  30);
			cancel.setLayoutParams(params2);


			final BitmapItem[] bgItems = omniManager.getBitmapItems(OmniManager.TYPE_BACKGROUND_THUMB);

			FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  627), Lib.intRatio(OmniNoteActivity.this, false,  230), Gravity.CENTER|Gravity.TOP);
			params4.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  160);
			SelectLayout bgSelectLayout = new SelectLayout(OmniNoteActivity.this,bgItems, 3, 1, R.drawable.popup_note_name_select_style, params4, Lib.intRatio(OmniNoteActivity.this, true,  30), Lib.intRatio(OmniNoteActivity.this, false,  30), 0.9f,null);

			if(paper != null)
			{
				// Pages store their background ID with the same offset against the background
				// items as notes do.
				int bid = ((Page)paper).getBackGroundID()+bgItems.length;

				for(int i = 0; i < bgItems.length; ++i)
				{
					if(bid == bgItems[i].getID())
					{
						bgSelectLayout.slideView.currentSelect = i;
						bgSelectLayout.slideView.init();
					}
				}
			}


			root.addView(tv);
			root.addView(ok);
			root.addView(cancel);
			root.addView(bgSelectLayout);

			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			layoutParams.y = Lib.intRatio(OmniNoteActivity.this, false,  250);
			layoutParams.width = Lib.intRatio(OmniNoteActivity.this, true, 627);
			layoutParams.height = Lib.intRatio(OmniNoteActivity.this, false,  490);
			dialog.getWindow().setAttributes(layoutParams);

			dialog.setContentView(root);

			// Final copies so the OK listener can read the picker and the item list.
			final SelectLayout layout = bgSelectLayout;
			final BitmapItem[] items = bgItems;

			ok.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					String name = tv.getText().toString();
					if(name==null || name.equals(""))
						name = tv.getHint().toString();
					if(paper!=null){
						final String pageName = name;
						final int bid = layout.slideView.currentBitmapID - items.length;
						// The background ID is set between setBGRecycleable(true) and
						// setBGRecycleable(false), then the page is saved with update and its
						// thumbnail redrawn.
						Runnable r = new Runnable(){
							@Override
							public void run() {
								((Page)paper).setBGRecycleable(true);
								paper.setName(pageName);
								((Page)paper).setBackGroundID(bid);
								((Page)paper).setBGRecycleable(false);
								paper.update();
								paper.updateThumbnail();

								indicatorHandler.post(new Runnable(){
									@Override
									public void run() {
										sliderView.init();
										indicatorLayout.setVisibility(View.GONE); 
										// When statusScheduleManager.insert is set, the canvas
										// reloads its background and redraws.
										if(statusScheduleManager.insert == true)
										{
											canvasView.updateBackground();
											canvasView.invalidateRect();
										}
									}
								});
							}
						};
						needIndicator(r, "");
					}
					else
					{
						final int bid = layout.slideView.currentBitmapID - items.length;
						final String pageName = name;
						Runnable r = new Runnable(){
							@Override
							public void run() {
								// A new page is created with -1 as its second argument and the
								// chosen background.
								omniManager.createPage(pageName, -1, bid); 
								indicatorHandler.post(new Runnable(){
									@Override
									public void run() {
										sliderView.init();
										indicatorLayout.setVisibility(View.GONE);
									}
								});
							}
						};
						needIndicator(r, "");
					}
					tv.setText("");
					dialog.dismiss();
				}});
			cancel.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					tv.setText("");
					dialog.dismiss();
				}});
			dialog.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					statusScheduleManager.isWriteable = true;
					layout.slideView.release();
					onDialog = false;
				}});
		}
		// Background-only dialog; paper must be a Page here, because it is cast and read with no
		// null check.
		if(id == 1114){
			FrameLayout root = new FrameLayout(this);
			View ok = new View(this);
			View cancel = new View(this);

			root.setBackgroundResource(R.drawable.popup_memo_no_name_bg);

			StateListDrawable okDrawable = new StateListDrawable();
			okDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_ok));
			okDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_ok_selected));
			ok.setBackgroundDrawable(okDrawable);


			StateListDrawable cancelDrawable = new StateListDrawable();
			cancelDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_cancel));
			cancelDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_cancel_selected));
			cancel.setBackgroundDrawable(cancelDrawable);

			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  98), Lib.intRatio(OmniNoteActivity.this, false,  37), Gravity.BOTTOM|Gravity.LEFT);
			params1.leftMargin = Lib.intRatio(OmniNoteActivity.this, true,  200);
			params1.bottomMargin = Lib.intRatio(OmniNoteActivity.this, false,  30); 
			ok.setLayoutParams(params1);

			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  98), Lib.intRatio(OmniNoteActivity.this, false,  37), Gravity.BOTTOM|Gravity.RIGHT);
			params2.rightMargin = Lib.intRatio(OmniNoteActivity.this, true,  200);
			params2.bottomMargin = Lib.intRatio(OmniNoteActivity.this, false,  30);
			cancel.setLayoutParams(params2);


			final BitmapItem[] bgItems = omniManager.getBitmapItems(OmniManager.TYPE_BACKGROUND_THUMB);

			FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(Lib.intRatio(OmniNoteActivity.this, true,  627), Lib.intRatio(OmniNoteActivity.this, false,  230), Gravity.CENTER|Gravity.TOP);
			params4.topMargin = Lib.intRatio(OmniNoteActivity.this, false,  47);
			SelectLayout bgSelectLayout = new SelectLayout(OmniNoteActivity.this,bgItems, 3, 1, R.drawable.popup_note_name_select_style, params4, Lib.intRatio(OmniNoteActivity.this, true,  30), Lib.intRatio(OmniNoteActivity.this, false,  30), 0.9f,null);

			int bid = ((Page)paper).getBackGroundID()+bgItems.length;

			for(int i = 0; i < bgItems.length; ++i)
			{
				if(bid == bgItems[i].getID())
				{
					bgSelectLayout.slideView.currentSelect = i;
					bgSelectLayout.slideView.init();
				}
			}


			root.addView(ok);
			root.addView(cancel);
			root.addView(bgSelectLayout);

			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = Lib.intRatio(OmniNoteActivity.this, true, 627);
			layoutParams.height = Lib.intRatio(OmniNoteActivity.this, false,  377);
			dialog.getWindow().setAttributes(layoutParams);

			dialog.setContentView(root);

			final SelectLayout layout = bgSelectLayout;
			final BitmapItem[] items = bgItems;

			ok.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// The new background is saved on a worker thread, and the open canvas is
					// refreshed afterwards when insert is set.
					final int bid = layout.slideView.currentBitmapID - items.length;
					Runnable r = new Runnable(){
						@Override
						public void run() {
							((Page)paper).setBGRecycleable(true);
							((Page)paper).setBackGroundID(bid);
							((Page)paper).setBGRecycleable(false);
							paper.update();
							paper.updateThumbnail();

							indicatorHandler.post(new Runnable(){
								@Override
								public void run() {
									sliderView.init();
									indicatorLayout.setVisibility(View.GONE); 
									if(statusScheduleManager.insert == true)
									{
										canvasView.updateBackground();
										canvasView.invalidateRect();
									}
								}
							});
						}
					};
					needIndicator(r, "");
					dialog.dismiss();
				}});
			cancel.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					dialog.dismiss();
				}});
			dialog.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					statusScheduleManager.isWriteable = true;
					layout.slideView.release();
					onDialog = false;
				}});
		} 
		// Reached for every id: canvas writing is blocked while the dialog shows, and each dismiss
		// listener above turns it back on.
		statusScheduleManager.isWriteable = false;
		dialog.show();
	}

	/**
	 * Shows the overlay with msg and runs r on a new thread. The runnable must hide
	 * indicatorLayout itself through indicatorHandler; every caller in this activity does so.
	 */
	private void needIndicator(Runnable r, String msg){
		indicatorLayout.setVisibility(View.VISIBLE);
		indicatorTextView.setText(msg);
		new Thread(r).start();
	}

	/**
	 * Custom action used both in the permission PendingIntent and in the receiver's filter, so the
	 * two must stay equal.
	 */
	private static final String ACTION_USB_PERMISSION = "forui.android.OmniNote.USB_PERMISSION";

	/**
	 * Opens the pen once the user grants USB permission; a denial or a missing device does
	 * nothing.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if(device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					openPen(device);
			}
		}
	};

	/**
	 * Set by openPen before the reader thread starts and read by run(); the endpoint is the IN
	 * endpoint the frames arrive on.
	 */
	private UsbDeviceConnection penConnection;
	private UsbEndpoint penEndpoint;

	/**
	 * Claims the pen's interface and starts the reader (run) and the consumer, which hands every
	 * decoded PenEvent to the canvas as the pen's own input. Without a stored calibration the pen
	 * is calibrated first (ORIGIN); with one it writes at once.
	 */
	private void openPen(UsbDevice device) {
		UsbInterface usbInterface = device.getInterface(0);
		UsbDeviceConnection connection = ((UsbManager) getSystemService(Context.USB_SERVICE)).openDevice(device);
		// A failed open or claim returns before any state changes or thread starts.
		if(connection == null || !connection.claimInterface(usbInterface, true))
			return;
		// Every IN endpoint overwrites the previous one, so the last IN endpoint of interface 0 is
		// used.
		for(int i = 0; i < usbInterface.getEndpointCount(); i++)
			if(usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN)
				penEndpoint = usbInterface.getEndpoint(i);
		// The connection and endpoint are stored before the reader thread starts, because run()
		// uses them at once.
		penConnection = connection;
		statusScheduleManager.isConnected = true;
		new Thread(this).start();
		// Consumer: blocks in dequeue and passes each event to the canvas; dequeue returns null
		// only after an interrupt, which ends the loop.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PenEvent e;
				while((e = eventQueue.dequeue()) != null)
					canvasView.onPenEvent(e, false);
			}
		}).start();
		// Posted because openPen can run on a worker thread and the mode switch touches the
		// canvas.
		indicatorHandler.post(new Runnable() {
			@Override
			public void run() {
				if(PointManager.isInitPoint())
					canvasView.startWriteMode();
				else
					canvasView.startOriginMode();
			}
		});
	}

	/**
	 * Ring of 100 slots shared by the reader thread (producer) and the consumer thread.
	 */
	private EventQueue eventQueue = new EventQueue(100);

	/**
	 * Writing is blocked while the activity is paused and allowed again in onResume.
	 */
	@Override
	protected void onPause() {
		statusScheduleManager.isWriteable = false;
		super.onPause();
	}


	@Override
	protected void onResume() {
		 
		statusScheduleManager.isWriteable = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The USB permission receiver registered in onCreate goes with the activity.
		unregisterReceiver(mUsbReceiver);
		super.onDestroy();
	}

	/**
	 * Writes the canvas as a JPEG to the shared temp file and lists every activity that accepts
	 * ACTION_SEND of image/jpeg; picking one sends the file to that app.
	 */
	private void sendSNS() {
		Bitmap backGroundBitmap = canvasView.getBitmap();
		final File file = getTempFile();
		try {
			file.createNewFile();
			final OutputStream out = new FileOutputStream(file); 

			// Nothing is shown when compression fails; the file stays on disk until a later
			// overwrite.
			if (backGroundBitmap.compress(CompressFormat.JPEG, 100, out))
			{
				try {
					out.close(); 
				} catch (IOException e) {
					e.printStackTrace();
				}

				final Intent mmsIntent = new Intent(Intent.ACTION_SEND);
				mmsIntent.addCategory(Intent.CATEGORY_DEFAULT);

				mmsIntent.setType("image/jpeg");

				final List<ResolveInfo> list = getPackageManager().queryIntentActivities(mmsIntent, PackageManager.MATCH_DEFAULT_ONLY);

				if(list != null)
				{
					final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

					LinearLayout root = new LinearLayout(this);
					root.setOrientation(LinearLayout.VERTICAL);
					root.setBackgroundResource(R.drawable.popup);


					ListView listView = new ListView(this);
					listView.setDivider(getResources().getDrawable(R.drawable.popup_note_name_pdf_line));
					listView.setDividerHeight(2);
					root.addView(listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					
					IntentListItemAdapter adapter = new IntentListItemAdapter(this, 0, list);

					listView.setAdapter(adapter);

					dialog.setContentView(root);

					WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.width = mWindowHeight >> 1;
					layoutParams.height = mWindowHeight >> 1;
					dialog.getWindow().setAttributes(layoutParams);
					dialog.setCanceledOnTouchOutside(true);
					// Cancelling the list deletes the temp file; after a pick, onActivityResult
					// deletes it instead.
					dialog.setOnCancelListener(new OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							file.delete();
						}});

					dialog.setOnDismissListener(new OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							statusScheduleManager.isWriteable = true;
						}});
					// Canvas writing is blocked while the share list is shown.
					statusScheduleManager.isWriteable = false;
					dialog.show();

					listView.setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ResolveInfo resolveInfo = list.get(position);
							final Intent mmsIntent = new Intent(Intent.ACTION_SEND);
							mmsIntent.setData(Uri.parse("mmsto:"));
							mmsIntent.addCategory(Intent.CATEGORY_DEFAULT);
							mmsIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath())); 
							mmsIntent.setType("image/jpeg");
							// setPackage limits the intent to the package of the chosen row.
							mmsIntent.setPackage(resolveInfo.activityInfo.packageName);
							startActivityForResult(mmsIntent, REQUEST_SEND);
							dialog.dismiss();
						}});
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Adapter that draws each ResolveInfo with its icon and label from the package manager.
	 */
	private class IntentListItemAdapter extends ArrayAdapter<ResolveInfo>{
		private List<ResolveInfo> items;
		public IntentListItemAdapter(Context context, int resource, List<ResolveInfo> objects) {
			super(context, resource, objects);
			// The list is kept so getView can look items up by position.
			items = objects;
		}
		 
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResolveInfo resolveInfo = items.get(position);
			IntentListItemView intentListItemView = (IntentListItemView)convertView;
			// A recycled row is reused and only its icon and label are replaced.
			if(convertView == null)
				intentListItemView = new IntentListItemView(OmniNoteActivity.this);
			intentListItemView.imageView.setImageDrawable(resolveInfo.loadIcon(getPackageManager()));
			intentListItemView.textView.setText(resolveInfo.loadLabel(getPackageManager()));
			
			return intentListItemView;
		}
	}

	/**
	 * One share-list row: icon on the left, label filling the rest.
	 */
	private class IntentListItemView extends LinearLayout{
		private ImageView imageView;
		private TextView textView;

		public IntentListItemView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);

			imageView = new ImageView(context);
			LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 90), Lib.intRatio(context, false, 110));
			imageViewLayoutParams.leftMargin = Lib.intRatio(context, true, 30);
			imageView.setLayoutParams(imageViewLayoutParams);
			imageView.setScaleType(ScaleType.CENTER);
			addView(imageView);

			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 40));
			// Weight 1.0 lets the label take the row width left after the icon.
			LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Lib.intRatio(context, false, 110), 1.0f);
			textViewLayoutParams.leftMargin = Lib.intRatio(context, true, 80);
			textView.setLayoutParams(textViewLayoutParams);
			addView(textView);
		}
	}

	/**
	 * The camera writes straight into the shared temp file; onActivityResult reads it back from
	 * there.
	 */
	private void takePhoto(){
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));  
		startActivityForResult(intent, REQUEST_CAMERA_SELECT);
	}

	/**
	 * Opens an image picker; the chosen image's URI comes back in the result's data.
	 */
	private void takePic(){
		final Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, REQUEST_ALBUM_SELECT); 
	}

	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int REQUEST_CAMERA_SELECT = 17;
	private static final int REQUEST_ALBUM_SELECT = 18;
	private static final int REQUEST_SEND = 19;

	/**
	 * One shared file, image.jpg, in a folder named after the package under external storage; both
	 * the camera capture and the share image use it, and mkdir creates only that one folder level.
	 */
	private File getTempFile() {  
		File path = new File(Environment.getExternalStorageDirectory(), getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}
		return new File(path, "image.jpg");
	}

	/**
	 * Camera and album results become the canvas's paste bitmap; the share result only deletes the
	 * temp file, and a cancelled share does the same.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CAMERA_SELECT:
				final File file = getTempFile();

				try {
					Bitmap captureBmp = null;
					try {
						// The first decode loads the full image; running out of memory falls back
						// to a smaller decode.
						captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
					}catch(OutOfMemoryError e) {
						Log.i("TestLog", "e = " + e);
						// The cache is recycled before the retry to free memory.
						omniManager.recycleCache();
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// BitmapFactory rounds the sample size down to a power of two, so 5
							// acts as 4. Example: a 4000 x 3000 photo decodes at 1000 x 750.
							opts.inSampleSize = 5;
							captureBmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(file)), null, opts);
						}catch(OutOfMemoryError e2) {
							Log.i("TestLog", "e2 = " + e2);
						}
					}
					// The temp file is deleted once decoding is over, whether or not a bitmap came
					// out.
					file.delete();
					if(captureBmp != null)
					{
						// The decoded image is pasted at once, as the PASTE menu command would.
						canvasView.setCacheBitmap(captureBmp);
						canvasView.startPasteCacheBitmap();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace(); 
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_ALBUM_SELECT:
				try {
					Bitmap captureBmp = null;
					try {
						captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
					}catch(OutOfMemoryError e) {
						Log.i("TestLog", "e = " + e);
						omniManager.recycleCache();
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 5;
							captureBmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()), null, opts);
						}catch(OutOfMemoryError e2) {
							Log.i("TestLog", "e2 = " + e2);
						}
					}
					if(captureBmp != null)
					{
						canvasView.setCacheBitmap(captureBmp);
						canvasView.startPasteCacheBitmap();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				break;
			case REQUEST_SEND:
				getTempFile().delete();
				break;
			}
		}else {
			switch (requestCode) {
			case REQUEST_SEND:
				getTempFile().delete();
				break;
			}
		}
	}



	/**
	 * Blocking ring buffer of PenEvents: slot rear holds the newest item, front the last one
	 * taken, and front equal to rear means empty.
	 */
	private class EventQueue{
		private Object locker;
		private int size;
		private PenEvent[] array;
		private int front;
		private int rear;
		public  EventQueue(int capacity){
			size = capacity;
			Init();
		}
		private void Init(){
			locker = new Object();
			array = new PenEvent[size];
			front = rear = 0;
		}
		public void enqueue(PenEvent data){
			// Advances rear first, then stores. Example: with size 100 and rear 99, rear wraps to
			// 0 and the event goes into array[0].
			++rear;
			if(rear == size)
				rear = 0;
			array[rear]= data;
			// Wakes a consumer waiting in dequeue.
			this.unLock();
		}
		public void unLock(){
			synchronized (locker) {
				locker.notify();
			}
		}
		public PenEvent dequeue(){
			PenEvent event = null;
			try {
				// The loop re-checks isEmpty after each wake-up, so a notify with nothing new just
				// sends the consumer back to wait.
				while(this.isEmpty()){
					synchronized (locker) {
						locker.wait();
					}		 
				}

			} catch (InterruptedException e) {
				// An interrupt returns null, which the consumer in openPen treats as the end of
				// the stream.
				return event;
			}
			// Advances front the same way as rear, so dequeue reads the slot enqueue wrote.
			++front;
			if(front == size)
				front = 0;
			event = array[front];
			return event;
		}
		public boolean isEmpty(){
			if (front == rear)
				return true;
			else return false;  
		}

	}

	/**
	 * Back is ignored while the overlay is visible or statusScheduleManager.insert is set;
	 * otherwise it leaves note mode first and only then closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if((indicatorLayout.isShown() == false)  && (statusScheduleManager.insert == false))
		{
			if(sliderView.isNoteMode())
				sliderView.back();
			else
				super.onBackPressed();
		}
	}

	/**
	 * Reader loop started by openPen. Each pass queues one 12-byte read and waits for it; a failed
	 * queue or a requestWait result other than this request ends the loop and closes the request.
	 */
	public void run()
	{
		int bufferDataLength = 12;
		ByteBuffer buffer = ByteBuffer.allocate(bufferDataLength);
		// Reads the pen's 12-byte frames from its IN endpoint until the connection ends.
		UsbRequest request = new UsbRequest();
		request.initialize(penConnection, penEndpoint);
		while(true) {
			// The buffer is cleared before every read so the next transfer fills it from the
			// start.
			buffer.clear();
			if(!request.queue(buffer, bufferDataLength) || penConnection.requestWait() != request)
				break;
			// buffer.array() is the full 12-byte backing array, and all 12 bytes are fed to the
			// parser.
			parse_packet(buffer.array(), bufferDataLength);
		}
		request.close();
	}
	
	
	/**
	 * Joins two bytes into an unsigned 16-bit value; masking stops sign extension. Example:
	 * makeint(0x01, 0x2C) = 300, and makeint(-1, 0x10) = 65296 instead of a negative number.
	 */
	public int makeint(int hi, int low){
		return ((hi &0xff)<< 8)| (low & 0xff);
	}

	/**
	 * Shifts each incoming byte into My_buffer and decodes a frame whenever the oldest byte is
	 * non-zero, turning tip state changes into DOWN, MOVE and UP events.
	 */
	public void parse_packet(byte buffer[], int size) {
		for(int i = 0; i < size; ++i){
			My_buffer[0] = My_buffer[1];
			My_buffer[1] = My_buffer[2];
			My_buffer[2] = My_buffer[3];
			My_buffer[3] = My_buffer[4];
			My_buffer[4] = My_buffer[5];
			My_buffer[5] = My_buffer[6];
			My_buffer[6] = My_buffer[7];
			My_buffer[7] = My_buffer[8];
			My_buffer[8] = My_buffer[9];
			My_buffer[9] = My_buffer[10];
			My_buffer[10] = My_buffer[11]; 
			My_buffer[11] = buffer[i];
			// A zero first byte means no frame start is aligned yet, so the byte is only buffered.
			if(My_buffer[0]==0) continue;

			// X comes from bytes 1 (low) and 2 (high), Y from bytes 3 (low) and 4 (high); bit 0 of
			// byte 5 is the tip-down flag.
			point.x = makeint(My_buffer[2],My_buffer[1]);
			point.y = makeint(My_buffer[4],My_buffer[3]);

			//보정기 사용 설정.
			if(statusScheduleManager.usePointManager)
				point = pointManager.getPoint(point);

			//펜 팁 다운,업
			boolean currentTipDown =  (My_buffer[5]&1) == 1 ? true : false ;

			// Event times are wall-clock milliseconds taken when the frame is parsed.
			long eventTime = System.currentTimeMillis();
			// Four cases: down after down with a new position is a MOVE, up after down is an UP,
			// down after up is a DOWN, and up after up sends nothing.
			if(prevPenTip)
			{
				if(currentTipDown)
				{
					if((prevPoint.x != point.x) || (prevPoint.y != point.y))
					{
						// While the last event still waits in the queue, new positions are added
						// to it as a batch instead of queuing another MOVE; unLock wakes the
						// consumer.
						if(!eventQueue.isEmpty())
						{
							event.addBatch(eventTime, point.x, point.y, -1.0f);
							eventQueue.unLock();
						}
						else
						{
							event = PenEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE,point.x, point.y, -1.0f);
							eventQueue.enqueue(event);
						}
					}
				}
				else
				{
					// The UP uses the last tip-down position, not the coordinates of the release
					// frame.
					event = PenEvent.obtain( downTime, eventTime, MotionEvent.ACTION_UP,prevPoint.x, prevPoint.y, -1.0f);
					eventQueue.enqueue(event);
				}
			}
			else
			{
				if(currentTipDown)
				{  
					// downTime is kept for the MOVE and UP events of the same stroke.
					downTime = eventTime;  
					event = PenEvent.obtain( downTime, eventTime, MotionEvent.ACTION_DOWN,point.x, point.y, -1.0f);
					eventQueue.enqueue(event);
				}
			}
			// Tip state and position are saved for the next frame's comparison.
			prevPenTip = currentTipDown;
			prevPoint.set(point);
			// Clearing the window forces 12 new bytes before the next decode. Example: after a
			// frame, a 12-byte read refills it exactly, so the new first byte reaches slot 0 on
			// the last byte.
			for (int k = 0; k < My_buffer.length; k++) My_buffer[k]=0;
		}
	}
	/**
	 * Parser state on the reader thread: current and previous points, stroke start time, last
	 * queued event and previous tip state.
	 */
	PointF point = new PointF();
	PointF prevPoint= new PointF();
	long downTime = 0;
	PenEvent event = null;
	boolean prevPenTip = false;
}
