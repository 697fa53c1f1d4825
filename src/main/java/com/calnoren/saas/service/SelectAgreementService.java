/*
 * Loads a customer's usable cost contracts from the server and lets the user pick one from a list
 * dialog. initSelectStoreDialog builds the dialog, an empty shared list and its adaptor. It must
 * run before getBrandServerData gets a reply with rows, because getRemoteData then uses the
 * adaptor and views without null checks. getBrandServerData posts cid, consumerId and costTypeId,
 * and parseRusult turns the reply into AgreementBean rows held in agreementBeanList. A tap on a
 * row passes that bean to the OnItemClickListener and closes the dialog. The context must be a
 * BaseActivity, and an AddCostActivity when the reply has no rows while the dialog is open.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.content.DialogInterface;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectAgreementAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.AgreementBean;
import com.calnoren.saas.ui.AddCostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 费用模块获取合同数据
 * </p>
 */
public class SelectAgreementService
{
    /**
     * Used for the request callback, inflation and colours, and cast to BaseActivity and
     * AddCostActivity, so other Context types fail at those casts.
     */
    Context context = null;
    /**
     * Rows shown in the dialog and read by the click handler; parseRusult replaces it with a new
     * list, so the adaptor sees new rows only after setDataList.
     */
    List<AgreementBean> agreementBeanList = null;
    private ListView typeListView;
    private SelectAgreementAdaptor selectAgreementAdaptor;
    private AlertDialog.Builder builderStore;
    private AlertDialog stroeAlertDialog;
    public interface OnItemClickListener<T>
    {
        void getReturnObj(T obj);
    }

    /**
     * Must be set before a row is tapped, because the click handler calls it without a null check.
     */
    private OnItemClickListener onItemClickListener;

    private TextView tvWaiting;
    private View view;

    public SelectAgreementService(Context context)
    {
        this.context = context;
    }

    /**
     * Reads cid from the user cached in AppCache; this throws if no user is cached.
     */
    private Long getCid()
    {
        return AppCache.getInstance().getUser().getCid();
    }

