package com.torrobex.sdk.util;

import android.content.DialogInterface;

public class DialogHelper {

    public interface DialogCallback {
        public void onPositive(DialogInterface dialog);
        public void onNegative(DialogInterface dialog);
        public DialogInterface.OnCancelListener getOnCancelListener();
    }
}
