// Stand-in for the iFlytek ad SDK's NativeADDataRef (com.iflytek.voiceads), an ad service this app
// can't use here: one placeholder ad, a title and no images.
package com.iflytek.voiceads;

import android.view.View;

public class NativeADDataRef {

    private final String mTitle;
    private boolean mExposured;

    NativeADDataRef(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Who supplied the ad. */
    public String getAdSourceMark() {
        return "本地";
    }

    /** Placeholder ads have no icon. */
    public String getIcon() {
        return null;
    }

    /** Placeholder ads have no poster image. */
    public String getImage() {
        return null;
    }

    /** Records the exposure once the ad's view is on screen; true once it was. */
    public boolean onExposured(View view) {
        if (view.isShown()) {
            mExposured = true;
        }
        return mExposured;
    }

    /** A click counts only on an exposed ad; placeholders open no landing page. */
    public boolean onClicked(View view) {
        // Only reports the exposure and opens nothing, unlike the SDK, which handles the click by
        // opening the ad's landing page or download.
        return mExposured;
    }
}
