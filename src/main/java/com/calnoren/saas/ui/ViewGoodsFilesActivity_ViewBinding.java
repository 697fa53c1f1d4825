/*
 * Wires a goods-editing screen's layout to its activity: the constructor looks up each required
 * view under a root view, stores it in the activity's fields, and attaches click or focus
 * listeners that forward to the activity's handler methods. Views that carry a listener are also
 * kept in this object's own fields, so that unbind can later detach those listeners. The
 * one-argument constructor searches the window's decor view, so it can only succeed after the
 * activity's content view has been set. unbind clears the activity's fields and these listeners
 * once, and a second call throws.
 */
package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnoren.saas.R;

public class ViewGoodsFilesActivity_ViewBinding implements Unbinder {
    /**
     * The activity that receives the views; unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    private ViewGoodsFilesActivity target;

    /**
     * Each view field below holds a view that has a listener attached, so unbind can remove it;
     * the save button and the base-code scan icon are held nowhere else.
     */
    private View view7f09040f;

    private View view7f090382;

    private View view7f090315;

    private View view7f090358;

    private View view7f090388;

    private View view7f0901af;

    private View view7f0901cb;

    private View view7f090177;

    private View view7f09033f;

    private View view7f090282;

    private View view7f090275;

    private View view7f090411;

    private View view7f090261;

