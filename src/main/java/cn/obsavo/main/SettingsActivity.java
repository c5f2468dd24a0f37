/*
 * Settings screen showing the app name and version, tips for help and about, a cache clear and a
 * logout. Cache clearing asks for confirmation, then clears Glide's disk cache on a worker thread.
 * A Handler on the UI thread shows and hides the loading dialog around that work. Logout also asks
 * first, then resets the shared UserView, saves it and closes the screen.
 */
package cn.obsavo.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsavo.model.UserView;
import cn.obsavo.utils.AppHelper;

import com.bumptech.glide.Glide;

public class SettingsActivity extends BaseNetWorkActivity {
    private TextView btnLogOut = null;
    private TextView tvAppInfo = null;

    private LinearLayout btnClearCache = null;
    private LinearLayout btnHelp = null;
    private LinearLayout btnAbout = null;

    /**
     * Created during field initialisation on the UI thread, so handleMessage runs there and may
     * touch dialogs. A what of 0 opens the loading dialog; a what of 1 closes it and shows a
     * two-second tip.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showLoadingDialog();
                    break;
                case 1:
                    hideLoadingDialog();
                    showLoadingDialogDelayed("清除完成");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_settings);

        btnLogOut = find(R.id.btnLogOut);
        tvAppInfo = find(R.id.tvAppName);

        btnClearCache = find(R.id.btnClearCache);
        btnHelp = find(R.id.btnHelp);
        btnAbout = find(R.id.btnAbout);

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialogDelayed("帮助");
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialogDelayed("关于");
            }
        });

        btnClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });

        // The header text is the app name and the version name joined by one space.
        tvAppInfo.setText(String.format("%s %s", getString(R.string.app_name), AppHelper.getVersionName(this)));

        // Hidden for a logged-out user, though its listener below is still attached.
        if (!UserView.getInstance().getIsLogin()) {
            btnLogOut.setVisibility(View.GONE);
        }

        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestionDialog("确认退出?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the login flag, token, password and avatar, writes
                        // them back through saveToConfig, then closes this screen.
                        UserView.getInstance().setIsLogin(false);
                        UserView.getInstance().setToken("");
                        UserView.getInstance().setUserPass("");
                        UserView.getInstance().setAvatarURL("");
                        UserView.getInstance().saveToConfig(mContext);

                        finish();
                    }
                });

            }
        });
    }

    private void clearCache() {
        showQuestionDialog("确定清空缓存?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // disk cache must be cleared off the main thread; progress is shown via the handler
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh Message is built for each send, because a Message already passed
                        // to sendMessage belongs to the queue and must not be reused.
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);

                        // Blocks this worker thread until the disk cache is cleared; the loading
                        // dialog stays up for that time.
                        Glide.get(mContext).clearDiskCache();

                        message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });

    }
}
