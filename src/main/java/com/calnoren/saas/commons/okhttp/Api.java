/*
 * Lists the remote actions as a nested enum, where each constant carries an action string that
 * getValue returns. Constant names and strings often differ: systemGlobalConfig yields
 * hotGlobalConfig, for example. Code that needs the string must therefore call getValue, not
 * name(). A few strings belong to more than one constant, so anything keyed on the string treats
 * those constants as one. The log tables in ApiLogImpl are keyed this way. The interface declares
 * no methods of its own and only holds the enum.
 */
package com.calnoren.saas.commons.okhttp;

public interface Api {

    /**
     * Constants take their ordinal from declaration order. Inserting one in the middle shifts
     * ordinal() and compareTo for every constant after it, while the strings from getValue stay
     * the same.
     */
    enum ACTION {
        getEventLogConfig("getEventLogConfig"),

        getServerTime("getServerTime"),

        /**
         * The constant is named systemGlobalConfig but carries hotGlobalConfig. That is a
         * different string from getGlobalConfig, which GETGLOBALCONFIG further down carries.
         */
        systemGlobalConfig("hotGlobalConfig"),

        /**
         * 登陆
         */
        LOGIN("login"),
        /**
         * This constant and LOGIN carry separate strings, login and loginByVerCode, so code keyed
         * on one string does not match the other.
         */
        loginByVerCode("loginByVerCode"),
        /**
         * ApiLogImpl enters both AFTER_LOGIN and LOGIN in its log table, under afterLogin and
         * login.
         */
        AFTER_LOGIN("afterLogin"),

        /**
         * 销售单
         */
        GETSALEBILLLIST("getSaleBillList"),

        GETCUSTOMERLIST("getCustomerList"),

        GETSTORELIST("getStoreList"),

        GETGOODSLIST("getGoodsList"),

        ADDSALEBILL("addSaleBill"),

        ADDPURCHASEBILL("addPurchaseBill"),

        ADDCONSUMERPREPAYBILL("addConsumerPrepayBill"),

        approveConsumerPrepayBill("approveConsumerPrepayBill"),

        ADDMOVEBILL("addMoveBill"),

        GETBILLBYUUID("getBillByUuid"),

        APPROVEMOVEBILL("approveMoveBill"),

        getGoodsContractInfo("getGoodsContractInfo"),

        /**
         * 客户管理
         */
        GETAREALIST("getAreaList"),
        GETAREALISTBYWORKOPERID("getAreaListByWorkoperId"),
        GETBRANDLIST("getBrandList"),
        GETGROUPLIST("getGroupList"),

        /**
         * The name suggests a level list, but the string is getConsumerGradeGradeList. Search by
         * that string, not by the constant name.
         */
        GETLEVELLIST("getConsumerGradeGradeList"),

        ADDCUSTOMER("addCustomer"),

        GETEDITCONSUMERRIGHT("getEditConsumerRight"),

        /**
         * wms商品管理
         */
        ADDGOODS("addGoods"),

        CHECKGOODSBARCODE("checkGoodsBarcode"),

        GETDICTLIST("getDictList"),

        GETGOODSTYPELIST("getGoodsTypeList"),

        GETGOODSPRICEANDSTOCK("getGoodsPriceAndStock"),

        /* 客户初始同步*/
        GETCONSUMERSYNCUPDATEDATACOUNT("getConsumerSyncUpdateDataCount"),
        /**
         * The consumer, goods, warehouse and PL sync groups follow one pattern: a count action,
         * then an update action, then a delete action. Only the consumer and goods groups add a
         * list variant after the delete action.
         */
        GETCONSUMERSYNCUPDATEDATA("getConsumerSyncUpdateData"),
        GETCONSUMERSYNCDELETEDATA("getConsumerSyncDeleteData"),
        /**
         * This list variant carries its own string, listConsumerSyncUpdateData, which differs from
         * getConsumerSyncUpdateData two lines up.
         */
        listConsumerSyncUpdateData("listConsumerSyncUpdateData"),
        /**
         * 获取销售代表客户调拨商品列表 ？
         */
        GETSEARCHGOODSSYNC("getSearchGoodsSync"),

