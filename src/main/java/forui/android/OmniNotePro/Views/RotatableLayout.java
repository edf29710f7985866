/*
 * Base FrameLayout for views that subclasses arrange horizontally or vertically within a given
 * ViewGroup and can show or hide.
 */
package forui.android.OmniNotePro.Views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class RotatableLayout extends FrameLayout {
    public RotatableLayout(Context context) {
        super(context);
    }

    public abstract void setHorizontal(ViewGroup viewGroup);
    public abstract void setVertical(ViewGroup viewGroup);
    public abstract void setVisible(boolean visible);
}
