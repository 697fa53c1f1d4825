/*
 * Presenter for the salesman visit-order screen: it turns list, detail, group-image and
 * salesman-list requests into calls on one shared model and passes each result to the view. Each
 * public load method first fetches the view with getView() and caches it in mVisitOrderView, and
 * the anonymous callbacks then use that cached reference. Loading a detail may take two steps: the
 * detail request first, then, for orders with groups, a group-image request; only after that does
 * the record page open through startNewActivity(1, record). On failure, a tip is shown only when
 * the state is 0.
 */
package com.calnoren.saas.mvp.visitorder;

import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.SalesManVisitOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * desc  : 业务员拜访单列表
 */
public class SaleManVisitOrderPresenterImpl extends IMVPBasePresenter<SaleManVisitOrderContract.SaleManVisitOrderView> implements SaleManVisitOrderContract.SaleManVisitOrderPresenter {

    /**
     * Filled lazily by the public load methods; requestGroupListToRecord does not fill it, so that
     * method needs an earlier loadSaleMainVisitOrderDetail call to have set it.
     */
    private SaleManVisitOrderContract.SaleManVisitOrderView mVisitOrderView;
    /**
     * One model instance is shared by every request from this presenter.
     */
    private SaleManVisitOrderModelImpl mVisitOrderModelImpl = new SaleManVisitOrderModelImpl();


    @Override
    public void loadSaleMainVisitOrderList(final boolean needOverride, Map<String, Object> map) {
        if (mVisitOrderView == null) {
            mVisitOrderView = getView();
        }

        // Unlike the other loads, this one never calls showLoading, but its failure path still
        // calls hideLoading.
        mVisitOrderModelImpl.requestSaleManVisitOrderList(new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int state, Object... args) {
                // On success, args[0] is passed on as the row list and args[1] as a map, with
                // needOverride unchanged; loading is not hidden on this path.
                mVisitOrderView.updateAdapterDatas(needOverride, (List) args[0], (Map) args[1]);
            }

            @Override
            public void onStateFail(int state, Object... args) {
                mVisitOrderView.hideLoading();
                // Only state 0 carries a message. Any other failure state just hides loading.
                // args[0] can be null here, so it is checked before toString.
                if (state == 0) {
                    if (args[0] != null) {
                        mVisitOrderView.showTips(args[0].toString());
                    }
                }
            }
        }, map);

    }

    @Override
    public void loadSaleMainVisitOrderDetail(final SalesManVisitOrder item) {
        if (mVisitOrderView == null) {
            mVisitOrderView = getView();
        }

        Map<String, Object> map = new TreeMap<>();
        // The request parameters hold only the order id.
        map.put("id", item.getId());

        mVisitOrderView.showLoading();
        mVisitOrderModelImpl.requestSaleManVisitOrderDetail(new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int state, Object... args) {
                // On the success path, state 1001 means args[0] is message text, not a record, so
                // the method must return before the ConsumerVisitRecord cast below.
                if (state == 1001) {
                    mVisitOrderView.hideLoading();
                    mVisitOrderView.showTips(args[0].toString());
                    return;
                }
                ConsumerVisitRecord record = (ConsumerVisitRecord) args[0];
                // Orders with groups need a second request for their group images. Loading stays
                // visible until that request finishes and hides it.
                if (item.isHasGroup()) {
                    requestGroupListToRecord(record);
                } else {
                    mVisitOrderView.hideLoading();
                    mVisitOrderView.startNewActivity(1, record);
                }
            }

            @Override
            public void onStateFail(int state, Object... args) {
                mVisitOrderView.hideLoading();
                if (state == 0) {
                    mVisitOrderView.showTips(args[0].toString());
                }
            }
        }, map);
    }

    /**
     * 请求拜访分组图片列表
     */
    public void requestGroupListToRecord(final ConsumerVisitRecord record) {
        // Called from the detail success path; the group-image request is keyed by the id of the
        // fetched record.
        Map<String, Object> map = new HashMap<>();
        map.put("recordId", record.getId());

        mVisitOrderModelImpl.requestAllGroupImgList(new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int state, Object... args) {
                mVisitOrderView.hideLoading();
                // When args[0] is null, the record's group list is set to null and the page still
                // opens.
                ArrayList groupList = args[0] == null ? null : (ArrayList) args[0];
                record.setGroupList(groupList);
                mVisitOrderView.startNewActivity(1, record);
            }

            @Override
            public void onStateFail(int state, Object... args) {
                mVisitOrderView.hideLoading();
                if (state == 0) {
                    mVisitOrderView.showTips(args[0].toString());
                }
            }
        }, map);
    }

    @Override
    public void loadAllGroupImgList(final SalesManVisitOrder item, final int groupPosition) {
        if (mVisitOrderView == null) {
            mVisitOrderView = getView();
        }
        // Builds a minimal record from the order's own id and cid instead of fetching the detail;
        // groupPosition is passed unchanged to the picture page.
        Map<String, Object> map = new HashMap<>();
        map.put("recordId", item.getId());
        mVisitOrderView.showLoading();
        mVisitOrderModelImpl.requestAllGroupImgList(new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int state, Object... args) {
                mVisitOrderView.hideLoading();
                ArrayList groupList = args[0] == null ? null : (ArrayList) args[0];
                ConsumerVisitRecord record = new ConsumerVisitRecord();
                record.setId(item.getId());
                record.setCid(item.getCid());
                record.setGroupList(groupList);
                mVisitOrderView.startGroupPicturePage(record, groupPosition);
            }

            @Override
            public void onStateFail(int state, Object... args) {
                mVisitOrderView.hideLoading();
                if (state == 0) {
                    mVisitOrderView.showTips(args[0].toString());
                }
            }
        }, map);
    }

    @Override
    public void loadSaleMainList() {
        if (mVisitOrderView == null) {
            mVisitOrderView = getView();
        }
        mVisitOrderView.showLoading();
        // The salesman-list request takes no parameters.
        mVisitOrderModelImpl.requestSalesmanList(new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int state, Object... args) {
                mVisitOrderView.hideLoading();
                // State 1001 carries a message in args[0] instead of a list; loading has already
                // been hidden above, so returning leaves no spinner.
                if (state == 1001) {
                    mVisitOrderView.showTips(args[0].toString());
                    return;
                }
                mVisitOrderView.showConstomerDialog((List) args[0]);
            }

            @Override
            public void onStateFail(int state, Object... args) {
                mVisitOrderView.hideLoading();
                if (state == 0) {
                    mVisitOrderView.showTips(args[0].toString());
                }
            }
        });
    }
}
