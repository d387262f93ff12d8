package com.obronix.common.verificationlib.base.widget;

import android.app.Dialog;
import android.content.Context;

import com.obronix.common.verificationlib.R;

/** The library's dialogs: no title, no window frame; the layout draws its own background. */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.VerifyDialog);
    }
}
