/*
 * Static registry, keyed by report right id, holding one ChartService per report and the card
 * layout it uses. initMap fills both maps for a given adapter and replaces any earlier entries, so
 * services bound to an older adapter are dropped. The list then looks up a layout through
 * getLayoutIdMap and a service through getChartService.
 */
package com.calnoren.saas.chart;

import android.widget.BaseAdapter;

import com.calnoren.saas.R;
import com.calnoren.saas.right.AllRights;

import java.util.HashMap;
import java.util.Map;

/**
 * "我的报表"里每个报表（权限id）对应的图表服务和卡片布局
 */
public class ChartServiceCache {

    /**
     * Both maps always share the same keys because put writes them together. They are static, so
     * every caller shares them.
     */
    private static final Map<Integer, ChartService> serviceMap = new HashMap<>();
    private static final Map<Integer, Integer> layoutIdMap = new HashMap<>();

    private static void put(AllRights.RightId right, ChartService service, int layoutId) {
        serviceMap.put(right.getId(), service);
        layoutIdMap.put(right.getId(), layoutId);
    }

    /**
     * 为列表 adaptor 建立各报表的图表服务
     */
    public static void initMap(BaseAdapter adaptor) {
        // Clearing first ensures no entry from a previous adapter survives the rebuild.
        clear();
        // REPORT_06, 08, 10 and 11 get no entry, so lookups for them return null. Several reports
        // share a layout, for example chart_item_horizontal_bar.
        put(AllRights.RightId.REPORT_01, new ConsumerSaleamountAnalysis(adaptor), R.layout.chart_item_bar);
        put(AllRights.RightId.REPORT_02, new SalesManPerformanceRankingAnalysis(adaptor), R.layout.chart_item_horizontal_bar);
        put(AllRights.RightId.REPORT_03, new SupplierBrandSaleAnalysis(adaptor), R.layout.chart_item_bar);
        put(AllRights.RightId.REPORT_04, new HotGoodsAnalysis(adaptor), R.layout.chart_item_bar);
        put(AllRights.RightId.REPORT_05, new SaleTrendAnalysis(adaptor), R.layout.chart_item_line);
        put(AllRights.RightId.REPORT_07, new UnsoldGoodsAnalysis(adaptor), R.layout.chart_item_horizontal_bar);
        put(AllRights.RightId.REPORT_09, new VisitAnalysis(adaptor), R.layout.chart_item_visit);
        put(AllRights.RightId.REPORT_12, new ProfitAnalysis(adaptor), R.layout.chart_item_horizontal_bar);
        put(AllRights.RightId.REPORT_13, new SaleAmountAnalysis(adaptor), R.layout.chart_item_amount);
        put(AllRights.RightId.REPORT_14, new AddedConsumerAnalysis(adaptor), R.layout.chart_item_added_consumer);
        put(AllRights.RightId.REPORT_15, new VisitRankingAnalysis(adaptor), R.layout.chart_item_horizontal_bar);
        put(AllRights.RightId.REPORT_16, new VisitCusstomerActiveAnalysis(adaptor), R.layout.chart_item_horizontal_bar);
        put(AllRights.RightId.REPORT_17, new HotOrderGoodsAnalysis(adaptor), R.layout.chart_item_horizontal_bar);
        put(AllRights.RightId.REPORT_18, new OrderAmountAnalysis(adaptor), R.layout.chart_item_amount);
    }

    public static Map<Integer, Integer> getLayoutIdMap() {
        // This returns the live map rather than a copy, so later initMap or clear calls change
        // what callers hold.
        return layoutIdMap;
    }

    public static ChartService getChartService(Integer reportId) {
        // This returns null for an unregistered id, for a null id, or before initMap has run.
        return serviceMap.get(reportId);
    }

    public static void clear() {
        serviceMap.clear();
        layoutIdMap.clear();
    }
}
