/*
 * Base RecyclerView adapter that inflates one layout for every row and wraps it in an inner
 * holder. The holder caches child views by id and has chainable setters that subclasses call while
 * binding. The data list is the caller's own object. addData, removeData and change edit it in
 * place and send the matching RecyclerView notifications. mSelectPosition is a plain stored value,
 * with -1 meaning none.
 */
package com.calnoren.saas.mvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.calnoren.saas.commons.ViewUtils;
import java.util.List;

/**
 * RecyleView的Adapter基类(单一布局)
 */
public abstract class IBaseRecylerViewAdapter<T> extends RecyclerView.Adapter<IBaseRecylerViewAdapter<T>.IBaseRecylerViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    protected int mSelectPosition = -1; // 默认无选中

    public IBaseRecylerViewAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    @Override
    public IBaseRecylerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot set to false uses the parent for layout params but leaves
        // attaching the row to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        // viewType comes from getItemViewType and is only stored on the holder for binding code to
        // read.
        return new IBaseRecylerViewHolder(view, viewType);
    }

    /**
     * A non-static inner class, so its setters can use the adapter's mContext for resources and
     * colors.
     */
    public class IBaseRecylerViewHolder extends RecyclerView.ViewHolder {
        public View rootConvertView;

        public int viewType; // 1->HEAD_LAYOUT 2->CONTENT_LAYOUT
        /**
         * Per-holder cache from view id to child view, filled lazily by getView.
         */
        private SparseArray<View> mViews;

        public IBaseRecylerViewHolder(View itemView, int viewType) {
            super(itemView);
            rootConvertView = itemView;
            this.viewType = viewType;
            mViews = new SparseArray<View>();
        }


        /**
         * 通过viewId获取控件
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int viewId) {
            // The first lookup for an id searches the row with findViewById and stores the result,
            // so later lookups skip the search. Because the cast is unchecked, asking for the
            // wrong view type fails with ClassCastException where the caller assigns the result.
            View view = mViews.get(viewId);
            if (view == null) {
                view = rootConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (T) view;
        }

        public IBaseRecylerViewHolder setText(int viewId, Object text) {
            TextView view = getView(viewId);
            // An Integer is treated as a string resource id, and a String or Spanned is set
            // directly; any other type, including null, leaves the text as it was. For example,
            // setText(id, 5) looks up resource 5 rather than showing "5".
            if (text instanceof Integer) {
                view.setText(mContext.getResources().getString((Integer) text));
            } else if (text instanceof String) {
                view.setText(text + "");
            } else if (text instanceof Spanned) {
                view.setText((Spanned) text);
            }
            return this;
        }

        public IBaseRecylerViewHolder setEditable(int viewId, boolean flag) {
            EditText view = getView(viewId);
            ViewUtils.setEditTextReadOnly(view, flag);
            return this;
        }

        public IBaseRecylerViewHolder setBackgound(int viewId, int bgResId) {
            getView(viewId).setBackgroundResource(bgResId);
            return this;
        }

        public IBaseRecylerViewHolder setSelectAllOnFocus(int viewId, boolean b) {
            EditText editText = getView(viewId);
            editText.setSelectAllOnFocus(b);
            return this;
        }

        public IBaseRecylerViewHolder setTVTextColor(int viewId, int colorId) {
            TextView textView = getView(viewId);
            // colorId is a color resource id that ContextCompat resolves, not a color value
            // itself.
            textView.setTextColor(ContextCompat.getColor(mContext, colorId));
            return this;
        }

        /**
         * 在text 获取焦点的状态下，设置光标到末尾
         *
         * @return this
         */
        public IBaseRecylerViewHolder setSelection(int viewId) {
            EditText view = getView(viewId);
            // findViewById returns null for an id the row lacks, and this guard makes that case a
            // no-op.
            if (view == null) {
                return this;
            }
            // The cursor moves only when the field has focus and holds text; a focused field
            // holding "12" gets its cursor at index 2.
            if (view.isFocused() && view.length() != 0) {
                view.setSelection(view.length());
            }
            return this;
        }

        public IBaseRecylerViewHolder setImageBitmap(int viewId, Object imagePath) {
            ImageView view = getView(viewId);
            // An Integer is decoded as a drawable resource into a bitmap, and a Bitmap is set
            // directly; any other value leaves the image unchanged.
            if (imagePath instanceof Integer) {
                view.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), (Integer) imagePath));
            }
            if (imagePath instanceof Bitmap) {
                view.setImageBitmap((Bitmap) imagePath);
            }
            return this;
        }

        public IBaseRecylerViewHolder setETTextColor(int viewId, int colorId) {
            EditText view = getView(viewId);
            view.setTextColor(ContextCompat.getColor(mContext, colorId));
            return this;
        }

        public IBaseRecylerViewHolder setTextHint(int viewId, Object text) {
            TextView view = getView(viewId);
            // Uses the same type rules as setText, but sets the hint instead of the text.
            if (text instanceof Integer) {
                view.setHint(mContext.getResources().getString((Integer) text));
            } else if (text instanceof String) {
                view.setHint(text + "");
            } else if (text instanceof Spanned) {
                view.setHint((Spanned) text);
            }
            return this;
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public void addData(int position, T data) {
        // position may equal the size, which appends; a null list or a position outside 0..size
        // does nothing.
        if (mDatas == null || position < 0 || position > mDatas.size()) {
            return;
        }
        mDatas.add(position, data);
        // Every row after the insert point has shifted, so they are rebound as well. Inserting at
        // 1 into a 3-item list gives size 4 and rebinds rows 1 to 3 (count 3).
        notifyItemInserted(position);
        if (position != mDatas.size()) {
            notifyItemRangeChanged(position, mDatas.size() - position);
        }
    }

    public void removeData(int position) {
        // Positions outside 0..size-1 are ignored.
        if (position >= mDatas.size() || position < 0) {
            return;
        }
        mDatas.remove(position);
        notifyItemRemoved(position);
        // Removing position 1 from 4 items leaves size 3 and rebinds rows 1 and 2 (count 2).
        // Removing the last row skips this, because no row shifted.
        if (position != mDatas.size()) {
            notifyItemRangeChanged(position, mDatas.size() - position);
        }
    }

    public void change(int position, T data) {
        // Replaces the item in place by remove then add, so the size stays the same. There is no
        // range check, so a bad position throws IndexOutOfBoundsException from the list.
        mDatas.remove(position);
        mDatas.add(position, data);
        notifyItemChanged(position);
    }

    protected String transfStr(String str) {
        // Maps null, an empty string and the literal "null" to an empty string; any other value is
        // returned unchanged.
        if (null == str || str.length() == 0 || str.equals("null")) {
            return "";
        }
        return str;
    }
}