    /**
     * 获取远程合同数据
     * 
     * @param consumerId
     * @param costTypeId
     */
    public void getBrandServerData(Long consumerId, Long costTypeId)
    {
        // TreeMap keeps the keys sorted, here cid, consumerId, costTypeId. Each Long argument must
        // be non-null, since toString below throws before any request is sent.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("cid", getCid().toString());
        params.put("consumerId", consumerId.toString());
        params.put("costTypeId", costTypeId.toString());
        HttpUtils.post(HttpUtils.ACTION.GETCOSTCONTRACTUSABLEDETAIL, params,
                new AbstractResult(context)
                {
                    @Override
                    public void onBefore(Request request)
                    {
                        // The progress dialog shown here is closed in onAfter; both casts require
                        // the context to be a BaseActivity.
                        super.onBefore(request);
                        ((BaseActivity) context).showProgressDialog();
                    }

                    @Override
                    public void onAfter()
                    {
                        ((BaseActivity) context).dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call call, Exception e)
                    {
                        // On failure the current list is emptied in place rather than replaced, so
                        // the adaptor shows no rows when it holds this same list, as it does after
                        // initSelectStoreDialog or a parse.
                        if (null != agreementBeanList)
                        {
                            agreementBeanList.clear();
                        }
                        if (null != selectAgreementAdaptor)
                        {
                            selectAgreementAdaptor.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onResponse(ResultRsp result)
                    {
                        try
                        {
                            // A cast or JSON error is printed and swallowed, leaving the list and
                            // dialog as they were at the point of the throw.
                            parseRusult((JSONObject) result.getRetData());

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 解析合同数据
     * 
     * @param obj
     * @throws Exception
     */
    private void parseRusult(JSONObject obj) throws Exception
    {
        // getJSONArray throws if the key is missing or is not an array; that exception ends in the
        // catch in onResponse.
        JSONArray jarr = obj.getJSONArray("costContractDetailList");
        // The field is replaced before the loop, so a throw on one element leaves a partial list
        // that the adaptor was never given.
        agreementBeanList = new ArrayList<AgreementBean>();
        if (null != jarr && jarr.length() > 0)
        {
            for (int i = 0; i < jarr.length(); i++)
            {
                AgreementBean bean = new AgreementBean();
                JSONObject jObj = (JSONObject) jarr.get(i);
                // billId maps to id and leftAmount to amount; missing keys default to 0 and to
                // empty strings.
                bean.setId(JsonUtils.getLong(jObj, "billId", 0L));
                bean.setBillNo(JsonUtils.getString(jObj, "billNo", ""));
                bean.setAmount(JsonUtils.getString(jObj, "leftAmount", ""));
                agreementBeanList.add(bean);
            }
            // With at least one row, getRemoteData hands the new list to the adaptor and shows the
            // list.
            getRemoteData();

        } else
        {
            // With no rows, the adaptor is given the empty list so it matches the field.
            if (null != selectAgreementAdaptor)
            {
                selectAgreementAdaptor.setDataList(agreementBeanList);
                selectAgreementAdaptor.notifyDataSetChanged();
            }
            // The dialog is closed and the toast shown only if the dialog is
            // currently open.
            if (null != stroeAlertDialog && stroeAlertDialog.isShowing())
            {
                stroeAlertDialog.dismiss();
                ((AddCostActivity) context).showToast(R.string.msg_no_agreement_data);    
            }
            
        }

    }

    /**
     * 获取点击事件监听器
     * 
     * @return
     */
    public OnItemClickListener getOnItemClickListener()
    {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public AlertDialog getStroeAlertDialog()
    {
        return stroeAlertDialog;
    }

    public void setStroeAlertDialog(AlertDialog stroeAlertDialog)
    {
        this.stroeAlertDialog = stroeAlertDialog;
    }

    /**
     * 初始化选择合同的DialogList
     */
    public void initSelectStoreDialog()
    {
        builderStore = new AlertDialog.Builder(context);
        // 把list导入到AlertDialog中
        view = LayoutInflater.from(context).inflate(R.layout.dialog_list_store, null);
        typeListView = (ListView) view.findViewById(R.id.stroelistView);
        tvWaiting = (TextView) view.findViewById(R.id.tv_waiting);
        builderStore.setView(view);

        builderStore.setTitle(R.string.text_select);

        builderStore.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });
        // The header occupies list position 0, which shifts every row by one in the click handler
        // below.
        View viewStroe = LayoutInflater.from(context).inflate(R.layout.list_agreement_item_head,
                null);
        viewStroe.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewHeader));
        typeListView.addHeaderView(viewStroe);
        // A fresh empty list shared with the new adaptor, so the dialog opens with no rows until a
        // reply arrives.
        agreementBeanList = new ArrayList<AgreementBean>();
        selectAgreementAdaptor = new SelectAgreementAdaptor(context, agreementBeanList);
        typeListView.setAdapter(selectAgreementAdaptor);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Converts the list position to a row index: a tap on the header gives -1 and is
                // ignored, and a tap at position 3 reads row 2.
                int postion = position - 1;
                if (-1 != postion)
                {
                    AgreementBean store = agreementBeanList.get(postion);
                    onItemClickListener.getReturnObj(store);
                    stroeAlertDialog.dismiss();
                }
            }
        });
        // The dialog is only created here; nothing in this class shows it.
        stroeAlertDialog = builderStore.create();
    }

    /**
     * 加载数据
     */
    public void getRemoteData()
    {
        // Hides the waiting text and shows the list with the current rows; tvWaiting and the
        // adaptor exist only after initSelectStoreDialog.
        tvWaiting.setVisibility(View.GONE);
        selectAgreementAdaptor.setDataList(agreementBeanList);
        selectAgreementAdaptor.notifyDataSetChanged();
        typeListView.setVisibility(View.VISIBLE);
    }
}
