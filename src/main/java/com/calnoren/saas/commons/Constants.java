/*
 * Collects the app's shared constants: preference and intent-extra key strings,
 * startActivityForResult request and result codes, sentinel defaults, and enums that pair bill
 * types, states and options with their stored or wire values. Bill-type integers are at the
 * centre: getBillEnum, getBillTypeByEnumCode and isBillType check an int against BillType, getType
 * turns it into a bill-number prefix from BillSummaryType, getBillTypeInt reads a prefix back to
 * the int, and getBillIntentByBillType picks the screen class to open. These helpers cover
 * different subsets of BillType and fall back differently, so adding a bill type means updating
 * each one. AllRightDebug and INTENT_TYPE_VALUE are mutable statics, and MoneyType, RightType,
 * DataTempType and DateType expose setters on their shared constants, so that state is
 * process-wide; no call order is required.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.content.Intent;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.ui.CostAgreementActivity;
import com.calnoren.saas.ui.CostPaySummaryActivity;
import com.calnoren.saas.ui.MoveBillActivity;
import com.calnoren.saas.ui.PaidBillActivity;
import com.calnoren.saas.ui.PreOrderBillActivity;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.SaleBillActivity;

/**
 * Key strings are matched by their literal text, not by field name, so renaming a field is
 * harmless but changing a literal cuts off any extra or saved entry written under the old text.
 */
public class Constants {

    public static final String CHOOSE_TIME = "choose_time";// 选择时间参数名称
    public static final int BILLTYPE_NONE = -1;
    /**
     * Non-final and public, so any class can flip it at runtime and every reader sees the change;
     * nothing here persists it, so it starts false on each launch.
     */
    public static boolean AllRightDebug = false; // 全部权限开启，同步数据
    /**
     * The two "unbound area" markers differ (-99 for users, 0 for consumers), so an unbound check
     * must use the constant that matches the kind of record.
     */
    public static final long AREAID_UNBIND_USER =-99; // 添加用户未绑定用户区域ID
    public static final long AREAID_UNBIND_CONSUMER =0; // 添加客户未绑定区域ID
    public static final String EXPER_ACCOUNT_NUM ="18000000001";

    public static final String FASTMOVEBILLTYPE = "fastMoveBillType";//是否来源装车调拨

    /**
     * 关闭下拉框详细解释
     **/
    public static final String IS_SHOW_HELP = "IS_SHOW_HELP";
    /**
     * 客户端平台类型
     **/
    public static final String APP_PLAT_TYPE = "android";
    public static final int SYNC_DATA_DEFAULT_PAGESIZE = 1000;
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static final int FAILED = 48;
    public static final int SUCCESS = 32;
    public static final int REQUEST_FOR_PUSH = 153;

    public static final int APPROVE_PUSH = 34;
    public static final int AUTO_PUSH = 17;
    public static final int CANCEL = 16;
    public static final String TOP_PICTURE = "topPicture";
    public static final String TOP_PICTURE_UPDATETIME = "topPictureUpdateTime";
    public static final String BOTTOM_PICTURE = "bottomPicture";
    public static final String BOTTOM_PICTURE_UPDATETIME = "bottomPictureUpdateTime";

    public static final String OPEN_ADDGOODS_TYPE = "OPEN_ADDGOODS_TYPE";
    /**
     * 点一下之后 进入添加商品
     **/
    public static final String OPEN_ADDGOODS_OVER_BACK = "OPEN_ADDGOODS_FROM_click_one";
    /**
     * 添加完成之后
     **/
    public static final String OPEN_ADDGOODS_OVER_SUBMIT = "OPEN_ADDGOODS_FROM_MULIT";

    public static final String IGNORE_UPDATE_VERSION_CODE = "isignore_update_version_code";
    public static final String ISIGNORE_UPDATE = "isignore_update";

    public final static String PARAM_COST_BILLNO = "BILLNO";
    public final static String PARAM_COST_RECID = "COSTPAYID";
    public final static String PARAM_COST_WORKTIME = "WORKTIME";

    public static final String PACKAGE_NAME = "com.calnoren.saas";

    public static final String PRINTSLOWSTATE = "printslowstate";

    /**
     * Written out in full rather than built from PACKAGE_NAME, so changing one string does not
     * change the other.
     */
    public static final String INTENT_MSG_ACTION = "com.calnoren.saas.activity.UPDATE_COUNT";

    // Preference
    public static final String SHARED_PREFERENCES_NAME = "calnoren_config";

    public static final String CURENT_ORDERBILL_ID = "CURENT_ORDERBILL_ID";

    public static final int SUPPLIER_REQUESTCODE = 1022;
    public static final int SUPPLIER_RESULTCODE = 1023;
    public static final String CURENT_SUPPLIER_ID = "CURENT_SUPPLIER_ID";

    public static final String CURENT_WROEHOSE_ID = "curent_wroehose_id";// 选中的仓库id
    public static final String CURENT_WROEHOSE_REJECT_ID = "curent_wroehose_id_reject";// 选中的退货仓库id
    public static final String CURENT_WROEHOSE_ID_ORDER = "curent_wroehose_id_order";// 选中的订单仓库id
    public static final String CURENT_WROEHOSE_ID_REJECTEDORDER = "curent_wroehose_id_rejectedorder";// 选中的退货订单仓库id
    public static final String CURENT_WROEHOSE_OUT_ID = "CURENT_WROEHOSE_OUT_id";// 选中的出库仓库id

