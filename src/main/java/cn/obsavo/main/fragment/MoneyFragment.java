/*
 * Shows the earn-money screen: a banner of ads fetched from the server and three buttons that each
 * need a login. The view and its setup are built once and reused across onCreateView calls. _init
 * wires up the buttons and the banner and asks for the ad list. onRecieveData fills the banner
 * from that reply, or shares the registration URL returned for the invite button. Each button goes
 * through onLoginCheck, so its action runs either at once or after a successful login.
 */
package cn.obsavo.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rendanix.framework.banner.SimpleImageBanner;
import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.ArticleViewActivity;
import cn.obsavo.main.R;
import cn.obsavo.main.user.UserTaskActivity;
import cn.obsavo.model.AdModelView;
import cn.obsavo.model.UniversityCategory;
import cn.obsavo.utils.Constant;
import cn.obsavo.utils.ShareHelper;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.flyco.bannersamples.entity.BannerItem;
import com.flyco.bannersamples.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

public class MoneyFragment extends BaseLoginFragment implements View.OnClickListener {

    private View rootView = null;
    private Context mContext = null;
    private Activity mActivity = null;
    List<UniversityCategory> menuItems = new ArrayList<UniversityCategory>();
    private TextView btnInvitaionFriend;
    private TextView btnViewAdv;
    private TextView btnPoint;
    private SimpleImageBanner sib;
    // 轮播图
    private List<BannerItem> bannerList = new ArrayList<BannerItem>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // _init runs only on the first call; later calls reuse the same rootView together with its
        // listeners and banner.
        if (rootView == null) {
            mContext = this.getContext();
            // The cast assumes the fragment's context is an Activity.
            mActivity = (Activity) mContext;
            rootView = inflater.inflate(R.layout.layout_money, container, false);
            _init();
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;

    }

    private void _init() {
        btnInvitaionFriend = ViewFindUtils.find(rootView, R.id.btnInvitaionFriend);
        btnViewAdv = ViewFindUtils.find(rootView, R.id.btnViewAdv);
        btnPoint = ViewFindUtils.find(rootView, R.id.btnPoint);
        btnPoint.setOnClickListener(this);
        btnViewAdv.setOnClickListener(this);
        btnInvitaionFriend.setOnClickListener(this);

        sib = ViewFindUtils.find(rootView, R.id.bannerMoney);
        sib.setPercent(0.375f);
        sib.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                // The tapped position indexes bannerList, which is refilled only when a GetMoneyAd
                // reply arrives.
                BannerItem bannerItem = bannerList.get(position);

                // Each BannerItem is built in onRecieveData with its AdModelView as the third
                // argument, and this cast relies on that.
                AdModelView m = (AdModelView) bannerItem.tag;

                // Banners with an empty or null link URL do nothing when tapped.
                if (!TextUtils.isEmpty(m.getLinkURL())) {
                    Bundle b = new Bundle();
                    b.putString("url", m.getLinkURL());
                    b.putInt("webtype", 1);
                    openActivity(ArticleViewActivity.class, b);
                }

            }
        });

        // The reply arrives in onRecieveData under the method name GetMoneyAd.
        excute("User", "GetMoneyAd");

    }

    private void _initBanner() {

        // Called only after bannerList has been refilled, so scrolling starts on the server data.
        sib.setIndicatorWidth(6)
                .setIndicatorHeight(6).setIndicatorGap(6)
                .setIndicatorCornerRadius(3)
                .setSelectAnimClass(ZoomInEnter.class)
                .barPadding(0, 10, 0, 10)
                .setSource(bannerList).startScroll();

    }

    /**
     * Rotates an arrow half a turn around its centre over 300 ms: up turns it from 180 to 0
     * degrees, down from 0 to 180. setFillAfter keeps the final angle once the animation ends. The
     * pivot uses the current width and height, so the view should already be laid out; before
     * layout both are 0 and it turns about its top-left corner.
     */
    public static void rotateArrow(ImageView arrow, boolean up) {
        float pi = 180;
        float pivotX = arrow.getWidth() / 2f;
        float pivotY = arrow.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (up) {
            fromDegrees = pi;
            toDegrees = 0f;
        } else {
            fromDegrees = 0f;
            toDegrees = pi;
        }

        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                pivotX, pivotY);
        animation.setDuration(300);
        animation.setFillAfter(true);
        arrow.startAnimation(animation);
    }

    private void doGetRegisterURL() {
        // Shows the loading dialog while GetRegisterURL is requested; the reply is handled in
        // onRecieveData.
        showLoadingDialog();

        excute("user", "GetRegisterURL", null);
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        super.onRecieveData(method, result);

        // A failed reply shows its error message whatever the method was, and nothing else
        // happens.
        if (!result.getIsSuccess()) {
            showLoadingDialogDelayed(result.getRet_err_message());
        } else {
            // Method names are compared ignoring case.
            if (method.equalsIgnoreCase("GetRegisterURL")) {
                String url = result.getString("url");
                doShareURL(url);

            } else if (method.equalsIgnoreCase("GetMoneyAd")) {
                // Clearing first means a repeated GetMoneyAd reply replaces the banner items
                // instead of adding to them.
                bannerList.clear();
                List<AdModelView> list = result.toArray(AdModelView.class);

                for (AdModelView m : list) {
                    bannerList.add(new BannerItem(m.getImageURL(), m.getTitle(), m));
                }

                _initBanner();
            }

        }

    }

    private void doShareURL(String url) {
        // Shares the registration URL with a fixed Chinese title and text and the logo icon.
        ShareHelper
                .showShare(getContext(), "乐活达人发工资啦！", "成为乐活达人，只用点点点，每天都有工资拿！真金白银的人民币哦！", Constant.URL_LOGO_ICON, url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInvitaionFriend:
                // All three buttons run their action only after the login check passes. reLogin is
                // ignored, so the action is the same whether the user was already logged in or has
                // just logged in.
                onLoginCheck(new ICheckLoginStatusCallBack() {

                    @Override
                    public void onSuccess(boolean reLogin) {
                        doGetRegisterURL();
                    }

                    @Override
                    public void onFaild() {
                    }
                });

                break;
            case R.id.btnViewAdv:
                onLoginCheck(new ICheckLoginStatusCallBack() {

                    @Override
                    public void onSuccess(boolean reLogin) {
                        Intent i = new Intent();
                        i.setAction(Constant.NOTIFY_TO_READER);
                        // Sends a broadcast with the NOTIFY_TO_READER action; the work is done by
                        // whichever receiver listens for it.
                        getContext().sendBroadcast(i);
                    }

                    @Override
                    public void onFaild() {
                    }
                });

                break;
            case R.id.btnPoint:
                onLoginCheck(new ICheckLoginStatusCallBack() {

                    @Override
                    public void onSuccess(boolean reLogin) {
                        openActivity(UserTaskActivity.class);
                    }

                    @Override
                    public void onFaild() {
                    }
                });

                break;
        }

    }
}
