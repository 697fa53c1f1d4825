/*
 * Shows a selection dialog of goods categories built from a category tree fetched from the server.
 * initSelectGoodsTypeDialog must run first to create the views, the two lists and the adapter that
 * the getGoodsTypeServerData callbacks use. The response is a JSON array whose first element is a
 * root node. parseRusult walks three levels below that root, putting every node into dataList in
 * depth-first order and only the top-level nodes into goodsTypesLevel1. Tapping a row hands the
 * matching dataList node to the OnItemClickListener and dismisses the dialog.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectGoodsTypeAdaptor;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTypeService {
    private static final String TAG = "GoodsTypeService";
    private Context context;
    private AlertDialog.Builder builderGoodsType; // 商品分类Dialog
    private View goodsTypeView;
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener<T> {
        void getReturnObj(T item);
    }

    /**
     * Rows in display order: a top-level node, then each of its children followed by that child's
     * own children, then the next top-level node; onItemClick indexes into this list.
     */
    private List<TreeNode> dataList;
    /**
     * Holds only the top-level nodes, in the order parsed; the adapter receives this list as well
     * as dataList.
     */
    private List<TreeNode> goodsTypesLevel1; //商品分类数据
    private SelectGoodsTypeAdaptor goodsTypeAdaptor; //商品分类下拉列表适配器
    private ListView goodsTypeListView;
    private TextView tvWaiting;
    private AlertDialog goodsTypeAlertDialog;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AlertDialog getGoodsTypeAlertDialog() {
        return goodsTypeAlertDialog;
    }

    public void setGoodsTypeAlertDialog(AlertDialog goodsTypeAlertDialog) {
        this.goodsTypeAlertDialog = goodsTypeAlertDialog;
    }

    public GoodsTypeService (Context context) {
        this.context = context;
    }
    /**
     * 初始化商品分类弹窗
     */
    public void initSelectGoodsTypeDialog() {
        // Each call builds fresh views, lists and a fresh dialog, replacing what the fields held.
        builderGoodsType = new AlertDialog.Builder(context);
        goodsTypeView = LayoutInflater.from(context).inflate(R.layout.dialog_list_wait_for_goodstype, null);
        goodsTypeListView = (ListView) goodsTypeView.findViewById(R.id.listView);
        tvWaiting = (TextView) goodsTypeView.findViewById(R.id.tv_waiting);

        builderGoodsType.setView(goodsTypeView);
        builderGoodsType.setTitle(R.string.text_select);

        builderGoodsType.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The tinted header row occupies list position 0, so row positions run one ahead of
        // dataList indexes.
        View v = LayoutInflater.from(context).inflate(R.layout.list_goodstype_item, null);
        v.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewHeader));
        goodsTypeListView.addHeaderView(v);
        goodsTypesLevel1 = new ArrayList<>();
        dataList = new ArrayList<TreeNode>();
        goodsTypeAdaptor = new SelectGoodsTypeAdaptor(context, goodsTypesLevel1, dataList);
        goodsTypeListView.setAdapter(goodsTypeAdaptor);
        goodsTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos 0 is the header and is ignored; pos 1 maps to dataList index 0, the first
                // top-level category.
                int position = pos - 1;
                if (-1 == position) {
                    return;
                }
                TreeNode goodsType = dataList.get(position);
                onItemClickListener.getReturnObj(goodsType);
                goodsTypeAlertDialog.dismiss();
            }
        });
        goodsTypeAlertDialog = builderGoodsType.create();
    }

    /**
     * 获取商品分类
     * @param queryText
     */
    public void getGoodsTypeServerData(String queryText) {
        Map<String, String> requestMap = new TreeMap<>();
        requestMap.put("queryText", queryText);
        // Requests only categories in the NORMAL state, filtered by queryText.
        requestMap.put("state", String.valueOf(Constants.State.NORMAL.getValue()));
        HttpUtils.post(Api.ACTION.GETGOODSTYPELIST, requestMap, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The waiting text replaces the list until onAfter swaps them back.
                tvWaiting.setVisibility(View.VISIBLE);
                goodsTypeListView.setVisibility(View.GONE);
            }

            @Override
            public void onAfter() {
                tvWaiting.setVisibility(View.GONE);
                goodsTypeListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(ResultRsp result) {
                try {
                    // The lists are emptied before parsing. If parsing throws, the lists are
                    // emptied again and the dialog is refreshed.
                    goodsTypesLevel1.clear();
                    dataList.clear();
                    // A null retData makes parseRusult throw NullPointerException, and a non-array
                    // throws ClassCastException; both end in the catch below.
                    parseRusult((JSONArray) result.getRetData());
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    goodsTypesLevel1.clear();
                    dataList.clear();
                    goodsTypeAdaptor.notifyDataSetChanged();
                }
            }
        });
    }

    // 解析商品分类，并刷新新数据
    private void parseRusult(JSONArray jsonArray) throws Exception{
        // Only the first array element is read, as the root whose children are the top-level
        // categories; an empty array throws JSONException and leaves both lists empty.
        JSONObject jsonObject = (JSONObject) jsonArray.get(0);
        JSONArray jsonArray1 = jsonObject.getJSONArray("children");
        for (int i = 0; i < jsonArray1.length(); i++) {
            TreeNode goodsType = new TreeNode();
            JSONObject oj = (JSONObject)jsonArray1.get(i);
            goodsType.setId(Utils.parseLong(oj.getString("id")));
            goodsType.setText(oj.getString("text"));
            // A missing extra object or typeChain throws JSONException, which is dropped, so the
            // node keeps defaults for the fields not yet set. A non-numeric brandState throws
            // NumberFormatException, which this catch does not handle, so it reaches onResponse
            // and empties both lists.
            try {
                JSONObject extra = oj.getJSONObject("extra");
                goodsType.getExtra().put("typeChain", extra.getString("typeChain"));

                goodsType.setBrandId(JsonUtils.getLong(extra, "brandId"));
                goodsType.setBrandName(JsonUtils.getString(extra, "brandName"));
                String brandState = JsonUtils.getString(extra, "brandState", "");
                if (StringUtils.isNotEmpty(brandState)) {
                    goodsType.setBrandState(Byte.valueOf(brandState));
                }
            } catch (JSONException e) {
            }
            JSONArray jsonArrayChil = JsonUtils.getJSONArray(oj, "children");
            // The top-level node enters dataList before its children but enters goodsTypesLevel1
            // only after they are parsed; both lists keep the same relative order.
            dataList.add(goodsType);
            if (jsonArrayChil != null && jsonArrayChil.length() > 0) {
                for (int j = 0; j < jsonArrayChil.length(); j++) {
                    TreeNode goodsTypeChild = new TreeNode();
                    JSONObject ojl1 = (JSONObject) jsonArrayChil.get(j);
                    goodsTypeChild.setId(Utils.parseLong(ojl1.getString("id")));
                    goodsTypeChild.setText(ojl1.getString("text"));
                    // A second-level node records the top-level node as both its parent and its
                    // ancestor name.
                    goodsTypeChild.setParentId(goodsType.getId());
                    goodsTypeChild.setParentName(goodsType.getText());
                    goodsTypeChild.setAncestorName(goodsType.getText());
                    // Here the extra fields fall back to empty strings, and any exception,
                    // including a bad brandState, is logged without dropping the node.
                    try {
                        JSONObject extra = ojl1.getJSONObject("extra");
                        goodsTypeChild.getExtra().put("typeChain", JsonUtils.getString(extra, "typeChain", ""));
                        goodsTypeChild.setBrandId(JsonUtils.getLong(extra, "brandId"));
                        goodsTypeChild.setBrandName(JsonUtils.getString(extra, "brandName", ""));
                        String brandState = JsonUtils.getString(extra, "brandState", "");
                        if (StringUtils.isNotEmpty(brandState)) {
                            goodsTypeChild.setBrandState(Byte.valueOf(brandState));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "parseRusult error = " + e.getMessage());
                    }
                    dataList.add(goodsTypeChild);
                    // Third-level children are appended right after their parent, before the next
                    // second-level sibling.
                    if (JsonUtils.hasProperty(ojl1, "children")) {
                        JSONArray jsonArrayChil2 = ojl1.getJSONArray("children");
                        parseGoodsTypeChildren(jsonArrayChil2, goodsTypeChild, dataList);
                    }
                }
            }
            goodsTypesLevel1.add(goodsType);
        }
        goodsTypeAdaptor.notifyDataSetChanged();
    }

    // 解析第三层分类，不再继续向下解析
    private void parseGoodsTypeChildren(JSONArray jsonArrayChil, TreeNode goodsType, List<TreeNode> child2Datas) throws Exception {
        // The ancestor name joins the parent's parentName, a slash and the parent's text, so under
        // top-level "Drinks" and second-level "Tea" it becomes "Drinks/Tea".
        if (jsonArrayChil != null && jsonArrayChil.length() > 0) {
            for (int j = 0; j < jsonArrayChil.length(); j++) {
                TreeNode goodsTypeChild = new TreeNode();
                JSONObject ojl1 = (JSONObject) jsonArrayChil.get(j);
                goodsTypeChild.setId(Utils.parseLong(ojl1.getString("id")));
                goodsTypeChild.setText(ojl1.getString("text"));
                goodsTypeChild.setParentId(goodsType.getId());
                goodsTypeChild.setParentName(goodsType.getText());
                goodsTypeChild.setAncestorName(goodsType.getParentName() + "/" + goodsType.getText());

                // optJSONObject gives null instead of throwing when extra is absent. This loop has
                // no catch, so any exception here, such as a non-numeric brandState, propagates
                // through parseRusult to onResponse and empties both lists.
                JSONObject extra = ojl1.optJSONObject("extra");
                goodsTypeChild.getExtra().put("typeChain", JsonUtils.getString(extra, "typeChain"));
                goodsTypeChild.setBrandId(JsonUtils.getLong(extra, "brandId"));
                goodsTypeChild.setBrandName(JsonUtils.getString(extra, "brandName", ""));
                String brandState = JsonUtils.getString(extra, "brandState", "");
                if (StringUtils.isNotEmpty(brandState)) {
                    goodsTypeChild.setBrandState(Byte.valueOf(brandState));
                }
                child2Datas.add(goodsTypeChild);
            }
        }
    }
}
