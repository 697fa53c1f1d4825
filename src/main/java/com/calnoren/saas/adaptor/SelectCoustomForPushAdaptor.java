/*
 * Binds ConsumerForPush customers into rows through IBaseAdapter's convert hook, showing a
 * selection check box, name, phone and address. The caller can register two listeners:
 * clickCallBackListener is only stored here, while the phone listener is invoked when the phone
 * text is tapped. convert takes the selection state from the mDatas element at position and the
 * texts from the consumerForPush argument.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.View;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.common.OnPhoneNumberDialogListener;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;

import java.util.List;

/**
 * 推送——选择的客户
 *
 */
public class SelectCoustomForPushAdaptor extends IBaseAdapter<ConsumerForPush> {


    public SelectCoustomForPushAdaptor(Context context, List<ConsumerForPush> datas, int layoutId) {
        super(context, datas, layoutId);

    }

    private OnIViewClickCallBackListener clickCallBackListener;

    public void setClickCallBackListener(OnIViewClickCallBackListener clickCallBackListener) {
        this.clickCallBackListener = clickCallBackListener;
    }

    @Override
    public void convert(IHodlerHelper helper, View convertView, ConsumerForPush consumerForPush, int position) {

        // A null entry returns before any view is touched, so nothing in the row is updated.
        final ConsumerForPush form = mDatas.get(position);
        if (form == null) {
            return;
        }
        if (form.isSelect()) {
            helper.setImageBitmap(R.id.img_selected, R.drawable.check_box_select);

        } else {
            helper.setImageBitmap(R.id.img_selected, R.drawable.check_box_unselect);

        }
        helper.setText(R.id.tv_custom_name, consumerForPush.getName());
        helper.setText(R.id.tv_custom_phone, consumerForPush.getContactTel());
        helper.setText(R.id.tv_custom_address, consumerForPush.getAddress());


        // Each bind replaces the previous listener. At click time the listener re-reads the item
        // and dials only when a phone listener is registered and StringUtils.isEmpty reports the
        // number as non-empty.
        helper.getView(R.id.tv_custom_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnPhoneNumberDialogListener != null && !StringUtils.isEmpty(getItem(position).getContactTel())) {
                    mOnPhoneNumberDialogListener.onDial(getItem(position).getContactTel());
                }
            }
        });
    }

    private OnPhoneNumberDialogListener mOnPhoneNumberDialogListener;


    public void setOnPhoneNumberDialogListener(OnPhoneNumberDialogListener onPhoneNumberDialogListener) {
        mOnPhoneNumberDialogListener = onPhoneNumberDialogListener;
    }

}
