/*
 * Shows a popup bubble holding a single-column list with one centred white text row per added
 * ActionItem, showing the item's title. The constructor inflates the layout, wires the list and
 * its adapter through initUI, then installs a blue BubbleLayout. The adapter reads mActionItems
 * directly on every count and row request. Tapping a row closes the popup and hands the tapped
 * item and its index to the registered listener.
 */
package com.calnoren.saas.mvp.push;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.view.ActionItem;

import java.util.ArrayList;

public class ListBubbleDialog extends BubbleDialog{
    private Context mContext;
    /**
     * The adapter reads rows straight from this list, so a row's position, its item id and its
     * index here are the same number.
     */
    private ArrayList<ActionItem> mActionItems = new ArrayList();
    private ListView mListView;
    private OnItemOnClickListener mItemOnClickListener;

    public ListBubbleDialog(Context context) {
        super(context);
        mContext = context;
        setPosition(Position.TOP);
        // The layout is inflated with no parent because the dialog, not a view group, takes
        // ownership through addContentView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.title_chart_bubble,null);
        initUI(view);
        addContentView(view);
        BubbleLayout bubbleLayout = new BubbleLayout(context);
        bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.color_00B6FF));
        // The look size comes from dimension resources cast to int, so any fractional pixel is
        // dropped.
        bubbleLayout.setLookWidth((int) context.getResources().getDimension(R.dimen.margin_10_dp));
        bubbleLayout.setLookLength((int) context.getResources().getDimension(R.dimen.margin_8_dp));
        setBubbleLayout(bubbleLayout);
    }

    private void initUI(View view){
        mListView = (ListView) view.findViewById(R.id.title_chart_list);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The dialog is dismissed before the callback runs, so the listener can open
                // another dialog without this one still showing.
                dismiss();
                if(mItemOnClickListener != null){
                    // The index is the clicked row position, which maps straight into mActionItems
                    // because getView draws position i from mActionItems.get(i).
                    mItemOnClickListener.onItemClick(mActionItems.get(index),index);
                }
            }
        });

        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mActionItems.size();
            }

            @Override
            public Object getItem(int i) {
                return mActionItems.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                TextView button = null;
                // A fresh TextView is styled only when there is no recycled view to reuse; a
                // recycled row keeps the styling it was created with and only gets new text.
                if (view == null) {
                    button = new TextView(mContext);
                    button.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    button.setTextSize(14);
                    button.setGravity(Gravity.CENTER);
                    button.setSingleLine(true);
                    // The 40 dp row height is converted to pixels so rows keep the same physical
                    // size on every screen density.
                    button.setHeight(Utils.dip2px(mContext,40));
                    button.setPadding(Utils.dip2px(mContext,0),0,0,0);
                } else {
                    button = (TextView) view;
                }
                ActionItem action = mActionItems.get(i);
                button.setText(action.mTitle);
                button.setDrawingCacheEnabled(false);
                return button;
            }
        };
        mListView.setAdapter(baseAdapter);
    }

    public void addAction(ActionItem action) {
        // Null actions are dropped, so the adapter never reads a null item's title.
        if (action != null) {
            mActionItems.add(action);
        }
    }

    public void cleanAction() {
        if (!mActionItems.isEmpty()){
            mActionItems.clear();
        }
    }

    public ActionItem getAction(int position) {
        // An out-of-range position returns null instead of throwing; with three items, position 3
        // or -1 both give null.
        if (position < 0 || position >= mActionItems.size()){
             return null;
        }
        return mActionItems.get(position);
    }

    public void setItemOnClickListener(OnItemOnClickListener itemOnClickListener){
        mItemOnClickListener = itemOnClickListener;
    }
}