        /**
         * 获取销售代表商品信息同步数据 ？
         */
        GETWMSSTOCK("getWMSStock"),

        /* 商品初始同步*/
        GETGOODSSYNCUPDATEDATACOUNT("getGoodsSyncUpdateDataCount"),
        GETGOODSSYNCUPDATEDATA("getGoodsSyncUpdateData"),
        GETGOODSSYNCDELETEDATA("getGoodsSyncDeleteData"),
        /**
         * As with the consumer group, the list variant is a separate string from
         * getGoodsSyncUpdateData. The two are distinct keys anywhere they are stored.
         */
        listGoodsSyncUpdateData("listGoodsSyncUpdateData"),
        /*仓位同步*/
        GETWAREHOUSESYNCUPDATEDATACOUNT("getWarehouseSyncUpdateDataCount"),
        GETWAREHOUSESYNCUPDATEDATA("getWarehouseSyncUpdateData"),
        /**
         * The warehouse group stops at count, update and delete and has no list variant.
         */
        GETWAREHOUSESYNCDELETEDATA("getWarehouseSyncDeleteData"),
        /*批号同步*/
        GETGOODSPLSYNCUPDATEDATACOUNT("getGoodsPLSyncUpdateDataCount"),
        GETGOODSPLSYNCUPDATEDATA("getGoodsPLSyncUpdateData"),
        GETGOODSPLSYNCDELETEDATA("getGoodsPLSyncDeleteData"),
        /**
         * 价格体系
         * */
        GET_PRICESTRUCTURE_TABLE("getPriceStructureTable"),

        /* 定向物", 物品同步数据－、关联 */
        GETGOODSMATERIALSYNCDATA("getGoodsMaterialSyncList"),
        GETROUTELIST("getRouteList"),
        GETACCOUNTSYNCUPDATEDATA("getAccountSyncUpdateData"),

        /**
         * 公用
         */
        UPLOADFILES("uploadFiles"),
        UPLOADSEARCHGOODSFILE("uploadSearchGoodsFile"),
        UPLOADHEAD("uploadHead"),

        /**
         * 动态、拜访
         */
        ADDCONSUMERVISITRECORD("addConsumerVisitRecord"),
        GETSALESMANSALERANKINGLIST("getSalesmanSaleRankingList"),
        GETREPORTSALESTRENDLIST("getReportSalesTrendList"),
        GETHOTSALEGOODSLIST("getHotSaleGoodsList"),
        GETBRANDSALEAMOUNTLIST("getBrandSaleAmountList"),
        GETREPORTGOODSUNSALEDLIST("getReportGoodsUnsaledList"),
        GETSALESMANSALEAMOUNTLIST("getSalesmanSaleAmountList"),
        ADDORDERSALEBILL("addOrderSaleBill"),
        GETNEWCONSUMERSCOUNTSBYDATE("getNewConsumersCountsByDate"),

        /**
         * 我的客户--拜访记录
         */
        GETSALESMANVISITCHART("getSalesmanVisitChart"),
        GETCONSUMERSALEAMOUNT("getConsumerSaleAmount"),
        GETSALESMANLIST("getSalesmanList"),

        /**
         * 动态-拜访
         */
        GETSALESMANVISITRANKINGCHART("getSalesmanVisitRankingChart"),

        /**
         * 动态-活跃-详情
         */
        GETCONSUMERACTIVE("getConsumerActive"),

        /**
         * 订单分析-走势
         */

        GETSALEORDERRANKINGLIST("getSaleOrderRankingList"),
        GETSALEORDERAMOUNTANALYZE("getSaleOrderAmountAnalyze"),
        /**
         * 拜访
         */
        ADDPAIDBILL("addPaidBill"),

        /**
         * This string is all lower case, updateapp, as are changepass and restpass below. String
         * keys compare case-sensitively, so changing the case makes a different key.
         */
        UPDATEAPP("updateapp"),
        GETPRINTINFO("getPrintInfo"),
        /**
         * 个人中心
         */
        CHANGEPASS("changepass"),
        GETVERCODE("getVercode"),
        GETEXPERIENCEACCOUT("getExperienceAccout"),
        SAVEEXPERIENCEACCOUT("saveExperienceAccout"),
        RESTPASS("restpass"),

