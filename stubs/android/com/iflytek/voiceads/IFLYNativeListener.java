// Stand-in for the iFlytek ad SDK's IFLYNativeListener (com.iflytek.voiceads), an ad service this
// app can't use here.
package com.iflytek.voiceads;

import java.util.List;

/** Answers to IFLYNativeAd.loadAd, on the main thread. */
public interface IFLYNativeListener {
    void onADLoaded(List<NativeADDataRef> list);

    void onAdFailed(AdError error);

    void onConfirm();

    void onCancel();
}
