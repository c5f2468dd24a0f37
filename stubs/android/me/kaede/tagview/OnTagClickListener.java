// Stand-in for android-tagview's OnTagClickListener (me.kaede.tagview; no package registry serves
// that library).
package me.kaede.tagview;

/** A tap on a tag of a TagView, with its index there. */
public interface OnTagClickListener {
    void onTagClick(int position, Tag tag);
}