    public static final String PUSH_BILL_TYPE = "PUSH_BILL_TYPE";

    public static final String CURENT_PREORDER_JSON = "preOrderJson";// 当前打开的预订单草稿

    public static final String CURENT_EXISTPRESENT_GOODS = "existPresentGoods"; //是否可添加赠品的标记，用于在标记之前未产生赠品缓存空间时占位

    public static final String CURENT_PRICE_TYPE = "CURENT_PRICE_TYPE";// 选中的价格类型 1一级价格2二级价格
    // 3三级价格4四级价格5五级价格';

    public static final String PRINT_INFO = "print_info";
    public static final String DISABLE_AUTO_PRINT = "disableAutoPrint";// 跳过自动打印
    public static final String PRINT_BLUETOOTH_ADDRESS = "print_bluetooth_address";
    // 查询库存选中的仓库id 名称
    public static final String LAST_QUERY_STOCK_ID = "LAST_QUERY_STOCK_ID";
    public static final String LAST_QUERY_STOCK_NAME = "LAST_QUERY_STOCK_NAME";
    public static final String SHOW_EMPTY_STOCK = "showEmptyStock";// 查询库存是否显示空库存
    public static final String SHOW_UNUSE_STOCK = "showUnUseyStock";// 查询库存是否显示停用库存

    public static final String LAST_ROUTE_SELECT = "last_route_select";// 上次配送单线路选择

    public static final String LAST_SYNC_TIME_WAREHOUSE = "last_sync_time_warehouse";// 同步数据的上次时间
    public static final String LAST_SYNC_TIME_CONSUMER = "last_sync_time_consumer";// 同步数据的上次时间
    public static final String LAST_SYNC_TIME_GOODS = "last_sync_time_goods";// 同步数据的上次时间
    public static final String LAST_SYNC_TIME_ENVENTLOG = "last_sync_time_enventlog";// 同步数据的上次时间
    public static final String LAST_SYNC_TIME_ROUNT = "last_sync_time_rount";// 同步数据的上次时间
    public static final String LAST_SYNC_TIME_GOODS_MATERIAL = "last_sync_time_goods_material";
    public static final String LAST_SYNC_TIME_GOODS_PRICEPLAN = "last_sync_time_goods_priceplan";
    public static final String LAST_SYNC_TIME_ACCOUNT = "last_sync_time_account";
    /**
     * Uses the "yyyy-MM-dd HH:mm:ss" layout; any code that parses or compares it against a stored
     * sync time has to use the same pattern.
     */
    public static final String DEFAULT_SYNC_TIME = "2016-01-01 00:00:00";

    public static final String CURR_USER_CID = "curr_user_cid";
    public static final String CURR_USER_UID = "curr_user_uid";
    public static final String SERIAL_OBJ = "SERIAL_OBJ";
    public static final String SERIAL_OBJ2 = "SERIAL_OBJ2";
    public static final String WORKER_ID = "worker_id";
    public static final String WORK_SALESMAN = "WORK_SALESMAN";
    public static final String SETTLE_CUSTOMER_ID = "SETTLE_CUSTOMER_ID";
    public static final String SETTLE_CUSTOMER_NAME = "SETTLE_CUSTOMER_NAME";
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final String CUSTOMER_NAME = "CUSTOMER_NAME";
    public static final String WAREHOUSE_ID = "WAREHOUSE_ID";
    public static final String BILL_ID = "billId";
    public static final String BILL_TYPE = "billType";
    public static final String BILL_NUM = "BILL_NUM";
    /**
     * 9999999999.99 is above the int range (about 2.1e9), so an amount checked against this cap
     * must stay a double or long, not be narrowed to int first.
     */
    public static final double BILL_MAX_AMOUNT = 9999999999.99;
    // startActivityForResult 的 requestCode
    public static final int CUSTOMER_REQUESTCODE = 1001;
    public static final int CUSTOMER_RESULTCODE = 1002;
    public static final int BRANCH_SELECT_REQUESTCODE = 2000;
    // startActivityForResult 的 resultCode
    public static final int RESULT_SUCCESS = 999;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1011;
    public static final int COSTADD_REQUESTCODE = 1016;
    public static final int COSTEDIT_REQUESTCODE = 1017;
    public static final int COSTDELETE_RESULT_CODE = 998;
    public static final String COST_DELETE_ID = "delete_id";
    public static final int ORDER_GOODS_REQUESTCODE = 1018;
    public static final int PRESENT_GOODS_RESULTCODE = 1015;
    public static final String CURENT_CUSTOMER_ID = "CURENT_CUSTOMER_ID";// 整个流程：goods,accountbalance统一使用的customer;