    @UiThread
    public ViewGoodsFilesActivity_ViewBinding(ViewGoodsFilesActivity target) {
        // Uses the decor view as the lookup root, so every id below is searched across the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViewGoodsFilesActivity_ViewBinding(final ViewGoodsFilesActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent under source, and the description string
        // names the field and method. A layout missing any of these views therefore fails here at
        // bind time, not later with a null field.
        view = Utils.findRequiredView(source, R.id.navbar_back_btn, "field 'backUp' and method 'goBack'");
        target.backUp = view;
        view7f09040f = view;
        // DebouncingOnClickListener drops a repeated click that lands before it re-enables, so a
        // quick double tap calls goBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.goBack();
            }
        });
        //选择品牌
        view = Utils.findRequiredView(source, R.id.ll_selectbrand, "field 'selectBrand' and method 'selectBrand'");
        target.selectBrand = view;
        view7f090382 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectBrand();
            }
        });
        
        // findRequiredViewAsType also casts the found view to the given class, so a layout view of
        // another type fails at bind time.
        target.tvSelectBrand = Utils.findRequiredViewAsType(source, R.id.tv_selectbrand, "field 'tvSelectBrand'", TextView.class);
        //选择基本单位
        view = Utils.findRequiredView(source, R.id.ll_baseunit, "field 'baseUnit' and method 'selectBaseUnit'");
        target.baseUnit = view;
        view7f090315 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectBaseUnit();
            }
        });

        target.tvBaseUnit = Utils.findRequiredViewAsType(source, R.id.tv_baseunit, "field 'tvBaseUnit'", TextView.class);
        //选择包装单位
        view = Utils.findRequiredView(source, R.id.ll_pkgunit, "field 'pkgUint' and method 'selectPkgUnit'");
        target.pkgUint = view;
        view7f090358 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectPkgUnit();
            }
        });

        target.tvPkgUnit = Utils.findRequiredViewAsType(source, R.id.tv_pkgunit, "field 'tvPkgUnit'", TextView.class);
        target.tvBaseUnit2 = Utils.findRequiredViewAsType(source, R.id.tv_baseunit2, "field 'tvBaseUnit2'", TextView.class);
        target.tvBasePrice = Utils.findRequiredViewAsType(source, R.id.tv_baseprice, "field 'tvBasePrice'", TextView.class);
        target.tvPkgPrice = Utils.findRequiredViewAsType(source, R.id.tv_pkgprice, "field 'tvPkgPrice'", TextView.class);
        //选择类型
        view = Utils.findRequiredView(source, R.id.ll_selecttype, "field 'selectType' and method 'selectType'");
        target.selectType = view;
        view7f090388 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectType();
            }
        });

        target.tvSelectType = Utils.findRequiredViewAsType(source, R.id.tv_selecttype, "field 'tvSelectType'", TextView.class);

        target.tv_base_jinjia = Utils.findRequiredViewAsType(source, R.id.tv_base_jinjia, "field 'tv_base_jinjia'", TextView.class);
        target.tv_big_jinjia = Utils.findRequiredViewAsType(source, R.id.tv_big_jinjia, "field 'tv_big_jinjia'", TextView.class);
        target.tv_middle_jinjia = Utils.findRequiredViewAsType(source, R.id.tv_middle_jinjia, "field 'tv_middle_jinjia'", TextView.class);

        // These three rows are stored as plain View, so any view type in the layout satisfies
        // them.
        target.lly_base_jinjia = Utils.findRequiredView(source, R.id.lly_base_jinjia, "field 'lly_base_jinjia'");
        target.lly_big_jinjia = Utils.findRequiredView(source, R.id.lly_big_jinjia, "field 'lly_big_jinjia'");
        target.lly_middle_jinjia = Utils.findRequiredView(source, R.id.lly_middle_jinjia, "field 'lly_middle_jinjia'");

        //商品名称
        view = Utils.findRequiredView(source, R.id.et_name, "field 'etName' and method 'onChange'");
        // castView narrows the found view to EditText for the activity field. The untyped
        // reference goes into view7f0901af for unbinding.
        target.etName = Utils.castView(view, R.id.et_name, "field 'etName'", EditText.class);
        view7f0901af = view;
        // A focus listener fires both when the field gains focus and when it loses it. The boolean
        // is ignored, so onChange receives the EditText on both transitions.
        view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                // castParam casts the listener's first argument to the EditText that onChange
                // expects as its first parameter.
                target.onChange(Utils.castParam(p0, "onFocusChange", 0, "onChange", 0, EditText.class));
            }
        });
        //快捷名称
        view = Utils.findRequiredView(source, R.id.et_shortname, "field 'etShortName' and method 'onChange'");
        // Shares onChange with the name and article-number fields; onChange can tell them apart
        // only by the EditText it receives.
        target.etShortName = Utils.castView(view, R.id.et_shortname, "field 'etShortName'", EditText.class);
        view7f0901cb = view;
        view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onChange(Utils.castParam(p0, "onFocusChange", 0, "onChange", 0, EditText.class));
            }
        });

        target.etBasePrice = Utils.findRequiredViewAsType(source, R.id.et_baseprice, "field 'etBasePrice'", EditText.class);
        // Bound from the tv_basecode id, but the view found there must be an EditText.
        target.etBaseCode = Utils.findRequiredViewAsType(source, R.id.tv_basecode, "field 'etBaseCode'", EditText.class);

        target.etUnitFactor = Utils.findRequiredViewAsType(source, R.id.et_unitfactor, "field 'etUnitFactor'", EditText.class);
        target.etPkgPrice = Utils.findRequiredViewAsType(source, R.id.et_pkgprice, "field 'etPkgPrice'", EditText.class);
        target.etPkgCode = Utils.findRequiredViewAsType(source, R.id.tv_pkgcode, "field 'etPkgCode'", EditText.class);
        target.ly_root = Utils.findRequiredView(source, R.id.ly_root, "field 'ly_root'");


        view = Utils.findRequiredView(source, R.id.et_articleNumber, "field 'etArticleNumber' and method 'onChange'");
        target.etArticleNumber = Utils.castView(view, R.id.et_articleNumber, "field 'etArticleNumber'", EditText.class);
        view7f090177 = view;
        view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onChange(Utils.castParam(p0, "onFocusChange", 0, "onChange", 0, EditText.class));
            }
        });

        target.llSpecificationsShow = Utils.findRequiredViewAsType(source, R.id.ll_specificationsshow, "field 'llSpecificationsShow'", LinearLayout.class);
        target.llSpecifications = Utils.findRequiredViewAsType(source, R.id.ll_specifications, "field 'llSpecifications'", LinearLayout.class);

        target.etMidCode = Utils.findRequiredViewAsType(source, R.id.et_midcode, "field 'etMidCode'", EditText.class);
        //中包装单位价格
        target.etMidprice = Utils.findRequiredViewAsType(source, R.id.et_midprice, "field 'etMidprice'", EditText.class);
        target.tvMidprice = Utils.findRequiredViewAsType(source, R.id.tv_midprice, "field 'tvMidprice'", TextView.class);
        //基本单位
        target.tvMidbaseunit = Utils.findRequiredViewAsType(source, R.id.tv_midbaseunit, "field 'tvMidbaseunit'", TextView.class);
        //换算系数
        target.etMidunitfactor = Utils.findRequiredViewAsType(source, R.id.et_midunitfactor, "field 'etMidunitfactor'", EditText.class);
        target.tvMidunit = Utils.findRequiredViewAsType(source, R.id.tv_midunit, "field 'tvMidunit'", TextView.class);

        //中包装选择
        view = Utils.findRequiredView(source, R.id.ll_midunit, "field 'llMidunit' and method 'selectMidUnit'");
        // Stored as a LinearLayout, so the ll_midunit view must be one or binding fails.
        target.llMidunit = Utils.castView(view, R.id.ll_midunit, "field 'llMidunit'", LinearLayout.class);
        view7f09033f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.selectMidUnit();
            }
        });
        //包装码
        view = Utils.findRequiredView(source, R.id.iv_pkgcode, "field 'ivPkgcode' and method 'scanPkgCode'");
        // The scan icon is kept both as a typed ImageView field on the activity and as the untyped
        // view7f090282 used for listener removal.
        target.ivPkgcode = Utils.castView(view, R.id.iv_pkgcode, "field 'ivPkgcode'", ImageView.class);
        view7f090282 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.scanPkgCode();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_midcode, "field 'ivMidcode' and method 'scanMidCode'");
        target.ivMidcode = Utils.castView(view, R.id.iv_midcode, "field 'ivMidcode'", ImageView.class);
        view7f090275 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.scanMidCode();
            }
        });

        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);

        //保存
        view = Utils.findRequiredView(source, R.id.navbar_right_btn, "method 'save'");
        view7f090411 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
        //基本包装码
        view = Utils.findRequiredView(source, R.id.iv_basecode1, "method 'scanBaseCode'");
        // Like save, this scan icon is bound only for its click handler, and view7f090261 keeps it
        // for unbinding.
        view7f090261 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.scanBaseCode();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewGoodsFilesActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first marks the binding as used up before the field-by-field clean-up
        // below.
        this.target = null;

        // After this point any activity code that touches these fields gets null, so handlers must
        // not run after unbind.
        target.backUp = null;
        target.selectBrand = null;
        target.tvSelectBrand = null;
        target.baseUnit = null;
        target.tvBaseUnit = null;
        target.pkgUint = null;
        target.tvPkgUnit = null;
        target.tvBaseUnit2 = null;
        target.tvBasePrice = null;
        target.tvPkgPrice = null;
        target.selectType = null;
        target.tvSelectType = null;

        target.tv_base_jinjia = null;
        target.tv_big_jinjia = null;
        target.tv_middle_jinjia = null;

        target.lly_base_jinjia = null;
        target.lly_big_jinjia = null;
        target.lly_middle_jinjia = null;

        target.etName = null;
        target.etShortName = null;
        target.etBasePrice = null;
        target.etBaseCode = null;
        target.etUnitFactor = null;
        target.etPkgPrice = null;
        target.etPkgCode = null;
        target.ly_root = null;
        target.etArticleNumber = null;
        target.llSpecificationsShow = null;
        target.llSpecifications = null;
        target.etMidCode = null;
        target.etMidprice = null;
        target.tvMidprice = null;
        target.tvMidbaseunit = null;
        target.etMidunitfactor = null;
        target.tvMidunit = null;
        target.llMidunit = null;
        target.ivPkgcode = null;
        target.ivMidcode = null;
        target.scrollView = null;
        // Removing listeners breaks the link from each view back to the activity captured by the
        // anonymous listeners. Each view loses the same kind of listener the constructor attached:
        // click views get setOnClickListener(null), and the three text fields get
        // setOnFocusChangeListener(null).
        view7f09040f.setOnClickListener(null);
        view7f09040f = null;
        view7f090382.setOnClickListener(null);
        view7f090382 = null;
        view7f090315.setOnClickListener(null);
        view7f090315 = null;
        view7f090358.setOnClickListener(null);
        view7f090358 = null;
        view7f090388.setOnClickListener(null);
        view7f090388 = null;
        view7f0901af.setOnFocusChangeListener(null);
        view7f0901af = null;
        view7f0901cb.setOnFocusChangeListener(null);
        view7f0901cb = null;
        view7f090177.setOnFocusChangeListener(null);
        view7f090177 = null;
        view7f09033f.setOnClickListener(null);
        view7f09033f = null;
        view7f090282.setOnClickListener(null);
        view7f090282 = null;
        view7f090275.setOnClickListener(null);
        view7f090275 = null;
        view7f090411.setOnClickListener(null);
        view7f090411 = null;
        view7f090261.setOnClickListener(null);
        view7f090261 = null;
    }
}
