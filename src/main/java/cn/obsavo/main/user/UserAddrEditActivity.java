/*
 * Edits one address, either a new one or an existing one passed in as JSON, and saves it to the
 * server. The launching intent's "action" extra picks the mode once in _init, and the same value
 * later picks CreateAddr or UpdateAddr in save. The UserAddrView in model is the working copy: the
 * default checkbox and the area picker write into it as they change. Name, mobile and street are
 * copied in only when save's checks pass. A successful create closes the screen with OK at once,
 * while a successful update keeps it open and marks dataChanged so OK is returned when it closes.
 */
package cn.obsavo.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.AreaSelectedActivity;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.UserAddrView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserAddrEditActivity extends BaseNetWorkActivity implements View.OnClickListener {

    private UserAddrView model = null;
    private String action = null;
    /**
     * Set only by a successful UpdateAddr; beforeFinished reads it to decide whether to return OK
     * so the list reloads.
     */
    private boolean dataChanged = false;

    private EditText etName = null;
    private EditText etMobile = null;
    private EditText etAddrInfo = null;
    private CheckBox cbDefault = null;
    private LinearLayout btnDefault = null;
    private TextView tvAreaInfo = null;
    private TextView btnSave = null;
    private LinearLayout btnChooseArea = null;

    /**
     * Request code for the area picker; request codes are matched per calling activity, so the
     * list screen's equal value does not clash.
     */
    private static final int REQUEST_AREA = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_user_addr_edit);
        setTitle(getResources().getString(R.string.useraddr_edit_pagetitle));

        _init();
    }

    private void _init() {

        etName = find(R.id.etName);
        etMobile = find(R.id.etMobile);
        etAddrInfo = find(R.id.etAddr);
        cbDefault = find(R.id.cbIsDefault);
        btnDefault = find(R.id.btnSetDefault);
        tvAreaInfo = find(R.id.tvAreaInfo);
        btnSave = find(R.id.btnSave);
        btnChooseArea = find(R.id.btnChooseArea);

        btnSave.setOnClickListener(this);
        btnChooseArea.setOnClickListener(this);
        // The checkbox writes "Y" or "N" straight into model; model is assigned below, before the
        // user can tap anything.
        cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                model.setIsDefault(isChecked ? "Y" : "N");
            }
        });

        action = getIntent().getStringExtra("action");

        // Any action other than "add" (case ignored) is treated as an edit and reads the "data"
        // JSON extra.
        if (action.equalsIgnoreCase("add")) {
            model = new UserAddrView();
            model.setIsDefault("N");
        } else {
            String modelStr = getIntent().getStringExtra("data");
            model = JSONObject.parseObject(modelStr, UserAddrView.class);

            etName.setText(model.getReceiverName());
            etMobile.setText(model.getReceiverMobilePhone());

            tvAreaInfo.setText(String.format("%s %s %s", model.getProvinceName(), model.getCityName(), model.getAreaName()));
            etAddrInfo.setText(model.getStreetAddr());

            // setChecked calls the listener only when the state changes, so a "Y" model gets "Y"
            // written back and an "N" model is left untouched.
            cbDefault.setChecked(model.getIsDefault().equalsIgnoreCase("Y"));

        }
    }


    private void save() {

        String name = etName.getText().toString();
        String mobile = etMobile.getText().toString();
        String streetInfo = etAddrInfo.getText().toString();

        // The checks run in a fixed order and stop at the first empty field, so an empty name is
        // reported even when every field is empty.
        if (TextUtils.isEmpty(name)) {
            showLoadingDialogDelayed(getString(R.string.useraddr_edit_name_empty_tip));
        } else if (TextUtils.isEmpty(mobile)) {
            showLoadingDialogDelayed(getString(R.string.useraddr_edit_mobile_empty_tip));
        } else if (TextUtils.isEmpty(streetInfo)) {
            showLoadingDialogDelayed(getString(R.string.useraddr_edit_street_empty_tip));
        } else if (TextUtils.isEmpty(model.getAreaId())) {
            showLoadingDialogDelayed(getString(R.string.useraddr_edit_area_empty_tip));
        } else {
            showLoadingDialog();
            model.setReceiverName(name);
            model.setReceiverMobilePhone(mobile);
            model.setStreetAddr(streetInfo);
            Map<String, Object> extras = new HashMap<String, Object>();
            // The whole model is sent, including the area ids and the default flag set earlier,
            // not just the three text fields.
            extras.put("data", model);
            excute("User", action.equalsIgnoreCase("add") ? "CreateAddr" : "UpdateAddr", extras);
        }
    }


    @Override
    protected void onRecieveData(String method, JsonResult result) {

        if (!result.getIsSuccess()) {
            showLoadingDialogDelayed(result.getRet_err_message());
        } else if (method.equalsIgnoreCase("UpdateAddr")) {
            // An update keeps the screen open; the OK result is set later in beforeFinished.
            dataChanged = true;
        } else if (method.equalsIgnoreCase("CreateAddr")) {
            // A create closes at once with OK, which makes the list screen reload.
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    protected boolean beforeFinished() {
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        return super.beforeFinished();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_AREA && resultCode == RESULT_OK) {
            // The picker returns ids and names for province, city and area under short keys, and
            // all six replace the model's values together.
            String provinceId = data.getStringExtra("pid");
            String provinceName = data.getStringExtra("pname");
            String cityId = data.getStringExtra("cid");
            String cityName = data.getStringExtra("cname");
            String areaId = data.getStringExtra("aid");
            String areaName = data.getStringExtra("aname");


            model.setProvinceId(provinceId);
            model.setProvinceName(provinceName);
            model.setCityId(cityId);
            model.setCityName(cityName);
            model.setAreaId(areaId);
            model.setAreaName(areaName);

            // Shows the three names separated by spaces, in the same format used when an edit is
            // prefilled.
            tvAreaInfo.setText(String.format("%s %s %s", model.getProvinceName(), model.getCityName(), model.getAreaName()));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChooseArea:
                openActivity(AreaSelectedActivity.class, REQUEST_AREA);
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }


}
