/*
 * Groups the view and presenter interfaces for the salesman visit-order screen with the date-range
 * choices used to filter it. The presenter loads the order list, one order's detail, its group
 * images and the salesman list. The view receives list pages with stats, opens a record's group
 * picture page at an index, and shows a salesman chooser.
 */
package com.calnoren.saas.mvp.visitorder;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.SalesManVisitOrder;

import java.util.List;
import java.util.Map;

/**
 * 业务员拜访单
 */
public class SaleManVisitOrderContract implements IMvpBaseContract {

    public interface SaleManVisitOrderView extends IMVPBaseView {

        void updateAdapterDatas(boolean isCleanData, List<SalesManVisitOrder> datas, Map stats);

        void startGroupPicturePage(ConsumerVisitRecord record, int index);

        void showConstomerDialog(List<Salesman> salesmanList);
    }

    public interface SaleManVisitOrderPresenter {

        /**
         * needOverride and map are passed through as given; map carries the query filters.
         */
        void loadSaleMainVisitOrderList(boolean needOverride, Map<String, Object> map);

        void loadSaleMainVisitOrderDetail(SalesManVisitOrder item);

        void loadAllGroupImgList(SalesManVisitOrder item, int groupPosition);

        void loadSaleMainList();
    }

    /**
     * 日期下拉的类型
     */
    public enum DateType {
        /**
         * Each constant's type equals its ordinal, running 0 to 6, so either value can serve as
         * the dropdown index.
         */
        TODAY(0), YESTODAY(1), THISWEEK(2), THISMON(3), OTHER(4), OTHER_START(5), OTHER_END(6);

        private int type;

        DateType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
