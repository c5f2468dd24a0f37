/*
 * Describes one payout account with public fields plus getters and setters, and derives display
 * text from the integer AccountType.
 */
package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

public class BankAccountModelView extends BaseEntity {
    public String AccountId;
    public String AccountName;
    public int AccountType;
    public String Id;
    public int IsDefault;
    public int UserId;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public int getAccountType() {
        return AccountType;
    }

    public void setAccountType(int accountType) {
        AccountType = accountType;
    }

    public int getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(int isDefault) {
        IsDefault = isDefault;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    /**
     * Maps AccountType 1 and 2 to fixed Chinese service labels; any other type, including the
     * default 0, yields the empty string.
     */
    public String getAccountTypeInfo(){
        String info = "";
       if(AccountType == 1){
           info = "支付宝";
       }else if (AccountType == 2){
           info = "微信";
       }
        return info;
    }
    /**
     * Builds the label followed by AccountId in full-width parentheses for types 1 and 2. For
     * example, type 2 with AccountId "abc" gives the type-2 label followed by （abc）, and a null
     * AccountId prints as "null" there. Any other type returns AccountId unchanged, which may be
     * null.
     */
    public String getAccountInfo(){
        String info = "";
        if(AccountType == 1){
            info = String.format("%s（%s）","支付宝",AccountId);
        }else if (AccountType == 2){
            info = String.format("%s（%s）","微信",AccountId);
        }else {
            info = AccountId;
        }
        return info;
    }
}
