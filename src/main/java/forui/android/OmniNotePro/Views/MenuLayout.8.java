package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;

/**
 * Lint flags the direct onDraw call in ToolButton's icon drawable; this annotation silences that
 * warning for the whole class.
 */
@SuppressLint("WrongCall")
public class MenuLayout extends FrameLayout {
    private RotatableLayout[] openLayoutList;
    private StatusScheduleManager statusScheduleManager;
    private OnCanvasMenuListener onCanvasMenuListener;

    private Context mContext;
    private RulerToolLayout rulerToolLayout;

    public interface IconDrawable {
        public void onIconDraw(Canvas c);
    }

    private class ToolOpenLayout extends RotatableLayout {
        private ToolButton[] btnList;
        private boolean isVertical;
        private int[] btnIconList;
        private ScrollView scrollView;
        private LinearLayout scrollLayout;
        private View line, line2;
        private View upArrow, downArrow;

        /**
         * The tool panel is built horizontal, and isVertical starts false. The btn argument is the
         * root button that toggles this panel, and every tool button keeps a reference to it.
         */
        public ToolOpenLayout(Context context, ImageButton btn) {
            super(context);
            setBackgroundResource(R.drawable.tool_base);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 562), Lib.intRatio(context, false, 193), Gravity.LEFT | Gravity.TOP);
            layoutParams.leftMargin = Lib.intRatio(context, true, 145);
            layoutParams.topMargin = Lib.intRatio(context, false, 100);
            setLayoutParams(layoutParams);

            btnIconList = new int[]{R.drawable.icon_select_area, R.drawable.icon_select_area_free, R.drawable.icon_paste, R.drawable.icon_picture, R.drawable.icon_stamp, R.drawable.icon_connect, R.drawable.icon_pdf, R.drawable.icon_save, R.drawable.icon_sending, R.drawable.icon_change_style, R.drawable.icon_new_page, R.drawable.icon_delete};

