/*
 * Loads the user's article channels, shows them split between a selected and an unselected tag
 * view, and saves the selection. refreshData sends GetArticleTags, and onRecieveData sorts the
 * reply into three lists by each tag's isDefault value. doRefreshTags then turns those lists into
 * colored Tag objects. Tapping a tag recolors it and moves that same object to the other view, so
 * whatever selectedTagView holds is the selection. The OK menu item runs saveTags, and the
 * activity closes with RESULT_OK once the server accepts the save.
 */
package cn.obsavo.main.news;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.ArticleTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

/**
 * Lets the user choose subscribed article channels. selectedTagView holds the selected channels in
 * green and otherTagView the unselected ones in gray; tapping a tag moves it to the other view.
 */
public class NewsChannelActivity extends BaseNetWorkActivity {

    private TagView selectedTagView;
    private TagView otherTagView;

    /**
     * Buckets filled from the server reply: defaultTag gets tags with isDefault 1, defaultTag2
     * those with isDefault 2, and otherTag every other value.
     */
    List<ArticleTag> defaultTag = new ArrayList<>();
    List<ArticleTag> defaultTag2 = new ArrayList<>();
    List<ArticleTag> otherTag = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_news_channel);
        setTitle("频道选择");

        // Both views get the same 17 and 7 text padding and the same 10 line and tag margins, so a
        // tag looks alike on either side.
        selectedTagView = find(R.id.tagview);
        selectedTagView.setTextPaddingLeft(17.0F);
        selectedTagView.setTextPaddingRight(17.0F);
        selectedTagView.setTextPaddingTop(7.0F);
        selectedTagView.setTextPaddingBottom(7.0F);
        selectedTagView.setLineMargin(10.0F);
        selectedTagView.setTagMargin(10.0F);

        otherTagView = find(R.id.tagview2);
        otherTagView.setTextPaddingLeft(17.0F);
        otherTagView.setTextPaddingRight(17.0F);
        otherTagView.setTextPaddingTop(7.0F);
        otherTagView.setTextPaddingBottom(7.0F);
        otherTagView.setTagMargin(10.0F);
        otherTagView.setLineMargin(10.0F);

        selectedTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(int position, Tag tag) {
                tag.tagTextColor = getResources().getColor(R.color.gray);
                tag.layoutBorderColor = getResources().getColor(R.color.gray);
                // The same Tag object is moved, so its tag field still carries the ArticleTag that
                // saveTags reads back. It is added here first, then removed from selectedTagView by its
                // position.
                otherTagView.addTag(tag);
                selectedTagView.remove(position);
            }
        });

        // Mirror of the listener above: a gray unselected tag turns green and is appended to
        // selectedTagView.
        otherTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(int position, Tag tag) {
                tag.tagTextColor = getResources().getColor(R.color.colorMoneyGreen);
                tag.layoutBorderColor = getResources().getColor(R.color.colorMoneyGreen);
                selectedTagView.addTag(tag);
                otherTagView.remove(position);
            }
        });

        onRefreshData();
    }

    @Override
    protected void refreshData() {
        excute("User", "GetArticleTags", null);
    }

    private void doRefreshTags() {


        // Tags with isDefault 2 take priority. If any exist, they alone start selected and the
        // isDefault 1 tags join the unselected list; otherwise the isDefault 1 tags start
        // selected. Example: A (1), B (2) and C (0) give selected B and unselected C, A; without
        // B, they give selected A and unselected C.
        if (defaultTag2.size() > 0)
            otherTag.addAll(defaultTag);
        else
            defaultTag2.addAll(defaultTag);

        for (ArticleTag mode : defaultTag2) {
            selectedTagView.addTag(newTag(mode, getResources().getColor(R.color.colorMoneyGreen)));
        }

        for (ArticleTag mode : otherTag) {
            otherTagView.addTag(newTag(mode, getResources().getColor(R.color.gray)));
        }
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        super.onRecieveData(method, result);
        if (result.getIsSuccess()) {
            if (method.equalsIgnoreCase("GetArticleTags")) {
                List<ArticleTag> dataList = result.toArray(ArticleTag.class);

                for (ArticleTag mode : dataList) {
                    if (mode.getIsDefault() == 1)
                        defaultTag.add(mode);
                    else if (mode.getIsDefault() == 2)
                        defaultTag2.add(mode);
                    else
                        otherTag.add(mode);
                }

                doRefreshTags();

            } else if (method.equalsIgnoreCase("SaveArticleTags")) {

                // RESULT_OK is set and the activity closed only after the server confirms the
                // save; a failed save leaves it open.
                this.setResult(RESULT_OK);
                this.finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_channel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionOK: {
                saveTags();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void saveTags() {
        List<Tag> datas = selectedTagView.getTags();
        // At least one channel is required; with none, a message is shown and nothing is sent.
        if (datas.size() == 0) {
            showLoadingDialogDelayed("请最少选择一个订阅");
        } else {
            showLoadingDialog();
            List<Integer> ids = new ArrayList<>();
            for (Tag mode : datas) {
                // Every tag placed in either view comes from newTag, whose tag field holds its
                // ArticleTag, so this cast recovers the channel id.
                ArticleTag modeTag = (ArticleTag) mode.tag;
                ids.add(modeTag.getId());
            }

            Map<String, Object> extras = new HashMap<>();
            extras.put("ids", ids);

            excute("User", "SaveArticleTags", extras);
        }
    }

    /**
     * Text and border share textColor, which alone marks a tag as selected (green) or not (gray);
     * the tag sits on a rounded white background with a pressed color.
     */
    private Tag newTag(ArticleTag mode, int textColor) {
        Tag tag = new Tag(mode.getName());
        tag.tag = mode;
        tag.tagTextColor = textColor;
        tag.layoutBorderColor = textColor;
        tag.layoutColor = getResources().getColor(R.color.white);
        tag.layoutColorPress = getResources().getColor(R.color.colorControl);
        tag.radius = 60f;
        tag.tagTextSize = 18f;
        tag.layoutBorderSize = 1f;
        return tag;
    }
}
