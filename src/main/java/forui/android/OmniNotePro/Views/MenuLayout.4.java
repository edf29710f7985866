package forui.android.OmniNotePro.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import forui.android.OmniGalNoteLite.R;
import forui.android.OmniNotePro.Structs.OnCanvasMenuListener;
import forui.android.OmniNotePro.Utils.Lib;
import forui.android.OmniNotePro.Utils.StatusScheduleManager;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Lint's WrongCall check is silenced because the icon drawable calls a button's onDraw directly to
 * paint it into an icon.
 */
@SuppressLint("WrongCall")
public class MenuLayout extends FrameLayout {

    private Context mContext;
    private StatusScheduleManager statusScheduleManager;

    private FrameLayout menuLayout;
    private IconContainerView containerView;

    private RulerToolLayout rulerToolLayout;
    private RotatableLayout[] openLayoutList;

    private class SimpleColorButton extends ImageButton {
        private RectF btnRect;
        private Paint paint;

        public SimpleColorButton(Context context) {
            super(context);
            // The swatch rectangle is in scaled units, from (12, 10) to (51, 52).
            btnRect = new RectF(Lib.floatRatio(context, true, 12), Lib.floatRatio(context, false, 10), Lib.floatRatio(context, true, 51), Lib.floatRatio(context, false, 52));
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF990000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The swatch is drawn before super.onDraw, so the button image lands on top of it.
            canvas.drawRoundRect(btnRect, Lib.floatRatio(mContext, true, 7), Lib.floatRatio(mContext, false, 7), paint);
            super.onDraw(canvas);
        }

        private void setColor(int color) {
            paint.setColor(color);
        }

        private void setPaintAlpha(int alpha) { paint.setAlpha(alpha); }
    }

    public class IconContainerView extends View {
        private static final int MOVE_ = 15;
        private static final int STATE_NONE = 1;
        private static final int STATE_MOVE = 2;
        private int currentLeft = 0;
        private int currentTop = 0;
        private int currentState = STATE_NONE;
        private Icon currentIcon;
        private Icon lightIcon;
        private boolean pressed;
        private Drawable lightHideDrawable, lightShowDrawable;
        private Drawable backDrawable, backPressDrawable, backShadowDrawable;
        private float startX, startY;
        private Hashtable<Integer, Icon> iconTable;
        private int LEFT_K;
        private int WIDTH, HEIGHT, SHADOW_WIDTH, SHADOW_HEIGHT;

        public class Icon {
            public static final int ATTR_LIGHT = 0;
            public static final int ATTR_PEN = 1;
            public static final int ATTR_COLOR = 2;
            public static final int ATTR_TOOL = 3;
            public static final int ATTR_ETC = -1;
            private int leftIndex,topIndex;
            private RectF mRect;
            private IconableButton mIconableButton;
            private boolean selected;
            private int mAttr;
            private boolean pressed;
            private Icon leftIcon, rightIcon, topIcon, bottomIcon;
            private int way;

            private IconDrawable iconDrawable;
            private View.OnClickListener mClickListener;
            public void setOnIconClickListener(View.OnClickListener onClickListener) {
                mClickListener = onClickListener;
            }
            public void setOnIconDrawable(IconDrawable iconDrawable) {
                this.iconDrawable = iconDrawable;
            }

            private Icon(IconableButton iconableButton) {
                mIconableButton = iconableButton;
                mAttr = iconableButton.attr;
                // mRect takes WIDTH and HEIGHT from the container, so those must be set before any
                // Icon is built. The constructor below assigns them before creating lightIcon.
                mRect = new RectF(0, 0, WIDTH, HEIGHT);
            }

            /**
             * Without a button, this is the light icon. ATTR_LIGHT makes Icon.onDraw skip it.
             */
            private Icon() {
                mAttr = ATTR_LIGHT;
                mRect = new RectF(0, 0, WIDTH, HEIGHT);
            }

