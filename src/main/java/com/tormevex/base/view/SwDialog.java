/*
 * Custom dialog whose two buttons follow one pattern: close the dialog first, then call an
 * optional listener. The listener can be set at any time before the click.
 */
package com.tormevex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tormevex.rtxtbook.R;

/**
 * A dialog with a title, a message and 确定/取消 buttons; each button dismisses, then runs its listener.
 */
public class SwDialog extends Dialog {
    /**
     * Read when a button is clicked, not when the dialog is built; null means the button only
     * closes the dialog.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public SwDialog(Context context, String title, String msg) {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_sw_dialog);
        ((TextView) findViewById(R.id.swTitle)).setText(title);
        ((TextView) findViewById(R.id.swMessage)).setText(msg);
        findViewById(R.id.swOkBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when there is no listener, and it closes before the
                // listener runs.
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        findViewById(R.id.swCancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    /**
     * Replacing a listener takes effect on the next click, since the click handlers read these
     * fields only when they run.
     */
    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
