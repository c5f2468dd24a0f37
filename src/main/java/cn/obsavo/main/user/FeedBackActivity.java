/*
 * Collects feedback text and an optional mobile number and posts them to User/CreateFeedBack when
 * the post button is tapped. A successful response closes the screen. A failure shows the server
 * message and leaves the input in place for another try.
 */
package cn.obsavo.main.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseNetWorkActivity {
    private EditText etContent = null;
    private EditText etMobile = null;
    private TextView btnPost = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_feedback);
        setTitle(getResources().getString(R.string.feedback_page_title));
        _init();
    }

    private void _init() {
        etContent = find(R.id.etContent);
        etMobile = find(R.id.etMobile);
        btnPost = find(R.id.btnPost);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onRecieveData(String request, JsonResult result) {
        // Every reply is handled as the feedback result, since this screen sends no other request.
        if (!result.getIsSuccess()) {
            showLoadingDialogDelayed(result.getRet_err_message());
        } else {
            finish();
        }
    }

    private void save() {
        String content = etContent.getText().toString();
        // Only the content is required, and the mobile field is sent even when empty.
        if (TextUtils.isEmpty(content)) {
            showLoadingDialogDelayed(getString(R.string.feedback_empty_tip));
        } else {
            showLoadingDialog();
            Map<String, Object> extras = new HashMap<>();
            extras.put("content", content);
            extras.put("mobile", etMobile.getText().toString());
            excute("User", "CreateFeedBack", extras);
        }
    }
}