            btnList = new ToolButton[btnIconList.length];
            for (int i = 0; i < btnList.length; i++) {
                btnList[i] = new ToolButton(context, i);
                btnList[i].setAttrId(3);
                // Twelve buttons form two rows of six, 88 design units apart across and 90 down.
                // For example, i = 7 gives x = 1 * 88 + 42 = 130 and y = 1 * 90 + 15 = 105.
                int x = i % 6 * 88 + 42;
                int y = i / 6 * 90 + 15;

                StatusScheduleManager.btnMake(btnList[i], getResources(), R.drawable.icon_selected, btnIconList[i], android.R.attr.state_pressed, Lib.intRatio(context, true, x), Lib.intRatio(context, false, y));
                // The loop index is copied into a final local so the anonymous listeners can
                // capture it.
                final int index = i;
                // With Lib.noteVer_Pro every tool is active. Otherwise only index 5 works
                // normally, and the rest open the upgrade popup.
                if (Lib.noteVer_Pro)
                    btnList[i].setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            initTool(index);
                            // While the menu is horizontal and the root button is still selected,
                            // it is clicked again after the tool starts. In the vertical layout
                            // the root button is left as it is.
                            if (btn.isSelected() && !statusScheduleManager.vertical) {
                                btn.performClick();
                            }
                        }
                    });
                else if (i == 5)
                    btnList[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initTool(index);
                            if (btn.isSelected() && !statusScheduleManager.vertical) {
                                btn.performClick();
                            }
                        }
                    });
                else {
                    // In the lite version the other tools are dimmed and offer the full version instead
                    btnList[i].setAlpha(50);
                    btnList[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            FrameLayout root = new FrameLayout(getContext());
                            root.setBackgroundResource(R.drawable.popup_sell);

                            View yesBtn = new View(getContext());
                            StateListDrawable yesBtnDrawable = new StateListDrawable();
                            yesBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_yes_selected));
                            // unselected event
                            yesBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_yes));
                            // The Yes and No buttons are 100 by 39 pixels, pinned to the lower
                            // corners with 40 pixels to the side and 20 from the bottom.
                            FrameLayout.LayoutParams yesBtnLayoutParams = new FrameLayout.LayoutParams(100, 39, Gravity.LEFT | Gravity.BOTTOM);
                            yesBtnLayoutParams.leftMargin = 40;
                            yesBtnLayoutParams.bottomMargin = 20;
                            yesBtn.setBackgroundDrawable(yesBtnDrawable);
                            yesBtn.setLayoutParams(yesBtnLayoutParams);


                            View noBtn = new View(getContext());
                            StateListDrawable noBtnDrawable = new StateListDrawable();
                            noBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_no_selected));
                            // unselected event
                            noBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_no));
                            FrameLayout.LayoutParams noBtnLayoutParams = new FrameLayout.LayoutParams(100, 39, Gravity.RIGHT | Gravity.BOTTOM);
                            noBtnLayoutParams.rightMargin = 40;
                            noBtnLayoutParams.bottomMargin = 20;
                            noBtn.setBackgroundDrawable(noBtnDrawable);
                            noBtn.setLayoutParams(noBtnLayoutParams);

                            root.addView(yesBtn);
                            root.addView(noBtn);

                            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            // Unlike the tool popups, this popup's size and offset are raw window
                            // pixels and are not passed through Lib.intRatio.
                            layoutParams.width = 421;
                            layoutParams.height = 204;
                            layoutParams.y = 950;
                            dialog.getWindow().setAttributes(layoutParams);
                            dialog.setContentView(root);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    statusScheduleManager.isWriteable = true;
                                }
                            });

                            // Writing is turned off before the popup shows. The dismiss listener
                            // turns it back on, and that covers Yes, No and a tap outside alike.
                            statusScheduleManager.isWriteable = false;
                            dialog.show();

                            yesBtn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=forui.android.OmniGalNoteLite&feature=search_result#?t=W251bGwsMSwyLDEsImZvcnVpLmFuZHJvaWQuT21uaUdhbE5vdGVQcm8iXQ.."));
                                    getContext().startActivity(intent);
                                    // The store page opens first, and the popup is dismissed after
                                    // that, which also restores writing through the dismiss
                                    // listener.
                                    dialog.dismiss();
                                }
                            });

                            noBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }

                btnList[i].setRootBtn(btn);
                // The margin is the button's position plus 145 across and 83 down, and 145 is this
                // panel's own left margin. The same sums are repeated in setHorizontal, so both
                // places must change together.
                btnList[i].setMargin(Lib.floatRatio(context, true, x + 145), Lib.floatRatio(context, false, y + 83));
                addView(btnList[i]);
            }


            scrollView = new ScrollView(context);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setVerticalFadingEdgeEnabled(false);
            // The scroll view is 580 design units tall but holds a 670-unit column, so the column
            // scrolls. The arrows at 390 and 1010 sit just above and below it.
            FrameLayout.LayoutParams scrollViewLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 83), Lib.intRatio(context, false, 580), Gravity.LEFT | Gravity.TOP);
            scrollViewLayoutParams.topMargin = Lib.intRatio(context, false, 410);
            scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
            scrollView.setLayoutParams(scrollViewLayoutParams);

            scrollLayout = new LinearLayout(context);
            FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 83), Lib.intRatio(context, false, 670), Gravity.LEFT | Gravity.TOP);
            scrollLayout.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.setLayoutParams(scrollLayoutParams);


            scrollView.addView(scrollLayout);

            upArrow = new View(context);
            upArrow.setBackgroundResource(R.drawable.tool_up);
            FrameLayout.LayoutParams upLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 16), Lib.intRatio(context, false, 9), Gravity.LEFT | Gravity.TOP);

            upLayoutParams.leftMargin = Lib.intRatio(context, true, 26);
            upLayoutParams.topMargin = Lib.intRatio(context, false, 390);
            upArrow.setLayoutParams(upLayoutParams);


            downArrow = new View(context);
            downArrow.setBackgroundResource(R.drawable.tool_down);
            FrameLayout.LayoutParams downLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 16), Lib.intRatio(context, false, 9), Gravity.LEFT | Gravity.TOP);

            downLayoutParams.leftMargin = Lib.intRatio(context, true, 26);
            downLayoutParams.topMargin = Lib.intRatio(context, false, 1010);
            downArrow.setLayoutParams(downLayoutParams);


        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

        @Override
        public void setHorizontal(ViewGroup root) {
            // This only acts when the state really changes, so repeated calls neither move nor
            // re-add any views.
            if (isVertical) {
                isVertical = false;

                // Each button is removed from scrollLayout before it is added back here. Android
                // refuses to add a view that still has a parent.
                root.removeView(scrollView);
                root.removeView(upArrow);
                root.removeView(downArrow);

                for (int i = 0; i < btnList.length; i++) {
                    scrollLayout.removeView(btnList[i]);
                    int x = i % 6 * 88 + 42;
                    int y = i / 6 * 90 + 15;
                    StatusScheduleManager.btnSetLayoutParams(btnList[i], Lib.intRatio(mContext, true, x), Lib.intRatio(mContext, false, y));
                    btnList[i].setMargin(Lib.floatRatio(mContext, true, x + 145), Lib.floatRatio(mContext, false, y + 83));
                    addView(btnList[i]);
                }
            }
        }

        @Override
        public void setVertical(ViewGroup root) {
            // This is the mirror of setHorizontal: it is guarded the same way, and it also hides
            // the ruler tool while the vertical column is shown.
            if (!isVertical) {
                isVertical = true;
                rulerToolLayout.setVisibility(GONE);

                // The scroll view and the arrows go into the caller's root, not into this panel.
                // setHorizontal removes them from that same root, so both calls need the same
                // root.
                root.addView(scrollView);
                root.addView(upArrow);
                root.addView(downArrow);

                for (int i = 0; i < btnList.length; i++) {
                    // Each button must leave this layout before scrollLayout takes it, because a
                    // view can have only one parent.
                    removeView(btnList[i]);
                    int x = 2;
                    // In the vertical layout there is one column with a 65-unit step, so the last
                    // button (i = 11) sits at y = 11 * 65 + 15 = 730. That is inside
                    // scrollLayout's 670 + 15 only as far as the ScrollView lets it scroll.
                    int y = i * 65 + 15;

                    StatusScheduleManager.btnSetLayoutParams(btnList[i], Lib.intRatio(mContext, true, x), Lib.intRatio(mContext, false, y));
                    btnList[i].setMargin(Lib.floatRatio(mContext, true, x), Lib.floatRatio(mContext, false, y));
                    scrollLayout.addView(btnList[i]);
                }

                Log.i("TestLog", "scrollLayout height : " + scrollLayout.getHeight());

            }
        }

        @Override
        public void setVisible(boolean b) {
            if (b) {
                for (int i = 0; i < btnList.length; i++) {
                    btnList[i].setVisibility(VISIBLE);
                }
            } else {
                for (int i = 0; i < btnList.length; i++) {
                    btnList[i].setVisibility(GONE);
                }
            }
        }

        private class ToolButton extends IconableButton {
            public ToolButton(Context context, int i) {
                super(context);
                index = i;
            }

            private final int index;

            @Override
            public OnClickListener getOnIconClickListener() {
                final int i = index;
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before any tool starts from the icon, the open layout at slot 3 is
                        // hidden if it is showing, and setEraser is cleared.
                        if (openLayoutList[3].isShown()) {
                            openLayoutList[3].setVisibility(GONE);
                            statusScheduleManager.setEraser = false;
                        }
                        initTool(i);
                    }
                };
            }

            @Override
            public IconDrawable getOnIconDrawable() {
                return new IconDrawable() {
                    @Override
                    public void onIconDraw(Canvas c) {
                        // The icon is drawn with this button's own onDraw on the canvas that is
                        // passed in.
                        onDraw(c);
                    }
                };
            }
        }

        /**
         * Cases 0 and 1 change the drawing mode in place. Cases 3 and 5 open a choice popup, and
         * every other case hands a MenuList value to the menu listener.
         */
        private void initTool(final int index) {
            final Dialog dialog;
            FrameLayout root;
            // An index outside 0 to 11 matches no case and does nothing.
            switch (index) {
                case 0:
                    // The current mode is saved in tmpMode before mMode is overwritten. Reversing
                    // these two lines would lose the previous mode.
                    statusScheduleManager.tmpMode = statusScheduleManager.mMode;
                    statusScheduleManager.mMode = 1026;
                    break;
                case 1://자유선택
                    statusScheduleManager.tmpMode = statusScheduleManager.mMode;
                    statusScheduleManager.mMode = 1027;
                    break;
                case 2://붙여넣기
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.PASTE);
                    }
                    break;

                case 3://사진촬영
                    dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    root = new FrameLayout(getContext());
                    root.setBackgroundResource(R.drawable.popup_bg_insert_image____);

                    View photoBtn = new View(getContext());
                    StateListDrawable photoBtnDrawable = new StateListDrawable();
                    photoBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_camera_selected));
                    // unselected event
                    photoBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_camera));
                    FrameLayout.LayoutParams photoBtnLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 100), Lib.intRatio(mContext, false, 39), Gravity.LEFT | Gravity.BOTTOM);
                    photoBtnLayoutParams.leftMargin = Lib.intRatio(mContext, true, 30);
                    photoBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 25);
                    photoBtn.setBackgroundDrawable(photoBtnDrawable);
                    photoBtn.setLayoutParams(photoBtnLayoutParams);


                    View drawingBtn = new View(getContext());
                    StateListDrawable drawingBtnDrawable = new StateListDrawable();
                    drawingBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_gallery_selected));
                    // unselected event
                    drawingBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_gallery));
                    FrameLayout.LayoutParams drawingBtnLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 100), Lib.intRatio(mContext, false, 39), Gravity.RIGHT | Gravity.BOTTOM);
                    drawingBtnLayoutParams.rightMargin = Lib.intRatio(mContext, true, 30);
                    drawingBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 25);
                    drawingBtn.setBackgroundDrawable(drawingBtnDrawable);
                    drawingBtn.setLayoutParams(drawingBtnLayoutParams);

                    root.addView(photoBtn);
                    root.addView(drawingBtn);

                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    layoutParams.width = Lib.intRatio(mContext, true, 300);
                    layoutParams.height = Lib.intRatio(mContext, false, 150);
                    layoutParams.y = Lib.intRatio(mContext, false, 1030);
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.setContentView(root);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            statusScheduleManager.isWriteable = true;
                        }
                    });


                    // Writing stays off while the image source popup is open, and the dismiss
                    // listener re-enables it.
                    statusScheduleManager.isWriteable = false;

                    dialog.show();

                    // The button listeners are attached after show(), but they still take effect
                    // because the dialog keeps the same view instances.
                    photoBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Every menu action is skipped silently while no OnCanvasMenuListener
                            // is set.
                            if (onCanvasMenuListener != null) {
                                onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.PHOTO);
                            }
                            // The dialog is dismissed after the menu callback on both image
                            // buttons, so isWriteable is restored only after the action has
                            // started.
                            dialog.dismiss();
                        }
                    });

                    drawingBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (onCanvasMenuListener != null) {
                                onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.PICS);
                            }
                            dialog.dismiss();

                        }
                    });
                    break;
                case 4://도장 이미지
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.STAMP);
                    }
                    break;

                case 5://연필 손글씨
                    dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    root = new FrameLayout(getContext());
                    root.setBackgroundResource(R.drawable.popup_bg_mode);
                    View onBtn = new View(getContext());
                    StateListDrawable onBtnDrawable = new StateListDrawable();
                    onBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_on_selected));
                    // unselected event
                    onBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_on));
                    FrameLayout.LayoutParams onBtnLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 100), Lib.intRatio(mContext, false, 39), Gravity.LEFT | Gravity.BOTTOM);
                    onBtnLayoutParams.leftMargin = Lib.intRatio(mContext, true, 30);
                    onBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 25);
                    onBtn.setBackgroundDrawable(onBtnDrawable);
                    onBtn.setLayoutParams(onBtnLayoutParams);

                    View offBtn = new View(getContext());
                    StateListDrawable offBtnDrawable = new StateListDrawable();
                    offBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_off_selected));
                    // unselected event
                    offBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button_off));
                    FrameLayout.LayoutParams offBtnLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(mContext, true, 100), Lib.intRatio(mContext, false, 39), Gravity.RIGHT | Gravity.BOTTOM);
                    offBtnLayoutParams.rightMargin = Lib.intRatio(mContext, true, 30);
                    offBtnLayoutParams.bottomMargin = Lib.intRatio(mContext, false, 25);
                    offBtn.setBackgroundDrawable(offBtnDrawable);
                    offBtn.setLayoutParams(offBtnLayoutParams);

                    root.addView(onBtn);
                    root.addView(offBtn);

                    // This popup is anchored to the top, while the image source popup sits at the
                    // bottom.
                    WindowManager.LayoutParams layoutParams2 = dialog.getWindow().getAttributes();
                    layoutParams2.gravity = Gravity.TOP;
                    layoutParams2.width = Lib.intRatio(mContext, true, 300);
                    layoutParams2.height = Lib.intRatio(mContext, false, 150);
                    layoutParams2.y = Lib.intRatio(mContext, false, 90);
                    dialog.getWindow().setAttributes(layoutParams2);
                    dialog.setContentView(root);
                    dialog.setCanceledOnTouchOutside(true);

                    dialog.show();

                    onBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The toast appears even when the mode was already on.
                            if (!statusScheduleManager.fingerWriteMode) {
                                statusScheduleManager.fingerWriteMode = true;
                            }
                            Toast onToast = Toast.makeText(getContext(), "FingerWrightMode ON", Toast.LENGTH_SHORT);
                            onToast.show();
                            dialog.dismiss();
                        }
                    });

                    offBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The toast appears even when the mode was already off.
                            if (statusScheduleManager.fingerWriteMode) {
                                statusScheduleManager.fingerWriteMode = false;
                            }
                            Toast offToast = Toast.makeText(getContext(), "FingerWrightMode OFF", Toast.LENGTH_SHORT);
                            offToast.show();
                            dialog.dismiss();
                        }
                    });
                    break;
                case 6:
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.PDF);
                    }
                    break;
                case 7://저장
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.SAVE_IMAGE);
                    }
                    break;
                case 8://공유
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.SNS);
                    }
                    break;
                case 9://스타일 변경
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.CHANGE_BACKGROUND);
                    }
                    break;

                case 10:
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.NEW_PAGE);
                    }
                    break;
                case 11://삭제
                    if (onCanvasMenuListener != null) {
                        onCanvasMenuListener.onMenuStart(OnCanvasMenuListener.MenuList.DELETE_PAGE);
                    }
                    break;

            }
        }
    }

}
