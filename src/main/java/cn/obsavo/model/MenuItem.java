package cn.obsavo.model;

/**
 * One row of the "me" tab menu: its label and icon resource.
 */
public class MenuItem {
    private String Text;
    private int ResId;

    public MenuItem(String text, int resId) {
        Text = text;
        ResId = resId;
    }

    public String getText() {
        return Text;
    }

    public int getResId() {
        return ResId;
    }
}
