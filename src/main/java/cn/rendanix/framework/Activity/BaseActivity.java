package cn.rendanix.framework.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.rendanix.framework.utility.DialogHelper;

/**
 * Base of every screen: view lookup, screen navigation, toasts and question dialogs, and a
 * beforeFinished hook asked before back or the up arrow closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext = this;

    /**
     * Set before super.onCreate: the content is laid out under a transparent action bar.
     */
    protected boolean overflowActionBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (overflowActionBar)
            supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (overflowActionBar)
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void openActivity(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    protected void openActivity(Class<?> cls, String key, String value) {
        startActivity(new Intent(this, cls).putExtra(key, value));
    }

    protected void openActivity(Class<?> cls, String key, String value, int requestCode) {
        startActivityForResult(new Intent(this, cls).putExtra(key, value), requestCode);
    }

    protected void openActivity(Class<?> cls, String key, int value, int requestCode) {
        startActivityForResult(new Intent(this, cls).putExtra(key, value), requestCode);
    }

    protected void openActivity(Class<?> cls, Bundle extras, int requestCode) {
        startActivityForResult(new Intent(this, cls).putExtras(extras), requestCode);
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected Dialog showQuestionDialog(String message) {
        return new DialogHelper(this).showDialog(message);
    }

    protected Dialog showQuestionDialog(String message, DialogInterface.OnClickListener okListener) {
        return new DialogHelper(this).showDialog(message, okListener);
    }

    protected Dialog showQuestionDialog(String title, String message, String okText, DialogInterface.OnClickListener okListener,
                                        String cancelText, DialogInterface.OnClickListener cancelListener) {
        return new DialogHelper(this).showDialog(title, message, okText, okListener, cancelText, cancelListener);
    }

    protected void hideActionBar() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    /**
     * Asked before back or the up arrow closes the screen; false keeps it open.
     */
    protected boolean beforeFinished() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (beforeFinished())
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (beforeFinished())
                finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