        /**
         * 今日总结
         */
        GETTODAYSUMMARY("getTodaySummary"),
        GETSALESMANCHECK("getSalesmanCheck"),
        UPDATECONSUMERLOCATION("updateConsumerLocation"),
        ADDPHONEDEVICEINFO("addPhoneDeviceInfo"),
        GETTODAYYESTERDAYDATA("getTodayYesterdayData"),
        GETUSERINFO("getUserInfo"),
        GETDEBTSALEBILL("getDebtSaleBill"),
        GETFINANCECONSUMERACCOUNTS("getFinanceConsumerAccounts"),
        GETINFOSTOCKLIST("getInfoStockList"),
        /**
         * The string is getTopNGoodsList, while LIST_TOPN_GOODS_LIST on the next line carries
         * listTopNGoodsList. These are two separate actions despite their similar names.
         */
        GETTOP50GOODS("getTopNGoodsList"),
        LIST_TOPN_GOODS_LIST("listTopNGoodsList"),
        GETRIGHTS("getRights"),
        GETSALEGOODSCOSTPROFIT("getSalegoodsCostProfit"),
        GETSTOCKQUANTITY("getStockQuantity"),
        GETSTOCKQUANTITYBYONE("getStockQuantityByOne"),
        GETSTOCKQUANTITYCOUNT("getStockQuantityCount"),
        GETMOVEDETAILLIST("getMoveDetailList"),
        GETACCOUNT("getAccount"),// 获取快捷登陆的公司信息 不同提供商
        GETPRECISIONCONFIG("getPrecisionConfig"),
        VALIDATEUSER("validateUser"),
        GETGLOBALCONFIG("getGlobalConfig"),
        GETSAFETOKEN("getSafeToken"),
        SENDPHONECODE("sendPhoneCode"),
        VALIDATEPHONECODE("validatePhoneCode"),
        VALIDATESAFETOKEN("validateSafeToken"),
        GETCONSUMERMORE("getConsumerMore"),
        GETCOSTTYPE("getCostType"),
        ADDEXPENDITUREBILL("addExpenditureBill"),
        /**
         * getValue returns approveExpenditureBill both for this constant and for
         * APPROVE_EXPENDITUREBILL further down. A map or comparison keyed on the string cannot
         * tell them apart.
         */
        APPROVEADDEXPENDITUREBILL("approveExpenditureBill"),
        GETBILLLISTBYTYPE("getBillListByType"),
        GETBILLLISTCOUNTBYTYPE("getBillListCountByType"),
        GETDELIVERORDERLIST("getDeliverOrderList"),
        REJECTSIGNSALEORDER("rejectSignSaleOrder"),
        /**
         * 获取单据详情
         */
        GETBILLINFOBYID("getBillInfoById"),
        /**
         * 获取厂家详情列表
         */
        GETSUPPLIERMOREBYID("getSupplierMore"),
        GETSUPPLIERLIST("getSupplierList"),
        GETUSERDEPARTMENTWAREHOUSELIST("getUserDepartmentWarehouseList"),
        GETHISTORYBILLBYCONSUMER("getHistoryBillByConsumer"),
        GETGOODSPRICES("getGoodsPrices"),
        GETSALERETURNMOVEDETAILLIST("getSaleReturnMoveDetailList"),
        GETGOODSBYID("getGoodsById"),
        GETCONSUMERBYID("getConsumerById"),
        GETTODAYSUMMARYDETAIL("getTodaySummaryDetail"),
        GETTODAYSUMMARYDETAILCOUNT("getTodaySummaryDetailCount"),
        COLLECTMONEY("collectMoney"),
        /**
         * The constant is spelled GETCOLLECTMOBEYHISTORY, but its string is
         * getCollectMoneyHistory. A text search for one spelling will not find the other.
         */
        GETCOLLECTMOBEYHISTORY("getCollectMoneyHistory"),
        REVOKESUBMISSION("revokeSubmission"),
        GETCOLLECTDETAIL("getCollectDetail"),
        GETALARMMESSAGE("getAlarmMessage"),
        GETNEWSINFOMESSAGE("getNewsInfoMessage"),
        /**
         * Inside this string, stockwarn is written in lower case. The next constant's string uses
         * StockWarn, so the two differ by case as well as by the Scheduled part.
         */
        GETMESSAGESTOCKWARNLIST("getMessagestockwarnList"),
        getMessageStockWarnScheduledList("getMessageStockWarnScheduledList"),
        ADDPREORDERBILL("addPreOrderBill"),
        GETRFMALARMDETAIL("getRfmAlarmDetail"),
        GETGOODSSTOCK("getGoodsStock"),
        GETCONSUMERRFM("getConsumerRfm"),
        /**
         * The string moveByStock has no get prefix, unlike its constant name. ApiLogImpl stores it
         * in its log table under moveByStock.
         */
        GETMOVEBYSTOCK("moveByStock"),
        GETGOODSBYWAREHOUSEID("getGoodsByWarehouseId"),
        /**
         * The string is listGoodsByWarehouseId, which is distinct from getGoodsByWarehouseId on
         * the line above.
         */
        LIST_GOODS_BY_WAREHOUSEID("listGoodsByWarehouseId"),
        GETWORKOPERMORE("getWorkOperMore"),
        ADDSTOCKREPORT("addStockReport"),
        GETCONSUMERPREORDER("getConsumerPreOrder"),
        GETSALELEFTBACKQUANTITY("getSaleLeftBackQuantity"),//根据销售单明细UUID查询可退量商品信息
        GETSALEORDERLEFTBACKQUANTITY("getSaleOrderLeftBackQuantity"),//根据订单行ID查询可退量商品信息
        GETCOSTCONTRACTUSABLEDETAIL("getCostContractUsableDetail"),//获取费用合同明细列表
        ADDCOSTCONTRACT("addCostContract"),//新增费用合同草稿
        APPROVECOSTCONTRACT("approveCostContract"),//审核费用合同
        GETPRESENTS("getPresents"),//查询费用合同赠品列表
        GETCOSTCONTRACTDETAILBYID("getCostContractDetailById"),//通过id获取单个费用合同明细
        PUSHUSERPOSITION("pushUserPosition"),//上报定位
        SUBMITBURIEDDATA("submitBuriedData"),//提交埋点数据
        REJECTCOSTCONTRACT("rejectCostContract"),//停用费用合同

