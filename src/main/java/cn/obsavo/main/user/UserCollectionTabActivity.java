package cn.obsavo.main.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.rendanix.framework.Activity.BaseActivity;
import cn.obsavo.main.R;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * My collections: collected articles and collected courses, one tab each over a pager.
 * UserCourseCollectionTabActivity reuses it with other pages.
 */
public class UserCollectionTabActivity extends BaseActivity {
    protected String pageTitle = "我的收藏";
    protected String[] tabTitles = {"文章", "课程"};

    protected Fragment createPage(int position) {
        return position == 0 ? NewsLikeFragment.getInstance() : SimpleCourseFragment.getInstance(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tab_pager);
        setTitle(pageTitle);

        ViewPager viewPager = find(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @Override
            public Fragment getItem(int position) {
                return createPage(position);
            }
        });
        SlidingTabLayout tabLayout = find(R.id.tabLayout);
        tabLayout.setViewPager(viewPager);
    }
}
