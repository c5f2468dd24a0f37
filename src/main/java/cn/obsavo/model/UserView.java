/*
 * Holds the signed-in user's profile and session as one shared UserView instance that the rest of
 * the app reads through getInstance. Login data reaches that instance when another UserView is
 * handed to initWithDefault or refreshUserView. logOut clears the session fields. saveToConfig
 * writes the whole object as JSON under the "UserInfo" key of ShareConfig, so each save replaces
 * the previous one.
 */
package cn.obsavo.model;

import android.content.Context;

import cn.rendanix.framework.model.BaseEntity;
import cn.rendanix.framework.utility.ShareConfig;
import cn.rendanix.framework.utility.SimpleObjectCopy;

public class UserView extends BaseEntity {
    /**
     * Created when the class loads, so getInstance never returns null. The copy methods always
     * target this object, not the one they are called on.
     */
    private static UserView sInstance = new UserView();
    private Boolean isLogin = false;
    private int UserId;
    private String UserPass;
    private String AccountId;

    private String FullName;
    private String UserNick;

    private String Mobile;

    private String AvatarURL;

    private int SexCode;

    private String Token;
    
    public void setToken(String token) {
		Token = token;
	}
    
    public String getToken() {
    	return Token;
    }

    /**
     * Token starts as an empty string, so RequestUtility.send can URL-encode it for the Token
     * header before any login without passing null.
     */
    public UserView() {
        setIsLogin(false);

        setToken("");
    }

    public boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public static UserView getInstance() {
        return sInstance;
    }

    /**
     * Only the login flag and password are reset. Token and the profile fields stay in the saved
     * JSON, because saveToConfig runs after both resets.
     */
    public void logOut(Context context) {
        setIsLogin(false);
        setUserPass("");
        saveToConfig(context);
    }

    public void saveToConfig(Context context) {
        ShareConfig shareConfig = new ShareConfig(context);
        shareConfig.setString("UserInfo", toJson());
    }

    public void initWithDefault(UserView newUser) {
        SimpleObjectCopy.copyProperties(newUser, sInstance);
    }

    /**
     * Same call as initWithDefault except for the extra array naming UserPass, the one property
     * this copy singles out for the shared instance.
     */
    public void refreshUserView(UserView newUser) {
        SimpleObjectCopy.copyProperties(newUser, sInstance, new String[]{"UserPass"});
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setUserPass(String userPass) {
        UserPass = userPass;
    }

    public int getUserId() {
        return UserId;
    }

    public String getUserPass() {
        return UserPass;
    }

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getUserNick() {
        return UserNick;
    }

    public void setUserNick(String userNick) {
        UserNick = userNick;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getAvatarURL() {
        return AvatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        AvatarURL = avatarURL;
    }

    public int getSexCode() {
        return SexCode;
    }

    public void setSexCode(int sexCode) {
        SexCode = sexCode;
    }
};
