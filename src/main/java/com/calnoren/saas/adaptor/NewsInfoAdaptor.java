/*
 * Shows news entries in a ListView, each with a thumbnail, title, short text and update time. The
 * list is kept in the natural order of NewsInfo after every set or merge. addDataList adds only
 * entries not already present and then sorts again. Rows reuse their views through a holder stored
 * in the view tag. None of these methods notify the list, so callers must refresh it after
 * changing data.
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
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.pojo.server.NewsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsInfoAdaptor extends BaseAdapter {

    private Context context;
    private List<NewsInfo> dataList;

    public NewsInfoAdaptor(Context context) {
        this.context = context;
    }

    public NewsInfoAdaptor(Context context,List<NewsInfo> dataList){
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Sorts the caller's list in place using NewsInfo's own ordering.
     */
    public void setDataList(List<NewsInfo> dataList) {
        this.dataList = dataList;
        Collections.sort(this.dataList);
    }

    public void addDataList(List<NewsInfo> dataList){
        if (this.dataList == null) {
            this.dataList = new ArrayList<NewsInfo>();
        }
        if(dataList == null){
            dataList = new ArrayList<>();
        }
        // Removes from the incoming list, which belongs to the caller, every entry equal to one
        // already held. For example, holding [A, B] and adding [B, C] inserts only C, and then the
        // whole list is sorted.
        dataList.removeAll(this.dataList);
        this.dataList.addAll(0, dataList);
        Collections.sort(this.dataList);
    }

    /**
     * Never returns null: an empty list is created and kept when none has been set.
     */
    public List<NewsInfo> getDataList(){
        if (this.dataList == null) {
            this.dataList = new ArrayList<NewsInfo>();
        }
        return dataList;
    }

    @Override
    public int getCount() {
        if (null == dataList) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public NewsInfo getItem(int i) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row gets its views found once and stored in its tag. A recycled row reads them
        // back from the tag, so it skips the id lookups.
        if (null == view) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_newsinfo_item, viewGroup, false);
            viewHolder.minImg = (ImageView) view.findViewById(R.id.iv_minimg);
            viewHolder.title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.shortContent = (TextView) view.findViewById(R.id.tv_shortcontent);
            viewHolder.chartTime = (TextView) view.findViewById(R.id.chart_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        NewsInfo newsInfo = getItem(i);
        ImageHelper.loadImage(viewHolder.minImg, newsInfo.getMinImg(), R.drawable.pub_imageload_bg);
        viewHolder.title.setText(newsInfo.getTitle());
        viewHolder.shortContent.setText(newsInfo.getShrotContent());
        // Parses the time with the "yyyy-MM-dd HH:mm:ss" pattern and reformats it as month, day
        // and hour:minute. An empty or null time shows a blank.
        if (StringUtils.isNotEmpty(newsInfo.getUpdateTime())) {
            viewHolder.chartTime.setText(Utils.parseDate(Utils.parseDateFormat(newsInfo.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm"));
        } else {
            viewHolder.chartTime.setText("");
        }

        return view;
    }

    private class ViewHolder {
        ImageView minImg;

        TextView title;

        TextView shortContent;

        TextView chartTime;

    }

}
