package cn.obsavo.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.obsavo.main.R;
import cn.obsavo.model.ChapterAdapterModelView;
import cn.obsavo.model.SimpleCourseChapterModelView;

import java.util.List;

/**
 * Course chapters: each group is a top-level chapter and its children are the playable chapters.
 * The chapter set with setCurrentChapter is drawn in the accent colour.
 */
public class ChapterAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<ChapterAdapterModelView> groups;
    private int currentGroup = -1;
    private int currentChild = -1;

    public ChapterAdapter(Context context, List<ChapterAdapterModelView> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public void setCurrentChapter(int group, int child) {
        currentGroup = group;
        currentChild = child;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChapters().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).getChapter();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChapters().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.layout_chapter_group, parent, false));
        tv.setText(((SimpleCourseChapterModelView) getGroup(groupPosition)).getChapterName());
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.layout_chapter_item, parent, false));
        tv.setText(((SimpleCourseChapterModelView) getChild(groupPosition, childPosition)).getChapterName());
        boolean current = groupPosition == currentGroup && childPosition == currentChild;
        tv.setTextColor(current ? 0xFFD93A3A : 0xFF666666);
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