        GETDELIVERYMAN("getDeliveryman"), //获取用户配送员信息
        GETCONSUMERDISABLEDTIP("getConsumerDisabledTip"), //修改客户状态接口提醒

        REDBILLBYID("redBillById"),//销售单，退货单，坏损单冲红
        RED_CHECK_BY_ID_AND_TYPE("redCheckByIdAndType"), //单据冲红校验
        GET_PRICESTRUCTURE_LIST("getPriceStructureList"),//查询登录人有的价格体系
        /**
         * The constant name begins with GET, but its string is countConsumerLoanLeftAmount.
         */
        GET_CONSUMER_LOAN_LEFT_AMOUNT("countConsumerLoanLeftAmount"),
        GETPRICE_FORSELECTEDGOODSMAP("getPriceForSelectedGoodsMap"),/* 根据传入的map  查询商品的最终售价 */
        GET_PROMOTION_GOODS_INFO_LIST("getPromotionGoodsInfoList"),//促销活动对应满赠 的商品
        GET_ALLSALEMAN_VISITINFO("getAllSalesManVisitInfo"),/*地图浏览-获取区域动态*/
        GET_ALLROUTECONSUMERS("getAllRouteConsumers"),/*地图浏览-获取区域路线下的所有客户*/
        GET_UNVISITCONSUMERS("getNotVisitInSomeDayConsumers"),/*地图浏览-查询超过一周未拜访客户 */
        GET_USERTRACKPOINTS("getUserTrackPoints"),/*地图浏览-查询对应业代配送员的坐标点 */
        GET_STAYPOINTS("getStayPoints"),/*地图浏览-查询对应业代配送员的停留时间 */
        GET_SALEMANVISITINFO("getSalesManVisitInfo"),/*地图浏览-查询业代的拜访动态 */
        GET_GOODSPRICE_GRID("getGoodsPriceGrid"),/*商品合同价格*/
        GET_GOODPRODUCTIONDATE("getGoodProductionDate"),/*商品生产日期条码 */
        GET_STOCKMES("getStockMes"), /*业代库存明细 */
        GET_SALEMANVISIT_LIST("getSalesmanVisitList"),/* 业代拜访列表*/
        GET_SALEMANVISIT_DETAIL("getSalesmanVisitDetail"),/* 业代拜访详情展示*/
        /**
         * The string is the short getImgByRecord, not a form built from the constant name.
         */
        GET_ALL_GROUP_IMG_BY_RECORD("getImgByRecord"),/*业代自定义拍摄照片列表展示(现在是一次拜访的所有照片以及对应的分组信息)*/
        GET_LAST_USED_PREPAYACCOUNT("getLastestPrepayAccount"),/*业代收款的查询最后 一次使用的预收账户*/

