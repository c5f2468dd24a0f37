// Stand-in for JCVideoPlayerStandard (fm.jiecao.jcvideoplayer_lib; no package registry serves the
// version this app calls, with its completion handler): a VideoView with a cover image, a title
// and a start button, written from this app's calls only.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * The start button plays the url set by setUp, and pauses and resumes it while it plays. When the
 * video ends the player goes back to its cover and tells the completion handler.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    public interface OnVideoPlayComplted {
        void onComplted();
    }

    public ImageView startButton;
    public ImageView thumbImageView;
    private final VideoView mVideoView;
    private final TextView mTitle;
    private String mUrl = "";
    private boolean mStarted;
    private boolean mPlaying;
    private OnVideoPlayComplted mCompltedHandler;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mTitle.setPadding(pad, pad, pad, pad);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(pad * 6, pad * 6, Gravity.CENTER));

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mUrl)) {
                    return;
                }
                if (mPlaying) {
                    mVideoView.pause();
                    showPlaying(false);
                } else {
                    if (!mStarted) {
                        mStarted = true;
                        mVideoView.setVideoURI(Uri.parse(mUrl));
                        thumbImageView.setVisibility(GONE);
                    }
                    mVideoView.start();
                    showPlaying(true);
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reset();
                if (mCompltedHandler != null) {
                    mCompltedHandler.onComplted();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reset();
                Toast.makeText(getContext(), "视频无法播放", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public void setVideoCompltedHandler(OnVideoPlayComplted handler) {
        mCompltedHandler = handler;
    }

    /**
     * Stops what plays and loads this url with the title, ready for the start button. The player
     * has one layout, so screen (normal 0, list 1) changes nothing here.
     */
    public void setUp(String url, int screen, Object... objects) {
        release();
        mUrl = url == null ? "" : url;
        mTitle.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
    }

    /** Stops playing and shows the cover again; the start button plays the url from its start. */
    public void release() {
        mVideoView.stopPlayback();
        reset();
    }

    private void reset() {
        mStarted = false;
        thumbImageView.setVisibility(VISIBLE);
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        mPlaying = playing;
        startButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        startButton.setAlpha(playing ? 0.3f : 1f);
    }
}
