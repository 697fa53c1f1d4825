/*
 * Keeps the app's permission catalog: a fixed set of menu entries for bills, reports, documents,
 * management, delivery sign-off and attendance, each tied to an id, two icons, a label, an
 * activity class and an intent proxy, filtered down to the current user's rights. A single lazily
 * created instance loads the user's stored rights from the local database when built.
 * refreshRightFromService later fetches rights from the server, reapplies the filter and persists
 * the rights with their button rows. Each filtering pass rebuilds every category from scratch,
 * drops entries the user lacks, builds an id-keyed map for hasRight, then picks home-page
 * shortcuts by account type.
 */
package com.calnoren.saas.right;

import android.util.SparseArray;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ButtonRightDao;
import com.calnoren.saas.dao.RightDao;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.mvp.billBack.BackBillActivity;
import com.calnoren.saas.mvp.billLoan.LoanBillActivity;
import com.calnoren.saas.mvp.codepay.newpage.CodePayNewActivity;
import com.calnoren.saas.mvp.inventory.StartInventoryBillActivity;
import com.calnoren.saas.mvp.push.SelectCustomerWithMapActivity;
import com.calnoren.saas.mvp.tinyPoster.PosterActivity;
import com.calnoren.saas.mvp.visitplan.VisitPlanActivity;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.right.proxy.AttendanceManageIntentProxy;
import com.calnoren.saas.right.proxy.BackBillIntentProxy;
import com.calnoren.saas.right.proxy.BillDeliverIntentProxy;
import com.calnoren.saas.right.proxy.BillIntentProxy;
import com.calnoren.saas.right.proxy.BillSummaryIntentProxy;
import com.calnoren.saas.right.proxy.CommonIntentProxy;
import com.calnoren.saas.right.proxy.DefaultIntentProxy;
import com.calnoren.saas.right.proxy.LoanBillIntentProxy;
import com.calnoren.saas.right.proxy.MyTargetProxy;
import com.calnoren.saas.right.proxy.PosterIntentProxy;
import com.calnoren.saas.right.proxy.SaleBillIntentProxy;
import com.calnoren.saas.right.proxy.TodaySummaryIntentProxy;
import com.calnoren.saas.right.proxy.VisitConsumerIntentProxy;
import com.calnoren.saas.ui.AddedConsumerAnalysisActivity;
import com.calnoren.saas.ui.CloudBillActivity;
import com.calnoren.saas.ui.ConsumerFinanceActivity;
import com.calnoren.saas.ui.ConsumerSaleamountActivity;
import com.calnoren.saas.ui.ConsumerVisitChartActivity;
import com.calnoren.saas.ui.CostAgreementActivity;
import com.calnoren.saas.ui.CostPayActivity;
import com.calnoren.saas.ui.CustomerFilesActivity;
import com.calnoren.saas.ui.DeliverAndSignActivity;
import com.calnoren.saas.ui.GoodsFilesActivity;
import com.calnoren.saas.ui.HotOrderGoodsActivity;
import com.calnoren.saas.ui.HotSaleGoodsActivity;
import com.calnoren.saas.ui.MoveBillActivity;
import com.calnoren.saas.ui.MyChartActivity;
import com.calnoren.saas.ui.NearCustomerListActivity;
import com.calnoren.saas.ui.OrderAmountAnalysisActivity;
import com.calnoren.saas.ui.PaidBillActivity;
import com.calnoren.saas.ui.PreOrderBillActivity;
import com.calnoren.saas.ui.ProfitAnalysisInMonthActivity;
import com.calnoren.saas.ui.PurchaseBillActivity;
import com.calnoren.saas.ui.PushBillSummaryActivity;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.SaleAmountAnalysisActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.SaleManVisitOrderActivity;
import com.calnoren.saas.ui.SaleTrendChartActivity;
import com.calnoren.saas.ui.SalemanTrackActvity;
import com.calnoren.saas.ui.SalesmanSaleRankingActivity;
import com.calnoren.saas.ui.StockListActivity;
import com.calnoren.saas.ui.StockReportActivity;
import com.calnoren.saas.ui.SupplierBrandSaleChartActivity;
import com.calnoren.saas.ui.UnsoldGoodsAnalysisActivity;
import com.calnoren.saas.ui.ViewAllBillActivity;
import com.calnoren.saas.ui.VisitCustomerActiveAnalysisActivity;
import com.calnoren.saas.ui.VisitRankingAnalysisActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllRights {
    /**
     * Button code that, on an enabled button of the sales order right (id 12), turns on the
     * derived push-summary right.
     */
    private static final String PUSH_CODE = "WCB";
    /**
     * Id given to the derived push-summary right; it equals RightId.BILL_19's id, so the derived
     * bean lines up with that catalog entry.
     */
    private static final int PUSH_ID = 9999;
    /**
     * Shared parser for the server's rights array and role object in refreshRightFromService.
     */
    Gson gson = new Gson();
    private static AllRights instance;
    private boolean isBoss = false;
    private List<RightBean> baseRights = new ArrayList<>();
    /**
     * Both DAOs are fetched from the DAO session when the singleton is built, so that session must
     * already be usable by then.
     */
    private RightDao rightDao = DaoSessionUtil.getDaoSession().getRightDao();
    private ButtonRightDao buttonRightDao = DaoSessionUtil.getDaoSession().getButtonRightDao();
    /**
     * Id-keyed index of the filtered bill, report, document, management and delivery lists,
     * rebuilt by initAllRightsMap on every filtering pass; attendance entries are not in it.
     */
    private volatile SparseArray<RightBean> allRights;
    /**
     * Each category list is replaced with a new instance on every initRightList call, never edited
     * in place by later calls, so a reference a caller already holds keeps its old contents.
     */
    private volatile List<RightBean> billRights;
    private volatile List<RightBean> reportRights;
    private volatile List<RightBean> documentRights;
    private volatile List<RightBean> manageRights;
    private volatile List<RightBean> manageDeliverSignRights;//送货签收
    private volatile List<RightBean> attendanceRights;

    /**
     * Loads the persisted rights at once, so the getters return filtered lists right after
     * getInstance, before any server refresh.
     */
    private AllRights() {
        initLocalRightList();
    }

    //权限id
    public enum RightId {
        BILL_01(12, "销售订单"),
        BILL_02(13, "销售单"),
        BILL_03(14, "退货单"),
        BILL_04(32, "调拨单"),
        BILL_05(46, "收款单"),
        BILL_06(-1008, "查看单据"),
        BILL_08(-1009, "单据汇总"),
        BILL_07(126, "费用支出"),
        BILL_12(48, "预收款单"),
        BILL_13(25, "采购单"),
        BILL_09(155, "退货订单"),
        BILL_10(141, "订货单"),
        BILL_11(168, "费用合同"),
        BILL_14(169, "待签收"),
        BILL_15(170, "已签收"),
        BILL_16(32, "装车调拨"),
        BILL_17(32, "回库调拨"),
        BILL_18(166, "云仓云配"),
        BILL_19(9999,"推单汇总"),
        BILL_21(245,"批量推单"),
        BILL_20(37, "盘点单"),
        LOAN_BILL(282, "借货单"),
        BACK_BILL(283, "还货单"),

        //report
        REPORT_01(91, "客户排行榜"),
        REPORT_02(92, "业务员销售排行"),
        REPORT_03(94, "品牌销量饼图"),
        REPORT_04(95, "热销排行榜"),
        REPORT_05(96, "销量走势图"),
        REPORT_06(97, "库存查询"),
        REPORT_07(100, "库存滞销报表"),
        REPORT_08(106, "应收款"),
        REPORT_09(-1002, "业务员拜访分析"),
        REPORT_10(-1010, "我的报表"),
        REPORT_11(121, "收款对账"),
        REPORT_12(118, "销售利润排行"),
        REPORT_13(-1003, "销售额分析"),
        REPORT_14(-1001, "新增客户分析"),
        REPORT_15(-1000, "业务员拜访排行"),
        REPORT_16(130, "客户活跃度报表"),
        REPORT_17(-1005, "热订排行榜"),
        REPORT_18(-1004, "订单额分析"),
        REPORT_19(181, "外勤轨迹"),
        REPORT_20(112, "业务员拜访记录"),
        REPORT_21(-2000, "我的目标"),
        REPORT_22(-2001,"市场洞察"),

        //MAIN
        DOCUMENT_01(58, "商品档案"),
        DOCUMENT_02(64, "客户档案"),


        //MANAGE
        MANAGE_01(-1006, "拜访门店"),
        MANAGE_02(-1007, "库存上报"),
        MANAGE_03(-1013, "送货签收"),
        MANAGE_04(-1006, "拜访任务"),

        //ATTENDANCE
        ATTENDANCE_CHECK(-1011, "考勤打卡"),
        ATTENDANCE_MY(-1012, "我的考勤"),
        ATTENDANCE_STAT(251, "考勤统计"),
        ATTENDANCE_LEAVE(260, "考勤请假"),

        CODE_PAY(-1015, "收钱码"),
        TINY_POSTER(281, "微海报");
        private int id;
        private String desc;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        RightId(int id, String desc) {
            this.id = id;
            this.desc = desc;
        }
    }

    /**
     * Creates the map on first use, so callers never get null from here, though it may be empty.
     */
    private SparseArray<RightBean> getAllRights() {
        if (allRights == null) {
            allRights = new SparseArray<>();
        }
        return allRights;
    }

    public List<RightBean> getManageRights() {
        return manageRights;
    }

    public List<RightBean> getManageDeliverSignRights() {
        return manageDeliverSignRights;
    }

    public List<RightBean> getAttendanceRights() {
        return attendanceRights;
    }

    public List<RightBean> getDocumentRights() {
        return documentRights;
    }

    public List<RightBean> getReportRights() {
        return reportRights;
    }

    public List<RightBean> getBillRights() {
        return billRights;
    }

    /**
     * Lazy singleton with a second null check inside the class lock, so two threads calling at
     * once build only one instance and one initial load.
     */
    public static AllRights getInstance() {
        if (instance == null) {
            synchronized (AllRights.class) {
                if (instance == null) {
                    instance = new AllRights();
                }
            }
        }
        return instance;
    }

    /**
     * With no logged-in user, or a user with no id, the list stays empty, which makes
     * initRightList clear every category.
     */
    private void initLocalRightList() {
        User user = AppCache.getInstance().getUser();
        List<RightBean> batchUpdateList = new ArrayList<>();
        if (user != null && user.getId() != null) {
            batchUpdateList = rightDao.loadAllRightFul(user.getId());
        }
        initRightList(batchUpdateList, false);
    }

    /**
     * @param list 需要进行权限过滤的集合
     * @param save 是否缓存到数据库
     */
    synchronized final void initRightList(List<RightBean> list, boolean save) {
        User user = AppCache.getInstance().getUser();
        // A missing user counts as non-boss, so the salesman shortcut set is built.
        boolean isBoss = user != null && user.isBoss();
        if (isBoss) {
            this.isBoss = true;
        } else {
            this.isBoss = false;
        }

        // Starts every category from the full unfiltered catalog, so filters from an earlier call
        // never build up: a right removed last time comes back if the new list grants it.
        initAllRights();//初始化本地所有权限：含数字、对应编号/描述

        //handle list
        if (list == null || list.size() == 0) {
            //add empty
            billRights = new ArrayList<>();
            reportRights = new ArrayList<>();
            documentRights = new ArrayList<>();
            manageRights = new ArrayList<>();
            manageDeliverSignRights = new ArrayList<>();
            attendanceRights = new ArrayList<>();

        } else {
            // Each category is trimmed against the same incoming list; chooseRights rebuilds the
            // rightful list for every call.
            chooseRights(billRights, list);
            chooseRights(reportRights, list);
            chooseRights(documentRights, list);
            chooseRights(manageRights, list);
            chooseRights(manageDeliverSignRights, list);
            chooseRights(attendanceRights, list);
        }
        // Built after filtering, so hasRight answers only for rights that survived.
        initAllRightsMap();//生成map

        //首页常用
        if (isBoss) {
            initBaseRights(AccountType.BOSS);
        } else {
            initBaseRights(AccountType.SALESMAN);
        }
        // When the list is empty the map is empty too and the base list would hold only nulls; it
        // is replaced by an empty list instead.
        if (list == null || list.size() == 0) {
            baseRights = new ArrayList<>();
        } else {
            chooseRights(baseRights, list);
        }

        // Saving wipes both tables before writing, so the stored rights always mirror the latest
        // list and nothing else; a null or empty list with save set leaves both tables empty.
        if (save) {
            // clear table
            rightDao.deleteAll();
            buttonRightDao.deleteAll();
            if (list != null && list.size() > 0) {
                rightDao.insertInTx(list);
                // Needs a logged-in user here; the uid is read once and stamped on every bean
                // before its buttons are written.
                Long uid = AppCache.getInstance().getUser().getId();
                for (RightBean rightBean : list) {
                    rightBean.setUid(uid);
                    rightBean.setPid(null);
                    insertButtonRight(rightBean);
                }
            }
        }
    }

    /**
     * 推单汇总权限 本地补充
     */
    private void insertPushButtonRight(Button button) {
        // Writes an extra rights row for the push summary when the given button is the push button
        // of the sales order right, so a later initLocalRightList loads that row like any other
        // stored right. The button's rightId must already be set, which insertButtonRight does
        // first. The row keeps the button's enabled flag, whether or not the button is enabled.
        if (button == null) {
            return;
        }
        if (button.getRightId() == 12 && PUSH_CODE.equals(button.getCode())) {
            RightBean returnRightBean = new RightBean();
            returnRightBean.setId(PUSH_ID);
            returnRightBean.setName(MainApplication.getContext().getResources().getString(R.string.text_push_bill_summary));
            returnRightBean.setParentId(0);
            returnRightBean.setUid(AppCache.getInstance().getUser().getId());
            returnRightBean.setUsed(button.isUsed());
            rightDao.insert(returnRightBean);
        }

    }

    /**
     * Beans without buttons write nothing to the button table.
     */
    private void insertButtonRight(RightBean rightBean) {
        List<Button> buttons = rightBean.getButtons();
        if (buttons == null || buttons.isEmpty()) {
            return;
        }
        for (Button button : buttons) {
            // Setting the owner id must come before insertPushButtonRight, which checks that id
            // against 12 to spot the push button.
            button.setRightId(rightBean.getId());
            insertPushButtonRight(button);
        }
        // All buttons of one right are written in a single transaction after any extra push row
        // has been inserted.
        buttonRightDao.insertInTx(buttons);
    }

    /**
     * Looks the id up in the filtered map: a null id, an empty map or a filtered-out right all
     * give false. Shared ids resolve to whatever initAllRightsMap put last. For example,
     * hasRight(32) reports the move-to-stock entry, and hasRight(-1006) reports the visit store
     * entry, because visit plan is stored under -4.
     */
    public boolean hasRight(Integer id) {
        SparseArray<RightBean> rights = getAllRights();
        if (rights == null || rights.size() == 0 || id == null) {
            return false;
        } else {
            return rights.get(id) != null;
        }
    }

    /**
     * Scans only the filtered document list in a line, so it answers false before any filtering
     * pass keeps a document right, and false for a null id, since equals(null) never matches.
     */
    public boolean hasRightInDocument(Integer id) {
        boolean hasRight = false;
        if (documentRights != null && !documentRights.isEmpty()) {
            for (RightBean rightBean : documentRights) {
                if (rightBean.getId().equals(id)) {
                    hasRight = true;
                    break;
                }
            }
        }
        return hasRight;
    }

    /**
     * 初始化本地所有定义的RIGHT
     */
    private void initAllRights() {
        // init all rights
        // bill rights
        billRights = new ArrayList<>();
        // Sales order, sales, rejected order, return and pre-order entries share the proxy class
        // and differ only in the bill type set on each proxy instance.
        SaleBillIntentProxy saleOrderProxy = new SaleBillIntentProxy();
        saleOrderProxy.setType(Constants.BillType.ORDER);
        billRights.add(new RightBean(RightId.BILL_01.getId(), R.drawable.icon_sale_dbills, R.drawable.icon_big_sale_order, R.string.text_sale_dbills,
                SaleBillActivity.class, saleOrderProxy, 1));
        SaleBillIntentProxy saleProxy = new SaleBillIntentProxy();
        saleProxy.setType(Constants.BillType.NORMAL);
        billRights.add(new RightBean(RightId.BILL_02.getId(), R.drawable.icon_sale_bills, R.drawable.icon_big_sale, R.string.text_sale_bills,
                SaleBillActivity.class, saleProxy, 1));

        SaleBillIntentProxy saleRejectedOrderProxy = new SaleBillIntentProxy();
        saleRejectedOrderProxy.setType(Constants.BillType.REJECTED_ORDER);
        billRights.add(new RightBean(RightId.BILL_09.getId(), R.drawable.icon_back_bills, R.drawable.icon_big_tuihuo, R.string.menu_rejetedorder_title,
                RejectedOrderBillActivity.class, saleRejectedOrderProxy, 1));

        SaleBillIntentProxy backProxy = new SaleBillIntentProxy();
        backProxy.setType(Constants.BillType.REJECTED);
        billRights.add(new RightBean(RightId.BILL_03.getId(), R.drawable.icon_back_bills, R.drawable.icon_big_tuihuo, R.string.text_back_bills,
                SaleBillActivity.class, backProxy, 1));

        //预订单
        SaleBillIntentProxy preOrderProxy = new SaleBillIntentProxy();
        preOrderProxy.setType(Constants.BillType.PRE_ORDER);
        billRights.add(new RightBean(RightId.BILL_10.getId(), R.drawable.icon_view_pre_order_bill, R.drawable.icon_view_pre_order_bill, R.string.menu_preorder_title,
                PreOrderBillActivity.class, preOrderProxy, 1));

        // Three entries share id 32 and MoveBillActivity; only the bill type on each proxy and the
        // label set them apart.
        BillIntentProxy moveProxy = new BillIntentProxy();
        moveProxy.setBillType(Constants.BillType.MOVE.getValue());
        billRights.add(new RightBean(RightId.BILL_04.getId(), R.drawable.icon_diaobo, R.drawable.icon_big_diabo, R.string.text_diaobo, MoveBillActivity.class, moveProxy, 1));
        BillIntentProxy moveShipProxy = new BillIntentProxy();
        moveShipProxy.setBillType(Constants.BillType.MOVE_SHIP.getValue());
        billRights.add(new RightBean(RightId.BILL_16.getId(), R.drawable.icon_diaobo, R.drawable.icon_big_diabo, R.string.text_move2ship, MoveBillActivity.class, moveShipProxy, 1));
        BillIntentProxy moveStockProxy = new BillIntentProxy();
        moveStockProxy.setBillType(Constants.BillType.MOVE_STOCK.getValue());
        billRights.add(new RightBean(RightId.BILL_17.getId(), R.drawable.icon_diaobo, R.drawable.icon_big_diabo, R.string.text_move2stock, MoveBillActivity.class, moveStockProxy, 1));
        billRights.add(new RightBean(RightId.BILL_05.getId(), R.drawable.icon_shouku, R.drawable.icon_big_shouku, R.string.text_shouku, PaidBillActivity.class, new BillIntentProxy(), 1));
        billRights.add(new RightBean(RightId.BILL_07.getId(), R.drawable.icon_view_fyzc, R.drawable.icon_view_fyzc, R.string.text_cost_pay, CostPayActivity.class, new DefaultIntentProxy(), 1));
        billRights.add(new RightBean(RightId.BILL_12.getId(), R.drawable.icon_yskd, R.drawable.icon_yskd_big, R.string.label_paid_advanced_order, PayAdvanceActivity.class, new DefaultIntentProxy(), 1));
        billRights.add(new RightBean(RightId.BILL_11.getId(), R.drawable.icon_pay_agreement, R.drawable.icon_big_pay_agreement, R.string.text_pay_agreement, CostAgreementActivity.class, new DefaultIntentProxy(), 1));
        SaleBillIntentProxy saleSellProxy = new SaleBillIntentProxy();
        saleSellProxy.setType(Constants.BillType.PURCHASE_ORDER);
        billRights.add(new RightBean(RightId.BILL_13.getId(), R.drawable.icon_purchase_order, R.drawable.icon_purchase_order_big, R.string.label_purchase_order, PurchaseBillActivity.class, saleSellProxy, 1));
        BillIntentProxy inventoryProxy = new BillIntentProxy();
        billRights.add(new RightBean(RightId.BILL_20.getId(), R.drawable.inventory_small, R.drawable.inventory_big, R.string.inventory, StartInventoryBillActivity.class, inventoryProxy, 1));
        billRights.add(new RightBean(RightId.LOAN_BILL.getId(), R.drawable.icon_loan_bill, R.drawable.icon_loan_bill, R.string.loan_bill, LoanBillActivity.class, new LoanBillIntentProxy(), 1));
        billRights.add(new RightBean(RightId.BACK_BILL.getId(), R.drawable.icon_back_bill, R.drawable.icon_back_bill, R.string.back_bill, BackBillActivity.class, new BackBillIntentProxy(), 1));
        billRights.add(new RightBean(RightId.BILL_06.getId(), R.drawable.icon_view_bills, R.drawable.icon_big_ckdj, R.string.text_view_bills, ViewAllBillActivity.class, new DefaultIntentProxy(), 1));
        billRights.add(new RightBean(RightId.BILL_08.getId(), R.drawable.icon_view_summary, R.drawable.icon_view_summary, R.string.text_view_billsummary, BillSummaryActivity.class, new BillSummaryIntentProxy(), 1));
        billRights.add(new RightBean(RightId.BILL_18.getId(), R.drawable.ic_cloud_bill, R.drawable.ic_cloud_bill, R.string.text_cloud_bill, CloudBillActivity.class, new DefaultIntentProxy(), 1));
        // The push-summary entry uses id 9999, the same as PUSH_ID, so the bean built in
        // getPushBean stands for it in the rightful list.
        billRights.add(new RightBean(RightId.BILL_19.getId(),R.drawable.icon_push,R.drawable.icon_big_push,
                R.string.text_push_bill_summary,PushBillSummaryActivity.class,new BillSummaryIntentProxy(),1));
        billRights.add(new RightBean(RightId.BILL_21.getId(),R.drawable.all_push,R.drawable.big_all_push,
                R.string.text_push_batch,SelectCustomerWithMapActivity.class,new BillSummaryIntentProxy(),1));



        //收钱码
        billRights.add(new RightBean(RightId.CODE_PAY.getId(), R.drawable.ic_code_pay, R.drawable.ic_code_pay, R.string.code_pay, CodePayNewActivity.class, new BillDeliverIntentProxy(), 1).setHotFun(false));
        // report rights
        reportRights = new ArrayList<>();
        reportRights.add(new RightBean(RightId.REPORT_01.getId(), R.drawable.icon_customer_list, R.drawable.icon_big_customer_list, R.string.text_customer_list,
                ConsumerSaleamountActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_02.getId(), R.drawable.icon_salesman_sales_rankings, R.drawable.icon_big_salesman_sales_rankings, R.string.text_salesman_sales_rankings,
                SalesmanSaleRankingActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_03.getId(), R.drawable.icon_text_suppliers_pie_chart, R.drawable.icon_big_text_suppliers_pie_chart, R.string.text_suppliers_summary,
                SupplierBrandSaleChartActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_04.getId(), R.drawable.icon_list_sell_like_hot_cakes, R.drawable.icon_big_list_sell_like_hot_cakes, R.string.text_list_sell_like_hot_cakes,
                HotSaleGoodsActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_05.getId(), R.drawable.icon_sales_charts, R.drawable.icon_big_sales_charts, R.string.text_sales_charts, SaleTrendChartActivity.class,
                new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_06.getId(), R.drawable.icon_inventory_query, R.drawable.icon_big_kccx, R.string.text_inventory_query, StockListActivity.class,
                new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_07.getId(), R.drawable.icon_unsalable_inventory_report, R.drawable.icon_big_unsalable_inventory_report, R.string.text_unsalable_inventory_report,
                UnsoldGoodsAnalysisActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_08.getId(), R.drawable.icon_accounts_receivable, R.drawable.icon_big_accounts_receivable, R.string.text_accounts_receivable,
                ConsumerFinanceActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_09.getId(), R.drawable.icon_salesman_query_performance, R.drawable.icon_big_salesman_query_performance, R.string.text_consumer_visit_chart_title,
                ConsumerVisitChartActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_12.getId(), R.drawable.icon_good_mothprofit, R.drawable.icon_big_good_mothprofit, R.string.text_saleprofit_rank,
                ProfitAnalysisInMonthActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_13.getId(), R.drawable.icon_saleamount, R.drawable.icon_saleamount_big, R.string.text_chart_saleamount_title,
                SaleAmountAnalysisActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_14.getId(), R.drawable.icon_addedconsumer, R.drawable.icon_addedconsumer_big, R.string.text_chart_addedconsumer_title,
                AddedConsumerAnalysisActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_15.getId(), R.drawable.icon_visitranking, R.drawable.icon_visitranking_big, R.string.text_chart_visitranking_title,
                VisitRankingAnalysisActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_16.getId(), R.drawable.icon_con_active, R.drawable.icon_con_active_big, R.string.text_consumer_visits,
                VisitCustomerActiveAnalysisActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_17.getId(), R.drawable.icon_hotdingdan_anay, R.drawable.icon_hotdingdan_anay_big, R.string.text_list_order_like_hot_cakes,
                HotOrderGoodsActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_18.getId(), R.drawable.icon_dingdan_anay, R.drawable.icon_dingdan_anay_big, R.string.text_chart_orderamount_title,
                OrderAmountAnalysisActivity.class, new DefaultIntentProxy(), 2));
        reportRights.add(new RightBean(RightId.REPORT_10.getId(), R.drawable.icon_my_report, R.drawable.icon_big_my_report, R.string.text_my_report,
                MyChartActivity.class, new DefaultIntentProxy(), 2));
        // No activity class is given for this entry, only its proxy.
        reportRights.add(new RightBean(RightId.REPORT_11.getId(), R.drawable.icon_today_summary, R.drawable.icon_big_today_summary, R.string.text_todaysummary,
                null, new TodaySummaryIntentProxy(), 2));

        reportRights.add(new RightBean(RightId.REPORT_19.getId(), R.drawable.icon_trails_timely, R.drawable.icon_trails_timely_big, R.string.text_trails_timely_saleman,
                SalemanTrackActvity.class, new DefaultIntentProxy(), 2));

        reportRights.add(new RightBean(RightId.REPORT_20.getId(), R.drawable.ic_visit_recode, R.drawable.ic_visit_recode, R.string.text_visit_order,
                SaleManVisitOrderActivity.class, new DefaultIntentProxy(), 2));

        // setAlwaysShow(true) keeps this entry through chooseRights even when the server list does
        // not grant it, as long as that list is not empty.
        reportRights.add(new RightBean(RightId.REPORT_21.getId(), R.drawable.ic_my_target, R.drawable.ic_my_target, R.string.text_my_target,
                WorkCheckActivity.class, new MyTargetProxy(), 2).setAlwaysShow(true));

        // document rights
        documentRights = new ArrayList<>();
        documentRights.add(new RightBean(RightId.DOCUMENT_01.getId(), R.drawable.icon_goods_doc, R.drawable.icon_big_goods_doc, R.string.text_goods_doc, GoodsFilesActivity.class, new DefaultIntentProxy(), 3));
        // The customer file proxy is built with the entry's own id.
        documentRights.add(new RightBean(RightId.DOCUMENT_02.getId(), R.drawable.icon_custom_doc, R.drawable.icon_big_custom_doc, R.string.text_custom_doc, CustomerFilesActivity.class, new CommonIntentProxy(RightId.DOCUMENT_02.getId()), 3));

        manageRights = new ArrayList<>();
        manageRights.add(new RightBean(RightId.MANAGE_01.getId(), R.drawable.icon_visit_store, R.drawable.icon_big_visit_store, R.string.text_visit_store, NearCustomerListActivity.class, new VisitConsumerIntentProxy(), 4));
        manageRights.add(new RightBean(RightId.MANAGE_02.getId(), R.drawable.icon_stock_report, R.drawable.icon_stock_report_big, R.string.menu_stock_report, StockReportActivity.class, new DefaultIntentProxy(), 4));
        // Shares id -1006 with the visit store entry; initAllRightsMap stores it under -4 so it is
        // not overwritten.
        manageRights.add(new RightBean(RightId.MANAGE_04.getId(), R.drawable.icon_visit_task, R.drawable.icon_visit_task, R.string.text_visit_plan, VisitPlanActivity.class, new VisitConsumerIntentProxy(), 4));
        manageRights.add(new RightBean(RightId.TINY_POSTER.getId(), R.drawable.icon_tiny_poster, R.drawable.icon_tiny_poster, R.string.text_tiny_poster, PosterActivity.class, new PosterIntentProxy(), 4));

        manageDeliverSignRights = new ArrayList<>();
        manageDeliverSignRights.add(new RightBean(RightId.MANAGE_03.getId(), R.drawable.ic_deliver, R.drawable.ic_deliver_big, R.string.lable_deliver_order, DeliverAndSignActivity.class, new BillDeliverIntentProxy(), 4));

        attendanceRights = new ArrayList<>();
        // All four attendance entries open WorkCheckActivity; the RightId passed to each proxy is
        // what sets them apart.
        attendanceRights.add(new RightBean(RightId.ATTENDANCE_CHECK.getId(), R.drawable.ic_punch, R.drawable.ic_deliver_big, R.string.work_check, WorkCheckActivity.class, new AttendanceManageIntentProxy(RightId.ATTENDANCE_CHECK), 5));
        attendanceRights.add(new RightBean(RightId.ATTENDANCE_MY.getId(), R.drawable.ic_my_attendance, R.drawable.ic_deliver_big, R.string.work_my, WorkCheckActivity.class, new AttendanceManageIntentProxy(RightId.ATTENDANCE_MY), 5));
        attendanceRights.add(new RightBean(RightId.ATTENDANCE_STAT.getId(), R.drawable.ic_attendance_stat, R.drawable.ic_deliver_big, R.string.work_stat, WorkCheckActivity.class, new AttendanceManageIntentProxy(RightId.ATTENDANCE_STAT), 5));
        attendanceRights.add(new RightBean(RightId.ATTENDANCE_LEAVE.getId(), R.drawable.ic_attendace_leave, R.drawable.ic_deliver_big, R.string.work_leave, WorkCheckActivity.class, new AttendanceManageIntentProxy(RightId.ATTENDANCE_LEAVE), 5));
    }

    /**
     * Removes entries from the category list in place through its iterator, which avoids a
     * ConcurrentModificationException. An entry stays only when the debug flag
     * Constants.AllRightDebug is on, when it is in the rightful list by RightBean's own equality,
     * or when it is marked alwaysShow. A null or empty rights list leaves the category as it is;
     * initRightList handles that case before calling here.
     */
    private void chooseRights(List<RightBean> list, List<RightBean> rights) {
        if (rights != null && rights.size() > 0) {
            List<RightBean> rightfulList = getRightfulList(rights.iterator());

            Iterator<RightBean> it = list.iterator();
            // 可用的保存
            while (it.hasNext()) {
                RightBean right = it.next();
                // A null entry fails the alwaysShow check and is removed unless the rightful list
                // also holds null or the debug flag is on.
                if (!Constants.AllRightDebug && !rightfulList.contains(right) && (right == null || !right.alwaysShow)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Collects the server beans flagged as used, plus one derived push-summary bean for each sales
     * order bean with an enabled push button. For example, with input [id 12 used and holding an
     * enabled push button, id 13 unused], the output is [bean 12, derived bean 9999]. The derived
     * bean is added even when bean 12 itself is unused.
     */
    private List<RightBean> getRightfulList(Iterator<RightBean> iterator) {
        List<RightBean> rightList = new ArrayList<>();
        while (iterator.hasNext()) {
            RightBean rightBean = iterator.next();
            // Calls getUsed on every element, so the server list is expected to hold no null
            // beans.
            if (rightBean.getUsed()) {
                rightList.add(rightBean);
            }
            RightBean pushBean = getPushBean(rightBean);
            if (pushBean != null){
                rightList.add(pushBean);
            }
        }
        return rightList;
    }

    //销售订单带有启用的推单按钮时 动态添加推单汇总权限
    private RightBean getPushBean(RightBean rightBean) {
        if (rightBean == null) {
            return null;
        }
        if (rightBean.getId() != 12) {
            return null;
        }
        List<Button> buttons = rightBean.getButtons();
        if (buttons == null || buttons.isEmpty()) {
            return null;
        }
        Button tagButton = null;
        for (Button button : buttons) {
            if (!button.isUsed()) {
                continue;
            }
            if (PUSH_CODE.equals(button.getCode())) {
                tagButton = button;
                break;
            }
        }
        if (tagButton == null) {
            return null;
        }
        // The derived bean is built fresh on each call, with parent id 0 and the current user's
        // id, so a logged-in user is required at this point.
        RightBean returnRightBean = new RightBean();
        returnRightBean.setId(PUSH_ID);
        returnRightBean.setName(MainApplication.getContext().getResources().getString(R.string.text_push_bill_summary));
        returnRightBean.setParentId(0);
        returnRightBean.setUid(AppCache.getInstance().getUser().getId());
        // Always true here, since only an enabled button reaches this point.
        returnRightBean.setUsed(tagButton.isUsed());
        return returnRightBean;
    }

    /**
     * Builds new, unfiltered beans on every call, whatever rights the user holds. It holds
     * fourteen report entries and leaves out stock query, receivables, my report, today summary,
     * track, visit record and my target.
     */
    public List<RightBean> getAllReportsRight() {
        List<RightBean> tempReportRights = new ArrayList<>();

        tempReportRights.add(new RightBean(RightId.REPORT_01.getId(), R.drawable.icon_customer_list, R.drawable.icon_big_customer_list, R.string.text_customer_list,
                ConsumerSaleamountActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_02.getId(), R.drawable.icon_salesman_sales_rankings, R.drawable.icon_big_salesman_sales_rankings, R.string.text_salesman_sales_rankings,
                SalesmanSaleRankingActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_03.getId(), R.drawable.icon_text_suppliers_pie_chart, R.drawable.icon_big_text_suppliers_pie_chart, R.string.text_suppliers_summary,
                SupplierBrandSaleChartActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_04.getId(), R.drawable.icon_list_sell_like_hot_cakes, R.drawable.icon_big_list_sell_like_hot_cakes, R.string.text_list_sell_like_hot_cakes,
                HotSaleGoodsActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_05.getId(), R.drawable.icon_sales_charts, R.drawable.icon_big_sales_charts, R.string.text_sales_charts, SaleTrendChartActivity.class,
                new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_07.getId(), R.drawable.icon_unsalable_inventory_report, R.drawable.icon_big_unsalable_inventory_report, R.string.text_unsalable_inventory_report,
                UnsoldGoodsAnalysisActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_09.getId(), R.drawable.icon_salesman_query_performance, R.drawable.icon_big_salesman_query_performance, R.string.text_consumer_visit_chart_title,
                ConsumerVisitChartActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_12.getId(), R.drawable.icon_good_mothprofit, R.drawable.icon_big_good_mothprofit, R.string.text_saleprofit_rank,
                ProfitAnalysisInMonthActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_13.getId(), R.drawable.icon_saleamount, R.drawable.icon_saleamount_big, R.string.text_chart_saleamount_title,
                SaleAmountAnalysisActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_14.getId(), R.drawable.icon_addedconsumer, R.drawable.icon_addedconsumer_big, R.string.text_chart_addedconsumer_title,
                AddedConsumerAnalysisActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_15.getId(), R.drawable.icon_visitranking, R.drawable.icon_visitranking_big, R.string.text_chart_visitranking_title,
                VisitRankingAnalysisActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_16.getId(), R.drawable.icon_con_active, R.drawable.icon_con_active_big, R.string.text_consumer_visits,
                VisitCustomerActiveAnalysisActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_17.getId(), R.drawable.icon_hotdingdan_anay, R.drawable.icon_hotdingdan_anay_big, R.string.text_list_order_like_hot_cakes,
                HotOrderGoodsActivity.class, new DefaultIntentProxy(), 2));
        tempReportRights.add(new RightBean(RightId.REPORT_18.getId(), R.drawable.icon_dingdan_anay, R.drawable.icon_dingdan_anay_big, R.string.text_chart_orderamount_title,
                OrderAmountAnalysisActivity.class, new DefaultIntentProxy(), 2));
        return tempReportRights;
    }

    private void initAllRightsMap() {
        SparseArray<RightBean> rights = getAllRights();
        // Cleared first so rights that were filtered out since the last pass do not linger.
        rights.clear();
        // 账单
        for (RightBean rightBean : billRights) {
            // put replaces an earlier value with the same key, so of the three bills with id 32
            // the last one added, move-to-stock, is what the map keeps.
            rights.put(rightBean.getId(), rightBean);
        }
        // 报表
        for (RightBean rightBean : reportRights) {
            rights.put(rightBean.getId(), rightBean);
        }
        // 文档
        for (RightBean rightBean : documentRights) {
            rights.put(rightBean.getId(), rightBean);
        }

        // 拜访任务与拜访门店共用同一id，单独以-4存放
        for (RightBean rightBean : manageRights) {
            // Matching on the label resource rather than the id is what tells the two -1006
            // entries apart.
            if (rightBean.getNameId() == R.string.text_visit_plan) {
                rights.put(-4, rightBean);
            } else {
                rights.put(rightBean.getId(), rightBean);
            }
        }
        for (RightBean rightBean : manageDeliverSignRights) {
            rights.put(rightBean.getId(), rightBean);
        }
    }

    /**
     * Concatenates the current filtered lists into a new list, attendance included; changing the
     * returned list does not touch the categories, though the beans in it are shared.
     */
    public List<RightBean> getAllRightsList() {
        List<RightBean> list = new ArrayList<>();
        list.addAll(billRights);
        list.addAll(reportRights);
        list.addAll(documentRights);
        list.addAll(manageRights);
        list.addAll(manageDeliverSignRights);
        list.addAll(attendanceRights);
        return list;
    }

    public List<RightBean> getBaseRights() {
        return baseRights;
    }

    /**
     * 初始化【首页常用】
     */
    private void initBaseRights(AccountType accountType) {
        // Starts a new list on every call, so shortcuts from an earlier account type never carry
        // over.
        baseRights = new ArrayList<>();
        // The two move entries are looked up by label in the filtered lists, because their shared
        // id 32 maps to only one of them in the id map. Either lookup gives null when that entry
        // was filtered out, and it is then left out rather than added as null.
        RightBean moveToStock = RightManger.getRightBean_nameId(R.string.text_move2stock, getAllRightsList());
        RightBean moveToShip = RightManger.getRightBean_nameId(R.string.text_move2ship, getAllRightsList());
        SparseArray<RightBean> rights = getAllRights();
        switch (accountType) {
            case BOSS:
                // Each rights.get returns null when that right was filtered out or has no catalog
                // entry; such nulls stay in the list until chooseRights in initRightList runs over
                // it.
                baseRights.add(rights.get(RightId.REPORT_01.getId()));
                baseRights.add(rights.get(RightId.REPORT_02.getId()));
                baseRights.add(rights.get(RightId.REPORT_03.getId()));
                baseRights.add(rights.get(RightId.REPORT_04.getId()));
                baseRights.add(rights.get(RightId.REPORT_05.getId()));
                baseRights.add(rights.get(RightId.REPORT_06.getId()));
                baseRights.add(rights.get(RightId.DOCUMENT_01.getId()));
                baseRights.add(rights.get(RightId.DOCUMENT_02.getId()));
                baseRights.add(rights.get(RightId.REPORT_11.getId()));
                // Id -1006 in the map is the visit store entry, since visit plan lives under -4.
                baseRights.add(rights.get(RightId.MANAGE_01.getId()));
                baseRights.add(rights.get(RightId.CODE_PAY.getId()));
                baseRights.add(rights.get(RightId.REPORT_22.getId()));
                break;
            case SALESMAN:
                // Salesmen get bill shortcuts first, then the two move entries when present, then
                // the remaining shortcuts.
                baseRights.add(rights.get(RightId.BILL_01.getId()));
                baseRights.add(rights.get(RightId.BILL_02.getId()));
                baseRights.add(rights.get(RightId.BILL_03.getId()));
                if (moveToStock != null) {
                    baseRights.add(moveToStock);
                }
                if (moveToShip != null) {
                    baseRights.add(moveToShip);
                }
                baseRights.add(rights.get(RightId.BILL_05.getId()));
                baseRights.add(rights.get(RightId.BILL_06.getId()));
                baseRights.add(rights.get(RightId.DOCUMENT_02.getId()));
                baseRights.add(rights.get(RightId.REPORT_06.getId()));
                baseRights.add(rights.get(RightId.MANAGE_01.getId()));
                baseRights.add(rights.get(RightId.CODE_PAY.getId()));
                break;
        }
    }

    /**
     * Picks six report entries from the filtered map on every call; a slot is null when the user
     * lacks that report.
     */
    public List<RightBean> getAppStoreMenu() {
        List<RightBean> appMenu = new ArrayList<>();
        SparseArray<RightBean> rights = getAllRights();
        appMenu.add(rights.get(RightId.REPORT_01.getId()));
        appMenu.add(rights.get(RightId.REPORT_02.getId()));
        appMenu.add(rights.get(RightId.REPORT_03.getId()));
        appMenu.add(rights.get(RightId.REPORT_04.getId()));
        appMenu.add(rights.get(RightId.REPORT_05.getId()));
        appMenu.add(rights.get(RightId.REPORT_06.getId()));
        return appMenu;
    }

    /**
     * Reports the outcome through the observer with true or false; a null observer is allowed.
     * With no network the observer gets false at once on the calling thread and no request is
     * made.
     */
    public void refreshRightFromService(final Observer<Boolean> observer) {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            if (observer != null) {
                observer.onChanged(false);
            }
            return;
        }
        // Parsing and saving run on an IO thread through TaskExecutor, so the database work and
        // the synchronized initRightList stay off the main thread; results are posted back to the
        // main thread.
        HttpUtils.post(Api.ACTION.GETRIGHTS,new MainCallBack(){

            @Override
            public void onResponseBack(ResultRsp rsp) {
                TaskExecutor.ioMThread(()->{
                    if (rsp != null && rsp.isResult()) {
                        try {
                            JSONObject data = (JSONObject) rsp.getRetData();
                            JSONArray array = JsonUtils.getJSONArray(data, "rights");
                            JSONObject role = JsonUtils.getJSONObject(data, "role");
                            // Rights are applied only when the response carries both the rights
                            // array and the role object; if either is missing nothing changes, yet
                            // the observer below still gets true.
                            if (array != null && role != null) {
                                List<RightBean> batchUpdateList = gson.fromJson(array.toString(), new TypeToken<List<RightBean>>() {
                                }.getType());
                                // Stamps the current user's id on each parsed bean before it is
                                // filtered and saved; this needs a logged-in user.
                                Long uid = AppCache.getInstance().getUser().getId();
                                for (RightBean rightBean : batchUpdateList) {
                                    rightBean.setUid(uid);
                                }
                                // Passing true replaces the stored rights and buttons with this
                                // list. The menu-change event fires only after the in-memory lists
                                // are rebuilt, so listeners read the new lists.
                                initRightList(batchUpdateList, true);
                                LiveDataEventHelper.notifyMenuChange();
                                Role roleObj = gson.fromJson(role.toString(), new TypeToken<Role>() {
                                }.getType());
                                // The role is stored after the rights are applied, so a listener
                                // woken by the menu event may still see the previous role.
                                AppCache.setRole(roleObj);
                            }
                            if (observer != null) {
                                TaskExecutor.mainThread(()->observer.onChanged(true));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("right", "rights error", e);
                            if (observer != null) {
                                TaskExecutor.mainThread(()->observer.onChanged(false));
                            }
                        }
                    } else {
                        if (observer != null) {
                            TaskExecutor.mainThread(()->observer.onChanged(false));
                        }
                    }

                });
            }
            @Override
            public void onFailure(Call call, Exception e) {
                if (observer != null) {
                    observer.onChanged(false);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });

    }

    /**
     * Chooses the shortcut set in initBaseRights; boss users get report-heavy shortcuts, everyone
     * else the salesman set.
     */
    private enum AccountType {
        BOSS,
        SALESMAN
    }

}
