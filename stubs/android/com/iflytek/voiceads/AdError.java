// Stand-in for the iFlytek ad SDK's AdError (com.iflytek.voiceads), an ad service this app can't
// use here; the stand-in's ads are built locally and never fail, so nothing creates one.
package com.iflytek.voiceads;

public class AdError {
}
