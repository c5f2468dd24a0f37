/*
 * Builds a pull-to-refresh frame whose header is made in code in every constructor, after the
 * parent constructor has run. The header is attached both as the header view and as a UI handler.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout with the classic arrow-and-text header, and PtrHackFrameLayout's
 * horizontal-swipe handling for a ViewPager inside it.
 */
public class PtrClassicFrameLayout extends PtrHackFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
        // The header is both shown and registered, so it draws in the pull area and also receives
        // the pull and refresh state callbacks.
        setHeaderView(header);
        addPtrUIHandler(header);
    }
}