    // 修改的商品时候是单品点击
    public static final int GOODS_SINGLE_OPENADD_REQUESTCODE = 10004;
    public static final int CUSTOMER_REQUESTCODE2 = 10001;
    public static final int CUSTOMER_RESULTCODE2 = 10002;
    public static final int GOODS_SEARCH_REQUESTCODE = 10003;
    // 另一种场景起来的搜索
    public static final int GOODSADD_REQUESTCODE = 10200;
    public static final int GOODSADD_RESULTCODE = 10211;

    public static final String INTENT_TYPE = "intentType";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String UNIT_TEST = "UNIT_TEST";
    public static final String OPENPAGE_TYPE = "OPENPAGE_TYPE";
    public static final int PAY_ACCOUNT_SELECT = 29999;
    // 传送图片
    public static final int PHOTO_REQUEST_GALLERY = 1008;
    // 传送打开相机
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1007;
    // 裁剪图片的类型
    public static final int PHOTO_REQUEST_CUT = 1009;
    public static final int REQUEST_CAMERA = 1010;
    // 商品扫码对应的msg_code
    public static final int GOODSSCANNER_REQUESTCODE = 1020;
    public static final int GOODSSCANNER_RESULTCODE = 1021;

    public static final int PRINT_REQUESTCODE = 1005;
    public static final int PRINT_RESULTCODE = 1006;

    public static final int GOODS_REQUESTCODE = 1003;
    public static final int GOODS_RESULTCODE = 1004;

    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";

    public static final String DATE_START = "DATE_START";
    public static final String DATE_END = "DATE_END";

    public static final String DATE_TIME = "date_time";
    public static final String DATE_TYPE = "DATE_TYPE";

    public static final String SELECT_REPORTS = "select_reports";
    public static final String SELECT_ITEMS = "select_items1";

    public static final String SAVE_VIEW_BILL_LAST_INDEX = "save_view_bill_last_index";

    public static final String IS_OPNE_MAP_FOR_PUSH = "is_opne_map_for_push";

    public static final double PRICE_NONE = -1.0d;// 商品价格为负值，但是价格为负值之后显示效果不好，因此通过该标记标识价格为空，例如查询商品价格为空的时候即查询该价格为负值的商品

    public static final String TYPE_SELECT_PRE = "TYPE_SELECT_PRE";

    /**
     * Holds the same default as CHART_DEFAULT_ROWS in text form; change both together so string
     * and int users agree.
     */
    public static final String CHART_DEFAULT_COUNT = "10";
    public static final int CHART_DEFAULT_ROWS = 10;

    // 默认商品生产日期
    public final static String DEFAULT_PRODUCT_DATE_LITERAL = "无生产日期";
    /**
     * Same placeholder date as DEFAULT_PRODUCT_DATE_NOSTRIP with dashes added; 1970-01-01 is the
     * first day of the Unix epoch.
     */
    public final static String DEFAULT_PRODUCT_DATE = "1970-01-01";
    public final static String DEFAULT_PRODUCT_DATE_NOSTRIP = "19700101";

    public final static String SALE_DELIVER_MAN = "SALE_DELIVER_MAN"; // 发货人
    public final static String REJECT_DELIVER_MAN = "REJECT_DELIVER_MAN"; // 收货人

    public static final String PRESENT_GOODS_ENABLED = "presentGoodsEnabled";  //前端设置赠品页面是否显示

    public static final int ACCESS_FINE_LOCATION_CODE = 1012;
    public static final int BLUETOOTH_ADDRESS = 1013;

    /**
     * As an int hex literal 0x80000000 equals Integer.MIN_VALUE (-2147483648), so it cannot
     * collide with any non-negative code.
     */
    public static final int NETWORK_ERROR = 0x80000000;
    /**
     * The int, long and Double defaults all hold -100; a sentinel check has to compare against the
     * constant of the matching type.
     */
    public static final int INT_DEFAULT_VALUE = -100;
    public static final long LONG_DEFAULT_VALUE = -100L;
    /**
     * Boxed Double: == between two Double objects compares references, so compare with equals() or
     * unbox to double before testing for the default.
     */
    public static final Double DOUBLE_DEFAULT_VALUE = -100.0;
    public static final String STRING_DEFAULT_VALUE = "";

    public static final String UUID = "UUID";

    public static final long ID_NONE = -1;// id为空值，用作查询方法的标志
    public static final int PRINT_STOCK_INFO = 112;

    public static final int PRINT_TODAY_SUM = 111;
    public static final double ERROR_TOTAL = 0.000001;

    public static final int TIMER_TIME = 500;// 计时器时长 毫秒为单位

    public static final int LENGTH = 5;

    /**
     * These codes must be matched as whole strings: "pg" and "pp" share their first letter, so
     * testing only the first character cannot tell them apart.
     */
    public final static String TYPE_BANK = "b";
    public final static String TYPE_CASH = "c";
    public final static String TYPE_PREGIVE = "pg";

    public final static String TYPE_PREPAY = "pp";
    public final static String TYPE_OTHER = "o";

    /**
     * Same letters as CurrUnitId.BASE_UNITID, MID_UNITID and PKG_UNITID; the two sets are separate
     * fields, so a change to one set must be copied to the other.
     */
    public static final String UNITID_BASE = "B";
    public static final String UNITID_MID = "M";
    public static final String UNITID_PKG = "P";

