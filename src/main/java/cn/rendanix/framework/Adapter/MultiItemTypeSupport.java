/*
 * Chooses, for each row of a QuickAdapter, the layout to inflate and the view type that lets rows
 * of that layout share recycled views.
 */
package cn.rendanix.framework.Adapter;

/**
 * Lets one QuickAdapter show rows of several layouts.
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T item);

    int getViewTypeCount();

    int getItemViewType(int position, T item);
}
