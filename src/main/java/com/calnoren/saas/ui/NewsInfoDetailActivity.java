/*
 * Shows one news item from the local database, found by the id in the launching intent, and plays
 * a slide-right animation when the user leaves with back.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.DAOUtil;
import com.calnoren.saas.pojo.server.NewsInfo;

/**
 * 资讯详情, 按 id 读取本地保存的资讯
 */
public class NewsInfoDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_newsinfo_detail);
        super.onCreate(savedInstanceState);
        setNavTitle(R.string.text_newinfo);
        // A missing extra yields -1; if no row matches, load returns null and the title, time and
        // content views keep their layout defaults.
        long id = getIntent().getLongExtra("id", -1L);
        NewsInfo info = DAOUtil.getDaoSession(this).getNewsInfoDao().load(id);
        if (info != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(info.getTitle());
            ((TextView) findViewById(R.id.tv_time)).setText(info.getUpdateTime());
            ((TextView) findViewById(R.id.tv_content)).setText(info.getContent());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the transition applies to the finishing activity.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
