/*
 * Wraps one iflytek native ad with its list position, host view and an exposure flag that starts
 * false.
 */
package cn.obsavo.model;

import android.view.View;

import com.iflytek.voiceads.NativeADDataRef;

import java.util.UUID;

public class IFLYAd {
    public String Id;

    public int position;
    public NativeADDataRef aditem;
    public View adContainer;
    public boolean isExposured = false;

    /**
     * Each instance gets a fresh random UUID string as Id, so two ads created for the same
     * position still have different ids.
     */
    public IFLYAd(int position) {
        this.position = position;
        Id = UUID.randomUUID().toString();
    }
}
