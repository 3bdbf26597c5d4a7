// Plain stand-in for Facebook Audience Network's banner: no ad server is reached. It is a blue bar
// with the word "Ad", and loadAd reports, later on the main thread, loaded when a placement id is set.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(21, 101, 192));
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (placementId != null && !placementId.isEmpty()) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, new AdError("No placement id"));
            }
        });
    }

    public void destroy() {
    }
}
