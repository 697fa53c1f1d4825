package com.calnoren.saas.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.internal.Finder;
import butterknife.OnClick;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.NotificationRecordDao;
import com.calnoren.saas.pojo.NotificationRecord;

public class NotificationRecordDetailActivity extends BaseActivity {

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_content)
    TextView tvContent;
    private NotificationRecordDao notificationRecordDao;
    private Long recordId;
    private NotificationRecord record;


    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notification_record_detail);
        super.onCreate(savedInstanceState);
        new NotificationRecordDetailActivity$$ViewBinder<NotificationRecordDetailActivity>().bind(Finder.ACTIVITY, this, this);
        // The DAO must exist before initView, which loads the record.
        initDao();
        initView();
    }

    @OnClick(R.id.navbar_back_btn)
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void initDao() {
        // This opens its own helper and session on this database file, separate from the DAOUtil
        // session. DevOpenHelper drops and recreates all tables when the schema version changes.
        DaoMaster.DevOpenHelper mHelper = new DaoMaster.DevOpenHelper(this, "calnoren-saas-db", null);
        db = mHelper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        notificationRecordDao = daoSession.getNotificationRecordDao();
    }

    private void initView() {
        setNavTitle(R.string.text_home_msg);
        backUp.setVisibility(View.VISIBLE);
        // An absent "id" gives 0. If no row has that key, load returns null and the fields stay
        // empty.
        recordId = getIntent().getExtras().getLong("id");
        record = notificationRecordDao.load(recordId);
        if (record != null) {
            tvTitle.setText(record.getTitle());
            tvTime.setText(Utils.parseDate(record.getReceiverTime(), "yyyy-MM-dd HH:mm:ss"));
            tvContent.setText(record.getContent());
            // Viewing the record sets its state to 1 and writes it back. MsgFragment recounts
            // unread records in onResume.
            record.setState(1);
            notificationRecordDao.update(record);
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

}
