/*
 * Holds app-wide session state in a lazily created singleton and in static fields. The user and
 * the company config come from AppCacheManager. The role and the print settings are loaded once
 * from local JSON storage and then kept in memory. The role's permission flags are copied onto the
 * company config on construction and whenever the config or the role is set, so readers of the
 * config see the role-adjusted values. Print and bill-type preferences go through
 * SharedPreferenceUtil with the application context, and two static maps carry report filter
 * choices.
 */
package com.calnoren.saas.commons;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.pojo.CompanyConfig;
import com.calnoren.saas.pojo.PrintInfo;
import com.calnoren.saas.pojo.StockRow;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.Role;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCache {
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private volatile static AppCache instance = null;
	private AppInfo appInfo;
	private PrintInfo printInfo;
	/**
	 * Raw map keyed by filter name. It is created on the first add or get, and the no-argument
	 * remove drops all of it.
	 */
	private static Map reportFilterMap;//用于报表筛选
	private static Map<Integer,String> reportFilterValueMap;//用于报表筛选
	/**
	 * Static, so every caller of getRole shares the loaded role; null means it has not been loaded
	 * yet.
	 */
	private static Role role;

	private static final String TAG = "AppCache";

	//缓存当前查询语句
	private StringBuffer currentSearchSql = new StringBuffer();
	// 当前签到的客户ID
	private Long curSignedCustomerId;
	//当前签到的客户名称
	private String curSignedCustomerName;

	//是否需要设置授权品牌
	private boolean isNeedBrandIds = true;

	public boolean isNeedBrandIds() {
		return isNeedBrandIds;
	}

	public void setNeedBrandIds(boolean isNeedBrandIds) {
		this.isNeedBrandIds = isNeedBrandIds;
	}

	//用来保存需要打印的货位信息
	public static List<StockRow> stockGridListForPrint;
	public static List<Object> tmpList;
 	/**
 	 * Returns the live buffer, so callers append to the shared query text directly;
 	 * setCurrentSearchSqlNull swaps in a new empty buffer rather than nulling it.
 	 */
 	public StringBuffer getCurrentSearchSql() {
		return currentSearchSql;
	}

	public void setCurrentSearchSqlNull() {
		currentSearchSql = new StringBuffer();
	}

	public Long getCurSignedCustomerId() {
		return curSignedCustomerId;
	}

	public void setCurSignedCustomerId(Long curSignedCustomerId) {
		this.curSignedCustomerId = curSignedCustomerId;
	}

	public String getCurSignedCustomerName() {
		return curSignedCustomerName;
	}

	public void setCurSignedCustomerName(String curSignedCustomerName) {
		this.curSignedCustomerName = curSignedCustomerName;
	}

	/**
	 * True only when the current user's username equals the fixed literal. The username is read
	 * directly, so a user must already be cached.
	 */
	public boolean isAppStoreAccount() {
		if ("13000000000"
				.equals(AppCache.getInstance().getUser().getUsername())) {
			return true;
		}
		return false;
	}

	/**
	 * 获取公司配置
	 */
	public CompanyConfig getCompanyConfig() {
		return AppCacheManager.getInstance().getCompanyConfig();
	}

	/**
	 * 用权限表更新公司配置项
	 */
	private void updateCompanyConfig(){
		// Overwrites four company config switches with the matching role permissions and skips the
		// copy if either object is missing. The first getRole call also loads the role from
		// storage.
		Role role=getRole();
		CompanyConfig config=getCompanyConfig();
		if(role!=null&&config!=null) {
			config.setOpenPromotion(role.getAllowpremium());
			config.setPrintWithoutApprove(role.getNoaudioprice());
			config.setPriceswitch(role.getUpdateprice());
			config.setBasepurchaseright(role.getBasepurchaseright());
		}
	}

	public void setCompanyConfig(CompanyConfig companyConfig) {
		AppCacheManager.getInstance().saveCompanyConfig(companyConfig);
		// Runs after the save, so the role flags are applied to the config that was just stored.
		updateCompanyConfig();
	}

	/**
	 * 获取精度设置
	 */
	public int getPrecision(){
		CompanyConfig config = getCompanyConfig();
		return config.getPrecisionConfig();
	}

	private AppCache() {
		// Applies the role permissions to any company config that is already stored as soon as the
		// singleton is first created.
		updateCompanyConfig();
	}

	public static AppCache getInstance() {
		if (instance == null) {
			synchronized (AppCache.class) {
				if (instance == null) {
					instance = new AppCache();
				}
			}
		}
		return instance;
	}

	//用户信息
	public User getUser(){
		return AppCacheManager.getInstance().getUser();
	}
	//设备信息
	public AppInfo getAppInfo() {
		return appInfo;
	}
	//设备信息
	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	//打印信息
	public PrintInfo getPrintInfo() {
		// Loaded lazily from the "print_info" local entry. A missing or empty entry yields a
		// default PrintInfo, and the result is cached so later calls skip storage.
		if(printInfo==null){
			String printInfoStr = Utils
					.getLocal("print_info");
			if (StringUtils.isNotEmpty(printInfoStr)) {
				printInfo = (PrintInfo)Utils.jsonToObj(printInfoStr,
						new TypeToken<PrintInfo>(){}.getType());
			}else{
				printInfo = new PrintInfo();
			}
		}
		return printInfo;
	}
	//打印信息
	public void setPrintInfo(PrintInfo printInfo) {
		// Kept in memory only; nothing is written back to the "print_info" entry here.
		this.printInfo = printInfo;
		if (printInfo != null) {
			Log.e("PrintInfo->" + printInfo.toString());
		}

	}


	/**
	 * 是否自动打印：需具备该单据的打印按钮权限，且未禁用自动打印
	 */
	public static boolean isAutoPrint(int direction) {
		PrintInfo printInfo = AppCache.getInstance().getPrintInfo();
		if (printInfo == null) {
			return false;
		}

		// Auto printing needs the print button permission for the bill's right and also needs the
		// disable flag to be false. The flag defaults to true when it was never stored, so auto
		// printing stays off until it is cleared explicitly. Without a context the result is
		// false.
		boolean auto = false;
		if (MainApplication.getContext() != null) {
			Long rightId = RightManger.getRightId(direction);
			Long buttonId = RightManger.getButtonId_print(rightId);
			auto = RightManger.getInstance(MainApplication.getContext()).isButtonRight(buttonId, rightId);
			//开启了打印设置中的禁用自动打印，则仍然不自动打印
			auto &= !SharedPreferenceUtil.getBoolean(MainApplication.getContext(), "disableAutoPrint", true);
		}
		return auto;
	}

	public static boolean isDisableAutoPrint() {
		if (MainApplication.getContext() != null) {
			return SharedPreferenceUtil.getBoolean(MainApplication.getContext(), "disableAutoPrint", true);
		}
		// Without a context the preference cannot be read, so auto printing is treated as
		// disabled.
		return true;
	}
	public static void setDisableAutoPrint(boolean disable) {
		if (MainApplication.getContext() != null) {
			SharedPreferenceUtil.putBoolean(MainApplication.getContext(), "disableAutoPrint", disable);
		}
	}

	/**
	 * 获取当前用户调货单的单据类型
	 */
	public static String getFastMoveBillType() {
		if (MainApplication.getContext() != null) {
			// Defaults to "1" when no type is stored or no context is available.
			return SharedPreferenceUtil.getString(MainApplication.getContext(), "fastMoveBillType", "1");
		}
		return "1";
	}

	public static void setFastMoveBillType(String fastMoveBillType) {
		if (MainApplication.getContext() != null) {
			SharedPreferenceUtil.putString(MainApplication.getContext(), "fastMoveBillType", fastMoveBillType);
		}
	}

	//权限表
	public static Role getRole() {
		// Lazy load from the "USER_ROLE" local entry, falling back to an empty Role; the result is
		// cached in the static field.
		if (role == null) {
			String roleStr = Utils
					.getLocal("USER_ROLE");
			if (StringUtils.isNotEmpty(roleStr)) {
				role = (Role)Utils.jsonToObj(roleStr,
						new TypeToken<Role>(){}.getType());
			}else{
				role = new Role();
			}
		}
		return role;
	}

	public static void setRole(Role r) {
		// A null role only clears the cache, so the next getRole reloads the stored entry. A
		// non-null role is saved as JSON and applied to the company config.
		role = r;
		if(role!=null) {
			Utils.putLocal("USER_ROLE",Utils.objToJson(role));
			AppCache.getInstance().updateCompanyConfig();
		}
	}

	public static Map<Integer,String> getReportFilterValueMap() {
		if(reportFilterValueMap == null){
			reportFilterValueMap = new HashMap<Integer, String>();
		}
		return AppCache.reportFilterValueMap;
	}

	public static void addReportFilterValueMap(Integer key,String value) {
		if(reportFilterValueMap == null){
			reportFilterValueMap = new HashMap<Integer, String>();
		}
		AppCache.reportFilterValueMap.put(key,value);
	}

	public static void removeReportFilterValueMap() {
		// Drops the whole map; the next get or add starts a new empty one.
		AppCache.reportFilterValueMap = null;
	}

	public static void removeReportFilterValueMap(Integer key) {
		if(reportFilterValueMap==null)
			return;
		AppCache.reportFilterValueMap.remove(key);
	}

	public static void addReportFilterMap(String key,Object value) {
		if(reportFilterMap==null)
			reportFilterMap = new HashMap();
		AppCache.reportFilterMap.put(key,value);
	}

	public static Map getReportFilterMap() {
		if(reportFilterMap==null)
			reportFilterMap = new HashMap();
		return AppCache.reportFilterMap;
	}

	public static void removeReportFilterMap() {
		AppCache.reportFilterMap = null;
	}

	public static void removeReportFilterMap(String key) {
		if(reportFilterMap == null)
			return;
		AppCache.reportFilterMap.remove(key);
	}



}
