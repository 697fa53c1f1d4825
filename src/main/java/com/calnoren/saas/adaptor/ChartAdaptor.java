/*
 * Adapter for report cards. For each ChartConfig it looks up a ChartService by the config's number
 * and inflates the config's own layout. It then hands the service that layout's chart view and has
 * it initialize and load data into the view. Rows are never recycled: each getView inflates a
 * fresh card.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.charts.Chart;
import com.calnoren.saas.R;
import com.calnoren.saas.chart.ChartService;
import com.calnoren.saas.chart.ChartServiceCache;
import com.calnoren.saas.pojo.ChartConfig;

import java.util.List;

/**
 * "我的报表"列表：每一项是一个报表的图表卡片，由 ChartServiceCache 中的图表服务取数据和绘制
 */
public class ChartAdaptor extends BaseAdapter {

    private Context mContext;
    private List<ChartConfig> dataList;

    public ChartAdaptor(Context context, List<ChartConfig> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChartConfig config = dataList.get(position);
        ChartService service = ChartServiceCache.getChartService(Integer.valueOf(config.getNo()));
        Integer layoutId = config.getLayoutId();
        if (service == null || layoutId == null) {
            // An empty View fills the position when no service is registered or no layout is set,
            // so the list still has a row there.
            return new View(mContext);
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        // setChart runs first so that initChart and refreshData act on this card's chart; the cast
        // assumes R.id.chart in every such layout is a Chart.
        service.setChart((Chart) view.findViewById(R.id.chart));
        service.initChart();
        service.refreshData(view);
        return view;
    }
}
