package cn.obsavo.main.user;

import android.support.v4.app.Fragment;

/**
 * Study plan: the courses being studied (loadType 1) and the collected courses (loadType 0).
 */
public class UserCourseCollectionTabActivity extends UserCollectionTabActivity {
    {
        pageTitle = "学习计划";
        tabTitles = new String[]{"在学课程", "收藏课程"};
    }

    @Override
    protected Fragment createPage(int position) {
        return SimpleCourseFragment.getInstance(position == 0 ? 1 : 0);
    }
}
