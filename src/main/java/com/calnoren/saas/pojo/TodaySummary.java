/*
 * Holds one named summary figure, read through getters only, and finds a figure by name in a list,
 * returning it as display text.
 */
package com.calnoren.saas.pojo;

import com.calnoren.common.utils.NumberUtils;
import java.io.Serializable;
import java.util.List;

public class TodaySummary implements Serializable {
    private String name;
    private Object amount;
    private boolean payMethod;

    public String getName() {
        return name;
    }

    public Object getAmount() {
        return amount;
    }

    public boolean isPayMethod() {
        return payMethod;
    }

    /**
     * 按名称取汇总金额，没有时为0
     */
    public static String getTodaySummaryAmount(String name, List<TodaySummary> list) {
        if (list != null) {
            for (TodaySummary summary : list) {
                // The first entry whose name matches and whose amount is non-null wins; a matching
                // entry with a null amount is skipped and the scan goes on. The name argument must
                // be non-null, because equals is called on it.
                if (summary != null && name.equals(summary.getName()) && summary.getAmount() != null) {
                    // A Double amount is formatted by NumberUtils.formatMin2WithSeparator; any
                    // other type goes through String.valueOf, so an Integer 5 gives "5".
                    if (summary.getAmount() instanceof Double) {
                        return NumberUtils.formatMin2WithSeparator((Double) summary.getAmount());
                    }
                    return String.valueOf(summary.getAmount());
                }
            }
        }
        // Reached on a null or empty list, or when no entry matched; this plain "0" does not pass
        // through the Double formatter.
        return "0";
    }
}
