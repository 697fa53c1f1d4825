/*
 * Builds the full-screen dialog used to add one goods item to a cost agreement. A caller
 * constructs it with the context and goods, then calls initAddGoodsDialog with up to three unit
 * names. That call inflates the layout and caches the quantity and remark fields. It shows only
 * the quantity rows whose unit name is non-empty, makes touching the scroll area close the
 * keyboard, creates the AlertDialog, and fills titles and buttons in initView. On submit, the
 * hosting CostAgreementActivity's doAddGood receives this object and can read the entered values
 * through the getters. The dialog closes only if doAddGood returns true.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.ui.CostAgreementActivity;

import java.util.Map;

public class AddGoodsDialogForCostAgreement {
    private Context context;
    private AlertDialog alertAddGoodsDialog; //自定义开单添加商品dialog
    private AlertDialog.Builder addGoodsBuilder; //开单添加商品builder
    private View dialogAddGoodsView;//开单添加商品dialog view
    private ScrollView svContent;
    private EditText etPkgRemark,etMidRemark,etBaseRemark;
    private Goods goods;
    private SaleBillDetail.GoodState goodState = SaleBillDetail.GoodState.SALE;//标记，赠品or正常品

    private Map<String,Double> goodsMap;
    private View llMaxNum,llMidNum,llMinNum;
    private EditText  etMaxNum,etMidNum,etMinNum;
    private TextView tvMaxNum,tvMidNum,tvMinNum,tvUnifactorLable;
    private String pakUnitName,baseUnitName,midUnitName;
    /**
     * The context must be exactly a CostAgreementActivity for the submit and back buttons to do
     * anything. The consumer argument is not kept.
     */
    public AddGoodsDialogForCostAgreement(Context context, Goods goods, Map<String,Double> goodsMap, Consumer consumer) {

        this.context = context;
        this.goods = goods;
        this.goodsMap = goodsMap;
    }

    /**
     * Must be called before the getters return views or before the dialog is shown. Each call
     * re-inflates the layout and replaces every cached view, the builder and the dialog.
     */
    public AlertDialog initAddGoodsDialog(String pakUnitName,String baseUnitName,String midUnitName) {
        this.pakUnitName = pakUnitName;
        this.baseUnitName = baseUnitName;
        this.midUnitName = midUnitName;
        addGoodsBuilder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        dialogAddGoodsView = LayoutInflater.from(context).inflate(R.layout.dialog_costagree_add_goods,null);
        etPkgRemark = (EditText) dialogAddGoodsView.findViewById(R.id.et_pkg_remark);
        etMidRemark = (EditText) dialogAddGoodsView.findViewById(R.id.et_mid_remark);
        etBaseRemark = (EditText) dialogAddGoodsView.findViewById(R.id.et_base_remark);

        llMaxNum = dialogAddGoodsView.findViewById(R.id.ll_max_num);
        llMidNum = dialogAddGoodsView.findViewById(R.id.ll_mid_num);
        llMinNum = dialogAddGoodsView.findViewById(R.id.ll_min_num);
        etMaxNum = (EditText) dialogAddGoodsView.findViewById(R.id.et_max_num);
        etMidNum = (EditText) dialogAddGoodsView.findViewById(R.id.et_mid_num);
        etMinNum = (EditText) dialogAddGoodsView.findViewById(R.id.et_min_num);
        ViewUtils.setQuantityRange(etMaxNum);
        ViewUtils.setQuantityRange(etMidNum);
        ViewUtils.setQuantityRange(etMinNum);
        tvMaxNum = (TextView) dialogAddGoodsView.findViewById(R.id.tv_max_unit);
        tvMidNum = (TextView) dialogAddGoodsView.findViewById(R.id.tv_mid_unit);
        tvMinNum = (TextView) dialogAddGoodsView.findViewById(R.id.tv_min_unit);
        tvUnifactorLable = (TextView) dialogAddGoodsView.findViewById(R.id.tv_unifactorLable);
        // Each unit row is shown and labelled only when its unit name is non-empty. Example: a
        // goods item with only a base unit name gets just the min row, and the package and middle
        // rows stay GONE.
        if(StringUtils.isEmpty(this.pakUnitName)){
            llMaxNum.setVisibility(View.GONE);
            etMaxNum.setVisibility(View.GONE);
            tvMaxNum.setVisibility(View.GONE);
        } else {
            llMaxNum.setVisibility(View.VISIBLE);
            etMaxNum.setVisibility(View.VISIBLE);
            tvMaxNum.setVisibility(View.VISIBLE);
            tvMaxNum.setText(this.pakUnitName);
        }
        if(StringUtils.isEmpty(midUnitName)){
            llMidNum.setVisibility(View.GONE);
            etMidNum.setVisibility(View.GONE);
            tvMidNum.setVisibility(View.GONE);
        } else {
            llMidNum.setVisibility(View.VISIBLE);
            etMidNum.setVisibility(View.VISIBLE);
            tvMidNum.setVisibility(View.VISIBLE);
            tvMidNum.setText(midUnitName);
        }
        if(StringUtils.isEmpty(this.baseUnitName)){
            llMinNum.setVisibility(View.GONE);
            etMinNum.setVisibility(View.GONE);
            tvMinNum.setVisibility(View.GONE);
        } else {
            llMinNum.setVisibility(View.VISIBLE);
            etMinNum.setVisibility(View.VISIBLE);
            tvMinNum.setVisibility(View.VISIBLE);
            tvMinNum.setText(baseUnitName);
        }

        // The scroll view must be found before setScrollOnTouch, which registers its listener on
        // svContent.
        svContent = (ScrollView) dialogAddGoodsView.findViewById(R.id.sv_content);
        setScrollOnTouch();
        addGoodsBuilder.setView(dialogAddGoodsView);
        alertAddGoodsDialog = addGoodsBuilder.create();
        // initView needs dialogAddGoodsView and tvUnifactorLable, both assigned above. The click
        // listeners read alertAddGoodsDialog only when tapped, by which point it is set.
        initView();
        return alertAddGoodsDialog;
    }

    /**
     * 改变界面上显示的商品
     */
    private void initView() {
        // With no goods, the title, unit-factor label and buttons are left unwired, so submit and
        // back do nothing.
        if (dialogAddGoodsView != null && goods != null) {
            TextView titleText = (TextView) dialogAddGoodsView.findViewById(R.id.navbar_title_text);
            TextView goodTitleText = (TextView) dialogAddGoodsView.findViewById(R.id.tv_goodtitle);
            TextView rightButton = (TextView) dialogAddGoodsView.findViewById(R.id.navbar_right_btn);
            TextView righMoreButton = (TextView) dialogAddGoodsView.findViewById(R.id.navbar_right_more);
            TextView backButton = (TextView) dialogAddGoodsView.findViewById(R.id.navbar_back_btn);
            Button bSubmit = (Button) dialogAddGoodsView.findViewById(R.id.b_submit);
            titleText.setText(context.getString(R.string.lable_add_costagree_title));
            // The unit conversion text comes from SaleBillService for this goods item.
            String unifactorLable = SaleBillService.getInstance().getUnifactorLable(goods);
            tvUnifactorLable.setText(unifactorLable);
            goodTitleText.setText(goods.getName());
            // Only the back button and the submit button receive the shared click listener; the
            // right-side button is hidden.
            rightButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(OperaOnClickListener);
            bSubmit.setOnClickListener(OperaOnClickListener);
        }
    }


    private View.OnClickListener OperaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The check uses an exact class match, so a subclass of CostAgreementActivity or a
            // wrapping context makes both buttons inert.
            if (alertAddGoodsDialog != null && context.getClass().equals(CostAgreementActivity.class)) {
                if(dialogAddGoodsView != null) {
                    int id = view.getId();
                    if (id == R.id.b_submit) {
                        CostAgreementActivity costAgreementActivity = (CostAgreementActivity) context;
                        // doAddGood receives this dialog object so it can read the quantity and
                        // remark fields. A false result keeps the dialog open for correction.
                        if (costAgreementActivity.doAddGood(AddGoodsDialogForCostAgreement.this, goods)) {
                            alertAddGoodsDialog.dismiss();
                        }
                    } else if (id == R.id.navbar_back_btn) {
                        // cancel rather than dismiss, so a cancel listener set on the dialog runs
                        // before it closes.
                        alertAddGoodsDialog.cancel();
                    }
                }
            }
        }
    };

    /**
     * On every touch of the scroll area the keyboard is closed. The listener returns false, so the
     * scroll view still handles the gesture and scrolling keeps working.
     */
    private void setScrollOnTouch() {
        svContent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(svContent, context);//隐藏键盘
                return false;
            }
        });
    }

    /**
     * These getters return null until initAddGoodsDialog has run.
     */
    public EditText getEtMaxNum() {
        return etMaxNum;
    }

    public EditText getEtMidNum() {
        return etMidNum;
    }

    public EditText getEtMinNum() {
        return etMinNum;
    }

    /**
     * Exposes the builder so the caller can configure it further. Changes made after
     * initAddGoodsDialog do not affect the dialog it already created.
     */
    public AlertDialog.Builder getAddGoodsBuilder() {
        return addGoodsBuilder;
    }

    public EditText getEtBaseRemark() {
        return etBaseRemark;
    }

    public EditText getEtMidRemark() {
        return etMidRemark;
    }

    public EditText getEtPkgRemark() {
        return etPkgRemark;
    }
}
