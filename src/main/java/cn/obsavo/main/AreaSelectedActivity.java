package cn.obsavo.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.rendanix.framework.Activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Picks a province, then a city, then an area from res/raw/area.json (each entry has id, name and
 * children) and returns RESULT_OK with the String extras pid, pname, cid, cname, aid and aname.
 * Back and the up arrow go up one level.
 */
public class AreaSelectedActivity extends BaseActivity {
    private static final String[] TITLES = {"选择省份", "选择城市", "选择区县"};
    private static final String[] KEYS = {"p", "c", "a"};

    /** The list shown at each level and the entry picked there. */
    private final JSONArray[] lists = new JSONArray[3];
    private final JSONObject[] picked = new JSONObject[3];
    private int level = 0;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);

        lists[0] = JSON.parseArray(new Scanner(getResources().openRawResource(R.raw.area), "UTF-8").useDelimiter("\\A").next());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picked[level] = lists[level].getJSONObject(position);
                if (level < 2) {
                    lists[level + 1] = picked[level].getJSONArray("children");
                    showLevel(level + 1);
                } else {
                    Intent data = new Intent();
                    for (int i = 0; i < 3; i++) {
                        data.putExtra(KEYS[i] + "id", picked[i].getString("id"));
                        data.putExtra(KEYS[i] + "name", picked[i].getString("name"));
                    }
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        showLevel(0);
    }

    private void showLevel(int newLevel) {
        level = newLevel;
        setTitle(TITLES[level]);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lists[level].size(); i++) {
            names.add(lists[level].getJSONObject(i).getString("name"));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected boolean beforeFinished() {
        if (level > 0) {
            showLevel(level - 1);
            return false;
        }
        return super.beforeFinished();
    }
}
