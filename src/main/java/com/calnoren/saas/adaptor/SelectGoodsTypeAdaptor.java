/*
 * Binds a flat list of TreeNode categories to rows, indenting every node not found in the
 * first-level list. The caller supplies the display order already flattened, for example a
 * first-level node followed by its children. The adapter only tests membership, so nodes below the
 * second level get the same indent as second-level ones.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.TreeNode;

import java.util.List;

/**
 * 商品分类选择列表：按显示顺序列出分类（一级分类后跟其下级），下级分类缩进显示
 */
public class SelectGoodsTypeAdaptor extends BaseAdapter {

    private Context context;
    /**
     * Used only for membership tests; when null, every row is indented.
     */
    private List<TreeNode> goodsTypesLevel1;
    private List<TreeNode> dataList;

    public SelectGoodsTypeAdaptor(Context context, List<TreeNode> goodsTypesLevel1, List<TreeNode> dataList) {
        this.context = context;
        this.goodsTypesLevel1 = goodsTypesLevel1;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_goodstype_item, parent, false);
            name = (TextView) convertView.findViewById(R.id.tv_name);
            // The tag is the TextView itself rather than a holder object.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        TreeNode node = getItem(position);
        // contains compares with equals, so a node counts as first level only if it equals an
        // element of goodsTypesLevel1.
        boolean isLevel1 = goodsTypesLevel1 != null && goodsTypesLevel1.contains(node);
        // Left padding is set in both branches because a recycled row may still carry the other
        // indent; the indent comes from Utils.dip2px for 20.
        name.setPadding(isLevel1 ? 0 : Utils.dip2px(context, 20), 0, 0, 0);
        name.setText(node.getText());
        return convertView;
    }
}
