package cn.rendanix.framework.Adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row of a QuickAdapter (kept in the row's tag) and caches the views found in it.
 */
public class AdapterHelper {

    /**
     * The layout the row was inflated from.
     */
    public int layoutRes;

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private AdapterHelper(Context context, ViewGroup parent, int layoutRes) {
        this.layoutRes = layoutRes;
        convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        convertView.setTag(this);
    }

    static AdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutRes) {
        if (convertView != null && convertView.getTag() instanceof AdapterHelper) {
            AdapterHelper helper = (AdapterHelper) convertView.getTag();
            if (helper.layoutRes == layoutRes)
                return helper;
        }
        return new AdapterHelper(context, parent, layoutRes);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public AdapterHelper setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public AdapterHelper setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public AdapterHelper setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public AdapterHelper setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public AdapterHelper setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public AdapterHelper setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        ((CompoundButton) getView(viewId)).setOnCheckedChangeListener(listener);
        return this;
    }

    public AdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
