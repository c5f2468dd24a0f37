/*
 * Carries one withdrawal record with public fields and read-only getters, and turns its two
 * numeric codes into display text. getAccountInfo labels the account by AccountType, and
 * getStatusInfo maps Status to a fixed label.
 */
package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

public class WithdrawLogModelView extends BaseEntity {

    public String Id;
    public String AccountId;

    public String UserName;

    public int UserId;

    public int AccountType;

    public float CashValue;

    public String CreateDate;

    public int Status;

    public String Memo;
    public String Note;
    
    public String getId() {
		return Id;
	}
    
    public String getAccountId() {
		return AccountId;
	}
    
    public String getUserName() {
		return UserName;
	}
    
    public int getUserId() {
		return UserId;
	}
    
    public int getAccountType() {
		return AccountType;
	}
    
    public float getCashValue() {
		return CashValue;
	}
    
    public String getCreateDate() {
		return CreateDate;
	}
    
    public int getStatus() {
		return Status;
	}
    
    public String getMemo() {
		return Memo;
	}
    
    public String getNote() {
		return Note;
	}

    /**
     * Types 1 and 2 prepend a fixed label and put the id in full-width brackets; for example, type
     * 2 with id "abc" gives that label followed by "（abc）". Any other type returns AccountId
     * alone, which may be null.
     */
    public String getAccountInfo() {
        if (AccountType == 1) {
            return String.format("%s（%s）", "支付宝", AccountId);
        } else if (AccountType == 2) {
            return String.format("%s（%s）", "微信", AccountId);
        }
        return AccountId;
    }

    /**
     * Only 0, 1 and 2 have labels. Any other Status yields an empty string rather than null.
     */
    public String getStatusInfo() {
        if (Status == 0) {
            return "申请中";
        } else if (Status == 1) {
            return "已完成";
        }
        else if (Status == 2) {
            return "已拒绝";
        }
        return "";
    }
}