    /**
     * Mutable default -1, a value no IntentType constant carries; any class can overwrite it and
     * the new value is then seen process-wide.
     */
    public static int INTENT_TYPE_VALUE = -1;

    public static final int RED_DASH_OLD_BILL_TO_TIP = 110014;// 红虚线单据状态
    /**
     * These result codes exceed 65535, which is allowed because the 16-bit limit applies only to
     * request codes.
     */
    public static final int GOODS_SUBMIT_RESULTCODE = 100041;// 商品提交之后
    public static final int GOODS_DELETE_RESULTCODE = 100042;// 商品删除之后

    public static final int GOODS_SALE_LINKED_SALE_ORDER_DORED = 110008;

    public static final String CARRYON_BILL_STATUS = "CARRYON_BILL_STATUS";

    /**
     * Codes are strings, so a server reply is matched by comparing its text with getValue(); there
     * is no lookup from a code string back to a constant.
     */
    public enum ServerRetCode {

        SAFETOKEN_INVALID("100000"),
        USER_DISABLE("100001"),
        USER_NOT_EXSIT("100002"),
        UUID_EXSIT("100004"),
        ACCESSTOEKN_ERROR("100005");

        private final String value;

        ServerRetCode(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    public interface ActivityResultCode {

        public static final int ReportFilter = 5000;
    }

    /**
     * The code sits in a mutable field behind setType; each enum constant is a single shared
     * instance, so setType changes getType() for every caller until the process ends.
     */
    public enum MoneyType {
        /** 本期欠款 */
        DEBT(1),
        /**
         * 本次优惠
         */
        DISCOUNT(2),
        /**
         * 收货款合计
         */
        PAY(3);

        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        MoneyType(int type) {
            this.type = type;
        }
    }

    /**
     * Keys "1" to "4"; setKey mutates the shared constant in the same process-wide way as
     * MoneyType.setType.
     */
    public enum RightType {
        BILL("1"), REPORT("2"), DOCUMENT("3"), MANAGE("4");

        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        RightType(String key) {
            this.key = key;
        }
    }

    /**
     * Values 1000 to 1006 are declared out of numeric order, so ordinal() does not follow
     * getValue(); there is no method that turns an int back into a constant.
     */
    public enum IntentType {
        TransformOrder(1006),
        BillDeliver(1003),
        BillSummary(1000),
        AddBill(1001),
        ViewBill(1002),
        VISIT_ORDER(1004),
        VIEW_HISTORY(1005);

        private final int value;

        IntentType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    public enum State {
        NORMAL(0), DISABLED(1);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    public enum BillState {
        DRAFT(0), AUDIT(1), SUBMIT(2), SERVER_AUDIT(3), SERVER_UNAUDIT(4), SERVER_UNAPPROVE(4);

        private final int value;

        BillState(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    public enum NotificationRecordType {
        SYSTEM(1), WARNNING(2), CONSUMER(3);

        private final int value;

        NotificationRecordType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Values do not follow declaration order (COST_AGREE 8 comes after STOCK_REPORT 9, LOAN_BILL
     * 16 and BACK_BILL 17 come last), so persist and compare getValue(), never ordinal().
     * getName() returns the label, while the inherited name() still returns the identifier, e.g.
     * "PRE_ORDER".
     */
    public enum BillType {
        UNKNOWN(-1, "未知类型单据"),
        NORMAL(0, "销售单"),
        REJECTED(1, "退货单"),
        ORDER(2, "销售订单"),
        PAID(3, "收款单"),
        MOVE(4, "调拨单"),
        COST(5, "费用支出"),
        REJECTED_ORDER(6, "退货订单"),
        PRE_ORDER(7, "订货单"),
        STOCK_REPORT(9, "库存上报"),
        COST_AGREE(8, "费用合同"),
        PAY_ADVANCE(10, "预收款单"),
        PURCHASE_ORDER(11, "采购单"),
        UNSIGN_ORDER(12, "代签收"),
        SIGNED_ORDER(13, "已签收"),
        MOVE_SHIP(14, "装车调拨"),
        MOVE_STOCK(15, "回库调拨"),
        PUSH(20, "推送单据"),
        INVENTORY(21, "盘点单"),
        UPLOAD_GOODS(22, "商品上报"),
        LOAN_BILL(16, "借货单"),
        BACK_BILL(17, "还货单");

        private final int value;
        private final String name;

        BillType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public final int getValue() {
            return value;
        }

        public final String getName() {
            return name;
        }

        /**
         * Accepts 14 of the 22 constants; UNKNOWN (-1), UNSIGN_ORDER (12), SIGNED_ORDER (13),
         * MOVE_SHIP (14), MOVE_STOCK (15), PUSH (20), INVENTORY (21) and UPLOAD_GOODS (22) give
         * false. For example isBillType(14) is false even though getBillEnum(14) returns
         * MOVE_SHIP.
         */
        public static boolean isBillType(int value) {
            if ((Constants.BillType.NORMAL.getValue() == value)
                || (Constants.BillType.REJECTED.getValue() == value)
                || (Constants.BillType.ORDER.getValue() == value)
                || (Constants.BillType.PAID.getValue() == value)
                || (Constants.BillType.MOVE.getValue() == value)
                || (Constants.BillType.COST.getValue() == value)
                || (Constants.BillType.REJECTED_ORDER.getValue() == value)
                || (Constants.BillType.PRE_ORDER.getValue() == value)
                || (Constants.BillType.STOCK_REPORT.getValue() == value)
                || (Constants.BillType.COST_AGREE.getValue() == value)
                || (Constants.BillType.PURCHASE_ORDER.getValue() == value)
                || (Constants.BillType.PAY_ADVANCE.getValue() == value)
                || (Constants.BillType.LOAN_BILL.getValue() == value)
                || (Constants.BillType.BACK_BILL.getValue() == value)
                ) {
                return true;
            }

            return false;
        }
    }

    /**
     * Covers MOVE_SHIP, MOVE_STOCK and INVENTORY, which isBillType rejects, but not UNSIGN_ORDER
     * (12), SIGNED_ORDER (13), PUSH (20) or UPLOAD_GOODS (22); those and any unknown int fall
     * through to UNKNOWN, e.g. getBillEnum(99) is UNKNOWN, whereas getBillTypeByEnumCode(99) is
     * ORDER.
     */
    public static BillType getBillEnum(int value) {
        // Starting from UNKNOWN means a value that matches no branch is returned unchanged as
        // UNKNOWN rather than null.
        BillType billType = BillType.UNKNOWN;
        if (value == BillType.NORMAL.getValue()) {
            billType = BillType.NORMAL;
        } else if (value == BillType.REJECTED.getValue()) {
            billType = BillType.REJECTED;
        } else if (value == BillType.ORDER.getValue()) {
            billType = BillType.ORDER;
        } else if (value == BillType.PAID.getValue()) {
            billType = BillType.PAID;
        } else if (value == BillType.MOVE.getValue()) {
            billType = BillType.MOVE;
        } else if (value == BillType.MOVE_SHIP.getValue()) {
            billType = BillType.MOVE_SHIP;
        } else if (value == BillType.MOVE_STOCK.getValue()) {
            billType = BillType.MOVE_STOCK;
        } else if (value == BillType.COST.getValue()) {
            billType = BillType.COST;
        } else if (value == BillType.REJECTED_ORDER.getValue()) {
            billType = BillType.REJECTED_ORDER;
        } else if (value == BillType.PRE_ORDER.getValue()) {
            billType = BillType.PRE_ORDER;
        } else if (value == BillType.COST_AGREE.getValue()) {
            billType = BillType.COST_AGREE;
        } else if (value == BillType.STOCK_REPORT.getValue()) {
            billType = BillType.STOCK_REPORT;
        } else if (value == BillType.PAY_ADVANCE.getValue()) {
            billType = BillType.PAY_ADVANCE;
        } else if (value == BillType.PURCHASE_ORDER.getValue()) {
            billType = BillType.PURCHASE_ORDER;
        } else if (value == BillType.INVENTORY.getValue()) {
            billType = BillType.INVENTORY;
        } else if (value == BillType.LOAN_BILL.getValue()) {
            billType = BillType.LOAN_BILL;
        } else if (value == BillType.BACK_BILL.getValue()) {
            billType = BillType.BACK_BILL;
        }
        return billType;
    }

    /**
     * getType writes these prefixes and getBillTypeInt reads them back; APPROVELEAVE has no
     * BillType counterpart and is produced by neither method.
     */
    public static enum BillSummaryType {
        LOAN_BILL("JH"),
        BACK_BILL("HH"),
        NORMAL("XS"),
        REJECTED("TH"),
        ORDER("XD"),
        PAID("SK"),
        REJECTED_ORDER("TD"),
        COST("FY"),
        MOVE("DB"),
        PRE_ORDER("DH"),
        COST_AGREE("FH"),
        PAY_ADVANCE("YS"),
        PURCHASE_ORDER("CG"),
        UNSIGN_ORDER("US"),
        SIGNED_ORDER("AS"),
        STOCK_REPORT("KS"),
        INVENTORY("PD"),
        APPROVELEAVE("KQQJ");// 考勤

        private final String value;

        BillSummaryType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Returns "" for UNKNOWN, PUSH (20), UPLOAD_GOODS (22) and any unlisted int, e.g. getType(20)
     * is "", so a caller that builds a bill number from the result gets no prefix for those types.
     */
    public static String getType(int value) {
        if (value == BillType.NORMAL.getValue()) {
            return BillSummaryType.NORMAL.getValue();
        } else if (value == BillType.REJECTED.getValue()) {
            return BillSummaryType.REJECTED.getValue();
        } else if (value == BillType.ORDER.getValue()) {
            return BillSummaryType.ORDER.getValue();
        } else if (value == BillType.PAID.getValue()) {
            return BillSummaryType.PAID.getValue();
        } else if (value == BillType.MOVE.getValue() || value == BillType.MOVE_SHIP.getValue()
                || value == BillType.MOVE_STOCK.getValue()) {
            return BillSummaryType.MOVE.getValue();
        } else if (value == BillType.COST.getValue()) {
            return BillSummaryType.COST.getValue();
        } else if (value == BillType.REJECTED_ORDER.getValue()) {
            return BillSummaryType.REJECTED_ORDER.getValue();
        } else if (value == BillType.PRE_ORDER.getValue()) {
            return BillSummaryType.PRE_ORDER.getValue();
        } else if (value == BillType.COST_AGREE.getValue()) {
            return BillSummaryType.COST_AGREE.getValue();
        } else if (value == BillType.STOCK_REPORT.getValue()) {
            return BillSummaryType.STOCK_REPORT.getValue();
        } else if (value == BillType.PAY_ADVANCE.getValue()) {
            return BillSummaryType.PAY_ADVANCE.getValue();
        } else if (value == BillType.PURCHASE_ORDER.getValue()) {
            return BillSummaryType.PURCHASE_ORDER.getValue();
        } else if (value == BillType.INVENTORY.getValue()) {
            return BillSummaryType.INVENTORY.getValue();
        } else if (value == BillType.LOAN_BILL.getValue()) {
            return BillSummaryType.LOAN_BILL.getValue();
        } else if (value == BillType.BACK_BILL.getValue()) {
            return BillSummaryType.BACK_BILL.getValue();
        } else if (value == BillType.UNSIGN_ORDER.getValue()) {
            return BillSummaryType.UNSIGN_ORDER.getValue();
        }else if (value == BillType.SIGNED_ORDER.getValue()) {
            return BillSummaryType.SIGNED_ORDER.getValue();
        } else {
            return "";
        }
    }

    // 從單據類型轉換BillType
    public static BillType getBillTypeByEnumCode(int code) {
        // A linear scan over all 22 constants, so unlike getBillEnum it matches every declared
        // value, including PUSH (20) and UPLOAD_GOODS (22), and -1 returns UNKNOWN.
        for (BillType type : BillType.values()) {
            if (code == type.getValue()) {
                return type;
            }
        }
        // A code that matches no constant returns ORDER rather than UNKNOWN:
        // getBillTypeByEnumCode(99) gives ORDER, the same result as a real 2.
        return BillType.ORDER;
    }

    // 從單據簡稱字符串重獲得BillType
    public static int getBillTypeInt(String billNo) {
        // Reverses getType by prefix, e.g. "XD..." -> 2. Empty input gives -1 (UNKNOWN). "KQQJ"
        // has no branch and also gives -1. No current prefix begins with another, so branch order does not matter yet. A new
        // prefix that starts with an existing one must be tested before it.
        if (StringUtils.isEmpty(billNo)) {
            // Returning here keeps blank input away from the startsWith calls below.
            return (BillType.UNKNOWN.getValue());
        }
        // Matching is case-sensitive and prefix-only: "XS001" gives 0 while "xs001" gives -1.
        if (billNo.startsWith(BillSummaryType.NORMAL.getValue())) {
            return (BillType.NORMAL.getValue());
        } else if (billNo.startsWith(BillSummaryType.REJECTED.getValue())) {
            return (BillType.REJECTED.getValue());
        } else if (billNo.startsWith(BillSummaryType.ORDER.getValue())) {
            return (BillType.ORDER.getValue());
        } else if (billNo.startsWith(BillSummaryType.PAID.getValue()) ) {
            return (BillType.PAID.getValue());
        } else if (billNo.startsWith(BillSummaryType.MOVE.getValue())) {
            return (BillType.MOVE.getValue());
        } else if (billNo.startsWith(BillSummaryType.COST.getValue())) {
            return (BillType.COST.getValue());
        } else if (billNo.startsWith(BillSummaryType.REJECTED_ORDER.getValue())) {
            return (BillType.REJECTED_ORDER.getValue());
        } else if (billNo.startsWith(BillSummaryType.PRE_ORDER.getValue())) {
            return (BillType.PRE_ORDER.getValue());
        } else if (billNo.startsWith(BillSummaryType.STOCK_REPORT.getValue())) {
            return (BillType.STOCK_REPORT.getValue());
        } else if (billNo.startsWith(BillSummaryType.COST_AGREE.getValue())) {
            return (BillType.COST_AGREE.getValue());
        } else if (billNo.startsWith(BillSummaryType.PAY_ADVANCE.getValue())) {
            return(BillType.PAY_ADVANCE.getValue());
        } else if (billNo.startsWith(BillSummaryType.PURCHASE_ORDER.getValue())) {
            return(BillType.PURCHASE_ORDER.getValue());
        } else if (billNo.startsWith(BillSummaryType.UNSIGN_ORDER.getValue())) {
            // "US" and "AS" read back as 12 and 13, which getBillEnum does not map, so
            // getBillEnum(getBillTypeInt("US...")) returns UNKNOWN.
            return(BillType.UNSIGN_ORDER.getValue());
        } else if (billNo.startsWith(BillSummaryType.SIGNED_ORDER.getValue())) {
            return(BillType.SIGNED_ORDER.getValue());
        } else if (billNo.startsWith(BillSummaryType.LOAN_BILL.getValue())) {
            return(BillType.LOAN_BILL.getValue());
        } else if (billNo.startsWith(BillSummaryType.BACK_BILL.getValue())) {
            return(BillType.BACK_BILL.getValue());
        } else if (billNo.startsWith(BillSummaryType.INVENTORY.getValue())) {
            return(BillType.INVENTORY.getValue());
        } else {
            // 未知类型单据
            return (BillType.UNKNOWN.getValue());
        }
    }

    /**
     * Returns null for every type without a branch, such as MOVE_SHIP, MOVE_STOCK, STOCK_REPORT,
     * PURCHASE_ORDER, LOAN_BILL, BACK_BILL or INVENTORY, so callers must check for null before
     * starting it. NORMAL, ORDER and REJECTED all map to SaleBillActivity, and no bill id or bill
     * type extra is set here.
     */
    public static Intent getBillIntentByBillType(Context context, int intBillType) {
        Intent intent = null;
        if ((intBillType == Constants.BillType.NORMAL.getValue())
                || (intBillType == Constants.BillType.ORDER.getValue())
                || (intBillType == Constants.BillType.REJECTED.getValue())) {
            intent = new Intent(context, SaleBillActivity.class);
        } else if (intBillType == Constants.BillType.REJECTED_ORDER.getValue()) {
            intent = new Intent(context, RejectedOrderBillActivity.class);
        } else if (intBillType == Constants.BillType.PAID.getValue()) {
            intent = new Intent(context, PaidBillActivity.class);
        } else if (intBillType == Constants.BillType.COST.getValue()) {
            intent = new Intent(context, CostPaySummaryActivity.class);
        } else if (intBillType == Constants.BillType.COST_AGREE.getValue()) {
            intent = new Intent(context, CostAgreementActivity.class);
        } else if (intBillType == Constants.BillType.PRE_ORDER.getValue()) {
            intent = new Intent(context, PreOrderBillActivity.class);
        }else if (intBillType == Constants.BillType.PAY_ADVANCE.getValue()) {
            // The "fromType" key is a bare literal rather than a constant in this class, so the
            // screen that reads it must use exactly the same text.
            intent = new Intent(context, PayAdvanceActivity.class);
            // 来源：保存单据
            intent.putExtra("fromType", 3);
        } else if (intBillType == Constants.BillType.MOVE.getValue()) {
            intent = new Intent(context, MoveBillActivity.class);
        }
        return intent;
    }

    // 客戶端保持一個單據同步到雲端的狀態
    public enum SyncBillState {

        SYNC_SUCCESSFUL(1), SYNC_FAILED(-1), POST(2);

        private final int value;

        SyncBillState(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * 首页显示数据的选项, 存为 SHOWDATA 类型的 DataTemp 行
     */
    public enum ShowDataKey {
        AMOUNTSELECTED("amount_selected"), VISITCOUNTSELECTED("visit_count_selected"),
        CONSUMERSCOUNTSELECTED("consumers_count_selected");

        private final String key;

        ShowDataKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public enum DataTempType {
        /**
         * setType mutates the shared constant for every caller; ShowDataKey entries are stored
         * under SHOWDATA, so they depend on it keeping "showdata".
         */
        CONSUMER("consumer"), GOODS("goods"), PRINT_COUNT("print_count"), SHOWDATA("showdata");

        private String type;

        DataTempType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    // 客戶端保持一個單據在應用層的狀態
    public enum CloudBillState {

        /**
         * Ids are strings: TO_DELIVER uses "notSync" and the others "-1" to "8", so code that
         * parses an id as a number has to handle TO_DELIVER first. As with BillType, getName()
         * returns the label and name() returns the identifier.
         */
        TO_DELIVER("待发送", "notSync"),
        DELIVERED("发送中", "1"),
        DELIVER_FAILED("发送失败", "-1"),
        NOT_WAREHOUSE("待出/入库", "2"),
        AREADY_WAREHOUSE("已出/入库", "3"),
        // 配送单才用到
        TO_ASIGN("待签收", "4"),
        SIGNED("已签收", "5"),
        PAID("已结账", "6"),
        SETTELD("已结算", "7"),
        SELF_FINISHED("自配出库完成", "8");

        private final String name;
        private final String id;

        CloudBillState(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public final String getName() {
            return name;
        }

        public final String getId() {
            return id;
        }
    }

    /**
     * Codes 0 to 4 follow declaration order, so getType() equals ordinal() only while setType is
     * never called; setType mutates the shared constant process-wide.
     */
    public enum DateType {
        TODAY(0), YESTODAY(1), OTHER(2), OTHER_START(3), OTHER_END(4);

        private int type;

        DateType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

    /**
     * Interface fields are implicitly public static final; the codes run consecutively from 6000
     * to 6005, so the next unused one is 6006.
     */
    public interface HandlerMessageCode {
        int OK = 6000;
        int ERROR = 6001;
        int DENY = 6002;
        int FINISH = 6003;
        int NONE = 6004;
        int START = 6005; // 开始
    }

    /**
     * Each value string equals its constant's identifier, so getValue() and name() agree; renaming
     * a constant without changing its string breaks that match.
     */
    public enum BillTypeForPrint {
        TODAY_SUMMARY_SALERTNCOLLECT("TODAY_SUMMARY_SALERTNCOLLECT"), //日结单 自定义  退货金额或回收空桶此单位
        TODAY_SUMMARY_SALECOLLECT("TODAY_SUMMARY_SALECOLLECT"),   //日结单 自定义  销售金额计价单位
        TODAY_SUMMARY_RTNGOODSAMOUNT("TODAY_SUMMARY_RTNGOODSAMOUNT"), //日结单 自定义  退货指定计价单位
        TODAY_SUMMARY_SALEGOODS("TODAY_SUMMARY_SALEGOODS"),     //今日总结   自定义    销售金额显示
        TODAY_SUMMARY_RETURNGOODS("TODAY_SUMMARY_RETURNGOODS"),  //今日总结   自定义   退货显示
        TODAY_SUMMARY_GIVENGOODS("TODAY_SUMMARY_GIVENGOODS"),    //今日总结   自定义   赠品
        GATHERING_AND_DEBT("GATHERING_AND_DEBT"),               //销售单 自定义  欠款
        GATHERING_RESERVE("GATHERING_RESERVE"),                 //销售单  自定义  现收款
        GATHERING_COST_PAY("GATHERING_COST_PAY"),               //费用单 自定义   金额
        GATHERING_PREPAY("GATHERING_PREPAY");                   //预收款单 自定义  收款

        BillTypeForPrint(String value) {
            this.value = value;
        }

        private final String value;

        public String getValue() {
            return value;
        }
    }

    public interface Bill {
        /**
         * Boxed Integer: only values from -128 to 127 are guaranteed to share one cached instance,
         * so compare 5000 with equals() or unbox it, not with ==.
         */
        Integer STATUS_MENU_SELECTED = 5000;
    }

    public interface CurrUnitId {
        /**
         * Interface fields declared without modifiers are still public static final.
         */
        static String BASE_UNITID = "B";// 基本单位
        static String MID_UNITID = "M";// 中间单位
        static String PKG_UNITID = "P";// 包装单位
    }

    public interface Pay {
        /**
         * Like Bill.STATUS_MENU_SELECTED, these boxed codes of 1000 and above lie outside the
         * Integer cache, so == between two Integer objects may be false even when the values
         * match.
         */
        Integer STATUS_VIEW_PAYLIST = 1000;
        Integer STATUS_DIALOG_PAY = 1001;
        Integer STATUS_VIEW_PAYA_MONEY = 1002;
        Integer STATUS_VIEW_PAYB_MONEY = 1003;
        Integer STATUS_VIEW_PAY = 1004;// 结算收款
        Integer STATUS_VIEW_PAYA_MONEY_DEFAULT = 1005;// 默认内容的应收款

        Integer STATUS_VIEW_PAY_BILL = 1006; // 收款单弹出的界面
        Integer STATUS_ROOT_PAY_VIEW = 1007;

        String ACCOUNT_PREGIVE_CUSTOMIZE = "ACCOUNT_PREGIVE_CUSTOMIZE";// 自定义银行

        long ACCOUNT_ID_BILLSUMMARY_DEFAULT = 0;

        String PARAMS_GETCONSUMERMORERETDATA = "100";
    }

    public interface Paging {
        int GOOD_PAGE_SIZE = 50;
    }

    public interface WAREHOUSE {
        int WARE_IN = 1;
        int WARE_OUT = 2;
    }

    public interface IntentExtraName {
        public static final String PRICE_TYPE = "priceType";
        /**
         * Holds the same text as Constants.BILL_TYPE ("billType"), so an extra written with either
         * constant is read by the other.
         */
        public static final String BILL_TYPE = "billType";
        public static final String TOPBAR_MONEY = "TOPBAR_MONEY";
        public static final String CONSUMER = "consumer";
        public static final String IS_MULTIPLE_SELECT_GOOD = "is_multiple_select_good";
    }

    public interface RET {
        int IS_RET = 1;
        int RET_MSG = 2;
    }

    public interface PREFERENCE_KEY {
        String USER_ROLE = "USER_ROLE";
    }

    /**
     * Values are lower-case forms of the identifiers, not equal to name(), so match incoming text
     * against getValue().
     */
    public static enum AddGoodsSource {
        VOICE("voice"),// 语音输入
        BILL_SEARCH("bill_search"),// 单据搜索
        GOODS_SEARCH("goods_search"),// 商品搜索
        SCAN_CODE("scan_code");// 扫码

        private final String value;

        AddGoodsSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public interface GOOD_REMARK {
        String DISCOUNT = "打折";
        String SPECIAL = "特价";
        String DISPLAY = "陈列";
        String OTHER = "其它";
    }

    /**
     * UUID here is "uuid", while Constants.UUID is "UUID"; as keys they are different, so a value
     * written under one is not found under the other.
     */
    public interface GETBILLBYUUID {
        String ERROR_CODE = "DB0001";
        String UUID = "uuid";
        String BILL_NO = "billNo";
    }

    public interface PAY_ACCOUNT_TOP {
        String T_PAY_TOP = "T_PAY_TOP";
        /**
         * TOP_1 and TOP_2 are boxed but fall within the Integer cache range -128 to 127, so
         * autoboxing gives shared instances for them.
         */
        Integer TOP_1 = 1;
        Integer TOP_2 = 2;
    }

}
