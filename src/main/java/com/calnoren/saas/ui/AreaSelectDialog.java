/*
 * Single shared area picker dialog, set up once for single selection of leaf areas only. The show
 * overload that takes a worker id stores it, and getData then loads only that worker's areas, or
 * all areas when the id is empty. Because the one instance is reused, the plain show resets the id
 * to empty so that an earlier worker does not narrow the next list.
 */
package com.calnoren.saas.ui;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseBranchDialog;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.service.CommonService;

/**
 * 区域选择弹出框
 */
public class AreaSelectDialog extends BaseBranchDialog {

    private String mWorkerId;

    private static AreaSelectDialog areaSelectDialog = new AreaSelectDialog();

    public static AreaSelectDialog getInstance() {
        return areaSelectDialog;
    }

    private AreaSelectDialog() {
        setMutipleCheck(false);
        setOffset_1stBranch(true);
        setIsLeaf_only_select(true);
    }

    @Override
    protected void getData(Handler handler) {
        if(StringUtils.isEmpty(mWorkerId)){
            CommonService.getInstance().getAreaList(handler);
        }else{
            CommonService.getInstance().getAreaListByWorkerId(Utils.parseInt(mWorkerId),handler);
        }

    }

    @Override
    protected void setTitle(TextView tv) {
        tv.setText(MainApplication.getContext().getString(R.string.text_consumer_area_select));
    }

    public void show(String workerIdValues, Activity context, Handler handler){
        mWorkerId = workerIdValues;
        super.show(context,handler);
    }

    @Override
    public void show(Activity context, Handler handler) {
        mWorkerId = "";
        super.show(context,handler);
    }
}
