/*
 * Stand-in for the Global class of a commercial PDF SDK that no package registry serves.
 * The app calls only Init(Context) at start; this stand-in does nothing there. The app's own
 * PDF import goes through forui.android.ForuiPDFViewer, not through this SDK.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {
    public static void Init(Context context) {
    }
}
