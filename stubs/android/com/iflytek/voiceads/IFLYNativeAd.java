// Stand-in for the iFlytek ad SDK's IFLYNativeAd (com.iflytek.voiceads), an ad service this app
// can't use here: it answers with placeholder ads built locally, "广告 1", "广告 2", ...
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IFLYNativeAd {

    private static int sCount = 0;
    private final IFLYNativeListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context and ad unit id are ignored here, and no request leaves the device; the SDK uses
     * the unit id to fetch ads from its server.
     */
    public IFLYNativeAd(Context context, String adUnitId, IFLYNativeListener listener) {
        mListener = listener;
    }

    /** Delivers count new ads to the listener, later on the main thread as the SDK would. */
    public void loadAd(final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<NativeADDataRef> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeADDataRef("广告 " + (++sCount)));
                }
                mListener.onADLoaded(ads);
            }
        });
    }
}
