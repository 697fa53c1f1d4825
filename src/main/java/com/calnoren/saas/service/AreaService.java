/*
 * Builds a dialog that lets the user pick one Area from a list. initSelectAreaDialog inflates a
 * list layout and adds a header row. It binds an adapter to an internal list and wires Cancel
 * (does nothing) and Clear (calls the listener's clear). A tap on a data row passes the matching
 * Area to the listener and dismisses the dialog. The listener must be set before Clear or a row is
 * tapped, and the dialog comes from getAreaAlertDialog after init.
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
import com.calnoren.saas.adaptor.SelectAreaAdaptor;
import com.calnoren.saas.pojo.server.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择小区列表
 * */
public class AreaService {
    private Context context;
    private TextView tvWaiting;//等待动画窗口
    private AlertDialog areaAlertDialog;
    private AlertDialog.Builder builderArea; //区域
    private View areaView;//区域view
    private ListView areaListView;//区域列表
    private List<Area> areasLeft;
    private SelectAreaAdaptor areaAdaptor; //区域适配器
    private List<Area> areas;
    private OnItemClickListener onItemClickListener;
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AlertDialog getAreaAlertDialog() {
        return areaAlertDialog;
    }

    public void setAreaAlertDialog(AlertDialog areaAlertDialog) {
        this.areaAlertDialog = areaAlertDialog;
    }

    public AreaService(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a fresh builder, view, adapter, empty list and dialog, replacing the
     * previous ones.
     */
    public void initSelectAreaDialog() {
        this.builderArea = new AlertDialog.Builder(context);

        this.areaView = LayoutInflater.from(context).inflate(R.layout.dialog_list_wait, null);
        this.areaListView = (ListView) areaView.findViewById(R.id.listView);
        this.tvWaiting = (TextView) areaView.findViewById(R.id.tv_waiting);
        builderArea.setView(this.areaView);
        builderArea.setTitle(R.string.text_select);
        builderArea.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
        });
        builderArea.setPositiveButton(R.string.text_clear, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onItemClickListener.clear();
            }
        });
        // The header reuses the item layout with a header background and occupies list position 0.
        // This shifts every data row by one.
        View areaView = LayoutInflater.from(context).inflate(R.layout.list_area_item, null);
        areaView.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewHeader));
        areaListView.addHeaderView(areaView);
        // The adapter is bound to this same list object, so rows come only from what is placed in
        // it.
        areas = new ArrayList<>();

        areaAdaptor = new SelectAreaAdaptor(context, areas);
        areaListView.setAdapter(areaAdaptor);

        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Example: tapping the first data row gives position 1, which becomes index 0.
                // Tapping the header gives 0, which becomes -1, and the tap is ignored.
                --position;
                if (-1 == position) {
                    return;
                }

                Area area = areas.get(position);
                onItemClickListener.getReturnObj(area);
                areaAlertDialog.dismiss();
            }

        });
        // The dialog is created but not shown; the caller shows it through getAreaAlertDialog.
        areaAlertDialog = builderArea.create();
    }

    /**
     * The listener is stored as a raw type, so getReturnObj receives the Area as a plain Object.
     */
    public interface OnItemClickListener<T> {
        void getReturnObj(T obj);
        void clear();
    }
}
