package com.calnoren.saas.service;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.helper.AppFileHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.TreeNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用的操作
 */
public class CommonService {
    /**
     * Instance field used by getAreaList to parse the area tree, so that call needs a
     * CommonService instance.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static void removeLocal(String key) {
        Utils.removeLocal(key);
    }

    public static String getLocal(String key) {
        return Utils.getLocal(key);
    }

    public static void putLocal(String key, String value) {
        Utils.putLocal(key, value);
    }

    public static void setLocalOnConsummerFiles(Class sourceActivity,
            Class targetActivity) {
        // Stores class names, not Class objects, under these two keys.
        SharedPreferenceUtil.putString(MainApplication.getContext(),
                "sourceActivity", sourceActivity.getName());
        SharedPreferenceUtil.putString(MainApplication.getContext(),
                "targetActivity", targetActivity.getName());
    }

    public static boolean isOpenRemotePrint() {
        return AppCache.getInstance().getCompanyConfig().isOpenRemotePrint();
    }

    public static boolean isPrintWithoutApprove() {
        // Only the value 1 enables this; any other value reads as false.
        return 1 == AppCache.getInstance()
                .getCompanyConfig().getPrintWithoutApprove();
    }

    public static boolean isPrePriceRateConfig() {
        // Only the value 1 enables this; any other value reads as false.
        return 1 == AppCache.getInstance()
                .getCompanyConfig().getPrePriceRateConfig();
    }

    public static boolean isValidUnifactor(Double unifactor2, Double unifactor1) {
        // A missing factor on either side counts as valid.
        return (unifactor2 == null || unifactor1 == null) ? true : Utils.isIntDiv(unifactor2, unifactor1);
    }

    public static Double getPrice(String price) {
        // Empty input gives null, so callers can tell an unset price from zero.
        if (StringUtils.isEmpty(price))
            return null;

        return Utils.parseDouble(price);
    }

    public static void setPrice(TextView editText, Double price) {
        // A null price leaves the current text unchanged; setPriceMayNull clears it instead.
        if (price == null)
            return;
        editText.setText(Utils.formatMoneyByCutZero_4Decimal(price));
    }

    public static void setPriceMayNull(TextView editText, Double price) {
        if (price == null)
            editText.setText("");
        else
            editText.setText(Utils.formatMoneyByCutZero_4Decimal(price));
    }

    public static Double getUnifactor(String unifactor) {
        // Empty input gives null rather than zero.
        if (StringUtils.isEmpty(unifactor))
            return null;

        return Utils.parseDouble(unifactor);
    }

    public static Double getUnifactor(Double unifactor) {
        // Zero counts as no factor, so later price math never divides by zero.
        return (unifactor == null || 0 == unifactor) ? null : unifactor;
    }

    /**
     * Every handled branch puts all three price keys, though values may be null. A null type
     * throws from the switch, and any unhandled type returns an empty map.
     */
    public static Map<ValueInputType, Double> computePriceInUnifactor(
            ValueInputType type, Double basePrice, Double midPrice,
            Double packagePrice, Double midUnifactor, Double pakageUnifactor) {
        Map<ValueInputType, Double> values = new HashMap<ValueInputType, Double>();
        switch (type) {
        case BASE_PRICE:
            doComputeOnBasePrice(basePrice, midUnifactor, pakageUnifactor, values);
            break;
        case MID_PRICE:
            doComputeOnMidPrice(midPrice, midUnifactor, pakageUnifactor, values);
            break;
        case PAKAGE_PRICE:
            doComputeOnPackagePrice(packagePrice, midUnifactor, pakageUnifactor,
                    values);
            break;
        case MID_UNIT:
            doComputeOnMidUnit(pakageUnifactor, midUnifactor, basePrice, midPrice,
                    packagePrice, values);
            break;
        case PAKAGE_UNIT:
            doComputeOnPackageUnit(pakageUnifactor, midUnifactor, basePrice,
                    midPrice, packagePrice, values);
            break;
        default:
            ;
        }

        return values;
    }

