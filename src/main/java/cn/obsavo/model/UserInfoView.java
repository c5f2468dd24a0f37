/*
 * Holds a user's profile: identifiers, two avatar addresses, nickname, mobile number, birthday
 * text and a numeric sex code. getSexName converts that code into a Chinese label, and everything
 * else passes through the getters and setters unchanged.
 */
package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

public class UserInfoView extends BaseEntity {
    private String AccountId;
    private int UserId;
    private String AvatarURL;
    /**
     * Stored separately from AvatarURL; the class does not derive one from the other.
     */
    private String FullAvatarURL;
    private String UserNick;
    private String Mobile;
    /**
     * Kept as text; no date parsing or check happens here.
     */
    private String BirthDay;
    private int SexCode;

    public String getFullAvatarURL() {
        return FullAvatarURL;
    }

    public void setFullAvatarURL(String fullAvatarURL) {
        FullAvatarURL = fullAvatarURL;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(String birthDay) {
        BirthDay = birthDay;
    }

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getAvatarURL() {
        return AvatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        AvatarURL = avatarURL;
    }

    public String getUserNick() {
        return UserNick;
    }

    /**
     * Returns 男 (male) for SexCode 1 and 女 (female) for 2. Any other value, including the default
     * 0, returns 无 (none), never null or empty.
     */
    public String getSexName() {
        String sexName = "无";
        if (SexCode == 1) {
            sexName = "男";
        } else if (SexCode == 2) {
            sexName = "女";
        }
        return sexName;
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

    public int getSexCode() {
        return SexCode;
    }

    public void setSexCode(int sexCode) {
        SexCode = sexCode;
    }
}
