/*
 * Builds a pull-to-refresh frame with a MaterialHeader made in code in every constructor. The
 * header gets three colours, vertical padding scaled to the screen, full width and a link back to
 * this frame, and is then set as the header and added as a UI handler.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.header.MaterialHeader;

/**
 * Pull-to-refresh layout with the material (spinning ring) header, and PtrHackFrameLayout's
 * horizontal-swipe handling for a ViewPager inside it.
 */
public class PtrMaterialFrameLayout extends PtrHackFrameLayout {

    public PtrMaterialFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrMaterialFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrMaterialFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(new int[]{0xFFD93A3A, 0xFF2E7DD7, 0xFF3AA757});
        // Converts 12 dp to pixels, truncated: a density of 1.5 gives 18 and a density of 2.0
        // gives 24.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        header.setPadding(0, padding, 0, padding);
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header is linked to this frame before it becomes the frame's header view and UI
        // handler.
        header.setPtrFrameLayout(this);
        setHeaderView(header);
        addPtrUIHandler(header);
    }
}
