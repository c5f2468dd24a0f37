package cn.obsavo.model;

/**
 * One row of the profile list. For the avatar row (isImage) the value is the image URL.
 */
public class UserInfoItemView {
    private String Title;
    private String Value;
    private boolean Image;

    public UserInfoItemView(String title, String value, boolean isImage) {
        Title = title;
        Value = value;
        Image = isImage;
    }

    public String getTitle() {
        return Title;
    }

    public String getValue() {
        return Value;
    }

    public boolean isImage() {
        return Image;
    }
}
