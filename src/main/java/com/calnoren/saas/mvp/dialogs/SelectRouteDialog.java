/*
 * Shows a full-screen list of routes passed in as arguments and reports the user's choice to a
 * single listener. initData reads the list and builds the adapter, and initView and initViewData
 * bind it to the ListView. The tap handler flips the Route select flags, and the adapter's convert
 * turns each flag into a checkbox image, so after any tap at most one route is marked.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IBaseFragmentDialog;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.pojo.server.Route;

import java.util.List;

public class SelectRouteDialog extends IBaseFragmentDialog implements View.OnClickListener {

    /**
     * Argument key under which the caller must put a Serializable List<Route>; initData casts it
     * to that type without any check.
     */
    public static final String OBJECT = "OBJECT";
    private ListView listView;
    private SelectRouteAdapter adapter;
    private List<Route> routeList;
    private Route selectRoute;
    private OnIViewClickListener onIViewClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFullscreen);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_add_goods_select_route_lv;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is created, or getArguments() is null and this
        // throws; the Route objects handed to the adapter are the same ones the tap handler later
        // changes.
        routeList = (List<Route>) getArguments().getSerializable(OBJECT);
        adapter = new SelectRouteAdapter(mContext, routeList, R.layout.dialog_add_goods_select_route_item);

    }

    @Override
    protected void initView(View v) {
        setNavTitle("选择线路");
        listView = (ListView) getView(R.id.lv_add_goods_remark);
    }

    @Override
    protected void initViewData() {
        listView.setAdapter(adapter);
        backUp.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectRoute keeps the tapped route whether this tap marks or unmarks it.
                selectRoute = routeList.get(position);
                // Toggle the tapped route and clear every other selection
                for (Route route : routeList) {
                    // Routes are matched by id value, not by reference, so only the route with the
                    // tapped id flips and every other is cleared. Tapping an already marked route
                    // unmarks it and leaves none marked. A null id here would throw.
                    if (route.getId().longValue() == selectRoute.getId().longValue()) {
                        selectRoute.setSelect(!selectRoute.isSelect());
                    } else {
                        route.setSelect(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Clear, cancel and confirm all share onClick; the listener tells them apart by the view
        // it receives.
        getView(R.id.tv_clear).setOnClickListener(this);
        getView(R.id.tv_cancel).setOnClickListener(this);
        getView(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes, then the listener gets the tapped view and selectRoute, which is
        // still null if no row was ever tapped.
        dismiss();
        if (onIViewClickListener != null) {
            onIViewClickListener.onIViewClick(v, selectRoute);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal, including the one started in onClick, also sends the listener a null
        // view, which callers can use to drop their reference to the dialog.
        if (onIViewClickListener != null) {
            onIViewClickListener.onIViewClick(null);
        }
    }


    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }


    public class SelectRouteAdapter extends IBaseAdapter<Route> {

        public SelectRouteAdapter(Context context, List<Route> mListData, int layoutRid) {
            super(context, mListData, layoutRid);
        }

        @Override
        public void convert(IHodlerHelper helper, View convertView, Route obj, int position) {
            if (obj == null) {
                return;
            }
            helper.setText(R.id.tv_route_name, obj.getName());
            if (obj.isSelect()) {
                helper.setImageBitmap(R.id.iv_state,R.drawable.checkbox_greenhook_pressed);
            } else {
                helper.setImageBitmap(R.id.iv_state, R.drawable.checkbox_normal);
            }

        }
    }

}
