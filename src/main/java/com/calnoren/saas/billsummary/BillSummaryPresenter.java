/*
 * Loads and deletes bills for a tabbed bill summary screen, refreshes the count shown on each tab,
 * and maps bill rights to page types. Every list, count and bottom-amount request uses the shared
 * mStartDate and mEndDate, so one of the setStartAndEndDate overloads has to run before a request
 * for the date range to apply. Each request goes through mModel with an IHttpListenerAdapter
 * callback. A successful callback pushes results into the fragment that asked and, through mView,
 * into the tab counts. Failures are reported as toasts.
 */
package com.calnoren.saas.billsummary;

import com.calnoren.common.base.BaseAppPresenter;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.ViewAllBillActivity;

import java.util.Calendar;
import java.util.List;

public class BillSummaryPresenter extends BaseAppPresenter<BillSummaryView, BillSummaryModel> {

    /**
     * Shared date range for every request. It stays null until a setStartAndEndDate overload sets
     * it, and the int overload changes it only for the yesterday and today types.
     */
    private String mStartDate;
    private String mEndDate;

    /**
     * billType is turned into the model's string form first, and the stored date range is added to
     * the filters. targetFragment and page are final because the callback uses them after the
     * response arrives.
     */
    public void requestBillSummary(final BaseBillSummaryFragment targetFragment,
                                   int billType,
                                   String receiver,
                                   final int page,
                                   String operateType,
                                   String updateUser,
                                   String mStatus,
                                   String mAcctName,
                                   String phone,
                                   int isDayOpen,
                                   String costAgreeState) {
        final String billTypeStr = CommonService.getBillTypeStr(billType);
        mModel.requestBillSummary(billTypeStr,
                receiver,
                mStartDate,
                mEndDate,
                page,
                operateType,
                updateUser,
                mStatus,
                mAcctName,
                phone,
                isDayOpen,
                costAgreeState,
                new IHttpListenerAdapter<CommonService.BillList>() {
                    @Override
                    public void onNetworkUnavailable() {
                        showNetworkUnavailableToast();
                    }

                    @Override
                    public void onResponseSuccess(CommonService.BillList response) {
                        // A missing response or a missing sale bill list is ignored, so the list
                        // and the tab count stay as they were. The refresh widget is handled in
                        // onPostExecute, so these early returns do not affect it.
                        if (response == null || response.getSaleBillList() == null) {
                            return;
                        }
                        // The fragment may have started finishing while the request was in flight,
                        // so it is not updated.
                        if (targetFragment.isFinishing()) {
                            return;
                        }
                        // Page 1 replaces the list and any later page is appended. For example,
                        // page 2 adds its rows under the rows from page 1.
                        if (page == 1) {
                            targetFragment.refreshNewData(response);
                        } else {
                            targetFragment.loadMoreData(response);
                        }
                        // 更新标签页上的数量
                        mView.updateSingleTabCount(targetFragment.mTabIndex, response.getTotal());
                    }

                    @Override
                    public void onResponseError(String errorType, String detailMsg) {
                        showToast(errorType);
                    }

                    @Override
                    public void onNetworkError(String errorMsg) {
                        showNetworkErrorToast();
                    }

                    @Override
                    public void onPostExecute() {
                        targetFragment.hideRefreshWidget();
                    }
                });
    }

    /**
     * Only success is handled here, and the server counts for the current date range update every
     * tab at once. Other outcomes fall back to the adapter's default handling.
     */
    public void requestBillCount() {
        mModel.requestBillCount(mStartDate,
                mEndDate,
                new IHttpListenerAdapter<BillCountBean>() {
                    @Override
                    public void onResponseSuccess(BillCountBean response) {
                        mView.updateAllTabCount(response);
                    }
                });
    }

    /**
     * Inventory bills are cancelled through the stock check action, with no bill type.
     */
    public void deleteInventoryBill(BaseBillSummaryFragment targetFragment, int position, Long id) {
        Api.ACTION action = Api.ACTION.CANCELSTOCKCHECK;
        deleteBill(action, targetFragment, position, null, id);
    }

    public void deleteOtherBill(BaseBillSummaryFragment targetFragment, int position, String billType, Long id) {
        Api.ACTION action = Api.ACTION.DELETE_BILL;
        deleteBill(action, targetFragment, position, billType, id);
    }

    /**
     * The loading indicator is shown in onPreExecute and hidden in onPostExecute, around the
     * delete call. The row position is kept final so that the matching row is removed once the
     * server confirms.
     */
    public void deleteBill(Api.ACTION action, final BaseBillSummaryFragment targetFragment, final int position, String billType, Long id) {
        mModel.deleteBill(action, billType, id, new IHttpListenerAdapter<Boolean>() {
            @Override
            public void onNetworkUnavailable() {
                showNetworkUnavailableToast();
            }

            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public void onResponseSuccess(Boolean response) {
                // The row is removed locally first. The tab count is then taken from the
                // fragment's own total, with no new request to the server.
                targetFragment.onItemDeleteSuccess(position);
                // 更新标签页上的数量
                mView.updateSingleTabCount(targetFragment.mTabIndex, targetFragment.getTotalCount());
            }

            @Override
            public void onResponseError(String errorType, String detailMsg) {
                showToast(errorType);
            }

            @Override
            public void onNetworkError(String errorMsg) {
                // Unlike the list requests, a network error here shows the raw error message
                // rather than the generic network toast.
                showToast(errorMsg);
            }

            @Override
            public void onPostExecute() {
                hideLoading();
            }
        });
    }

