package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

/**
 * Course category: grid icon on the university tab and header background of its course list.
 */
public class UniversityCategory extends BaseEntity {
    private int Id;
    private String CategoryName;
    private String IconURL;
    private String BackGroundURL;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getIconURL() {
        return IconURL;
    }

    public void setIconURL(String iconURL) {
        IconURL = iconURL;
    }

    public String getBackGroundURL() {
        return BackGroundURL;
    }

    public void setBackGroundURL(String backGroundURL) {
        BackGroundURL = backGroundURL;
    }
}
