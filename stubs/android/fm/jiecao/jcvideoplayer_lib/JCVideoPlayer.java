// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib; no package registry serves the version
// this app calls): the base of JCVideoPlayerStandard, written from this app's calls only.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout {

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when a player used the back press, which only a full-screen player does. This player
     * always plays inside its layout, so back is left to the screen.
     */
    public static boolean backPress() {
        return false;
    }
}
