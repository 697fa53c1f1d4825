// Stand-in for ConvenientBanner com.bigkoo.convenientbanner.listener.OnItemClickListener (not served).
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
