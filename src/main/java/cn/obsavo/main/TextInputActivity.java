/*
 * Reusable screen that collects a text value for a caller. The caller sets the hint, default text,
 * whether empty input is allowed and the tip to show, through the intent extras named by the
 * public constants. Pressing OK either shows that tip or returns the text under TEXT_VALUE with
 * RESULT_OK and closes the screen.
 */
package cn.obsavo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextInputActivity extends BaseNetWorkActivity implements View.OnClickListener {
    public static final String HINT_TEXT = "hintText";
    public static final String ALLOW_EMPTY = "allowEmpty";
    public static final String EMPTY_TIP_TEXT = "emptyTipText";
    public static final String TEXT_VALUE = "textValue";
    public static final String DEFAULT_VALUE = "defaultValue";

    private EditText etInput = null;
    private TextView btnOK = null;

    private String hintText = null;
    /**
     * Stays true unless the caller passes ALLOW_EMPTY as false.
     */
    private boolean allowEmpty = true;
    private String emptyTipText = null;
    private String defaultValue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_inputview);
        setTitle(getResources().getString(R.string.inputview_pagetitle));

        _init();
    }

    private void _init() {
        Intent data = getIntent();
        hintText = data.getStringExtra(HINT_TEXT);
        emptyTipText = data.getStringExtra(EMPTY_TIP_TEXT);
        allowEmpty = data.getBooleanExtra(ALLOW_EMPTY, true);
        defaultValue = data.getStringExtra(DEFAULT_VALUE);

        etInput = find(R.id.etInput);
        btnOK = find(R.id.btnOK);
        btnOK.setOnClickListener(this);

        // An empty or missing hint or default leaves the layout's own values in place.
        if (!TextUtils.isEmpty(hintText)) {
            etInput.setHint(hintText);
        }
        if (!TextUtils.isEmpty(defaultValue)) {
            etInput.setText(defaultValue);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                String retTextValue = etInput.getText().toString();
                // Blocked empty input shows the caller's tip, or a built-in one if none was
                // passed, and the screen stays open.
                if (!allowEmpty && TextUtils.isEmpty(retTextValue)) {
                    if (!TextUtils.isEmpty(emptyTipText)) {
                        showLoadingDialogDelayed(emptyTipText);
                    } else {
                        showLoadingDialogDelayed("请填写内容");
                    }
                    return;
                }
                // The text goes back under TEXT_VALUE with RESULT_OK; it may be empty when empty
                // input is allowed.
                Intent data = new Intent();
                data.putExtra(TEXT_VALUE, retTextValue);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }
}
