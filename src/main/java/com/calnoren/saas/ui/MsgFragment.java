package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DAOUtil;
import com.calnoren.saas.dao.NotificationRecordDao;
import com.calnoren.saas.pojo.NotificationRecord;

public class MsgFragment extends BaseFragment implements View.OnClickListener {

    private TextView title;
    private TextView time1;// 时间
    private TextView time2;// 时间
    private TextView title1;// 第一个标题
    private TextView title2;// 第二个标题
    private TextView unreadNumber1;// 第一个通知数量
    private TextView unreadNumber2; // 第二个通知数量
    private TextView context1;// 第一个通知内容
    private TextView context2;// 第二个通知内容
    private NotificationRecordDao notificationRecordDao;
    private NotificationRecord record1, record2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        // The DAO must exist before any refreshCount call. onResume runs after onCreateView, so it
        // already does.
        initDao();
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCount();
    }

    public void refreshCount() {
        // refreshCount is public and may be called before onCreateView has bound the views. The
        // guard makes that call a no-op, and a set badge also means the DAO is set.
        if (unreadNumber1 != null) {

            // SYSTEM and WARNNING unread records are counted together and feed only the first
            // badge.
            int count = notificationRecordDao.queryUnreadCountByType(Constants.NotificationRecordType.SYSTEM.getValue(),
                    Constants.NotificationRecordType.WARNNING.getValue());
            if (count > 0) {
                // For example, 150 shows "99+", 99 shows "99", and 0 hides the badge.
                if (count > 99) {
                    unreadNumber1.setText("99+");
                } else {
                    unreadNumber1.setText(String.valueOf(count));
                }
                unreadNumber1.setVisibility(View.VISIBLE);
            } else {
                unreadNumber1.setVisibility(View.GONE);
            }
        }
    }

    private void initDao() {
        notificationRecordDao = DAOUtil.getDaoSession(getContext()).getNotificationRecordDao();
    }

    private void initViews(View view) {
        title = (TextView) view.findViewById(R.id.navbar_title_text);
        title.setText(R.string.text_home_msg);
        unreadNumber1 = (TextView) view.findViewById(R.id.unread_address_number);
        unreadNumber2 = (TextView) view.findViewById(R.id.unread_address_number2);
        title1 = (TextView) view.findViewById(R.id.text_country);
        title2 = (TextView) view.findViewById(R.id.text_country2);
        time1 = (TextView) view.findViewById(R.id.tv_time1);
        time2 = (TextView) view.findViewById(R.id.tv_time2);
        context1 = (TextView) view.findViewById(R.id.text_country_name);
        context2 = (TextView) view.findViewById(R.id.text_country_name2);
        view.findViewById(R.id.fl_frg_title).setOnClickListener(this);
        view.findViewById(R.id.fl_frg_title2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.fl_frg_title:
                intent = new Intent(getActivity(), ZpMsgActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.fl_frg_title2:
                intent = new Intent(getActivity(), NotificationRecordsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }
}
