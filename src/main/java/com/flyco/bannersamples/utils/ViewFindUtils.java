/*
 * Finds child views by id. hold caches each lookup in a SparseArray kept as the row view's tag, so
 * repeated calls on a reused row skip findViewById.
 */
package com.flyco.bannersamples.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * View lookup helpers: a plain find, and a find cached per row in the row's tag.
 */
public class ViewFindUtils {

    public static <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Keeps the views found in a (recycled) row in a SparseArray stored as the row's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T hold(View view, int id) {
        // The row's tag must be unset or a SparseArray from an earlier call here, because any
        // other tag makes this cast throw.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            // An id with no match is stored as null, so it is searched again on the next call.
            holder.put(id, child);
        }
        return (T) child;
    }
}
