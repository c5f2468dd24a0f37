package cn.rendanix.framework.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Guide pages shown once: three pages in a ViewPager. Leaving the last page (its "开始使用"
 * button, or swiping on past it) finishes with RESULT_OK.
 */
public class UserGuideActivity extends BaseActivity {

    private static final String[] TEXTS = {"海量资讯，随时阅读", "名师课程，在线学习", "阅读分享，轻松赚钱"};
    private static final int[] COLORS = {0xFFD93A3A, 0xFF2E7DD7, 0xFF3AA757};

    private boolean dragging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();

        final ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TEXTS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a drag that starts on the last page can leave the guide.
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING && viewPager.getCurrentItem() == TEXTS.length - 1;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging on the last page toward a page that does not exist, the pager
                // stays at the last position with no offset.
                if (dragging && position == TEXTS.length - 1 && positionOffsetPixels == 0)
                    finishGuide();
            }
        });
        setContentView(viewPager);
    }

    private View createPage(int position) {
        FrameLayout page = new FrameLayout(this);
        page.setBackgroundColor(COLORS[position]);

        TextView text = new TextView(this);
        text.setText(TEXTS[position]);
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        page.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (position == TEXTS.length - 1) {
            Button start = new Button(this);
            start.setText("开始使用");
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishGuide();
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            params.bottomMargin = (int) (60 * getResources().getDisplayMetrics().density);
            page.addView(start, params);
        }
        return page;
    }

    private void finishGuide() {
        if (isFinishing())
            return;
        setResult(RESULT_OK);
        finish();
    }
}
