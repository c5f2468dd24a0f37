/*
 * Shows the user's profile as a sectioned list and saves the avatar, nick, birthday and sex with
 * UpdateUser. GetUserInfo fills model, and refreshList rebuilds every row from it after each load
 * or edit. Row taps are routed by comparing the row title with the same label strings refreshList
 * uses. Depending on the row, a tap opens a picker dialog, the image capture flow or another
 * screen. Edits change model locally and enable the save menu item, which doubles as the
 * unsaved-changes flag. While it is enabled, finish asks before leaving, and a successful
 * UpdateUser disables it again. An avatar change goes through gallery or camera, then a crop, then
 * its own upload request before it can be saved.
 */
package cn.obsavo.main.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import cn.rendanix.framework.Adapter.AdapterHelper;
import cn.rendanix.framework.Adapter.MultiItemTypeSupport;
import cn.rendanix.framework.Adapter.QuickAdapter;
import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.request.FailData;
import cn.rendanix.framework.request.JsonData;
import cn.rendanix.framework.request.RequestDefaultHandler;
import cn.rendanix.framework.request.SimpleRequest;
import cn.rendanix.framework.utility.ImageCaptureHelper;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.main.TextInputActivity;
import cn.obsavo.model.UserInfoItemView;
import cn.obsavo.model.UserInfoView;
import cn.obsavo.utils.Constant;
import cn.obsavo.utils.DateTimeHelper;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseNetWorkActivity {

    private ListView listView = null;
    /**
     * Profile loaded by GetUserInfo. It is null until then, and refreshList, save and every edit
     * handler read it.
     */
    private UserInfoView model = null;
    /**
     * Drives the choose, capture and crop steps, whose results come back in onActivityResult. It
     * is disposed in onDestroy.
     */
    private ImageCaptureHelper captureHelper = null;
    /**
     * Request code for the nick input screen.
     */
    private final int NICK_REQUEST = 1000;

    /**
     * When enabled, this item marks unsaved local edits. finish and the save reply both rely on
     * that.
     */
    private MenuItem saveMenuItem = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_userinfo, menu);
        saveMenuItem = menu.findItem(R.id.actionSave);
        // Starts disabled because nothing has been edited when the menu is first built.
        saveMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save consumes the event, and every other item goes to the base class.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.actionSave:
                save();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_userinfo);

        setTitle(getResources().getString(R.string.userinfo_title));

        _init();

        onRefreshData();
    }

    private void _init() {
        captureHelper = new ImageCaptureHelper(this, 1, 1);
        listView = find(R.id.listView);
        // Separator rows are plain strings, so the instanceof test makes taps on them do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object listItem = parent.getItemAtPosition(position);
                if (listItem instanceof UserInfoItemView) {
                    UserInfoItemView item = (UserInfoItemView)listItem;
                    // Titles are compared case-insensitively with the same string resources
                    // refreshList uses as labels, so a changed label applies to both places.
                    if (item.getTitle().equalsIgnoreCase(UserInfoActivity.this.getString(R.string.user_text_sex_label))) {
                        showSexDialog();
                    }
                    else if (item.getTitle().equalsIgnoreCase(UserInfoActivity.this.getString(R.string.user_text_avatar_label))) {
                        captureHelper.showCaptureDialog();
                    }
                    else if (item.getTitle().equalsIgnoreCase(UserInfoActivity.this.getString(R.string.user_text_birthday_label))) {
                        showBirthdayDialog();
                    }
                    else if (item.getTitle().equalsIgnoreCase(UserInfoActivity.this.getString(R.string.user_text_nick_label))) {
                        Bundle data = new Bundle();
                        data.putString(TextInputActivity.HINT_TEXT, UserInfoActivity.this.getString(R.string.user_text_nick_empty_tip));
                        // The current nick is passed as the default. The entered text comes back
                        // under NICK_REQUEST as TEXT_VALUE.
                        data.putString(TextInputActivity.DEFAULT_VALUE, model.getUserNick());
                        openActivity(TextInputActivity.class, data, NICK_REQUEST);
                    }
                    else if (item.getTitle().equalsIgnoreCase(UserInfoActivity.this.getString(R.string.user_text_addr_label))) {
                        // Address, mobile and password are edited on their own screens and leave
                        // model and the save state untouched.
                        openActivity(UserAddrActivity.class);
                    }
                    else if (item.getTitle().equalsIgnoreCase(UserInfoActivity.this.getString(R.string.user_text_password_label))) {
                        openActivity(UpdatePasswordActivity.class);
                    }
                    else if (item.getTitle().equalsIgnoreCase(UserInfoActivity.this.getString(R.string.user_text_mobile_label))) {
                        openActivity(UpdateMobileActivity.class);
                    }
                }
            }
        });

        // adapter is a field with its own initializer, so it already exists when this runs.
        listView.setAdapter(adapter);
    }

    private void refreshList() {
        // The list is rebuilt from scratch each time. Rows come in a fixed order, with an empty
        // string before each group acting as a separator.
        adapter.clear();

        adapter.add("");
        adapter.add(new UserInfoItemView(getString(R.string.user_text_avatar_label), model.getFullAvatarURL(), true));
        adapter.add(new UserInfoItemView(getString(R.string.user_text_nick_label), model.getUserNick(), false));
        adapter.add(new UserInfoItemView(getString(R.string.user_text_birthday_label), model.getBirthDay(), false));
        adapter.add(new UserInfoItemView(getString(R.string.user_text_sex_label), model.getSexName(), false));

        adapter.add("");
        // The address and password rows carry an empty value and only serve as entry points to
        // other screens.
        adapter.add(new UserInfoItemView(getString(R.string.user_text_addr_label), "", false));

        adapter.add("");
        adapter.add(new UserInfoItemView(getString(R.string.user_text_mobile_label), model.getMobile(), false));

        adapter.add("");
        adapter.add(new UserInfoItemView(getString(R.string.user_text_password_label), "", false));

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshData() {
        requestData();
    }

    private void requestData() {
        excute("User", "GetUserInfo", null);
    }

    @Override
    protected void onDestroy() {
        // Releases the capture helper before the base class tears the activity down.
        captureHelper.dispose();
        super.onDestroy();
    }

    /**
     * View type codes. They must stay within 0..2 because getViewTypeCount returns 3.
     */
    private final int BODY_TYPE_IMAGE = 2;
    private final int BODY_TYPE_SPLIT = 1;
    private final int BODY_TYPE_ITEM = 0;
    @Override
    protected void onRecieveData(String method, JsonResult result) {
        // A failed profile load shows no message and leaves the list as it was.
        if (method.equalsIgnoreCase("GetUserInfo")) {
            if (result.getIsSuccess()) {
                model = result.toObject(UserInfoView.class);
                refreshList();
            }
        }
        else if (method.equalsIgnoreCase("UpdateUser")) {
            // A success clears the unsaved flag. A failure keeps it set, so leaving still prompts.
            if (!result.getIsSuccess())
                showLoadingDialogDelayed(result.getRet_err_message());
            else
                saveMenuItem.setEnabled(false);
        }
    }

    private void save() {
        // Sends only the four editable fields. AvatarURL holds the AbsoluteThumbURL stored after
        // an upload, while the rows display FullAvatarURL.
        showLoadingDialog();
        Map<String, Object> extras = new HashMap<>();
        extras.put("AvatarURL", model.getAvatarURL());
        extras.put("UserNick", model.getUserNick());
        extras.put("Birthday", model.getBirthDay());
        extras.put("Sex", model.getSexCode());
        excute("User", "UpdateUser", extras);
    }

    QuickAdapter<Object> adapter = new QuickAdapter<Object>(this, new MultiItemTypeSupport<Object>() {

        @Override
        public int getLayoutId(int position, Object item) {
            // Strings get the separator layout, and items get the avatar or plain layout depending
            // on isImage. convert switches on these same layout ids.
            int layoutId;
            if (item instanceof String)
                layoutId = R.layout.layout_listview_split;
            else {
                UserInfoItemView model = (UserInfoItemView)item;
                layoutId = model.isImage() ? R.layout.layout_userinfo_avatar_item : R.layout.layout_userinfo_item;
            }
            return layoutId;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int postion, Object item) {
            int type;
            if (item instanceof String)
                type = BODY_TYPE_SPLIT;
            else {
                UserInfoItemView model = (UserInfoItemView)item;
                type = model.isImage() ? BODY_TYPE_IMAGE : BODY_TYPE_ITEM;
            }
            return type;
        }
    }) {
        @Override
        protected void convert(AdapterHelper helper, Object item) {
            // The separator layout has no case here and is left as inflated.
            switch (helper.layoutRes) {
                case R.layout.layout_userinfo_item: {
                    UserInfoItemView model = (UserInfoItemView)item;
                    helper.setText(R.id.tvTitle, model.getTitle());
                    helper.setText(R.id.tvDetail, model.getValue());
                    break;
                }
                case R.layout.layout_userinfo_avatar_item: {
                    UserInfoItemView model = (UserInfoItemView)item;
                    helper.setText(R.id.tvTitle, model.getTitle());
                    // An empty avatar value falls back to the bundled placeholder. Otherwise Glide
                    // loads the URL into the row's image view.
                    if (TextUtils.isEmpty(model.getValue()))
                        helper.setImageResource(R.id.ivAvatar, R.mipmap.uc_user_head);
                    else
                        Glide.with(UserInfoActivity.this).load(model.getValue()).into((ImageView) helper.getView(R.id.ivAvatar));
                    break;
                }
            }
        }
    };

    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{getString(R.string.text_male), getString(R.string.text_female)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 (the first label) stores sex code 1, and position 1 stores 2.
                saveMenuItem.setEnabled(true);
                model.setSexCode(which + 1);
                refreshList();
            }
        });
        builder.create().show();
    }

    private void showBirthdayDialog() {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so 1 is added: picking 5 February 1990 gives
                // "1990-02-05".
                String day = String.format("%02d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                model.setBirthDay(day);
                refreshList();
                saveMenuItem.setEnabled(true);
            }
        };

        Calendar calendar = Calendar.getInstance();
        // With no stored birthday the picker opens on today. Calendar.MONTH is 0-based, which is
        // what the picker expects.
        if (!TextUtils.isEmpty(model.getBirthDay())) {
            calendar.setTime(DateTimeHelper.stringToDate(model.getBirthDay()));
        }

        DatePickerDialog dialog = new DatePickerDialog(
                this,
                dateListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    private void uploadImage(String path) {
        showLoadingDialog();

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(new RequestDefaultHandler<JsonData>() {

            @Override
            public JsonData processOriginData(JsonData jsonData) {
                return jsonData;
            }

            @Override
            public void onRequestFinish(JsonData data) {
                hideLoadingDialog();
                // A reply without a success flag counts as a failure.
                if (data.optBoolean("success", false)) {
                    saveMenuItem.setEnabled(true);

                    // The new avatar is held only in model. It reaches the server when save sends
                    // UpdateUser.
                    model.setAvatarURL(data.optString("AbsoluteThumbURL"));
                    model.setFullAvatarURL(data.optString("FullThumbURL"));

                    refreshList();
                }
                else {
                    String message = data.optString("Message");
                    // Falls back to the generic upload failure text when the reply has no Message.
                    if (TextUtils.isEmpty(message))
                        message = getString(R.string.text_upload_fail);

                    showLoadingDialogDelayed(message);
                }
            }

            @Override
            public void onRequestFail(FailData failData) {
                hideLoadingDialog();
                showLoadingDialogDelayed(getString(R.string.text_upload_fail));
            }
        });

        request.getRequestData().setRequestUrl(Constant.URL_UPLOAD);
        request.getRequestData().usePost(true);
        // A multipart post of the cropped file under "avatar", plus a cutsize field of "120_120".
        request.getRequestData().addFile("avatar", path);
        request.getRequestData().addPostData("cutsize", "120_120");

        // A send that throws is handled like a failed request: the loading dialog is hidden and
        // the failure tip is shown.
        try {
            request.send();
        } catch (Exception ex) {
            ex.printStackTrace();
            hideLoadingDialog();
            showLoadingDialogDelayed(getString(R.string.text_upload_fail));
        }
    }

    @Override
    public void finish() {
        // A disabled save item means nothing is unsaved, so the screen closes directly. Otherwise
        // the user chooses between saving and leaving.
        if (!saveMenuItem.isEnabled()) {
            super.finish();
        }
        else {
            showQuestionDialog(getString(R.string.text_dialog_title),
                    getString(R.string.text_data_upate),
                    getString(R.string.text_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes sends the edits through save and does not close the screen here.
                            UserInfoActivity.this.save();
                        }
                    },
                    getString(R.string.text_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doFinish();
                        }
                    });
        }
    }

    /**
     * Calls the Activity's finish past the unsaved check, so choosing No does not bring the prompt
     * back.
     */
    private void doFinish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case NICK_REQUEST: {
                if (resultCode == RESULT_OK) {
                    String textValue = data.getStringExtra(TextInputActivity.TEXT_VALUE);
                    // An empty result leaves the nick and the save state unchanged.
                    if (!TextUtils.isEmpty(textValue)) {
                        model.setUserNick(textValue);
                        refreshList();
                        saveMenuItem.setEnabled(true);
                    }
                }
                break;
            }

            // picked from gallery
            case ImageCaptureHelper.REQUEST_GALLERY: {
                // Gallery and camera results both go on to startPhotoZoom, whose crop result comes
                // back as REQUEST_CROP.
                captureHelper.dismissCaptureDialog();
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        captureHelper.startPhotoZoom(uri);
                    }
                }
                break;
            }

            // taken with camera
            case ImageCaptureHelper.REQUEST_CAMERA: {
                captureHelper.dismissCaptureDialog();
                // The camera's uri comes from the helper through GetCameraUri rather than from
                // data.getData().
                Uri uri = captureHelper.GetCameraUri(data);
                captureHelper.startPhotoZoom(uri);
                break;
            }

            // cropped image ready
            case ImageCaptureHelper.REQUEST_CROP:{
                if (data != null) {
                    // The crop result carries the file path under "image-path", and that file is
                    // uploaded straight away.
                    String path = data.getStringExtra("image-path");
                    uploadImage(path);
                }
                break;
            }
        }
    }
}
