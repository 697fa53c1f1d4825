/*
 * Shows a selection dialog of dictionary entries of one type and fills it from a server query.
 * initSelectDictDialog must run first, because it creates the views, list, adapter and AlertDialog
 * that the callbacks in getDictServerData then use. getDictServerData posts the query and shows a
 * waiting text while it runs. parseRusult turns the returned JSON array into Dict objects in the
 * dicts list and refreshes the adapter. A row tap hands the chosen Dict to the registered
 * OnItemClickListener and dismisses the dialog, and for some types a clear button calls the
 * listener's clear instead.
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

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectDictAdaptor;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.Dict;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictService {
    private static final String TAG = "DictService";
    private Context context;
    private AlertDialog.Builder builderDict; // 字典Dialog
    private View dictView;
    private OnItemClickListener onItemClickListener;
    /**
     * Callback for the dialog: getReturnObj receives the tapped Dict, and clear is called only
     * from the clear button, which exists only when dicttype is 2 or 4.
     */
    public interface OnItemClickListener<T> {
        void getReturnObj(T item);
        void clear();
    }

    /**
     * Rows shown below the header; parseRusult refills it in place, and onItemClick reads it by
     * index.
     */
    private List<Dict> dicts;
    private SelectDictAdaptor dictAdaptor; //字典下拉列表适配器
    private ListView dictListView;
    private TextView tvWaiting;
    private AlertDialog dictAlertDialog;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AlertDialog getDictAlertDialog() {
        return dictAlertDialog;
    }

    public void setDictAlertDialog(AlertDialog dictAlertDialog) {
        this.dictAlertDialog = dictAlertDialog;
    }

    public DictService (Context context) {
        this.context = context;
    }
    /**
     * 初始化字典弹窗
     */
    public void initSelectDictDialog(int dicttype) {
        // Each call builds a new dialog and replaces the view, list, adapter and dialog held in
        // the fields, so later getDictServerData callbacks update the newest views.
        builderDict = new AlertDialog.Builder(context);
        dictView = LayoutInflater.from(context).inflate(R.layout.dialog_list_wait, null);
        dictListView = (ListView) dictView.findViewById(R.id.listView);
        tvWaiting = (TextView) dictView.findViewById(R.id.tv_waiting);

        builderDict.setView(dictView);
        builderDict.setTitle(R.string.text_select);

        // The empty listener still lets the button close the dialog, because AlertDialog buttons
        // dismiss it by default.
        builderDict.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // 字典类型 2、4 可清空
        if(dicttype == 2||dicttype == 4){
            builderDict.setPositiveButton(R.string.text_clear, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onItemClickListener.clear();
                }
            });
        }
        // A list_dict_item row tinted as a header sits at list position 0, which is why
        // onItemClick shifts positions by one.
        View v = LayoutInflater.from(context).inflate(R.layout.list_dict_item, null);
        v.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewHeader));
        dictListView.addHeaderView(v);
        dicts = new ArrayList<Dict>();
        dictAdaptor = new SelectDictAdaptor(context, dicts);
        dictAdaptor.setDicttype(dicttype);
        dictListView.setAdapter(dictAdaptor);
        dictListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // A tap on the header gives pos 0, which becomes -1 and is ignored; pos 3 maps to
                // dicts index 2.
                int position = pos - 1;
                if (-1 == position) {
                    return;
                }
                Dict dict = dicts.get(position);
                onItemClickListener.getReturnObj(dict);
                // Dismisses whatever dialog the field holds at click time, which
                // setDictAlertDialog can replace.
                dictAlertDialog.dismiss();
            }
        });
        dictAlertDialog = builderDict.create();
    }

    /**
     * 获取字典值
     * @param queryText
     * @param dicttype
     */
    public void getDictServerData(String queryText, int dicttype) {
        Map<String, String> requestMap = new TreeMap<>();
        requestMap.put("queryText", queryText);
        requestMap.put("dicttype", String.valueOf(dicttype));
        HttpUtils.post(Api.ACTION.GETDICTLIST, requestMap, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // While the request runs the waiting text replaces the list; onAfter swaps them
                // back.
                tvWaiting.setVisibility(View.VISIBLE);
                dictListView.setVisibility(View.GONE);
            }

            @Override
            public void onAfter() {
                tvWaiting.setVisibility(View.GONE);
                dictListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(ResultRsp result) {
                try {
                    // Null data leaves the previously shown list untouched. A cast or parse
                    // exception is logged and the adapter is told.
                    if(result.getRetData() == null){
                        return;
                    }
                    parseRusult((JSONArray) result.getRetData());
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    dictAdaptor.notifyDataSetChanged();
                }
            }
        });
    }

    // 解析字典值，并刷新新数据
    private void parseRusult(JSONArray jsonArray) throws Exception{
        // The list is emptied first, so if an entry fails to parse, the entries read before it
        // stay in dicts and the catch in onResponse refreshes the adapter to show them.
        dicts.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            Dict dict = new Dict();
            JSONObject oj = (JSONObject)jsonArray.get(i);
            // Each entry must carry id, dictkey, dictvalue and dicttype; getString throws
            // JSONException when one is missing, which ends the loop and goes to the catch in
            // onResponse.
            dict.setId(Utils.parseLong(oj.getString("id")));
            dict.setDictkey(oj.getString("dictkey"));
            dict.setDictvalue(oj.getString("dictvalue"));
            dict.setDictvalue(oj.getString("dictvalue"));
            dict.setDescript("");
            dict.setDicttype(Utils.parseInt(oj.getString("dicttype")));
            dicts.add(dict);
        }
        dictAdaptor.notifyDataSetChanged();
    }
}
