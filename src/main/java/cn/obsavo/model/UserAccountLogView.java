/*
 * Records one account log entry, with the amount changed, the balance, a category, a creation time
 * and a note. Each value is exposed both as a public field and through a getter and setter.
 */
package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

public class UserAccountLogView extends BaseEntity {
    public String Id;
    /**
     * Amount and balance are float, so decimal money values may not be exact; for example 0.1 is
     * stored as the nearest float.
     */
    public float IncValue;
    public float AccBalance;
    public String IncCategory;
    /**
     * Kept as text; no date parsing happens here.
     */
    public String CreateDate;
    public String Note;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public float getIncValue() {
        return IncValue;
    }

    public void setIncValue(float incValue) {
        IncValue = incValue;
    }

    public float getAccBalance() {
        return AccBalance;
    }

    public void setAccBalance(float accBalance) {
        AccBalance = accBalance;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getIncCategory() {
        return IncCategory;
    }

    public void setIncCategory(String incCategory) {
        IncCategory = incCategory;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }
}
