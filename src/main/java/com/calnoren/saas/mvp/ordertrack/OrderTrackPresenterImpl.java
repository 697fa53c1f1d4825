/*
 * Connects the order-track view to OrderTrackModelImpl: each load shows loading, calls the model,
 * and hides loading on every callback. It then routes the result by code: 1001 shows a tip, other
 * successes update the view or open a new screen, and failures with code 0 show their message. All
 * view calls go through the inherited mView.
 */
package com.calnoren.saas.mvp.ordertrack;

import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.OrderTrack;

import java.util.Map;

public class OrderTrackPresenterImpl extends IMVPBasePresenter<OrderTrackContract.OrderTrackView>
        implements OrderTrackContract.OrderTrackPresenter {
    private OrderTrackContract.OrderTrackView view;
    /**
     * One model instance is created per presenter and reused for both loads.
     */
    private OrderTrackModelImpl modeImpl;

    public OrderTrackPresenterImpl() {
        this.modeImpl = new OrderTrackModelImpl();
    }

    /**
     * 获取订单跟踪的数据
     */
    @Override
    public void loadOrderTrackDatas(Map<String, String> requestParams) {
        if (null == view) {
            view = getView();
        }
        mView.showLoading();
        modeImpl.getOrderTrackDatas(requestParams, new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int code, Object... args) {
                mView.hideLoading();
                // The tracking-data model sends only code 1000 on success, so this branch casts
                // args[0] to OrderTrack.
                if (code == 1001) {
                    mView.showTips(args[0].toString());
                } else {
                    mView.updateViewDatas((OrderTrack) args[0]);
                }
            }

            @Override
            public void onStateFail(int code, Object... args) {
                mView.hideLoading();
                // The model always fails with code 0; if the server info text was null, args[0] is
                // null and no tip is shown.
                if ((code == 0) && (args[0] != null)) {
                    mView.showTips(args[0].toString());
                }
            }
        });
    }

    /**
     * 加载门店图片
     */
    @Override
    public void loadStoreImages(Map<String, String> requestParams) {
        if (null == view) {
            view = getView();
        }
        mView.showLoading();
        modeImpl.getOrderTrackPictures(requestParams,
                new OnPresenterCallBackListener() {
                    @Override
                    public void onStateSuccess(int code, Object... args) {
                        mView.hideLoading();
                        if (code == 1001) {
                            mView.showTips(args[0].toString());
                        } else {
                            // args[0] is the list of picture strings from the model, opened with
                            // request code 1.
                            mView.startNewActivity(1, args[0]);
                        }
                    }

                    @Override
                    public void onStateFail(int code, Object... args) {
                        mView.hideLoading();
                        if ((code == 0) && (args[0] != null)) {
                            mView.showTips(args[0].toString());
                        }
                    }
                });
    }

}