            /**
             * Clears each link on both ends, so no icon left in the table still points at this one
             * and its former slot counts as free again.
             */
            private void breakLink() {
                if(leftIcon != null) {
                    leftIcon.rightIcon = null;
                    leftIcon = null;
                }
                if(topIcon != null) {
                    topIcon.bottomIcon = null;
                    topIcon = null;
                }
                if(rightIcon != null) {
                    rightIcon.leftIcon = null;
                    rightIcon = null;
                }
                if (bottomIcon != null) {
                    bottomIcon.topIcon = null;
                    bottomIcon = null;
                }
            }

            private void move(float x, float y) {
                mRect.offsetTo(x, y);
            }

            private void moved() {
                // Absolute position is the container origin plus slot index times cell size. With
                // currentLeft 100, leftIndex -1 and WIDTH 75, the icon's left edge is at 25.
                mRect.offsetTo(currentLeft + leftIndex * WIDTH, currentTop + topIndex * HEIGHT);
            }

            // Largest overlap of tmpIcon with a free neighbour slot; way records the side (1 left, 2 top, 3 right, 4 bottom)
            private float containPer(Icon tmpIcon) {
                float maxPer = 0;
                float per;
                RectF rect = new RectF();

                if(leftIcon == null) {
                    RectF rf = new RectF(mRect.left - WIDTH, mRect.top, mRect.right - WIDTH, mRect.bottom);
                    if(rect.setIntersect(rf, tmpIcon.mRect)) {
                        per = rect.width() * rect.height();
                        if(per > maxPer) maxPer = per;
                        way = 1;
                    }
                }

                if(topIcon == null) {
                    RectF rf = new RectF(mRect.left, mRect.top - HEIGHT, mRect.right, mRect.bottom - HEIGHT);
                    if(rect.setIntersect(rf, tmpIcon.mRect)) {
                        per = rect.width() * rect.height();
                        if(per > maxPer) maxPer = per;
                        way = 2;
                    }
                }

                if(rightIcon == null) {
                    RectF rf = new RectF(mRect.left + WIDTH, mRect.top, mRect.right + WIDTH, mRect.bottom);
                    if(rect.setIntersect(rf, tmpIcon.mRect)) {
                        per = rect.width() * rect.height();
                        if(per > maxPer) maxPer = per;
                        way = 3;
                    }
                }

                if(bottomIcon == null) {
                    RectF rf = new RectF(mRect.left, mRect.top + HEIGHT, mRect.right, mRect.bottom + HEIGHT);
                    if(rect.setIntersect(rf, tmpIcon.mRect)) {
                        per = rect.width() * rect.height();
                        if(per > maxPer) maxPer = per;
                        way = 4;
                    }
                }
                return maxPer;
            }

            private void setPosition(int left, int top) {
                this.leftIndex = left;
                this.topIndex = top;
                moved();
            }

            private boolean isSelect(float x, float y) {
                return mRect.contains(x, y);
            }

            private void performClick() {
                // The listener receives a null view, so listeners here must not use their
                // argument.
                if(mClickListener != null) mClickListener.onClick(null);
            }

            private void invalidateIcon() {
                // Uses the shadow size rather than WIDTH/HEIGHT, so the dirty area also covers the
                // shadow drawn beyond the icon's own cell.
                invalidate((int) mRect.left, (int) mRect.top, (int) mRect.left + SHADOW_WIDTH, (int) mRect.top + SHADOW_HEIGHT);
            }

            private void drawShadow(Canvas canvas) {
                canvas.save();
                canvas.translate(mRect.left, mRect.top);
                backShadowDrawable.draw(canvas);
                canvas.restore();
            }

            private void onDraw(Canvas canvas) {
                // Light icons draw nothing here. The container paints the light drawable itself at
                // currentLeft/currentTop.
                if(mAttr != ATTR_LIGHT) {
                    canvas.save();
                    canvas.translate(mRect.left, mRect.top);
                    if (this.pressed || this.selected) {
                        backPressDrawable.draw(canvas);
                    } else {
                        backDrawable.draw(canvas);
                    }
                    // A fixed offset in raw pixels, not scaled through Lib like the other sizes.
                    canvas.translate(7, 5);
                    if(iconDrawable != null) iconDrawable.onIconDraw(canvas);
                    canvas.restore();
                }
            }
        }

