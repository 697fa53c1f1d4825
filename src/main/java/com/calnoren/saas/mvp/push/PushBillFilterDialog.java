/*
 * Shows a popup bubble listing four push-bill types: recommend, promotion, direct and preorder.
 * Each option carries a PushBill.PushBillType key. The option whose key equals the constructor's
 * defaultChooseType starts out marked as chosen. The constructor must first store the context and
 * the default type, then build the option list, then the content view and bubble, and finally the
 * adapter. Tapping an unchosen option makes it the only chosen one, reports it to the listener,
 * refreshes the list and closes the dialog.
 */
package com.calnoren.saas.mvp.push;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.push.model.PushBillTypeAdapter;
import com.calnoren.saas.mvp.push.model.PushBillTypeData;
import com.calnoren.saas.pojo.server.PushBill;

import java.util.ArrayList;
import java.util.List;

public class PushBillFilterDialog extends BubbleDialog {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private PushBillTypeAdapter mPushBillTypeAdapter;
    private List<PushBillTypeData> mPushBillTypeList = new ArrayList<>();
    /**
     * This is the nested interface below, which passes only the tapped data and not a position.
     */
    private OnItemOnClickListener mItemOnClickListener;
    // 默认选择的是哪一个
    private int mDefaultChooseType;

    public PushBillFilterDialog(Context context,int defaultChooseType) {
        super(context);
        this.mContext = context;
        // This has to be assigned before initData runs, because initData compares each option's
        // key against it.
        this.mDefaultChooseType = defaultChooseType;
        setPosition(Position.TOP);
        initData();
        View contentView = LayoutInflater.from(context).inflate(R.layout.push_bill_filter_dialog, null);
        mRecyclerView = contentView.findViewById(R.id.push_bill_type_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        addContentView(contentView);
        BubbleLayout bubbleLayout = new BubbleLayout(context);
        bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.color_00B6FF));
        bubbleLayout.setLookWidth((int) context.getResources().getDimension(R.dimen.margin_10_dp));
        bubbleLayout.setLookLength((int) context.getResources().getDimension(R.dimen.margin_8_dp));
        setBubbleLayout(bubbleLayout);
        // initView runs after initData, so the adapter is given the complete four-item list.
        initView();
    }


    public void setItemOnClickListener(OnItemOnClickListener itemOnClickListener) {
        this.mItemOnClickListener = itemOnClickListener;
    }

    private void initView() {
        mPushBillTypeAdapter = new PushBillTypeAdapter(mContext);
        mPushBillTypeAdapter.setData(mPushBillTypeList);
        mPushBillTypeAdapter.setOnItemClickListener(new PushBillTypeAdapter.onItemClickListener() {
            @Override
            public void onItemClick(PushBillTypeData pushBillTypeData) {
                if(pushBillTypeData == null){
                    return;
                }
                // Tapping the option that is already chosen returns early: no callback fires,
                // nothing refreshes and the dialog stays open.
                if(pushBillTypeData.isChoosed()){
                    return;
                }
                for (PushBillTypeData data : mPushBillTypeList){
                    // Other options are cleared by comparing type names, so the tapped entry
                    // itself is never reset by this loop.
                    if(!data.getTypeName().equals(pushBillTypeData.getTypeName())){
                            data.setChoosed(false);
                    }
                }
                // After this line the tapped option is the only one marked chosen.
                pushBillTypeData.setChoosed(true);
                if(mItemOnClickListener != null){
                    // The listener is told before the list refreshes and the dialog closes, so it
                    // still sees the updated chosen flags.
                    mItemOnClickListener.onItemClick(pushBillTypeData);
                }
                mPushBillTypeAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
        mRecyclerView.setAdapter(mPushBillTypeAdapter);
    }

    /**
     * The order of the adds sets the on-screen row order. If the default type matches none of the
     * four keys, no row starts out chosen.
     */
    private void initData() {
        PushBillTypeData autoPush = new PushBillTypeData();
        autoPush.setTypeName(mContext.getResources().getString(R.string.recommend));
        autoPush.setShortName(mContext.getResources().getString(R.string.recommend_push));
        // The key is the enum's int value, and the chosen check below compares ints; for example,
        // a default equal to TYPE_AUTO's value marks only this row.
        autoPush.setTypeKey(PushBill.PushBillType.TYPE_AUTO.getValue());
        if(mDefaultChooseType == PushBill.PushBillType.TYPE_AUTO.getValue()){
            autoPush.setChoosed(true);
        }
        mPushBillTypeList.add(autoPush);

        PushBillTypeData pomotionPush = new PushBillTypeData();
        pomotionPush.setTypeName(mContext.getResources().getString(R.string.promotion));
        pomotionPush.setShortName(mContext.getResources().getString(R.string.pomotion_push));
        pomotionPush.setTypeKey(PushBill.PushBillType.TYPE_MOULD.getValue());
        if(mDefaultChooseType == PushBill.PushBillType.TYPE_MOULD.getValue()){
            pomotionPush.setChoosed(true);
        }
        mPushBillTypeList.add(pomotionPush);

        PushBillTypeData directPush = new PushBillTypeData();
        directPush.setTypeName(mContext.getResources().getString(R.string.push_direct));
        directPush.setShortName(mContext.getResources().getString(R.string.direct_push));
        directPush.setTypeKey(PushBill.PushBillType.TYPE_HISTORY.getValue());
        if(mDefaultChooseType == PushBill.PushBillType.TYPE_HISTORY.getValue()){
            directPush.setChoosed(true);
        }
        mPushBillTypeList.add(directPush);

        PushBillTypeData orderPush = new PushBillTypeData();
        orderPush.setTypeName(mContext.getResources().getString(R.string.push_order));
        orderPush.setShortName(mContext.getResources().getString(R.string.preorder_push));
        orderPush.setTypeKey(PushBill.PushBillType.TYPE_ORDER.getValue());
        if(mDefaultChooseType == PushBill.PushBillType.TYPE_ORDER.getValue()){
            orderPush.setChoosed(true);
        }
        mPushBillTypeList.add(orderPush);
    }

    public interface OnItemOnClickListener {
        void onItemClick(PushBillTypeData pushBillTypeData);
    }
}
