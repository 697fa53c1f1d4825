/*
 * Builds a pick-one dialog that lists levels fetched from the server and passes the chosen Level
 * to a caller-supplied listener. initSelectLevelDialog must run before getLevelServerData, since
 * it creates the list view, waiting label, adapter and dialog that the request callbacks touch.
 * The fetch posts the search text and shows the waiting label while it runs. It then refills the
 * shared levels list in place and notifies the adapter. Tapping a row returns that level and
 * closes the dialog, and the positive button calls the listener's clear instead.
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
import com.calnoren.saas.adaptor.SelectLevelAdapter;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelService {

    private static final String TAG = "LevelService";
    private Context context;
    private View groupView;
    private ListView groupListView;
    private TextView tvWaiting;
    private AlertDialog.Builder builderLevel;
    private SelectLevelAdapter groupAdaptor;
    private List<Level> levels;
    /**
     * Must be set before any row tap or clear-button press, because both handlers call it
     * directly.
     */
    private OnItemClickListener onItemClickListener;
    private AlertDialog levelAlertDialog;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the dialog built by initSelectLevelDialog, or null if neither that method nor
     * setLevelAlertDialog has run.
     */
    public AlertDialog getLevelpAlertDialog() {
        return levelAlertDialog;
    }

    public void setLevelAlertDialog(AlertDialog levelAlertDialog) {
        this.levelAlertDialog = levelAlertDialog;
    }

    public LevelService(Context context) {
        this.context = context;
    }

    public interface OnItemClickListener<T> {
        void getReturnObj(T obj);

        void clear();
    }


    public void initSelectLevelDialog() {
        builderLevel = new AlertDialog.Builder(context);
        groupView = LayoutInflater.from(context).inflate(R.layout.dialog_list_wait, null);
        groupListView = groupView.findViewById(R.id.listView);
        tvWaiting = groupView.findViewById(R.id.tv_waiting);
        builderLevel.setView(groupView);
        builderLevel.setTitle(R.string.text_select);
        // Cancel does nothing beyond the dialog's own dismissal, so the listener is not called.
        builderLevel.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builderLevel.setPositiveButton(R.string.text_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onItemClickListener.clear();
            }
        });
        final View inflate = LayoutInflater.from(context).inflate(R.layout.list_group_item, null);
        ((TextView)inflate.findViewById(R.id.tv_name)).setText("等级");
        inflate.setBackgroundColor(ContextCompat.getColor(context,R.color.listViewHeader));
        groupListView.addHeaderView(inflate);
        // The adapter holds this exact list, so parseRusult refills it in place to keep the two in
        // step.
        levels = new ArrayList<>();
        groupAdaptor = new SelectLevelAdapter(context,levels);

        groupListView.setAdapter(groupAdaptor);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies position 0, so a tap at position 3 reads levels index 2, and
                // a header tap (adjusted to -1) does nothing.
                position = position - 1; //  -1 head
                if (-1 == position) {
                    return;
                }
                Level level = levels.get(position);
                onItemClickListener.getReturnObj(level);
                // The listener runs before dismissal, using the dialog created at the end of
                // initSelectLevelDialog.
                levelAlertDialog.dismiss();
            }
        });
        levelAlertDialog = builderLevel.create();
    }

    public void getLevelServerData(String s) {
        Map<String, String> map = new TreeMap<>();
        // queryText is the only request field.
        map.put("queryText", s);
        HttpUtils.post(Api.ACTION.GETLEVELLIST, map,  new AbstractResult(context) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The waiting label replaces the list during the request, and onAfter swaps them
                // back.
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
                // Errors are logged, and the dialog shows whatever the list held at that
                // point.
                try {
                    parseRusult((JSONObject) response.getRetData());
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    groupAdaptor.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Clears levels first. If a row fails, only the rows read so far stay, and the caller tells the
     * adapter. id and name are required in every row, while description falls back to "".
     */
    private void parseRusult(JSONObject respObj) throws Exception {
        levels.clear();
        // getInt throws when total is missing or not numeric, so such a response leaves levels
        // empty.
        int total = respObj.getInt("total");
        JSONArray rows = respObj.getJSONArray("rows");

        for (int i = 0; i < rows.length(); i++) {
            Level level = new Level();
            // Each row must be a JSON object. Anything else throws a ClassCastException, which the
            // catch in onResponse also handles.
            JSONObject jo = (JSONObject) rows.get(i);
            level.setId(Utils.parseLong(jo.getString("id")));
            level.setDescription(JsonUtils.getString(jo, "description", ""));
            level.setName(jo.getString("name"));
            levels.add(level);
        }
        // There is no sort here, so levels appear in the order the server sent them.
        groupAdaptor.notifyDataSetChanged();
    }

}