        private IconContainerView(Context context) {
            super(context);
            LEFT_K = Lib.intRatio(context, true, 1500);
            WIDTH = Lib.intRatio(context, true, 75);
            HEIGHT = Lib.intRatio(context, false, 75);
            SHADOW_WIDTH = Lib.intRatio(context, true, 82+1);
            SHADOW_HEIGHT = Lib.intRatio(context, false, 88+1);
            iconTable = new Hashtable<Integer, Icon>();
            lightHideDrawable = getResources().getDrawable(R.drawable.light_hidemenu);
            lightShowDrawable = getResources().getDrawable(R.drawable.light_showmenu);
            backDrawable = getResources().getDrawable(R.drawable.mymenu_up);
            backPressDrawable = getResources().getDrawable(R.drawable.mymenu_down);
            backShadowDrawable = getResources().getDrawable(R.drawable.mymenu_shadow);
            lightHideDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 87+1));
            lightShowDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 87+1));
            backDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 81+1));
            backPressDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 81+1));
            backShadowDrawable.setBounds(0,0,Lib.intRatio(context, true, 81+1),Lib.intRatio(context, false, 81+1));

            lightIcon = new Icon();
            lightIcon.setPosition(0,0);
            addToTable(lightIcon);
        }

        private void addToTable(Icon icon) {
            // Keys pack (leftIndex, topIndex) into one int as leftIndex * LEFT_K + topIndex, so
            // two slots get distinct keys only while |topIndex| stays below LEFT_K. If LEFT_K were
            // 1500, slot (2, -1) would map to 2999. addToTable, removeToTable and getToTable must
            // all use the same formula.
            iconTable.put(icon.leftIndex * LEFT_K + icon.topIndex, icon);

            // Links all four grid neighbours in both directions, so the neighbour pointers always
            // match what the table holds. containPer depends on this, because a null neighbour is
            // what marks a side as free.
            Icon ii = getToTable(icon.leftIndex - 1, icon.topIndex);
            if(ii != null) {
                ii.rightIcon = icon;
                icon.leftIcon = ii;
            }

            ii = getToTable(icon.leftIndex, icon.topIndex - 1);
            if(ii != null) {
                ii.bottomIcon = icon;
                icon.topIcon = ii;
            }

            ii = getToTable(icon.leftIndex + 1, icon.topIndex);
            if(ii != null) {
                ii.leftIcon = icon;
                icon.rightIcon = ii;
            }

            ii = getToTable(icon.leftIndex, icon.topIndex+1);
            if(ii != null) {
                ii.topIcon = icon;
                icon.bottomIcon = ii;
            }
        }

        private void removeToTable(Icon icon) {
            iconTable.remove(icon.leftIndex * LEFT_K + icon.topIndex);
            // breakLink runs on currentIcon, not on the argument, so this is only called with
            // currentIcon as the icon being removed.
            currentIcon.breakLink();
        }

        private Icon getToTable(int left, int top) {
            return iconTable.get(left * LEFT_K + top);
        }

        private void reset() {
            statusScheduleManager.showMenu = false;
        }

        private void move(float x, float y) {
            // Sets the group origin 25/27 scaled units up and left of the touch point.
            currentLeft = (int) x - Lib.intRatio(mContext, true, 25);
            currentTop = (int) y - Lib.intRatio(mContext, false, 27);
            Icon icon;
            for(Enumeration<Icon> e = iconTable.elements();e.hasMoreElements();) {
                icon = e.nextElement();
                // Invalidating before and after the move repaints both the old and the new area.
                icon.invalidateIcon();
                icon.moved();
                icon.invalidateIcon();
            }
        }

        private boolean createTmpIcon(IconableButton iconableButton, float x, float y) {
            // Menu and tool buttons may be placed only once. The method returns false if the same
            // button is already an icon. Other button types can be added repeatedly.
            if(iconableButton instanceof MenuView.MenuIconableButton
                    || iconableButton instanceof ToolOpenLayout.ToolButton) {
                Icon icon;
                for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                    icon = e.nextElement();
                    if(icon.mIconableButton == iconableButton) return false;
                }
            }

            currentIcon = new Icon(iconableButton);
            // Centres the icon on the finger. With WIDTH 75, the left edge goes 37 px left of x.
            currentIcon.move(x - (WIDTH >> 1), y - (HEIGHT >> 1));
            currentIcon.invalidateIcon();
            currentIcon.setOnIconClickListener(iconableButton.getOnIconClickListener());
            currentIcon.setOnIconDrawable(iconableButton.getOnIconDrawable());
            return true;
        }

        private void moveTmpIcon(float x, float y) {
            if(currentIcon != null) {
                currentIcon.invalidateIcon();
                currentIcon.move(x - (WIDTH >> 1), y - (HEIGHT >> 1));
                currentIcon.invalidateIcon();
            }
        }

        private void addTmpIcon() {
            if(currentIcon != null) {
                float per;
                float maxPer = 0;
                Icon maxIcon = null;
                Icon icon;
                for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                    icon = e.nextElement();
                    per = icon.containPer(currentIcon);
                    if (per > maxPer) {
                        maxPer = per;
                        maxIcon = icon;
                    }
                }
                // Snaps into the free slot beside the icon with the largest overlap. With no
                // overlap anywhere, maxIcon stays null and the icon is discarded, because
                // currentIcon is cleared without being added.
                if (maxIcon != null) {
                    int leftIndex = maxIcon.leftIndex;
                    int topIndex = maxIcon.topIndex;
                    if (maxIcon.way == 1) leftIndex--;
                    else if (maxIcon.way == 2) topIndex--;
                    else if (maxIcon.way == 3) leftIndex++;
                    else if (maxIcon.way == 4) topIndex++;
                    currentIcon.setPosition(leftIndex, topIndex);
                    addToTable(currentIcon);
                }
                currentIcon = null;
            }
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();
            if(action == MotionEvent.ACTION_DOWN) {
                Icon icon;
                for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                    icon = e.nextElement();
                    if (icon.isSelect(x, y)) {
                        // The light icon is never picked up itself. Holding it sets pressed, and
                        // dragging it moves the whole group.
                        if (icon != lightIcon) {
                            currentIcon = icon;
                            currentIcon.pressed = true;
                            currentIcon.invalidateIcon();
                        } else {
                            pressed = true;
                        }
                        startX = x;
                        startY = y;
                        return true;
                    }
                }
                // Returning false when no icon is hit lets the touch fall through to views
                // underneath the container.
                return false;
            } else if(action == MotionEvent.ACTION_MOVE) {
                if(pressed) {
                    if(currentState == STATE_NONE) {
                        // A held touch becomes a drag only after moving more than MOVE_ (15 px) on
                        // either axis. Anything smaller still counts as a tap on ACTION_UP.
                        if(Math.abs(startX - x) > MOVE_ || Math.abs(startY - y) > MOVE_) {
                            currentState = STATE_MOVE;
                        }
                    } else if(currentState == STATE_MOVE) {
                        iconContainerMove(x, y);
                    }
                } else {
                    if(currentIcon == null) return false;
                    if(currentState == STATE_NONE) {
                        if(Math.abs(startX - x) > MOVE_ || Math.abs(startY - y) > MOVE_) {
                            currentState = STATE_MOVE;
                            currentIcon.pressed = false;
                            currentIcon.invalidateIcon();
                            currentIcon.move(x - (WIDTH >> 1), y - (HEIGHT >> 1));
                            currentIcon.invalidateIcon();
                            // The dragged icon leaves the table and its links as soon as the drag
                            // passes the slop. Until the finger lifts, it exists only as
                            // currentIcon.
                            removeToTable(currentIcon);
                        }
                    } else if(currentState == STATE_MOVE) {
                        currentIcon.invalidateIcon();
                        currentIcon.move(x - (WIDTH >> 1), y - (HEIGHT >> 1));
                        currentIcon.invalidateIcon();
                    }
                }
            } else if(action == MotionEvent.ACTION_UP) {
                if(pressed) {
                    pressed = false;
                    if(currentState == STATE_NONE) {
                        // A tap on the light icon toggles the menu and keeps menuLayout visibility
                        // in step with showMenu.
                        statusScheduleManager.showMenu = !statusScheduleManager.showMenu;
                        if(statusScheduleManager.showMenu) menuLayout.setVisibility(VISIBLE);
                        else menuLayout.setVisibility(GONE);
                        lightIcon.invalidateIcon();
                    } else if(currentState == STATE_MOVE) {
                        // After a group drag, the menu flag is cleared when the container is not
                        // on screen.
                        if(!containerView.isShown()) containerView.reset();
                    }
                    currentState = STATE_NONE;
                } else {
                    if(currentIcon == null) return false;
                    if(currentState == STATE_NONE) {
                        currentIcon.pressed = false;
                        currentIcon.performClick();
                        currentIcon.invalidateIcon();
                        currentIcon = null;
                    } else if (currentState == STATE_MOVE) {
                        float per;
                        float maxPer = 0;
                        Icon maxIcon = null;
                        Icon icon;
                        for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                            icon = e.nextElement();
                            per = icon.containPer(currentIcon);
                            if (per > maxPer) {
                                maxPer = per;
                                maxIcon = icon;
                            }
                        }
                        // Same snapping rule as addTmpIcon. An icon dropped away from every free
                        // slot stays out of the table and disappears.
                        if (maxIcon != null) {
                            int leftIndex = maxIcon.leftIndex;
                            int topIndex = maxIcon.topIndex;
                            if (maxIcon.way == 1) leftIndex--;
                            else if (maxIcon.way == 2) topIndex--;
                            else if (maxIcon.way == 3) leftIndex++;
                            else if (maxIcon.way == 4) topIndex++;
                            currentIcon.setPosition(leftIndex, topIndex);
                            addToTable(currentIcon);
                        }
                        currentIcon = null;
                        invalidate();
                    }
                    currentState = STATE_NONE;
                }
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Order matters. All shadows are drawn first so no shadow paints over a neighbouring
            // icon. Then come the icon bodies, then the light drawable, and the dragged icon comes
            // last so it stays on top.
            Icon icon;
            for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                icon = e.nextElement();
                icon.drawShadow(canvas);
            }
            // While pressed but not yet dragged, currentIcon is still in the table and is drawn
            // there, so it is skipped here to avoid drawing it twice.
            if(currentIcon != null && !currentIcon.pressed) currentIcon.drawShadow(canvas);
            for (Enumeration<Icon> e = iconTable.elements(); e.hasMoreElements(); ) {
                icon = e.nextElement();
                icon.onDraw(canvas);
            }
            canvas.save();
            canvas.translate(currentLeft, currentTop);
            if(statusScheduleManager.showMenu) {
                lightShowDrawable.draw(canvas);
            } else {
                lightHideDrawable.draw(canvas);
            }
            canvas.restore();
            if(currentIcon != null && !currentIcon.pressed) currentIcon.onDraw(canvas);
        }
    }

    public interface IconDrawable {
        void onIconDraw(Canvas canvas);
    }

    public abstract class IconableButton extends ImageButton {
        /**
         * Set when createTmpIcon accepted this button. It stops a refused duplicate from moving
         * the previous temporary icon.
         */
        private boolean isCreate;
        private float left, top;

        private boolean iconable = true;
        private int attr;
        private View rootBtn;
        public IconableButton(Context context) {
            super(context);
        }

        public void setMargin(float left, float top) {
            this.left = left;
            this.top = top;
        }

        public void setRootBtn(View rootBtn) {
            this.rootBtn = rootBtn;
        }

        public void setIconable(boolean iconable) {
            this.iconable = iconable;
        }

        public void setAttrId(int attr) {
            this.attr = attr;
        }

        public abstract View.OnClickListener getOnIconClickListener();

        public abstract IconDrawable getOnIconDrawable();

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Still pressed means the finger never left the slop, so this is a plain
                    // click. Otherwise the drag that created a temporary icon ends here and drops
                    // it.
                    if(isPressed()) {
                        performClick();
                        setPressed(false);
                    } else {
                        containerView.addTmpIcon();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    // Dragging beyond a 40px slop turns the button into a temporary icon
                    if(x < -40 || x >= getWidth() + 40 || y < -40 || y >= getHeight() + 40) {
                        if (isPressed()) {
                            setPressed(false);
                            if(iconable && containerView.isShown()) {
                                // In horizontal layout, an open parent menu is closed first
                                // through its own click handler.
                                if(rootBtn != null && rootBtn.isSelected()
                                        && !statusScheduleManager.vertical) {
                                    rootBtn.performClick();
                                }
                                // left/top from setMargin translate button-local touch coordinates
                                // into container coordinates.
                                isCreate = containerView.createTmpIcon(this, left + x, top + y);
                            }
                        } else {
                            if (iconable && containerView.isShown()) {
                                if(isCreate) {
                                    containerView.moveTmpIcon(left + x, top + y);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if(isPressed()) setPressed(false);
                    break;
            }
            // Always consumes the event so this button keeps receiving the rest of the gesture.
            return true;
        }
    }

    public class MenuView extends FrameLayout {
        private boolean containerShown;
        /**
         * Handler() binds to the looper of the thread that builds MenuView, so the flag is set on
         * that thread.
         */
        private Handler longClickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                statusScheduleManager.menuViewEraserLongClick = true;
            }
        };

        private ImageButton penFingerToggle;

        private ImageButton penBtn;
        private StateListDrawable horizontalPenImageDrawable, verticalPenImageDrawable;
        private StateListDrawable horizontalFingerImageDrawable, verticalFingerImageDrawable;
        private StateListDrawable horizontalPenFingerBackgroundDrawable, verticalPenFingerBackgroundDrawable;

        private SimpleColorButton colorBtn;

        private Handler clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // openLayoutList must hold at least four entries. Entry 3 toggles on each message,
                // and setEraser is cleared when it closes.
                if(openLayoutList[3].isShown()) {
                    openLayoutList[3].setVisibility(GONE);
                    statusScheduleManager.setEraser = false;
                } else {
                    // In horizontal layout, the other open panels are closed through their own
                    // clicks before entry 3 opens, so only one panel shows at a time.
                    if(!statusScheduleManager.vertical) {
                        if(penBtn.isSelected()) penBtn.performClick();
                        if(colorBtn.isSelected()) colorBtn.performClick();
                        if(toolBtn.isSelected()) toolBtn.performClick();
                    }
                    openLayoutList[3].setVisibility(VISIBLE);
                    rulerToolLayout.setVisibility(GONE);
                }
            }
        };

        private EarserIconableButton eraser;

        private ImageButton toolBtn;

        private MenuIconableButton undoBtn, redoBtn;
        private LayerDrawable horizontalFingerLayerDrawable, verticalFingerLayerDrawable;
        private LayerDrawable horizontalPenLayerDrawable, verticalPenLayerDrawable;
        private ImageButton backBtn;
        private ImageButton homeBtn;
        private View verticalLine1, verticalLine2;

        private class MenuIconableButton extends IconableButton {
            private OnCanvasMenuListener.MenuList menuList;
            public MenuIconableButton(Context context, OnCanvasMenuListener.MenuList menuList) {
                super(context);
                this.menuList = menuList;
            }

            @Override
            public View.OnClickListener getOnIconClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onCanvasMenuListener != null)
                            onCanvasMenuListener.onMenuStart(menuList);
                    }
                };
            }

            @Override
            public IconDrawable getOnIconDrawable() {
                return new IconDrawable() {
                    @Override
                    public void onIconDraw(Canvas canvas) {
                        // Paints the real button's own content into the icon.
                        MenuIconableButton.this.onDraw(canvas);
                    }
                };
            }
        }
    }
}
