// Stand-in for ConvenientBanner com.bigkoo.convenientbanner.holder.CBViewHolderCreator (not served).
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {

    Holder createHolder(View itemView);

    int getLayoutId();
}
