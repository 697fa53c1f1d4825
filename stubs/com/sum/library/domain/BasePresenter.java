// Stand-in for the com.sum.library base classes (not served by any registry): only the members this app calls.
package com.sum.library.domain;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Presenter 基类（ViewModel）。构造时按 getModelClass() 创建 mModel；界面状态（如显示/隐藏加载框）
 * 通过 sendActionState 发出，由宿主界面观察处理。
 */
public abstract class BasePresenter<M extends BaseModel> extends ViewModel {

    /** 显示加载框 */
    public static final int ACTION_SHOW_LOADING = 2;
    /** 隐藏加载框 */
    public static final int ACTION_HIDE_LOADING = 3;

    protected M mModel;

    private final MutableLiveData<ActionState> mActionState = new MutableLiveData<>();

    public BasePresenter() {
        Class<M> modelClass = getModelClass();
        if (modelClass != null) {
            try {
                mModel = modelClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("无法创建 " + modelClass.getName(), e);
            }
        }
    }

    protected abstract Class<M> getModelClass();

    public LiveData<ActionState> getActionState() {
        return mActionState;
    }

    protected void sendActionState(int state) {
        sendActionState(state, null);
    }

    protected void sendActionState(int state, String message) {
        ActionState actionState = new ActionState(state, message);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mActionState.setValue(actionState);
        } else {
            mActionState.postValue(actionState);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (mModel != null) {
            mModel.onCleared();
        }
    }

    public static class ActionState {
        public final int state;
        public final String message;

        public ActionState(int state, String message) {
            this.state = state;
            this.message = message;
        }
    }
}
