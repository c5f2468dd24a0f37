/*
 * Backs an Android list with an in-memory list of items. Each row is drawn by handing its layout
 * to AdapterHelper.get and then passing the helper to the subclass's convert. A single layout id
 * serves every row unless a MultiItemTypeSupport is given; in that case the support supplies the
 * layout, the type count and each row's type. The data list changes only through clear, add and
 * addAll, and none of them tell the list view, so notifyDataSetChanged has to follow them.
 */
package cn.rendanix.framework.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items: each row is inflated from one layout (or from the layout
 * MultiItemTypeSupport picks for the item) and bound in convert.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    // Often built in a field initialiser, before the activity is attached: the context is only
    // used once rows are requested.
    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data = new ArrayList<>();
    /**
     * Null when the single-layout constructor is used; every method tests it to choose between the
     * fixed layout and the support.
     */
    private final MultiItemTypeSupport<T> multiItemTypeSupport;

    public QuickAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.multiItemTypeSupport = null;
    }

    public QuickAdapter(Context context, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this.context = context;
        // This class never reads the zero, since getView takes the layout from the support
        // whenever one is set.
        this.layoutResId = 0;
        this.multiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when items before it are added or
        // removed.
        return position;
    }

    /**
     * The support's item types must be numbered 0..n-1.
     */
    @Override
    public int getViewTypeCount() {
        return multiItemTypeSupport == null ? 1 : multiItemTypeSupport.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return multiItemTypeSupport == null ? 0 : multiItemTypeSupport.getItemViewType(position, data.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = data.get(position);
        int layout = multiItemTypeSupport == null ? layoutResId : multiItemTypeSupport.getLayoutId(position, item);
        AdapterHelper helper = AdapterHelper.get(context, convertView, parent, layout);
        convert(helper, item);
        return helper.getConvertView();
    }

    protected abstract void convert(AdapterHelper helper, T item);

    public void clear() {
        data.clear();
    }

    public void addAll(List<T> items) {
        data.addAll(items);
    }

    public void add(T item) {
        data.add(item);
    }
}
