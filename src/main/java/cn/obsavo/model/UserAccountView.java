/*
 * Holds a user's account summary, namely a check-in code, identifiers, points, money balance,
 * avatar and nickname, as private fields behind getters and setters with no derived values.
 */
package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

public class UserAccountView extends BaseEntity {
    /**
     * Int code rather than a boolean; its meaning is not interpreted anywhere in this class.
     */
    private int CheckIN;
    private String AccountId;
    private int UserId;
    private int Point;
    /**
     * Money is a float, so values built from it can show rounding, and it stays 0 when never set.
     */
    private float AccountMoney;
    private String AvatarURL;
    private String UserNick;

    public int getCheckIN() {
        return CheckIN;
    }

    public void setCheckIN(int checkIN) {
        CheckIN = checkIN;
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

    public int getPoint() {
        return Point;
    }

    public void setPoint(int point) {
        Point = point;
    }

    public float getAccountMoney() {
        return AccountMoney;
    }

    public void setAccountMoney(float accountMoney) {
        AccountMoney = accountMoney;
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

    public void setUserNick(String userNick) {
        UserNick = userNick;
    }
}
