/*
 * Shows catalog tree nodes as text rows and stores each node's id, plus its typeChain extra when
 * present, as tags on the row's text view. For a top-level catalog (isSubCatalog false), the first
 * row gets a white background and every other row has its background cleared. Sub-catalog rows
 * keep whatever background they already have.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.TreeNode;

import java.util.List;

public class CatalogAdapter extends BaseAdapter {
	private List<TreeNode> mList = null;
	private Context mContext = null;
	private boolean mIsSubCatalog = false;

	public CatalogAdapter(List<TreeNode> list, Context context, boolean isSubCatalog) {
		mList = list;
		mContext = context;
		mIsSubCatalog = isSubCatalog;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list gives null, which getView checks before binding.
		return mList == null || mList.isEmpty() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_catalog_item, parent, false);
		}
		
		if (getItem(position) != null) {
			TreeNode obj = (TreeNode) getItem(position);
			TextView tvCatalogText = (TextView) convertView.findViewById(R.id.tv_catalog_text);
			tvCatalogText.setText(obj.getText());
			tvCatalogText.setTag(R.id.CATALOG_ID, obj.getId());
			if (obj.getExtra() != null && obj.getExtra().get("typeChain") != null) {
				tvCatalogText.setTag(R.id.TYPE_CHAIN, obj.getExtra().get("typeChain"));
			} else {
				// Cleared explicitly so a recycled row never keeps the previous node's chain.
				tvCatalogText.setTag(R.id.TYPE_CHAIN, null);
			}
			if (!mIsSubCatalog) {
				if (position == 0) {
					convertView.setBackgroundResource(R.drawable.background_white_style);
				} else {
					// Resets the background so a recycled former first row loses its highlight.
					convertView.setBackgroundResource(0);
				}
			}
		}
		return convertView;
	}

}
