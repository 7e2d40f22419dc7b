// Plain stand-in for the native ad SDK's ad response (no network): records impressions and clicks for tests.
package com.tormevex.sdk.nativeads;

import android.view.View;

import java.util.Map;

public class NativeResponse {
    private final Map<String, Object> extras;
    private final String mainImageUrl;
    private boolean impressed;
    private boolean clicked;
    TataNative.TataNativeListener listener;

    public NativeResponse(Map<String, Object> extras, String mainImageUrl) {
        this.extras = extras;
        this.mainImageUrl = mainImageUrl;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void recordImpression(View view) {
        impressed = true;
        if (listener != null) {
            listener.onNativeImpression(view, this);
        }
    }

    public void handleClick(View view) {
        recordClick(view);
    }

    public void recordClick(View view) {
        clicked = true;
        if (listener != null) {
            listener.onNativeClick(view, this);
        }
    }

    public void onClicked(View view) {
        recordClick(view);
    }

    public boolean isImpressed() {
        return impressed;
    }

    public boolean isClicked() {
        return clicked;
    }
}
