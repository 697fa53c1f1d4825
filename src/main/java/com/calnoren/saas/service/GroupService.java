/*
 * Builds a pick-one dialog that lists groups fetched from the server and passes the chosen group
 * to a caller-supplied listener. initSelectGroupDialog has to run first, because it creates the
 * view, list, waiting label, adapter and dialog that getGroupServerData and its callbacks then
 * use. getGroupServerData posts the search text and shows the waiting label in place of the list
 * while the request runs. It then refills the shared groups list that the adapter reads from.
 * Tapping a row hands that Group to the listener and closes the dialog, while the positive button
 * calls the listener's clear instead.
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
import com.calnoren.saas.adaptor.SelectGroupAdaptor;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupService {

    private static final String TAG = "GroupService";
    private Context context;
    private View groupView;
    private ListView groupListView;
    private TextView tvWaiting;
    private AlertDialog.Builder builderGroup;
    private SelectGroupAdaptor groupAdaptor;
    private List<Group> groups;
    /**
     * Raw-typed, so one listener receives the picked Group through getReturnObj. It must be set
     * before a row or the clear button is tapped, because both handlers call it directly.
     */
    private OnItemClickListener onItemClickListener;
    private AlertDialog groupAlertDialog;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AlertDialog getGroupAlertDialog() {
        return groupAlertDialog;
    }

    public void setGroupAlertDialog(AlertDialog groupAlertDialog) {
        this.groupAlertDialog = groupAlertDialog;
    }

    public GroupService(Context context) {
        this.context = context;
    }

    /**
     * Callback pair: getReturnObj receives the picked item, and clear is called from the dialog's
     * clear button.
     */
    public interface OnItemClickListener<T> {
        void getReturnObj(T obj);

        void clear();
    }


    public void initSelectGroupDialog() {
        builderGroup = new AlertDialog.Builder(context);
        groupView = LayoutInflater.from(context).inflate(R.layout.dialog_list_wait, null);
        groupListView = groupView.findViewById(R.id.listView);
        tvWaiting = groupView.findViewById(R.id.tv_waiting);
        builderGroup.setView(groupView);
        builderGroup.setTitle(R.string.text_select);
        // Cancel has an empty handler, so the dialog closes on its own without telling the
        // listener anything.
        builderGroup.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builderGroup.setPositiveButton(R.string.text_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onItemClickListener.clear();

            }
        });
        // The header reuses the row layout with its own background so it acts as a column title,
        // and it takes list position 0.
        final View inflate = LayoutInflater.from(context).inflate(R.layout.list_group_item, null);
        inflate.setBackgroundColor(ContextCompat.getColor(context,R.color.listViewHeader));
        groupListView.addHeaderView(inflate);
        // The adapter keeps this exact list instance, so parseRusult clears and refills it in
        // place. Assigning a new list would leave the adapter showing the old rows.
        groups = new ArrayList<>();
        groupAdaptor = new SelectGroupAdaptor(context,groups);

        groupListView.setAdapter(groupAdaptor);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include the header, so position 1 maps to groups index 0. A
                // tap on the header becomes -1 and is ignored.
                position = position - 1; //  -1 head
                if (-1 == position) {
                    return;
                }
                Group group = groups.get(position);
                onItemClickListener.getReturnObj(group);
                groupAlertDialog.dismiss();
            }
        });
        // The dialog is only created here, not shown, and it is exposed through
        // getGroupAlertDialog so it can be shown.
        groupAlertDialog = builderGroup.create();
    }

    public void getGroupServerData(String s) {
        // The search text is sent under the single key queryText.
        Map<String, String> map = new TreeMap<>();
        map.put("queryText", s);
        HttpUtils.post(Api.ACTION.GETGROUPLIST, map,  new AbstractResult(context) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // While the request runs, the waiting label replaces the list, and onAfter swaps
                // them back. Both views come from initSelectGroupDialog.
                tvWaiting.setVisibility(View.VISIBLE);
                groupListView.setVisibility(View.GONE);
            }

            @Override
            public void onAfter() {
                tvWaiting.setVisibility(View.GONE);
                groupListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(ResultRsp response) {
                // Errors are logged and the adapter is told, so the dialog shows whatever the list
                // held at that point.
                try {
                    // A retData that is not a JSONObject fails the cast and lands in the catch
                    // like any parse error.
                    parseRusult((JSONObject) response.getRetData());
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    groupAdaptor.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Clears groups first. If a row fails, only the rows read so far stay, and the caller tells the
     * adapter about them. id and name are required in every row, while description falls back to "".
     */
    private void parseRusult(JSONObject respObj) throws Exception {
        groups.clear();
        // getInt throws if total is missing or not numeric, which aborts the parse after groups
        // has already been emptied.
        int total = respObj.getInt("total");
        JSONArray rows = respObj.getJSONArray("rows");

        for (int i = 0; i < rows.length(); i++) {
            Group group = new Group();
            JSONObject jo = (JSONObject) rows.get(i);
            // id is read with getString and converted by Utils.parseLong, so the server can send
            // it as a number or as a quoted string.
            group.setId(Utils.parseLong(jo.getString("id")));
            group.setDescription(JsonUtils.getString(jo, "description", ""));
            group.setName(jo.getString("name"));
            groups.add(group);
        }
        // Sorting uses Group's own natural ordering, so the dialog order can differ from the
        // server's row order. LevelService has no such step.
        Collections.sort(groups);
        groupAdaptor.notifyDataSetChanged();
    }

}