        GET_INSPECTION_SCRIPT("getInspectionScript"),/*获取巡店话术*/
        UPLOAD_INSPETION_RESULT("uploadInspectionResult"),/*巡店结果上传*/


        /*
         * 删除指定单据
         */
        DELETE_BILL("deleteBill"),
        /**
         * 已备注
         */
        APPEND_REMARK("appendRemark"),


        //应酬收款码界面查询信息
        GET_COLLECTION_MONEY_INFO("getCollectionMoneyCode"),//收款接口
        /**
         * The string getSxfOrderStateByCollectionCode is separate from getSxfOrderState, which
         * getSxfOrderState carries further down.
         */
        GET_SXF_PAY_STATE("getSxfOrderStateByCollectionCode"),
        /**
         * In this group the names differ from the strings. loanBillApprove and loanBillSubmit
         * carry loanGoodsApprove and loanGoodsSubmit. backBillApprove and backBillSubmit carry
         * approveBackGoodsBill and addBackGoodsBill.
         */
        loanBillApprove("loanGoodsApprove"), //借货单审核
        loanBillSubmit("loanGoodsSubmit"),  //借货单提交
        backBillApprove("approveBackGoodsBill"), //借货退货单审核
        backBillSubmit("addBackGoodsBill"),  //借货退货单提交
        /**
         * The string is getLoanBillList, without the Custom part of the name. The next constant
         * carries getBackGoodsDetailByLoan.
         */
        getCustomLoanBillList("getLoanBillList"),  //获取客户借货单列表
        getBackGoodsListByLoanBillId("getBackGoodsDetailByLoan"),  //获取借货单关联的退货单

        GET_GOODSPURCHASEPRICE("getGoodsPurchasePrice"),//获取商品采购价格

        APPROVE_SALEBILL("approveSaleBill"),//销售单审核
        APPROVE_ORDERSALEBILL("approveOrderSaleBill"),//订单销售单审核
        APPROVE_PREORDERBILL("approvePreOrderBill"),//预订货单审核
        APPROVE_PAIDBILL("approvePaidBill"),//收款单审核
        APPROVE_PURCHASEBILL("approvePurchaseBill"),//采购单审核
        /**
         * APPROVEADDEXPENDITUREBILL, earlier in the enum, carries this same approveExpenditureBill
         * string.
         */
        APPROVE_EXPENDITUREBILL("approveExpenditureBill"),//代垫单审核

