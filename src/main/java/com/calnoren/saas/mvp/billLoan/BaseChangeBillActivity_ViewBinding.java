/*
 * Binds BaseChangeBillActivity's views in Butter Knife style. The constructor finds each required
 * view under a root view, assigns it to the activity's fields, and wires two views to submit and
 * scanCodeBar through debouncing click listeners. unbind undoes all of this and can succeed only
 * once per binding.
 */
package com.calnoren.saas.mvp.billLoan;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class BaseChangeBillActivity_ViewBinding implements Unbinder {
    private BaseChangeBillActivity target;

    /**
     * The two clickable views are kept so that unbind can detach their listeners.
     */
    private View view7f090411;

    private View view7f0904ff;

    @UiThread
    public BaseChangeBillActivity_ViewBinding(BaseChangeBillActivity target) {
        // Uses the window's decor view as the root, so the ids are looked up across the whole
        // activity window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BaseChangeBillActivity_ViewBinding(final BaseChangeBillActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent; the description string names the field in
        // that error.
        target.backUp = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp'");
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.goodsSearch = Utils.findRequiredViewAsType(source, R.id.et_goods_search, "field 'goodsSearch'", EditText.class);
        target.heji = Utils.findRequiredViewAsType(source, R.id.tv_heji, "field 'heji'", TextView.class);
        target.rlBottom = Utils.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom'");
        target.mTryImg = Utils.findRequiredViewAsType(source, R.id.try_voice_img, "field 'mTryImg'", ImageView.class);
        target.imgState = Utils.findRequiredViewAsType(source, R.id.id_img_state, "field 'imgState'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.navbar_right_btn, "method 'submit'");
        view7f090411 = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap does not run submit
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });
        view = Utils.findRequiredView(source, R.id.scan_code_bar, "method 'scanCodeBar'");
        view7f0904ff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.scanCodeBar();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseChangeBillActivity target = this.target;
        // target is the only-once guard: the first call clears it, and any later call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backUp = null;
        target.listView = null;
        target.goodsSearch = null;
        target.heji = null;
        target.rlBottom = null;
        target.mTryImg = null;
        target.imgState = null;

        // Removing the listeners drops their references to the activity held inside the anonymous
        // classes.
        view7f090411.setOnClickListener(null);
        view7f090411 = null;
        view7f0904ff.setOnClickListener(null);
        view7f0904ff = null;
    }
}
