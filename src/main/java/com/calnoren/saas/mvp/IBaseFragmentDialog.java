/*
 * Base class for dialog fragments. When the view is created it removes the dialog title, makes the
 * window background transparent, inflates the subclass layout, wires an optional navigation bar
 * and a key listener, and then runs the four init hooks in a fixed order. The host Activity is
 * captured at attach time and the Context at view creation. Toasts and the loading dialog only act
 * while that Activity is present and not finishing. Looked-up views are cached by id in a
 * SparseArray that is created in onCreate.
 */
package com.calnoren.saas.mvp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.view.LoadingDialog;

public abstract class IBaseFragmentDialog extends DialogFragment implements View.OnClickListener {
    private View mConvertView;
    /**
     * Cache from view id to view. It is created in onCreate, so getView can only be called after
     * that.
     */
    private SparseArray<View> mViews;
    protected Activity mActivity;
    protected Context mContext;
    protected View backUp;// 返回键
    protected View lt_title;
    protected TextView titleTv;
    protected ImageButton rightMore;
    protected TextView rightBtn;
    protected LoadingDialog loadingDialog;

    protected abstract int getLayoutResourceId();
    protected abstract void initData(Bundle savedInstanceState);
    protected abstract void initView(View rootView);
    protected abstract void initViewData();
    protected abstract void initListener();
    @Override
    public void onClick(View view) {
    }
    protected void onBackListener() { }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViews = new SparseArray<>();
    }
    /**
     * The Activity overload below forwards only below API 23, so on API 23 and later this Context
     * overload is the one that sets mActivity.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }
    protected void onAttachToContext(Context context) {
        // The host context must be an Activity, otherwise this cast throws ClassCastException.
        mActivity = (Activity) context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is added to the dialog, which is why
        // it comes before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The two-argument inflate attaches to container when container is non-null and then
        // returns container rather than the inflated layout. The returned view is what getView and
        // initView search.
        mConvertView = inflater.inflate(getLayoutResourceId(), container);
        mContext = getContext();

        // The navigation bar is wired only when the layout contains the title text. Inside this
        // branch only backUp is dereferenced, so any layout with the title must also have
        // navbar_back_btn. rightBtn and rightMore may stay null, and their setters check for that.
        if (mConvertView.findViewById(R.id.navbar_title_text) != null) {
            titleTv = mConvertView.findViewById(R.id.navbar_title_text);
            rightBtn = mConvertView.findViewById(R.id.navbar_right_btn);
            rightMore = mConvertView.findViewById(R.id.navbar_right_more);

            backUp = mConvertView.findViewById(R.id.navbar_back_btn);
            backUp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackListener();
                    dismiss();
                }
            });
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back runs the subclass hook, dismisses and consumes the key. Menu is consumed
                // with no action. Returning false for every other key lets the dialog handle it as
                // usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackListener();
                    dismiss();
                    return true;
                }else if(keyCode == KeyEvent.KEYCODE_MENU){
                    return true;
                }
                return false;
            }
        });
        // initData receives the saved state before any view is bound, initView receives the
        // inflated root, and listeners are attached last, once the views hold their data.
        initData(savedInstanceState);
        initView(mConvertView);
        initViewData();
        initListener();
        return mConvertView;
    }
    /**
     * On the first call for an id the view is found and cached, and later calls return the cached
     * view. An id that is not in the layout caches null, so that id is searched again on every
     * call.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
    /**
     * 隐藏键盘
     */
    protected void hideKeyboard(Context context , View rootView) {

        // Any exception, for example from a view with no window token, is swallowed, so the
        // keyboard just stays as it was.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(),0);
        } catch (Exception e) {
        }
    }

    /**
     * 标题
     */
    protected void setNavTitle(int title) {
        if(titleTv != null)
            titleTv.setText(getString(title));
    }

    /**
     * 右上角
     */
    protected void setRightMore(int src) {
        if(rightMore != null)
            rightMore.setBackgroundResource(src);
    }

    /**
     * 右边按钮
     */
    protected void setRightBtnText(int title) {
        if(rightBtn != null)
            rightBtn.setText(getString(title));
    }

    /**
     * 右边按钮
     */
    protected void setRightBtnText(String title) {
        if(rightBtn != null)
            rightBtn.setText(title);
    }

    /**
     * 标题
     */
    protected void setNavTitle(String title) {
        if(titleTv != null)
            titleTv.setText(title);
    }

    /**
     * 标题
     */
    protected void setNavTitle(Spanned title) {
        if(titleTv != null)
            titleTv.setText(title);
    }

    /**
     * 通用toast提示
     */
    public void showToast(final String message) {
        // Skips empty messages and the literal text null in any letter case, so "NULL" shows
        // nothing.
        if(StringUtils.isNotEmpty(message) && !message.toLowerCase().equals("null")) {
            doShowToast(message);
        }
    }

    /**
     * 通用toast提示
     */
    public void showToast(int messageId) {
        // Unlike the String overload, the resource text is not filtered for empty or null text.
        doShowToast(getString(messageId));
    }

    private void doShowToast(final String message) {
        // Shows nothing before attach or while the host is finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            ToastUtils.showShort(message);
        }
    }

    /**
     * 初始化loading动画
     */
    private void initProgressDialog() {
        // Stays null before onCreateView has set mContext, so showProgressDialog does nothing
        // before then.
        if(mContext != null)
            loadingDialog = new LoadingDialog(mContext);
    }

    /**
     * 显示loading动画
     */
    public void showProgressDialog() {
        // The loading dialog is created lazily once and reused. show is skipped if it is already
        // showing, so repeated calls do not stack dialogs.
        if ( mActivity != null && !mActivity.isFinishing() ) {
        if(loadingDialog == null)
            initProgressDialog();
        if(loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
        }
    }

    /**
     * 取消loading动画
     */
    public void dismissProgressDialog() {
        // Only checks that an Activity was attached, not whether it is finishing, so a visible
        // loading dialog can still be dismissed while the host closes.
        if ( mActivity != null ) {
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        }
    }

}
