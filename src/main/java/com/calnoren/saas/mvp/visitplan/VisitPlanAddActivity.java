/*
 * Collects a plan name, start and end dates (both defaulting to today) and a remark. It checks
 * them, builds a TaskBean and passes it to AddCustomerActivity for choosing customers. The screen
 * finishes when a result with request code 1 and RESULT_OK comes back.
 */
package com.calnoren.saas.mvp.visitplan;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.view.sheet.DialogTimeChooseView;
import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.visitplan.bean.TaskBean;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 新建拜访计划：填写名称、起止日期、备注，再选择客户
 */
public class VisitPlanAddActivity extends BaseAppActivity {

    private EditText et_name, et_remark;
    private TextView tv_startdate, tv_enddate;

    public static void open(Activity act) {
        act.startActivity(new Intent(act, VisitPlanAddActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.visit_plan_add_activity;
    }

    @Override
    protected String getPageName() {
        return "新建拜访计划";
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void initParams() {
        initTitle("新建拜访计划");
        et_name = findViewById(R.id.et_name);
        et_remark = findViewById(R.id.et_remark);
        tv_startdate = findViewById(R.id.tv_startdate);
        tv_enddate = findViewById(R.id.tv_enddate);
        // The fixed-width yyyy-MM-dd form lets next() order dates by plain string comparison,
        // provided the chooser writes the same format.
        String today = TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        tv_startdate.setText(today);
        tv_enddate.setText(today);
        tv_startdate.setOnClickListener(v -> chooseDate(tv_startdate));
        tv_enddate.setOnClickListener(v -> chooseDate(tv_enddate));
        findViewById(R.id.btn_submit).setOnClickListener(v -> next());
    }

    private void chooseDate(TextView textView) {
        // The dialog starts at the field's current text, and the chosen text replaces it.
        new DialogTimeChooseView.Builder()
                .setCurrentTime(textView.getText().toString())
                .setListener((index, text) -> textView.setText(text))
                .showFast(this);
    }

    private void next() {
        // Trimming makes a whitespace-only name count as empty.
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入计划名称");
            return;
        }
        String start = tv_startdate.getText().toString();
        String end = tv_enddate.getText().toString();
        // A positive compareTo means the start is later than the end. Equal dates pass, so a
        // one-day plan is allowed.
        if (start.compareTo(end) > 0) {
            ToastUtils.showShort("结束日期不能早于开始日期");
            return;
        }
        TaskBean task = new TaskBean();
        task.setName(name);
        task.setStartTime(start);
        task.setEndTime(end);
        // The remark is trimmed and may be empty.
        task.setRemark(et_remark.getText().toString().trim());
        AddCustomerActivity.open(this, task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选好客户并保存成功后关闭
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Any other result, such as backing out of customer selection, keeps this form open
            // with its input.
            finish();
        }
    }
}
