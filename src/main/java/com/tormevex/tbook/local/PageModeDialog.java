/*
 * Offers the reader's three page modes in an untitled dialog anchored to the bottom of the screen.
 * A mode's position in MODE_IDS is also its value, so a click stores that index in Config,
 * recolours the options, notifies the listener and cancels. The click handler calls the listener
 * directly, so setOnPageModeListener is needed before an option is tapped.
 */
package com.tormevex.tbook.local;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tormevex.tbook.R;
import com.tormevex.tbook.local.data.Config;

/**
 * Page-mode dialog: 平移, 覆盖 or 无动画 (PageWidget.MODE_SLIDE, MODE_COVER, MODE_NONE). A choice is
 * saved in Config, handed to the listener, and closes the dialog as a cancel.
 */
public class PageModeDialog extends Dialog {
    /**
     * Order matters: indexes 0, 1 and 2 match MODE_SLIDE, MODE_COVER and MODE_NONE.
     */
    private static final int[] MODE_IDS = {R.id.tv_mode_slide, R.id.tv_mode_cover, R.id.tv_mode_none};

    public interface OnPageModeListener {
        void changePageMode(int pageMode);
    }

    private OnPageModeListener listener;

    public PageModeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.txt_dialog_pagemode);
        getWindow().setGravity(Gravity.BOTTOM);
        for (int i = 0; i < MODE_IDS.length; i++) {
            // A final copy of i, so each click handler keeps its own mode.
            final int mode = i;
            findViewById(MODE_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.getInstance().setPageMode(mode);
                    select(mode);
                    listener.changePageMode(mode);
                    cancel();
                }
            });
        }
        // Highlights the saved mode when the dialog opens. With the default MODE_SLIDE (0), the
        // first option is lit.
        select(Config.getInstance().getPageMode());
    }

    public void setOnPageModeListener(OnPageModeListener listener) {
        this.listener = listener;
    }

    private void select(int mode) {
        // Every option is repainted, so the previously selected one loses its highlight.
        for (int i = 0; i < MODE_IDS.length; i++) {
            ((TextView) findViewById(MODE_IDS[i])).setTextColor(i == mode ? 0xFFFF757A : 0xFFFFFFFF);
        }
    }
}
