/*
 * Connects the fragment's four view fields to views found by id in the inflated layout, and sets
 * them back to null on unbind.
 */
package com.calnoren.saas.mvp.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calnoren.saas.R;

public class MsgTodoFragment_ViewBinding implements Unbinder {
    private MsgTodoFragment target;

    @UiThread
    public MsgTodoFragment_ViewBinding(MsgTodoFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the view has another type. The
        // quoted field name identifies the field in that error.
        target.mIvNoTodo = Utils.findRequiredViewAsType(source, R.id.iv_no_todo, "field 'mIvNoTodo'", ImageView.class);
        target.mTvNoTodo = Utils.findRequiredViewAsType(source, R.id.tv_no_todo, "field 'mTvNoTodo'", TextView.class);
        target.mRvMsgTodo = Utils.findRequiredViewAsType(source, R.id.rv_msg_todo, "field 'mRvMsgTodo'", RecyclerView.class);
        target.mSwipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'mSwipyRefreshLayout'", SwipyRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MsgTodoFragment target = this.target;
        // Unbinding works once: target is cleared before the fields, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvNoTodo = null;
        target.mTvNoTodo = null;
        target.mRvMsgTodo = null;
        target.mSwipyRefreshLayout = null;
    }
}
