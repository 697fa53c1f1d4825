/*
 * Shows a brand picker dialog whose list is filled from a server search. initSelectBrandDialog
 * builds the dialog with a search bar, a header row, Cancel and Clear buttons, and a row click
 * that hands the chosen Brand to the listener and dismisses. The keyboard search action and the
 * search icon both call getBrandServerData with the typed text. That method posts the query, shows
 * a waiting text while the request runs, and lets parseRusult replace the shared brands list and
 * refresh the adapter. initSelectBrandDialog must run before any search, because the search uses
 * the views, list and adapter it creates.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectBrandAdaptor;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.Brand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择品牌列表
 * */
public class BrandService {
    private static final String TAG = "BrandService";
    private Context context;
    private TextView tvWaiting;//等待动画窗口
    private AlertDialog brandAlertDialog;
    private AlertDialog.Builder builderBrand; //品牌
    private View brandView;//品牌view
    private ListView brandListView;//品牌列表
    private SelectBrandAdaptor brandAdaptor; //品牌适配器
    private List<Brand> brands;
    private OnItemClickListener onItemClickListener;
    private LinearLayout llSearch;
    private EditText etSearch;
    private ImageView ivSearch;
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AlertDialog getBrandAlertDialog() {
        return brandAlertDialog;
    }

    public void setBrandAlertDialog(AlertDialog brandAlertDialog) {
        this.brandAlertDialog = brandAlertDialog;
    }

    public BrandService(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the builder, views, adapter, brand list and dialog with new ones.
     */
    public void initSelectBrandDialog() {
        this.builderBrand = new AlertDialog.Builder(context);

        this.brandView = LayoutInflater.from(context).inflate(R.layout.dialog_list_wait, null);
        this.brandListView = (ListView) brandView.findViewById(R.id.listView);
        this.tvWaiting = (TextView) brandView.findViewById(R.id.tv_waiting);

        llSearch = (LinearLayout) brandView.findViewById(R.id.ll_search);
        llSearch.setVisibility(View.VISIBLE);
        etSearch = (EditText) brandView.findViewById(R.id.et_search);
        etSearch.setHint(R.string.text_input_brand_querytext);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a query. Returning false lets the
                // default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 修改回车键功能
                    // 先隐藏键盘
                    ((InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(brandAlertDialog.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // 搜索
                    if(etSearch.getText()!= null){
                        // The typed text is sent as is, so an empty box sends an empty query
                        // string.
                        getBrandServerData(etSearch.getText().toString());
                    }
                }
                return false;
            }
        });
        this.ivSearch = (ImageView) brandView.findViewById(R.id.iv_searchButton);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same query path as the keyboard search action, without hiding the keyboard.
                if(etSearch.getText()!= null){
                    getBrandServerData(etSearch.getText().toString());
                }
            }
        });

        builderBrand.setView(this.brandView);
        builderBrand.setTitle(R.string.text_select);
        builderBrand.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builderBrand.setPositiveButton(R.string.text_clear, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onItemClickListener.clear();
            }
        });
        // The header reuses the item layout and takes list position 0. This local view shadows the
        // brandView field.
        View brandView = LayoutInflater.from(context).inflate(R.layout.list_brand_item, null);
        brandView.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewHeader));
        brandListView.addHeaderView(brandView);
        brands = new ArrayList<>();

        brandAdaptor = new SelectBrandAdaptor(context, brands);
        brandListView.setAdapter(brandAdaptor);

        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Positions are shifted by the header. Example: the first brand arrives as
                // position 1, becoming index 0, while the header tap becomes -1 and is ignored.
                --position;
                if (-1 == position) {
                    return;
                }

                Brand brand = brands.get(position);
                onItemClickListener.getReturnObj(brand);
                brandAlertDialog.dismiss();
            }

        });
        brandAlertDialog = builderBrand.create();
    }

    public void getBrandServerData(String queryText) {

        // A TreeMap keeps the parameters ordered by key, so queryText is placed before state.
        Map<String, String> params = new TreeMap<>();
        params.put("queryText", queryText);
        // A fixed state value is sent with every query, whatever the user typed.
        params.put("state","0");
        HttpUtils.post(Api.ACTION.GETBRANDLIST, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // While the request runs, the list is hidden behind the waiting text; onAfter
                // reverses this.
                tvWaiting.setVisibility(View.VISIBLE);
                brandListView.setVisibility(View.GONE);
            }

            @Override
            public void onAfter() {
                tvWaiting.setVisibility(View.GONE);
                brandListView.setVisibility(View.VISIBLE);
            }

            // The response data is cast to a JSONObject. Any error in the cast or the parsing is
            // logged, and the adapter is refreshed with whatever the brand list then holds.
            public void onResponse(ResultRsp rsp) {
                try {
                    JSONObject jsonData = (JSONObject) rsp.getRetData();
                    parseRusult(jsonData);
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    brandAdaptor.notifyDataSetChanged();
                }
            }

        });
    }

    private void parseRusult(JSONObject jsonData) throws Exception {
        // The list is cleared before parsing, so each search shows only its own results. If
        // parsing fails at the third row, only the first two rows remain.
        brands.clear();
        JSONArray jsonArray = jsonData.getJSONArray("rows");
        for (int i = 0; i < jsonArray.length(); i++) {
            Brand brand = new Brand();
            JSONObject tObject = (JSONObject) jsonArray.get(i);
            // id and state arrive as strings. A state outside the byte range -128..127, or one
            // that is not a number, makes Byte.valueOf throw, and onResponse catches it.
            brand.setId( Utils.parseLong(tObject.getString("id")));
            brand.setName(tObject.getString("name"));
            brand.setState(Byte.valueOf(tObject.getString("state")));
            brands.add(brand);
        }
        // The adapter shares the brands list, so notifying it is what makes the new rows appear.
        brandAdaptor.notifyDataSetChanged();
    }

    /**
     * Stored as a raw type, so getReturnObj receives the Brand as a plain Object.
     */
    public interface OnItemClickListener<T> {
        void getReturnObj(T obj);
        void clear();
    }
}
