package cn.calrinor.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Dialogs the screens share.
 */
public class AlertDialogUtil {

    /** A loading dialog with a spinner; back cancels it. */
    public static Dialog loading(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
