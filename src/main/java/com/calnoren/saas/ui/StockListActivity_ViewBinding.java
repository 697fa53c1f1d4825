/*
 * Connects StockListActivity's views and click handlers by resource id. The constructor looks up
 * each required view in the source tree, assigns it to the activity's fields, and attaches
 * debouncing click listeners that call the activity's methods. Both the search text and the search
 * icon call onSearch, and the print layout calls scanBarCode without being stored in an activity
 * field. Views that carry a listener are also kept in this binding's own fields, so unbind can
 * still detach their listeners after it has nulled the activity's fields. A binding can be unbound
 * once; a second unbind throws.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.view.SwipyListView;

public class StockListActivity_ViewBinding implements Unbinder {

    private StockListActivity target;

    private View backUpView;

    private View searchTextView;

    private View searchIconView;

    private View selectWareHouseView;

    private View printLayoutView;

    @UiThread
    public StockListActivity_ViewBinding(StockListActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public StockListActivity_ViewBinding(final StockListActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException, naming the field and method in this
        // description, when the id is not in the tree.
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'goBack'");
        target.backUp = view;
        backUpView = view;
        // The debouncing listener drops rapid repeated clicks, so goBack is not run twice for one
        // quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_goodsquery, "field 'tvSearch' and method 'onSearch'");
        // castView throws if the view found under this id is not a TextView.
        target.tvSearch = Utils.castView(view, R.id.tv_goodsquery, "field 'tvSearch'", TextView.class);
        searchTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
        // The icon calls the same onSearch handler as the search text, so either one starts a
        // search.
        view = Utils.findRequiredView(source, R.id.iv_searchButton, "field 'ivSearch' and method 'onSearch'");
        target.ivSearch = Utils.castView(view, R.id.iv_searchButton, "field 'ivSearch'", ImageView.class);
        searchIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
        // Views without a click handler go straight into typed activity fields and get no binding
        // field, since unbind has no listener to remove from them.
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipyListView.class);
        target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_selectwarehouse, "field 'llSelectWareHouse' and method 'selectwarehouse'");
        target.llSelectWareHouse = Utils.castView(view, R.id.ll_selectwarehouse, "field 'llSelectWareHouse'", LinearLayout.class);
        selectWareHouseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectwarehouse();
            }
        });
        target.tvSelectWareHouse = Utils.findRequiredViewAsType(source, R.id.tv_selectwarehouse, "field 'tvSelectWareHouse'", TextView.class);
        target.tvBottomCanUseStock = Utils.findRequiredViewAsType(source, R.id.tv_can_use_stock, "field 'tvBottomCanUseStock'", TextView.class);
        target.tvBottomTotalCount = Utils.findRequiredViewAsType(source, R.id.tv_total_count, "field 'tvBottomTotalCount'", TextView.class);
        target.tvBottomTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tvBottomTotalAmount'", TextView.class);
        // This view only carries a click handler, so it is stored here alone and not in the
        // activity.
        view = Utils.findRequiredView(source, R.id.layout_print, "method 'scanBarCode'");
        printLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.scanBarCode();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        StockListActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backUp = null;
        target.tvSearch = null;
        target.ivSearch = null;
        target.listView = null;
        target.swipyrefreshlayout = null;
        target.llSelectWareHouse = null;
        target.tvSelectWareHouse = null;
        target.tvBottomCanUseStock = null;
        target.tvBottomTotalCount = null;
        target.tvBottomTotalAmount = null;

        // Listeners are removed through the binding's own view references because the activity's
        // fields were nulled above and the print layout never had one.
        backUpView.setOnClickListener(null);
        backUpView = null;
        searchTextView.setOnClickListener(null);
        searchTextView = null;
        searchIconView.setOnClickListener(null);
        searchIconView = null;
        selectWareHouseView.setOnClickListener(null);
        selectWareHouseView = null;
        printLayoutView.setOnClickListener(null);
        printLayoutView = null;
    }
}