    /**
     * Sends the same request as requestBillSummary, but a successful response only refreshes the
     * bottom amount and the tab count, never the list. For this reason only a null response is
     * rejected, and a null sale bill list is accepted.
     */
    public void refreshBottomAmount(final BaseBillSummaryFragment targetFragment, int billType,
                                    String receiver,
                                    final int page,
                                    String operateType,
                                    String updateUser,
                                    String mStatus,
                                    String mAcctName,
                                    String phone,
                                    int isDayOpen,
                                    String costAgreeState) {
        final String billTypeStr = CommonService.getBillTypeStr(billType);
        mModel.requestBillSummary(billTypeStr,
                receiver,
                mStartDate,
                mEndDate,
                page,
                operateType,
                updateUser,
                mStatus,
                mAcctName,
                phone,
                isDayOpen,
                costAgreeState,
                new IHttpListenerAdapter<CommonService.BillList>() {
                    @Override
                    public void onNetworkUnavailable() {
                        showNetworkUnavailableToast();
                    }

                    @Override
                    public void onResponseSuccess(CommonService.BillList response) {
                        if (response == null) {
                            return;
                        }
                        if (targetFragment.isFinishing()) {
                            return;
                        }
                        targetFragment.updateBottomAmount(response);
                        // 更新标签页上的数量
                        mView.updateSingleTabCount(targetFragment.mTabIndex, response.getTotal());
                    }

                    @Override
                    public void onResponseError(String errorType, String detailMsg) {
                        showToast(errorType);
                    }

                    @Override
                    public void onNetworkError(String errorMsg) {
                        showNetworkErrorToast();
                    }

                    @Override
                    public void onPostExecute() {
                        targetFragment.hideRefreshWidget();
                    }
                });
    }

    /**
     * Cancels only the request tied to the given tab index, so requests for other tabs keep
     * running.
     */
    public void cancelRequest(int tabIndex) {
        mModel.cancelPageRequest(tabIndex);
    }

    /**
     * Converts a right id into the page type for its tab. Any id without a case keeps the ORDER
     * default.
     */
    public Constants.BillType getPageTypeByRight(AllRights.RightId rightId) {
        Constants.BillType pageType = Constants.BillType.ORDER;
        switch (rightId) {
            case BILL_01:
                pageType = Constants.BillType.ORDER;
                break;
            case BILL_02:
                pageType = Constants.BillType.NORMAL;
                break;
            case BILL_09:
                pageType = Constants.BillType.REJECTED_ORDER;
                break;
            case BILL_03:
                pageType = Constants.BillType.REJECTED;
                break;
            case BILL_10:
                pageType = Constants.BillType.PRE_ORDER;
                break;
            case BILL_04:
                pageType = Constants.BillType.MOVE;
                break;
            case BILL_05:
                pageType = Constants.BillType.PAID;
                break;
            case BILL_07:
                pageType = Constants.BillType.COST;
                break;
            case BILL_12:
                pageType = Constants.BillType.PAY_ADVANCE;
                break;
            case BILL_11:
                pageType = Constants.BillType.COST_AGREE;
                break;
            case BILL_13:
                pageType = Constants.BillType.PURCHASE_ORDER;
                break;
            case BILL_20:
                pageType = Constants.BillType.INVENTORY;
                break;
            case LOAN_BILL:
                pageType = Constants.BillType.LOAN_BILL;
                break;
            case BACK_BILL:
                pageType = Constants.BillType.BACK_BILL;
                break;
            default:
                break;
        }
        return pageType;
    }

    @Override
    protected Class<BillSummaryModel> getModelClass() {
        return BillSummaryModel.class;
    }

    /**
     * Lists the right ids of the tabs in the order callers receive them. Each of the 14 ids has
     * its own case in getPageTypeByRight.
     */
    public AllRights.RightId[] getAllTabPageRight() {
        return new AllRights.RightId[] {AllRights.RightId.BILL_01,
                AllRights.RightId.BILL_02,
                AllRights.RightId.BILL_09,
                AllRights.RightId.BILL_03,
                AllRights.RightId.BILL_10,
                AllRights.RightId.BILL_04,
                AllRights.RightId.BILL_05,
                AllRights.RightId.BILL_07,
                AllRights.RightId.BILL_11,
                AllRights.RightId.BILL_12,
                AllRights.RightId.BILL_13,
                AllRights.RightId.BILL_20,
                AllRights.RightId.LOAN_BILL,
                AllRights.RightId.BACK_BILL};
    }

    /**
     * Returns false when the bill rights list is null or empty. Otherwise it returns true on the
     * first RightBean whose id, compared as an int, equals the right's id.
     */
    public boolean checkUserRight(AllRights.RightId rightId) {
       boolean hasRight = false;
        List<RightBean> rights = AllRights.getInstance().getBillRights();
        if (rights == null || rights.isEmpty()) {
            return hasRight;
        }
        for (RightBean rightBean : rights) {
            if (rightBean.getId().intValue() == rightId.getId()) {
                hasRight = true;
                break;
            }
        }
        return hasRight;
    }

    /**
     * Only the yesterday and today types change the range, and any other type leaves the previous
     * dates in place. Both fields get the same yyyy-MM-dd string, so the range covers a single
     * day.
     */
    public void setStartAndEndDate(int dateType) {
        Calendar calendar = Calendar.getInstance();
        if (dateType == ViewAllBillActivity.DateType.YESTODAY.getType()) {
            //获取昨天日期
            calendar.add(Calendar.DATE, -1);
            mEndDate = mStartDate = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        } else if (dateType == ViewAllBillActivity.DateType.TODAY.getType()) {
            //获取今天日期
            calendar.add(Calendar.DATE, 0);
            mEndDate = mStartDate = Utils.parseDate(calendar.getTime(), "yyyy-MM-dd");
        }
    }

    /**
     * Stores both strings exactly as given, with no format or order check, and null is accepted.
     */
    public void setStartAndEndDate(String startDate, String endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }
}
