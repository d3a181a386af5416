// Stand-in for the B4A runtime's Msgbox helper: dialog state kept across activity pauses.
package anywheresoftware.b4a;

import anywheresoftware.b4a.keywords.Common;

public class Msgbox {
    public static boolean isDismissing;

    /** Called when the activity pauses: hides the progress dialog (modal boxes close themselves). */
    public static void dismiss(boolean closeProgress) {
        isDismissing = true;
        if (closeProgress)
            Common.ProgressDialogHide();
    }
}
