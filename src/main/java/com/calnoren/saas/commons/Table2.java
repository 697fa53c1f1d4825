/*
 * Lays out delimited text rows as fixed-width columns for receipt-style printing. getTableText
 * splits each stored row with the regular expression, wraps every cell to its column width and
 * pads the wrapped lines so the columns line up. ASCII characters count as 1 and all others as 2,
 * both when wrapping and when padding.
 */
package com.calnoren.saas.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印表格: 每行按分隔符分列, 各列按宽度(字符数, 汉字计2)补齐, 超出宽度换行
 */
public class Table2 {

    private final String regularExpression;
    private final int[] columnWidth;
    /**
     * Holds the header first, if one was given, then the rows in the order they were added.
     */
    private final List<String> rows = new ArrayList<>();
    private boolean columnAlignRight = false;

    /**
     * @param column            第一行(表头), 可为null
     * @param regularExpression 列分隔符
     * @param columnWidth       各列宽度
     */
    public Table2(String column, String regularExpression, int[] columnWidth) {
        this.regularExpression = regularExpression;
        this.columnWidth = columnWidth;
        if (column != null) {
            rows.add(column);
        }
    }

    public void addRow(String row) {
        rows.add(row);
    }

    /**
     * 第一列以外的列靠右
     */
    public void setColumnAlignRight(boolean columnAlignRight) {
        this.columnAlignRight = columnAlignRight;
    }

    public String getTableText() {
        StringBuilder sb = new StringBuilder();
        for (String row : rows) {
            // Limit -1 keeps trailing empty cells; the separator is a regex, so a character such
            // as | must be escaped.
            String[] cells = row.split(regularExpression, -1);
            List<List<String>> cellLines = new ArrayList<>();
            int lineCount = 1;
            for (int i = 0; i < columnWidth.length; i++) {
                // Missing cells print as blanks, and cells beyond columnWidth.length are dropped.
                List<String> lines = wrap(i < cells.length ? cells[i] : "", columnWidth[i]);
                cellLines.add(lines);
                // The row takes as many lines as its tallest cell; shorter cells fill the extra
                // lines with blanks.
                lineCount = Math.max(lineCount, lines.size());
            }
            for (int l = 0; l < lineCount; l++) {
                for (int i = 0; i < columnWidth.length; i++) {
                    List<String> lines = cellLines.get(i);
                    String text = l < lines.size() ? lines.get(l) : "";
                    // With widths {4, 6} and the row "苹果汁;12", the first cell wraps to "苹果" and
                    // "汁", so the row prints as "苹果12    " then "汁        ". The first column is
                    // always left-aligned.
                    sb.append(pad(text, columnWidth[i], columnAlignRight && i > 0));
                }
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    private static int width(char c) {
        return c < 128 ? 1 : 2;
    }

    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        int len = 0;
        for (char c : text.toCharArray()) {
            // A character is placed even if it alone is wider than the column, so a line is never
            // empty and the loop always moves on.
            if (len + width(c) > width && line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
                len = 0;
            }
            line.append(c);
            len += width(c);
        }
        // Empty text still yields one empty line.
        lines.add(line.toString());
        return lines;
    }

    private static String pad(String text, int width, boolean alignRight) {
        int len = Utils.getStringCharacterLength(text);
        StringBuilder spaces = new StringBuilder();
        // Text already at or over the width gets no padding.
        for (int i = len; i < width; i++) {
            spaces.append(' ');
        }
        return alignRight ? spaces + text : text + spaces;
    }
}
