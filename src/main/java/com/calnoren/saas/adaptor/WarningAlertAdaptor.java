/*
 * Shows WarningAlert rows with a title, content, a short date from curDate, a date and time from
 * recDate, and an icon chosen by title. getView inflates list_wanringalert_item for new rows and
 * caches the five child views in a ViewHolder tag. Every call sets all five views, so a recycled
 * row keeps nothing from its previous alert. Both date strings are parsed with the pattern
 * yyyy-MM-dd HH:mm:ss and reformatted through Utils.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.WarningAlert;

import java.util.List;

public class WarningAlertAdaptor extends BaseAdapter {

    private Context context;
    private List<WarningAlert> dataList;

    public List<WarningAlert> getDataList() {
        return dataList;
    }

    public void setDataList(List<WarningAlert> dataList) {
        this.dataList = dataList;
    }

    public WarningAlertAdaptor(Context context, List<WarningAlert> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public WarningAlert getItem(int position) {
        // Positions come from the widget and stay below getCount, which is zero for a null list.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_wanringalert_item, parent, false);
            viewHolder.chartTime = view.findViewById(R.id.chart_time);
            viewHolder.title = view.findViewById(R.id.tv_title);
            viewHolder.msgTime = view.findViewById(R.id.tv_msgtime);
            viewHolder.msgContent = view.findViewById(R.id.tv_msgcontent);
            viewHolder.alarmImg = view.findViewById(R.id.iv_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        warningAlert = getItem(position);
        viewHolder.title.setText(warningAlert.getTitle());

        // A missing or empty curDate clears the field explicitly; without that, a recycled row
        // would keep the previous alert's date.
        if (StringUtils.isNotEmpty(warningAlert.getCurDate())) {
            // The full timestamp is parsed and then reduced to the month-day pattern MM月dd日.
            viewHolder.msgTime.setText(com.calnoren.saas.commons.Utils.parseDate(Utils.parseDateFormat(warningAlert.getCurDate(), "yyyy-MM-dd HH:mm:ss"), "MM月dd日"));
        } else {
            viewHolder.msgTime.setText("");
        }

        if (StringUtils.isNotEmpty(warningAlert.getRecDate())) {
            // recDate goes through the same parse but keeps hours and minutes as well.
            viewHolder.chartTime.setText(com.calnoren.saas.commons.Utils.parseDate(Utils.parseDateFormat(warningAlert.getRecDate(), "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm"));
        } else {
            viewHolder.chartTime.setText("");
        }

        viewHolder.msgContent.setText(warningAlert.getContent());
        // The icon is picked by exact title match against three fixed strings. Any other title,
        // including null, clears the image so a recycled row does not keep a stale icon.
        if ("积压商品预警".equals(warningAlert.getTitle())) {
            viewHolder.alarmImg.setImageResource(R.drawable.alarm_icon_01);
        } else if ("缺货商品预警".equals(warningAlert.getTitle())) {
            viewHolder.alarmImg.setImageResource(R.drawable.alarm_icon_02);
        } else if ("客户流失预警".equals(warningAlert.getTitle())) {
            viewHolder.alarmImg.setImageResource(R.drawable.alarm_icon_03);
        } else {
            viewHolder.alarmImg.setImageDrawable(null);
        }
        return view;
    }

    private class ViewHolder {
        TextView chartTime;
        TextView title;
        TextView msgTime;
        TextView msgContent;
        ImageView alarmImg;
    }

    /**
     * Both fields are overwritten on every getView call and only describe the row being bound.
     */
    ViewHolder viewHolder;
    WarningAlert warningAlert;
}
