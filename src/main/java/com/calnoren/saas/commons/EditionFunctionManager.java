/*
 * Chooses between two implementations of the goods-catalog fragment and of the add-goods screen
 * according to the profession-version switch in the cached global config. startAddGoodsActivity
 * packs every argument into one Intent under fixed extra keys, then picks the activity class,
 * decides between a plain start and a start for result, and sets the transition animation that
 * goes with the chosen screen.
 */
package com.calnoren.saas.commons;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.ui.AddGoodsActivity;
import com.calnoren.saas.ui.AddGoodsNewActivity;
import com.calnoren.saas.ui.CatalogGoodsSelectFragment;
import com.calnoren.saas.ui.CatalogGoodsSelectNewFragment;

/**
 * Desription: EditionFunctionManager
 */
public class EditionFunctionManager {

    /**
     * 根据不同的开关，来获取对应的商品列表
     */
    public static Fragment getCatalogGoodsFragment(){
        // The switch is read on every call, so a change affects the next fragment created, not
        // ones already shown.
        if (AppCacheManager.getInstance().getGlobalConfig().isProfessionVersionSwitch()) {
            return  new CatalogGoodsSelectNewFragment();
        }else {
            return  new CatalogGoodsSelectFragment();
        }
    }


    /**
     * 根据不同的开关，来启动新建商品页面
     * @param openAddGoodsType  打开新建商品的途径
     * @param curentPriceType 商品价格类型
     * @param billType 单据类型
     * @param intentType 从商品目录进入还是从新建商进入
     * @param curentOrderBillId 订单ID
     * @param curentCustomerId 客户ID
     * @param curentWroehoseId 仓库ID
     * @param supplierId 供应商ID
     * @param isNeedShowDateSource  是否显示进货日期和供应商
     * @param requestCode 请求码 此处强行不需要请求码的值为Integer.MIN_VALUE
     */
    public static void startAddGoodsActivity(Activity mActivity,
                                                String openAddGoodsType, String curentPriceType, int billType, int intentType,
                                                Long curentOrderBillId, Long curentCustomerId, Long curentWroehoseId,
                                                Long supplierId,
                                                boolean isNeedShowDateSource, int requestCode) {
        // Extras are filled before the branch so both activity classes receive the same keys; the
        // boxed Long IDs go in as Serializable extras.
        Intent addGoodsIntent = new Intent();
        addGoodsIntent.putExtra("OPEN_ADDGOODS_TYPE", openAddGoodsType);
        addGoodsIntent.putExtra("CURENT_PRICE_TYPE", curentPriceType);
        addGoodsIntent.putExtra("billType", billType);   
        addGoodsIntent.putExtra("intentType", intentType);
        addGoodsIntent.putExtra("CURENT_ORDERBILL_ID", curentOrderBillId);
        addGoodsIntent.putExtra("CURENT_CUSTOMER_ID", curentCustomerId);
        addGoodsIntent.putExtra("curent_wroehose_id", curentWroehoseId);
        addGoodsIntent.putExtra("CURENT_SUPPLIER_ID", supplierId);
        addGoodsIntent.putExtra("isNeedShowDateSource", isNeedShowDateSource);

        if (AppCacheManager.getInstance().getGlobalConfig().isProfessionVersionSwitch()) {
            addGoodsIntent.setClass(mActivity, AddGoodsNewActivity.class);
            // Integer.MIN_VALUE means no result is wanted and startActivity is used; any other
            // value is passed through as the request code.
            if (requestCode != Integer.MIN_VALUE) {
                mActivity.startActivityForResult(addGoodsIntent, requestCode);
            } else {
                mActivity.startActivity(addGoodsIntent);
            }
            // overridePendingTransition must follow the start call to affect this transition; this
            // screen enters from the bottom.
            mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.anim_place_holder);

        } else {
            addGoodsIntent.setClass(mActivity, AddGoodsActivity.class);
            if (requestCode != Integer.MIN_VALUE) {
                mActivity.startActivityForResult(addGoodsIntent, requestCode);
            } else {
                mActivity.startActivity(addGoodsIntent);
            }
            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

}
