/*
 * Offers a list of remark choices for an added goods line, ending with a free-input entry, and
 * reports the selection to a listener. initData takes remarks from BillService, or the three
 * built-in defaults when it returns null or nothing. It then removes one 其它 entry and appends the
 * free-input label as the last row. The adapter colours that last row differently, and the click
 * handler maps it to OTHER_INPUT rather than its text. Dismissal also notifies the listener, with
 * a null view.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IBaseFragmentDialog;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.service.BillService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 备注选择对话框
 */
public class AddGoodsSelectRemarkDialog extends IBaseFragmentDialog {
    /**
     * Value sent to the listener for the last row; it is a fixed constant, not the label shown in
     * that row.
     */
    public static final String OTHER_INPUT = "其它输入";

    private ListView lv_add_goods_remark;
    private OnIViewClickListener onIViewClickListener;

    private final String[] itemRemark = {"特价", "打折", "陈列"};

    private List<String> remarks;
    private AddGoodsRemarkAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {

        String[] goodRemarks = BillService.getInstance().getGoodRemark();

        remarks = new ArrayList<>();
        if (goodRemarks == null || goodRemarks.length == 0) {
            remarks.addAll(Arrays.asList(itemRemark));
        } else {
            remarks.addAll(Arrays.asList(goodRemarks));
        }
        // List.remove(Object) drops only the first equal entry; for example, server remarks {A,
        // 其它} become {A} and then {A, 其他输入}, so the appended row is always last.
        remarks.remove("其它");
        remarks.add("其他输入");
        adapter = new AddGoodsRemarkAdapter(mContext, remarks, R.layout.dialog_add_goods_select_remark_item);
    }

    @Override
    protected void initView(View view) {
        setNavTitle("选择备注");
        lv_add_goods_remark = (ListView) getView(R.id.lv_add_goods_remark);
    }

    @Override
    protected void initViewData() {
        lv_add_goods_remark.setAdapter(adapter);
        backUp.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        // 备注item点击事件，最后一项为其它输入
        lv_add_goods_remark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (onIViewClickListener != null) {
                    // The appended entry sits at size-1; with the defaults the list has four rows,
                    // so position 3 yields OTHER_INPUT and positions 0 to 2 yield their own text.
                    if (position == remarks.size() - 1) {
                        onIViewClickListener.onIViewClick(view, OTHER_INPUT);
                    } else {
                        onIViewClickListener.onIViewClick(view, remarks.get(position));
                    }
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onIViewClickListener != null) {
            // Called with only a null view, so obj arrives as an empty array; listeners must check
            // the view before reading obj, since this runs on every dismissal, including after a
            // row was picked.
            onIViewClickListener.onIViewClick(null);
        }
    }

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_add_goods_select_remark_lv;
    }

    public class AddGoodsRemarkAdapter extends IBaseAdapter<String> {

        public AddGoodsRemarkAdapter(Context context, List<String> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(IHodlerHelper helper, View convertView, String remark, int position) {
            if (remark == null) {
                return;
            }

            helper.setText(R.id.tv_remark, remark);
            // Uses the same size-1 test as the click handler, so the highlighted row is exactly
            // the one that sends OTHER_INPUT; both colours are set explicitly because recycled row
            // views keep the colour from their previous use.
            if (position == remarks.size() - 1) {
                ((TextView) helper.getView(R.id.tv_remark)).setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));
            } else {
                ((TextView) helper.getView(R.id.tv_remark)).setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
        }

    }

}
