/*
 * Builds a reading-settings dialog, anchored to the bottom, whose controls start from the values
 * in Config and write back to it at once. Brightness is set through the slider and the system
 * checkbox. Font size is set through two FontClick handlers that step and clamp the stored size.
 * The background is set through the children of ll_book_bg, each painted and bound to the colour
 * at its position in BOOK_BGS. Every handler calls the listener, so setOnSettingListener is needed
 * before any control is touched.
 */
package com.tormevex.tbook.local;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.tormevex.tbook.R;
import com.tormevex.tbook.local.data.Config;

/**
 * Reading settings dialog: brightness (a slider, followed unless "系统" is on), font size 小/大 in
 * steps of 2 sp from 12 to 36, and the page background. Each change is saved in Config and handed
 * to the listener.
 */
public class ReadSettingDialog extends Dialog {
    /**
     * Matched by position to the children of ll_book_bg. The first entry equals Config's default
     * background.
     */
    static final int[] BOOK_BGS = {0xFFF5EFDC, 0xFFFFFFFF, 0xFFCCE8CF, 0xFFE6D3B3};

    public interface OnSettingListener {
        void changeSystemBright(Boolean isAuto, float brightness);

        void changeFontSize(int fontSize);

        void changeBookBg(int resourceId);
    }

    private OnSettingListener listener;
    private final Config config = Config.getInstance();

    public ReadSettingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.txt_dialog_setting);
        getWindow().setGravity(Gravity.BOTTOM);

        final SeekBar light = (SeekBar) findViewById(R.id.sb_light);
        final CheckBox system = (CheckBox) findViewById(R.id.cb_system_light);
        // The saved values are restored before the listeners are attached, so restoring them calls
        // no handler.
        light.setProgress(config.getLight());
        system.setChecked(config.isSystemLight());
        light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                config.setLight(progress);
                // While system brightness is on, slider moves are saved but not sent. For example,
                // dragging to 200 stores 200, and unchecking the box later sends that 200.
                if (!system.isChecked()) {
                    listener.changeSystemBright(false, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        system.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.setSystemLight(isChecked);
                // The saved slider level is passed whichever way the box goes, so turning system
                // brightness off brings back the last slider level.
                listener.changeSystemBright(isChecked, config.getLight());
            }
        });

        findViewById(R.id.tv_font_small).setOnClickListener(new FontClick(-2));
        findViewById(R.id.tv_font_big).setOnClickListener(new FontClick(2));

        ViewGroup bgs = (ViewGroup) findViewById(R.id.ll_book_bg);
        for (int i = 0; i < bgs.getChildCount(); i++) {
            // Child i takes BOOK_BGS[i]. The colour value itself, not a resource, is what
            // changeBookBg receives.
            final int color = BOOK_BGS[i];
            bgs.getChildAt(i).setBackgroundColor(color);
            bgs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.setBookBg(color);
                    listener.changeBookBg(color);
                }
            });
        }
    }

    public void setOnSettingListener(OnSettingListener listener) {
        this.listener = listener;
    }

    /**
     * One handler class serves both buttons, with step -2 for small and +2 for big.
     */
    private class FontClick implements View.OnClickListener {
        private final int step;

        FontClick(int step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            // The size is clamped to 12..36. From the default 18, big gives 20. At 36, big still
            // gives 36, and that same value is saved and sent again.
            int size = Math.max(12, Math.min(36, config.getFontSize() + step));
            config.setFontSize(size);
            listener.changeFontSize(size);
        }
    }
}
