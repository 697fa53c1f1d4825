/*
 * Shows a customer's name, shortened address and distance from either a Consumer or a
 * TaskDetailsBean. Both bindInfo overloads feed the same showInfo.
 */
package com.calnoren.saas.mvp.visitplan.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sum.library.app.BaseBar;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.mvp.visitplan.bean.TaskDetailsBean;
import com.calnoren.saas.pojo.server.Consumer;

/**
 * 客户信息：名称、地址、距离
 */
public class CustomerInfoBar extends BaseBar {

    private TextView tv_custom_name, tv_custom_address, tv_custom_distance;

    public CustomerInfoBar(Context context) {
        super(context);
    }

    public CustomerInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.visit_plan_bar_customer_info;
    }

    @Override
    protected void initParams() {
        tv_custom_name = findViewById(R.id.tv_custom_name);
        tv_custom_address = findViewById(R.id.tv_custom_address);
        tv_custom_distance = findViewById(R.id.tv_custom_distance);
    }

    public void bindInfo(Consumer consumer) {
        // A null distance becomes Integer.MAX_VALUE, the same default TaskDetailsBean uses, so an
        // unknown distance renders the same way from either source.
        showInfo(consumer.getName(), consumer.getAddress(),
                consumer.getDistance() == null ? Integer.MAX_VALUE : consumer.getDistance());
    }

    public void bindInfo(TaskDetailsBean task) {
        showInfo(task.getConsumerName(), task.getAddress(), task.distance);
    }

    private void showInfo(String name, String address, int distance) {
        tv_custom_name.setText(name);
        tv_custom_address.setText(StringUtils.getShortAddress(address));
        // Every lowercase 'm' in the text from changeDistance is replaced. For example, "500m"
        // would show as "500米".
        tv_custom_distance.setText(LocationHelper.changeDistance(distance).replace('m', '米'));
    }
}
