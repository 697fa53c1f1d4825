/*
 * Supplies the brand-specific parts of a searchable list dialog. One shared instance answers the
 * base dialog's hooks for loading data, title, search hint, header layout and selection mode.
 * Brand lookups go to CommonService with the search text and a Handler. The list is shown through
 * BrandAdapter, which writes each ChartVo's name into a row and shows a check icon on the selected
 * row.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseListDialog;
import com.calnoren.saas.commons.CommonAdapter;
import com.calnoren.saas.pojo.ChartVo;
import com.calnoren.saas.service.CommonService;

import java.util.List;

/**
 * 品牌选择列表弹出窗口
 */
public class BrandSelectDialog extends BaseListDialog {

    /**
     * Created when the class loads and, with the private constructor, the only instance, so any
     * state the base dialog keeps is shared by every caller of getInstance.
     */
    private static BrandSelectDialog instance = new BrandSelectDialog();

    private BrandSelectDialog() {
    }

    public static BrandSelectDialog getInstance(){
        return instance;
    }

    @Override
    protected void getData(String search, Handler handler) {
        // The search text and handler are passed straight through; nothing is returned here, so
        // any result has to arrive by way of the handler.
        CommonService.getInstance().getBrandList(search,handler);
    }

    @Override
    protected CommonAdapter getDataAdapter(List dataList) {
        return new BrandAdapter(activity,dataList);
    }

    @Override
    protected String getTitle() {
        return MainApplication.getContext().getString(R.string.text_brand_select);
    }

    @Override
    protected String getQueryHint() {
        return MainApplication.getContext().getString(R.string.text_input_brand_querytext);
    }

    @Override
    protected int getHeaderViewId() {
        return R.layout.list_brand_header;
    }

    @Override
    protected boolean isMutipleCheck() {
        // Returning false asks the base dialog for single selection rather than multiple.
        return false;
    }

    public class BrandAdapter extends CommonAdapter{

        public BrandAdapter(Context context, List dataList) {
            super(context,dataList);
        }

        /* 初始化ListView的每个Item */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 定义一个ViewHolder对象
            ViewHolder holder;
            // 判断convertView是否为空
            if (convertView == null) {
                // 如果为空
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_brand_header, parent, false);
                // View-holder pattern: a holder is made only for a freshly inflated row and stored
                // as its tag, so recycled rows skip the findViewById lookups.
                holder = new ViewHolder();
                // 绑定XML中的ID
                holder.tvBrand = (TextView) convertView.findViewById(R.id.tv_brand);
                holder.ivOption = (ImageView) convertView.findViewById(R.id.iv_option);
                convertView.setTag(holder);
            } else {
                // 如果不为空，则直接通过getTag方法获取每个View对象
                holder = (ViewHolder) convertView.getTag();
            }


            // A null item leaves the row as it was inflated or recycled, without binding any text.
            if(getItem(position) == null){
                return convertView;
            }

            String name = ((ChartVo) getItem(position)).getName();

            holder.tvBrand.setText(name);

            if(isSelectPosition(position)){
                holder.ivOption.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the icon's space, so the brand name stays in
                // the same place whether or not the row is selected.
                holder.ivOption.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvBrand;
            ImageView ivOption;
        }

    }

}
