/*
 * Shows a dialog styled from a UiTheme whose one way out is its confirm button. show() builds and
 * shows it, and onCreate fills in the layout and applies the theme's background, title color and
 * button drawable and colors.
 */
package com.obronix.common.verificationlib.base.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obronix.common.verificationlib.R;
import com.obronix.common.verificationlib.api.UiTheme;

/** The "verified" page: it stays until its button is pressed, then closes and runs the action. */
public class SuccessDialog extends BaseDialog {
    private final UiTheme theme;
    private final Runnable onConfirm;

    private SuccessDialog(Context context, UiTheme theme, Runnable onConfirm) {
        super(context);
        this.theme = theme;
        this.onConfirm = onConfirm;
        // Back and outside taps are turned off, so onConfirm is the only path out of the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static void show(Context context, UiTheme theme, Runnable onConfirm) {
        new SuccessDialog(context, theme, onConfirm).show();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_dialog_success);
        // The theme's resources are read here, so the theme must be non-null.
        findViewById(R.id.rootView).setBackgroundResource(theme.bgColorRes());
        ((TextView) findViewById(R.id.tvTitle)).setTextColor(ContextCompat.getColor(getContext(), theme.titleColorRes()));
        TextView confirm = findViewById(R.id.tvConfirm);
        confirm.setBackgroundResource(theme.btnBgRes());
        confirm.setTextColor(ContextCompat.getColorStateList(getContext(), theme.btnTextColorRes()));
        // ViewClickListener drops a click within 500 ms of the last one, so a quick double tap
        // does not run onConfirm twice.
        confirm.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The dialog is dismissed before the action runs, so the action finds it already
                // closed.
                dismiss();
                onConfirm.run();
            }
        });
    }
}