        GETYCBILLLIST("getYcBillList"),//获取应酬上送单据的列表信息
        BATCHSYNCYCBILL("batchSyncYcBill"),//获取应酬上送单据的详情
        GETYCBILLTRACKING("getYcBillTracking"),//获取应酬上送单据的审核情况
        GETYCBILLPICTURES("getYcBillPictures"),//获取应酬上送单据的图片信息
        SYNCMOVEBILL("syncMoveBill"),//同步调拨单
        SYNCPURCHASEBILL("syncPurchaseBill"),//同步采购单
        CHECKSTOCK4REDBILLBYID("checkStock4RedBillById"),//申请冲红撤出时判断库存是否够
        /**
         * 微信关注相关
         */
        GETWECHATQRCODE("getWeChatQrCode"),//获取小程序身份码
        /**
         * The string is responseWeChatExamination.
         */
        RESPONSE_WECHAT_AUTH("responseWeChatExamination"),//微信消息回复
        GET_APPROVALRESULT("getApprovalResult"),//查询审核进度
        LIST_NO_PUSHBILLS("listNoPushBills"),//查询未发送的单据
        ADD_PUSHBILL("addPushBill"),//发送推送单据
        COUNT_HASPUSHEDBILLS("countHasPushedBills"),//查询客户推送记录总数
        GET_PUSHBILL_DETAIL("getNoPushBillDetail"),//查询被推送单据详情
        /**
         * The constant keeps the spelling WHETERH, but its string is consumerWhetherOpened.
         */
        WHETERH_CONSUMEROPENED("consumerWhetherOpened"),//判断客户是否开通公众号
        BATCH_PUSHBILL("batchPushBillToConsumers"),//批量推送单据
        SYNCDATAPZT("syncDataPZT"),//数据同步


        UPLOADFILESIMAGE("uploadFilesImage"),//不支持断点续传图片上传
        /**
         * The string is uploadAttendancePunchImage, not a name built from the constant. ApiLogImpl
         * enters both this action and UPLOADFILESIMAGE in its log table.
         */
        UPLOADSINGELIMAGE("uploadAttendancePunchImage"),//继承UPLOADFILESIMG
        /*
         * 库存盘点相关
         */
        STARTSTOCKCHECK("startStockCheck"),//开始盘点
        SAVESTOCKCHECK("saveStockCheck"),//保存盘点
        CANCELSTOCKCHECK("cancelStockCheck"),//取消盘点
        CONFIRMSTOCKCHECK("confirmStockCheck"),//确认盘点
        BEFOREAPPROVALSTOCKCHECK("beforeApprovalStockCheck"),//盘点审核前校验
        /**
         * 微信小程序相关
         */
        GETQRCODEFORSALESMAN("getQrCodeForSalesMan"),//业务代表获取自己的二维码
        GETCONSUMERINFO("getConsumerInfo"),//获取商户及其创建的公司信息
        LISTWECHATSTORE("listWechatStore"),//分页获取注册用户的商城列表
        UPDATEORDERINFO("updateOrderInfo"),//订单撤回，取消，删除，增加备注


        /*业务工作台*/
        GETSALESMANVISITBOARD("getSalesmanVisitBoard"),//业务工作台
        /**
         * The string is getGroupByVisitId.
         */
        GET_GROUP_LIST_BY_VISIT_TASK("getGroupByVisitId"),//业务工作台图片列表展示
        GETSALESMANVISITACHIEVE("getSalesmanVisitAchieve"),//拜访任务达成情况
        CANCELWECHATPUSHBILL("cancelWechatPushBill"),//撤回微信待审核单据
        HELPADDORDERSALEBILL("helpAddOrderSaleBill"),//订单销售代下单，倒入购物车
        EASYHELPADDORDERSALEBILL("easyHelpAddOrderSaleBill"),//简易代下单
        GET_MAY_USE_COUPON("getMayUseCoupon"),//自动领券批量领取
        GETMINIAPPCONFIGURATIONBYCID("getMiniAppConfigurationByCid"),/*商户小程序配置*/
        PRESETSELECTCONSUMERLIST("presetSelectConsumerList"),  /* 用来获取预设路线列表，区域列表*/

        LISTSALESMANAREA("listSalesmanArea"),  /*业务代表负责的区域列表*/
        LISTSALESMANROUTE("listSalesmanRoute"),   /*业务代表负责路线列表*/
        LISTCONSUMEROTHERINFO("listConsumerOtherInfo"),   /*根据客户ID,获取客户品牌列表,男女比例,供应商*/
        GETEXPECTSALETOTALAMOUNT("getExpectSaleTotalAmount"), //预收款计算折扣


