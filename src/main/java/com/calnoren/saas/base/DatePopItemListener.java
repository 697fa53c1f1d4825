/*
 * Base listener whose item clicks do nothing unless a subclass overrides onItemClick.
 */
package com.calnoren.saas.base;

import com.calnoren.saas.view.ActionItem;

public abstract class DatePopItemListener  implements OnItemOnClickListener {

    @Override
    public void onItemClick(ActionItem item, int position) {
    }
}
