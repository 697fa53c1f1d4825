package com.calnoren.saas.ui;
import android.view.View;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Goods;
import java.util.List;

/**
 * 售单界面
 */
public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

    // Splits each goods' non-zero package, middle and base quantities into the matching taste detail lists
    private void updateGoodsTasteDetail(List<Goods> goodsList, List<GoodsTasteDetail> pkgGoodsTaste,
                                        List<GoodsTasteDetail> midGoodsTaste, List<GoodsTasteDetail> baseGoodsTaste) {
        // A null list leaves all three output lists untouched.
        if (goodsList == null)
            return;

        for (Goods goods : goodsList) {
            // Null entries are skipped instead of failing the whole split.
            if (goods == null)
                continue;

            // Comparing doubleValue() with 0.0 keeps negative quantities, and drops only null or
            // zero ones. For example, pkg 2, mid 0, base 5 adds one entry to the package list and
            // one to the base list.
            if (goods.getPkgQuantity() != null && goods.getPkgQuantity().doubleValue() != 0.0) {
                final GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
                goodsTasteDetail.setId(goods.getId());
                goodsTasteDetail.setNum(goods.getPkgQuantity());
                // num and origNum start equal, so a later change to num can be measured against
                // origNum.
                goodsTasteDetail.setOrigNum(goods.getPkgQuantity());
                goodsTasteDetail.setName(goods.getName());
                goodsTasteDetail.setTaste(goods.getSpecifications1());
                // All three unit entries take the base barcode and specifications1, whatever the
                // unit.
                goodsTasteDetail.setBarcode(goods.getBaseBarcode());
                goodsTasteDetail.setAcceptAdjust(goods.getAcceptAdjust());
                goodsTasteDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                goodsTasteDetail.setSpecifyDateValue(goods.getSpecifyDateValue());

                // Output lists are only appended to, never cleared. A null list fails only when a
                // non-zero quantity reaches it.
                pkgGoodsTaste.add(goodsTasteDetail);
            }
            if (goods.getMidQuantity() != null && goods.getMidQuantity().doubleValue() != 0.0) {
                final GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
                goodsTasteDetail.setId(goods.getId());
                goodsTasteDetail.setNum(goods.getMidQuantity());
                goodsTasteDetail.setOrigNum(goods.getMidQuantity());
                goodsTasteDetail.setName(goods.getName());
                goodsTasteDetail.setTaste(goods.getSpecifications1());
                goodsTasteDetail.setBarcode(goods.getBaseBarcode());
                goodsTasteDetail.setAcceptAdjust(goods.getAcceptAdjust());
                goodsTasteDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                goodsTasteDetail.setSpecifyDateValue(goods.getSpecifyDateValue());

                midGoodsTaste.add(goodsTasteDetail);
            }
            if (goods.getBaseQuantity() != null && goods.getBaseQuantity().doubleValue() != 0.0) {
                final GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
                goodsTasteDetail.setId(goods.getId());
                goodsTasteDetail.setNum(goods.getBaseQuantity());
                goodsTasteDetail.setOrigNum(goods.getBaseQuantity());
                goodsTasteDetail.setName(goods.getName());
                goodsTasteDetail.setTaste(goods.getSpecifications1());
                goodsTasteDetail.setBarcode(goods.getBaseBarcode());
                goodsTasteDetail.setAcceptAdjust(goods.getAcceptAdjust());
                goodsTasteDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                goodsTasteDetail.setSpecifyDateValue(goods.getSpecifyDateValue());

                baseGoodsTaste.add(goodsTasteDetail);
            }
        }
    }
}
