/*
 * Turns seek bar movement into reading progress: it previews the progress while the thumb moves
 * and applies it to the controller when the drag ends.
 */
package com.tormevex.tbook.online;

import android.widget.SeekBar;

class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final TxtBookBrowserActivity activity;
    /**
     * Holds the last fraction computed in onProgressChanged, for use by onStopTrackingTouch.
     */
    float pro;

    ProgressSeekBarListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The division is done in double and then narrowed to float; for example, a bar value of
        // 2500 gives 0.25.
        pro = (float) (progress / 10000.0);
        activity.showProgress(pro);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only here does the controller jump; during the drag only showProgress runs.
        activity.txtBookController.changeProgress(pro);
    }
}