    private static void doComputeOnBasePrice(Double basePrice, Double midUnifactor,
            Double pakageUnifactor, Map<ValueInputType, Double> values) {
        Double midPrice = null;
        Double packagePrice = null;

        if (pakageUnifactor != null) {
            packagePrice = Utils.multiplyDouble(basePrice, pakageUnifactor);
        }
        if (midUnifactor != null) {
            midPrice = Utils.multiplyDouble(basePrice, midUnifactor);
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    /**
     * Works from an edited mid price: with a mid factor of 6, a package factor of 24 and a mid
     * price of 12, the base price is 12 / 6 = 2 and the package price is 12 * (24 / 6) = 48.
     */
    private static void doComputeOnMidPrice(Double midPrice, Double midUnifactor,
            Double pakageUnifactor, Map<ValueInputType, Double> values) {
        Double basePrice = null;
        Double packagePrice = null;

        if (midUnifactor != null) {
            basePrice = Utils.divideByDouble(midPrice, midUnifactor, 4);
        }
        // A non-null base price here means midUnifactor was non-null, so the rate below never
        // divides by a missing mid factor.
        if (pakageUnifactor != null && basePrice != null) {
            double rate = Utils.divide(pakageUnifactor, midUnifactor, 0);
            packagePrice = Utils.multiplyDouble(midPrice, Double.valueOf(rate));
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    /**
     * Works from an edited package price: with factors 6 and 24 and a package price of 48, the
     * base price is 48 / 24 = 2 and the mid price is 48 / (24 / 6) = 12.
     */
    private static void doComputeOnPackagePrice(Double packagePrice,
            Double midUnifactor, Double pakageUnifactor,
            Map<ValueInputType, Double> values) {
        Double basePrice = null;
        Double midPrice = null;

        if (pakageUnifactor != null) {
            basePrice = Utils.divideByDouble(packagePrice, pakageUnifactor, 4);
        }
        // A non-null base price here means pakageUnifactor was non-null, so the rate is only built
        // when both factors are present.
        if (midUnifactor != null && basePrice != null) {
            double rate = Utils.divide(pakageUnifactor, midUnifactor, 0);
            midPrice = Utils.divideByDouble(packagePrice, Double.valueOf(rate), 4);
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    private static void doComputeOnPackageUnit(Double pakageUnifactor,
            Double midUnifactor, Double basePrice, Double midPrice,
            Double packagePrice, Map<ValueInputType, Double> values) {
        // pakageUnifactor is not null-checked here, so PAKAGE_UNIT is only meaningful once a
        // package factor is set. A base price wins over a package price, and the mid price passes
        // through unchanged when the base price is known.
        if (basePrice != null)
            packagePrice = Utils.multiplyDouble(basePrice, pakageUnifactor);
        else if (packagePrice != null) {
            basePrice = Utils.divideByDouble(packagePrice, pakageUnifactor, 4);
            if (midUnifactor != null)
                midPrice = Utils.multiplyDouble(basePrice, midUnifactor);
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    private static void doComputeOnMidUnit(Double pakageUnifactor,
            Double midUnifactor, Double basePrice, Double midPrice,
            Double packagePrice, Map<ValueInputType, Double> values) {

        // Without a mid factor nothing is put, so the caller gets an empty map for MID_UNIT.
        if (midUnifactor == null)
            return;

        // A known base price wins over the mid price, and the mid price wins over the package
        // price.
        if (basePrice != null)
            midPrice = Utils.multiplyDouble(basePrice, midUnifactor);
        else if (midPrice != null) {
            basePrice = Utils.divideByDouble(midPrice, midUnifactor, 4);
            if (pakageUnifactor != null)
                packagePrice = Utils.multiplyDouble(basePrice, pakageUnifactor);
        } else if (packagePrice != null && pakageUnifactor != null) {
            basePrice = Utils.divideByDouble(packagePrice, pakageUnifactor, 4);
            midPrice = Utils.multiplyDouble(basePrice, midUnifactor);
        }
        values.put(ValueInputType.BASE_PRICE, basePrice);
        values.put(ValueInputType.MID_PRICE, midPrice);
        values.put(ValueInputType.PAKAGE_PRICE, packagePrice);
    }

    /**
     * The first three constants name the price the user edited; MID_UNIT and PAKAGE_UNIT name the
     * unit whose factor changed.
     */
    public enum ValueInputType{
        BASE_PRICE(1), MID_PRICE(2), PAKAGE_PRICE(3), MID_UNIT(4), PAKAGE_UNIT(5);
        private final int value;

        public final int getValue() {
            return value;
        }

        private ValueInputType(int value) {
            this.value = value;
        }
    }

    public void downloadTopPic(String url, String upTime) throws Exception {
        downloadPic(url, upTime, true);
    }

    public void downloadBottomPic(String url, String upTime) throws Exception {
        downloadPic(url, upTime, false);
    }

    private void downloadPic(final String url, final String upTime,
            final boolean top) throws Exception {
        if (StringUtils.isEmpty(url))
            return;
        // If the URL has no dot, the suffix and therefore the file name are empty.
        final String picName = top ? getTopPicName(url) : getBottomPicName(url);
        // The file is recreated before the download starts, so an old picture is already gone even
        // if the download later fails.
        final File tempfile = mkFile(AppFileHelper.getPrintPicDic()
                .getAbsolutePath(), picName);
        TaskExecutor.ioMThread(new Runnable() {

            @Override
            public void run() {
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    // 获取inputStream 数据流
                    inputStream = HttpUtils.getImageStream(url);
                    if (inputStream == null)
                        return;
                    byte[] result = readStream(inputStream);
                    // 初始化文件
                    fos = new FileOutputStream(tempfile);
                    fos.write(result, 0, result.length);
                    // Update time and URL are stored only after the bytes are written, because
                    // isDownload compares against that stored time.
                    if(top){setTopPicInfo(upTime, url);}
                    else{setBottomPicInfo(upTime, url);}
                } catch (Exception e) {
                    Log.e("CommonService", "error = " + e.getMessage());
                    // Clearing the stored info on failure makes isDownload return true next time,
                    // so the picture is fetched again.
                    if(top){removeTopPicInfo();}
                    else{removeBottomPicInfo();}
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        if (fos != null)
                            fos.close();
                    } catch (Exception e) {
                        Log.e("CommonService", "error = " + e.getMessage());
                    }
                }
            }
        });
    }
    
    private void removeTopPicInfo(){
    	removeLocal("topPicture");
		removeLocal("topPictureUpdateTime");
    }
    
    private void removeBottomPicInfo(){
    	removeLocal("bottomPictureUpdateTime");
		removeLocal("bottomPicture");
    }
    
    private void setTopPicInfo(String upTime, String url){
    	if (StringUtils.isNotEmpty(upTime))
    		putLocal("topPictureUpdateTime", upTime);
    	if (StringUtils.isNotEmpty(url))
			putLocal("topPicture", url);
    }
    
    private void setBottomPicInfo(String upTime, String url){
    	if (StringUtils.isNotEmpty(upTime))
    		putLocal("bottomPictureUpdateTime", upTime);
    	if (StringUtils.isNotEmpty(url))
			putLocal("bottomPicture", url);
    }

    public String getTopPicName(String url) {
        String suffix = getFileSuffix(url);
        return StringUtils.isNotEmpty(suffix) ? "top" + suffix : "";
    }

    public String getBottomPicName(String url) {
        String suffix = getFileSuffix(url);
        return StringUtils.isNotEmpty(suffix) ? "bottom" + suffix : "";
    }

    private String getFileSuffix(String url) {
        String suffix = "";
        try {
            // The suffix starts at the last dot and keeps it, e.g. "logo.png" gives ".png" and the
            // file "top.png". With no dot, lastIndexOf gives -1 and substring throws, so "" is
            // returned.
            suffix = url.substring(url.lastIndexOf("."), url.length());
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
        }
        return suffix;
    }

    /**
     * Any existing file is replaced. Exceptions are swallowed, so the returned File may not exist
     * on disk.
     */
    public File mkFile(String folderPath, String fileName) {
        File target = null;
        try {
            target = new File(folderPath, fileName);
            if (target.exists()) {
                target.delete();
            }
            target.createNewFile();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return target;
    }

    public File mkDir(String path) {
        File folder = null;
        try {
            folder = new File(path);
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    // mkdir is tried when mkdirs reports failure; neither result is checked
                    // afterwards.
                    folder.mkdir();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return folder;
    }

    /**
     * Deletes only regular files directly in the folder; subfolders and their contents stay.
     */
    public void deleteFiles(String path) {
        try {
            File folder = new File(path);
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Buffers the whole stream in memory and closes the caller's stream as well.
     */
    public static byte[] readStream(InputStream in) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = in.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        in.close();
        return outStream.toByteArray();
    }

    public String getTopPicPath() {
        String url = AppCache.getInstance().getPrintInfo().getTopPicture();
        if (StringUtils.isEmpty(url))
            return "";

        // Uses the same naming as downloadPic, so this path points at the file that download
        // wrote.
        return AppFileHelper.getPrintPicDic().getAbsolutePath() + "/"
                + getTopPicName(url);
    }

    public String getBottomPicPath() {
        String url = AppCache.getInstance().getPrintInfo().getBottomPicture();
        if (StringUtils.isEmpty(url))
            return "";

        return AppFileHelper.getPrintPicDic().getAbsolutePath() + "/"
                + getBottomPicName(url);
    }

    public boolean isNotExistTopPic(String url) {
        return !isExistPic(true, url);
    }

    public boolean isNotExistBottomloadPic(String url) {
        return !isExistPic(false, url);
    }

    /**
     * Any error while checking counts as not existing.
     */
    private boolean isExistPic(boolean isTop, String url) {
        String picName = isTop ? getTopPicName(url) : getBottomPicName(url);
        boolean status = false;
        try {
            File folder = AppFileHelper.getPrintPicDic();
            File f = new File(folder.getAbsolutePath(), picName);
            status = f.exists();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return status;
    }

    public boolean isDownloadTop(String remoteUpTime) {
        return isDownload(remoteUpTime, true);
    }

    public boolean isDownloadBottom(String remoteUpTime) {
        return isDownload(remoteUpTime, false);
    }

    /**
     * An empty remote time never triggers a download, and no stored local time always does.
     * Otherwise any difference in the text counts as changed, not only a newer time.
     */
    private boolean isDownload(String remoteUpTime, boolean isTop) {
        if (StringUtils.isEmpty(remoteUpTime))
            return false;
        String localUpTime ;
        if(isTop){
        	localUpTime= getLocal("topPictureUpdateTime");
        }else{
        	localUpTime=getLocal("bottomPictureUpdateTime");
        }
        return StringUtils.isEmpty(localUpTime) ? true : !remoteUpTime
                .equals(localUpTime);
    }

    /**
     * Null or empty input is returned as the same instance. Otherwise each group becomes a header
     * row holding only "typeName", followed by its items. Items keep their input order within a
     * group, but groups follow HashMap order, not input order.
     */
    public List<Map<String, String>> getSummaryDetailListByTypeName(
            List<Map<String, String>> list) {
        if(list==null || list.isEmpty()){
            return list;
        }
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        Map<String, List<Map<String, String>>> typeNameMap = new HashMap<String, List<Map<String, String>>>();

        for (Map<String, String> map : list) {
            addSummaryDetailByTypeName(typeNameMap, map);
        }

        Set<Entry<String, List<Map<String, String>>>> entrys = typeNameMap.entrySet();
        for (Entry<String, List<Map<String, String>>> entry : entrys) {
            Map<String, String> typeNameMap2 = new HashMap<String, String>();
            typeNameMap2.put("typeName", entry.getKey());
            resultList.add(typeNameMap2);

            List<Map<String, String>> goodsList = entry.getValue();
            for (Map<String, String> map : goodsList) {
                resultList.add(map);
            }
        }
        return resultList;
    }

    private void addSummaryDetailByTypeName(Map<String, List<Map<String, String>>> typeNameMap,
            Map<String, String> newGoodsDetailMap) {

        // Items without "typeName" gather under a null key, which HashMap allows.
        String typeName = newGoodsDetailMap.get("typeName");
        if (typeNameMap.containsKey(typeName)) {
            List<Map<String, String>> detailMapList = typeNameMap.get(typeName);
            detailMapList.add(newGoodsDetailMap);
        } else {
            List<Map<String, String>> detailMapList = new ArrayList<Map<String, String>>();
            detailMapList.add(newGoodsDetailMap);
            typeNameMap.put(typeName, detailMapList);
        }
    }

    /**
     * @获取业务员列表
     */
    public void getSalesmanList(String cond, final Handler handler) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("queryText", cond);
        HttpUtils.post(Api.ACTION.GETSALESMANLIST, map,
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        Message msg = handler.obtainMessage();
                        msg.what = 6001;
                        handler.sendMessage(msg);
                    }

                    public void onResponse(ResultRsp rsp) {
                        Message msg = handler.obtainMessage();
                        // Starts as 6001 so a parse error still reaches the handler through
                        // finally as a failure.
                        msg.what = 6001;
                        try {
                            // 解析rows
                            JSONArray jsonChartArray = JsonUtils.getJSONArray(
                                    (JSONObject) rsp.getRetData(), "rows");
                            Type type = new TypeToken<List<Salesman>>() {
                            }.getType();
                            List<Salesman> salesmanList = (List<Salesman>) Utils
                                    .jsonToObj(jsonChartArray.toString(), type);
                            msg.obj = salesmanList;
                            msg.what = 6000;
                        } catch (Exception e) {
                            Log.e("CommonService", "error = " + e.getMessage());
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /**
     * @获取品牌列表
     */
    public void getBrandList(String cond, final Handler handler) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("queryText", cond);
        // Sent on every brand request alongside the query text.
        map.put("state", "0");
        HttpUtils.post(Api.ACTION.GETBRANDLIST, map,
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        Message msg = handler.obtainMessage();
                        msg.what = 6001;
                        handler.sendMessage(msg);
                    }

                    public void onResponse(ResultRsp rsp) {
                        Message msg = handler.obtainMessage();
                        // Starts as 6001 so a parse error still reaches the handler through
                        // finally as a failure.
                        msg.what = 6001;
                        try {
                            // 解析rows
                            JSONArray jsonChartArray = JsonUtils.getJSONArray(
                                    (JSONObject) rsp.getRetData(), "rows");
                            Type type = new TypeToken<List<ChartVo>>() {
                            }.getType();
                            List<ChartVo> brandList = (List<ChartVo>) Utils
                                    .jsonToObj(jsonChartArray.toString(), type);
                            msg.obj = brandList;
                            msg.what = 6000;
                        } catch (Exception e) {
                            Log.e("CommonService", "error = " + e.getMessage());
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /**
     * @获取辖区列表
     */
    public void getAreaList(final Handler handler) {
        // 没网络则从本地取
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            // Offline, the cached area tree is answered as success (6000), even when that cache is
            // null.
            Message msg = Message.obtain();
            List<TreeNode> areaList = AppCache.getInstance().getUser()
                    .getAreaTreeList();
            msg.obj = areaList;
            msg.what = 6000;
            handler.sendMessage(msg);
            return;
        }
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("queryText", "");
        HttpUtils.post(Api.ACTION.GETAREALIST, map,
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        // A network failure falls back to the cached tree and also reports 6000,
                        // so callers cannot tell it from fresh data.
                        Message msg = Message.obtain();
                        List<TreeNode> areaList = AppCache.getInstance()
                                .getUser().getAreaTreeList();
                        msg.obj = areaList;
                        msg.what = 6000;
                        handler.sendMessage(msg);
                    }

                    public void onResponse(ResultRsp rsp) {
                        Message msg = Message.obtain();
                        // Stays 6001 unless the response succeeds and holds "rows".
                        msg.what = 6001;
                        try {
                            List<TreeNode> treeList = null;
                            if (rsp.isResult()) {
                                // 获取rows列表
                                Object obj = JsonUtils.getObject(
                                        (JSONObject) rsp.getRetData(), "rows",
                                        null);
                                if (obj != null) {
                                    JSONArray jsonArray = (JSONArray) obj;
                                    treeList = gson.fromJson(
                                            jsonArray.toString(),
                                            new TypeToken<List<TreeNode>>() {
                                            }.getType());
                                    // A fresh tree replaces the cache, so later offline calls and
                                    // failures return it.
                                    AppCache.getInstance().getUser()
                                            .setAreaTreeList(treeList);
                                    msg.obj = treeList;
                                    msg.what = 6000;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("CommonService", "error = " + e.getMessage());
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }
}
