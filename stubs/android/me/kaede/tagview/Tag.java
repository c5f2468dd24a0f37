// Stand-in for android-tagview's Tag (me.kaede.tagview; no package registry serves that library):
// the look of one tag, written from this app's use only. Sizes are in dp, text size in sp.
package me.kaede.tagview;

import android.graphics.Color;

/** One tag: its text, colours and sizes, and {@code tag}, any object the caller keeps with it. */
public class Tag {
    public String text;
    public int tagTextColor = Color.WHITE;
    public float tagTextSize = 14f;
    public int layoutColor = Color.GRAY;
    public int layoutColorPress = Color.DKGRAY;
    public int layoutBorderColor = Color.GRAY;
    public float layoutBorderSize = 0f;
    public float radius = 5f;
    public Object tag;

    public Tag(String text) {
        this.text = text;
    }
}
