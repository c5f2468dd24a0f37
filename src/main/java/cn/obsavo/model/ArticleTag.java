package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

/**
 * News channel. IsDefault is 1 for a system default channel and 2 for one the user subscribed.
 */
public class ArticleTag extends BaseEntity {
    private int Id;
    private String Name;
    private int IsDefault;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(int isDefault) {
        IsDefault = isDefault;
    }
}
