/*
 * Callback that receives, through onMenuStart, one MenuList constant naming the canvas menu action
 * to carry out.
 */
package forui.android.OmniNotePro.Structs;

public interface OnCanvasMenuListener {
    public enum MenuList {
        CLEAR,
        UNDO,
        REDO,
        BACK,
        HOME,
        PASTE,
        PHOTO,
        PICS,
        ORIGIN,
        CHANGE_BACKGROUND,
        SNS,
        NEW_PAGE,
        DELETE_PAGE,
        STAMP,
        PDF,
        SAVE_IMAGE,
        ON_PEN_SELECT
    }

    public void onMenuStart(MenuList menuFlag);
}
