// Stand-in for the printer SDK's com.android.print.sdk.Table (vendor jar, not served).
package com.android.print.sdk;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of cells split by a regular expression, each cell padded to its column width (GBK bytes, so a Chinese
 * character takes two).
 */
public class Table {

    private final String mRegularExpression;
    private final int[] mColumnWidth;
    private final List<String> mRows = new ArrayList<>();

    public Table(String column, String regularExpression, int[] columnWidth) {
        mRegularExpression = regularExpression;
        mColumnWidth = columnWidth;
        if (column != null) {
            mRows.add(column);
        }
    }

    public void addRow(String row) {
        mRows.add(row);
    }

    public String getTableText() {
        Charset gbk = Charset.forName("GBK");
        StringBuilder sb = new StringBuilder();
        for (String row : mRows) {
            String[] cells = row.split(mRegularExpression, -1);
            for (int i = 0; i < mColumnWidth.length; i++) {
                String cell = i < cells.length ? cells[i] : "";
                sb.append(cell);
                for (int n = cell.getBytes(gbk).length; n < mColumnWidth[i]; n++) {
                    sb.append(' ');
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
