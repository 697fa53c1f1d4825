/*
 * Base for each report chart card. Subclasses style the chart in initChart and load data in
 * refreshData, while this class keeps the chart, its context and the list adapter to notify.
 * ChartResult ties a request's failure back to the mIsGetedData flag of the enclosing service.
 */
package com.calnoren.saas.chart;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.github.mikephil.charting.charts.Chart;

import okhttp3.Call;

/**
 * "我的报表"中一个图表卡片的数据与绘制。数据只在第一次 refreshData 时向服务器取，
 * 之后复用（mIsGetedData），请求失败则下次再取；取到数据后通知列表刷新
 */
public abstract class ChartService {

    /**
     * 是否已经请求过服务器数据
     */
    protected boolean mIsGetedData;

    /**
     * 图表所在界面，setChart 时取自图表视图
     */
    protected Context context;

    private BaseAdapter mAdapter;
    private Chart mChart;

    public ChartService(BaseAdapter adapter) {
        this.mAdapter = adapter;
    }

    public Chart getChart() {
        return mChart;
    }

    /**
     * The context always follows the chart, so passing null clears both.
     */
    public void setChart(Chart chart) {
        this.mChart = chart;
        this.context = chart == null ? null : chart.getContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * This redraws the whole list, not just this card, and does nothing without an adapter.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置图表的样式
     */
    public abstract void initChart();

    /**
     * 取数据并刷新卡片（convertView 为卡片视图）
     */
    public abstract void refreshData(View convertView);

    /**
     * The charts' request callback: a failed request clears mIsGetedData, so the next refresh asks
     * again.
     */
    protected abstract class ChartResult extends AbstractResult {

        public ChartResult(Context context) {
            super(context);
        }

        @Override
        public void onFailure(Call call, Exception e) {
            super.onFailure(call, e);
            mIsGetedData = false;
        }
    }
}