        LISTWORKERACLCONSUMERINFO("listWorkerAclConsumerInfo"),   //客户管理新页面请求数据
        ADDWORKERBIGCONSUMER("addWorkerBigConsumer"),   //新增、编辑大客户


        getGoodsSaleHistory("getGoodsSaleHistory"),  //查询历史购买价格


        GETUSERATTENDANCEGROUPINFO("getUserAttendanceGroupInfo"),   //获取配送员配置参数

        getStaffWarehouse("getStaffWarehouse"),   //查询员工可用仓库

        checkCustomerPhoneNumber("checkCustomerPhoneNumber"),   //客户电话号码查重


        getActivatedConsumerList("getActivatedConsumerList"), // 获取激活用户列表
        getVisitTaskConsumer("getVisitTaskConsumer"), //根据分组获取客户信息
        cancelVisitConsumer("cancelVisitConsumer"), //取消部分拜访任务
        cancelVisitTask("cancelVisitTask"), //取消整个拜访任务
        getVisitTaskById("getVisitTaskById"),//根据id获取任务
        createAndUpdateVisitTask("createAndUpdateVisitTask"), //创建或修改任务
        uploadGoodsImage("uploadGoodsImage"),//上传商品图片

        generateSxfOrderToken("generateSxfOrderToken"),//生成随行付商户信息令牌
        getSxfOrderState("getSxfOrderState"),//向随行付商户查询订单状态
        /**
         * The constant is named getWechatPayCodeInfo but carries getConsumerAppCollectionCode,
         * which pairs with getConsumerAppCollectionState on the next line.
         */
        getWechatPayCodeInfo("getConsumerAppCollectionCode"),//应酬宝APP，获取应酬宝微信收款码信息,即随行付接口
        getConsumerAppCollectionState("getConsumerAppCollectionState"),

        getPayListInfo("getPayListInfo"),
        getSxfAccountsAndOrdToken("getSxfAccountsAndOrdToken"),//menuwork
        getPrintQrCodeUrl("getPrintQrCodeUrl"),//menuwork 获取打印监管单二维码地址
        getMseConfig("getMseConfig"),//menuwork 分享照片获取参数配置接口
        getDebtSaleBillCount("getDebtSaleBillCount"),/* 获取欠款单数量*/
        getMseChargeCode("getMseChargeCode"),// 获取分享照片充值兑换码
        getMsePayResult("getMsePayResult"),//微信支付完成后刷新界面
        getRemotePrintList("getRemotePrintList"),//获取远程打印单据
        getBillPrintCount("getBillPrintCount"),//客户端向服务端请求待打印单据数量
        addRemotePrintTask("addRemotePrintTask"),  //待打印列表，执行打印更新状态
        getGoodsGuidePrice("getGoodsGuidePrice"),//订单销售，获取商品指导价
        /**
         * The string adds a Bills suffix: getUnfinishedPreOrderBills.
         */
        GETUNFINISHEDPREORDER("getUnfinishedPreOrderBills"),// 获取用户预订单列表
        GETCONSUMERPREPAYLIST("getConsumerPrepayList"), //客户预收账户轨迹
        GETUNFINISHEDCONTRACTS("getUnfinishedContracts"),// 获取用户的预订、销售、销退、欠条
        /**
         * The string getSaleOrderShareCartInfo includes Cart, which the constant name leaves out.
         */
        GETSALEORDERSHAREINFO("getSaleOrderShareCartInfo"),//订单浏览图片
        EXPENDITRUEBATCHRED("expenditureBatchRed"),//先款单批量冲红
        /**
         * The string is getLoanGoodsList.
         */
        GETLOANBILLGOODS("getLoanGoodsList"),
        DEFAULT("");

        /**
         * Every constant passes a string literal here, so this field is never null. Because it is
         * final, it cannot change after the constructor runs.
         */
        private final String value;

        /**
         * Enum constructors are implicitly private. This one runs once per constant while the enum
         * class initialises.
         */
        ACTION(String value) {
            this.value = value;
        }

        /**
         * Marking the method final stops a constant-specific body from overriding it. The result
         * is always the string the constant passed to the constructor.
         */
        public final String getValue() {
            return value;
        }

    }
}
