/*
 * Builds receipt print data as an ordered list of string chunks. Rows go in through
 * appendPrintRow, which drops empty text and, when a chunk starting with the CPCL header prefix
 * follows, trims a trailing "\r\n" off the previous chunk. Line breaks come from the shared
 * NEW_LINE, which PrintSettingManager.initLine switches per printer, so initLine has to run before
 * rows are built. Titles are centred either with printer command strings from an AbsPrintManager
 * or with space padding sized by PrintSettingManager's current print width. Other helpers format
 * bill status labels and strip semicolons from goods names.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.text.TextUtils;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;

import java.util.List;

public class PrintDataBuildUtils {
    /**
     * Shared line terminator for all print text; it is mutable because
     * PrintSettingManager.initLine sets it to "\r\n" for the ZBRA and ZEBRA2 device families and
     * "\n" otherwise.
     */
    public static String NEW_LINE = "\n";
    /**
     * Prefix of the header that PrinterZebra.getImageByte writes, used to detect where such a
     * block starts in the list.
     */
    private static final String SPECIAL_END = "! 0 200 200";

    public static void appendPrintRow(String text, List<String> data) {
        if (TextUtils.isEmpty(text) || data == null)
            return;
        // When a header-prefixed chunk is appended, a trailing "\r\n" is removed from the previous
        // chunk so no extra carriage-return pair sits right before it; only one pair is trimmed,
        // and nothing is trimmed when the list is empty.
        if (text.startsWith(SPECIAL_END)   && data.size() > 0) {
            String lastStr = data.get(data.size() - 1);
            if (lastStr.endsWith("\r\n")) {
                data.set(data.size() - 1, lastStr.substring(0, lastStr.length() - 2));
            }
        }
        data.add(text);
    }

    /**
     * Same as appendPrintRow but adds a separate NEW_LINE entry after the text, so the list grows
     * by two entries; empty text adds nothing, not even the line break.
     */
    public static void appendPrintRowWithLine(String text, List<String> data) {
        if (TextUtils.isEmpty(text) || data == null)
            return;
        if (text.startsWith(SPECIAL_END) && data.size() > 0) {
            String lastStr = data.get(data.size() - 1);
            if (lastStr.endsWith("\r\n")) {
                data.set(data.size() - 1, lastStr.substring(0, lastStr.length() - 2));
            }
        }
        data.add(text);
        data.add(NEW_LINE);
    }

    public static void appendTitle(String text, List<String> data, AbsPrintManager printManager) {
        int printWidth = PrintSettingManager.getInstance().getPrintWidth();
        if (StringUtils.isNotEmpty(text)) {
            // Command mode: big font if the title fits, centre alignment and the text, then normal
            // font and left alignment are restored so later rows are unaffected, and one blank
            // line follows.
            if (printManager != null && StringUtils.isNotEmpty(printManager.getM_cmdMiddleAlign())) {
                setTitleFont(printWidth, text, data, printManager);
                appendPrintRow(printManager.getM_cmdMiddleAlign(), data);
                appendPrintRow(text + NEW_LINE, data);
                appendPrintRow(printManager.getM_cmdNormalFont(), data);
                appendPrintRow(printManager.getM_cmdLeftAlign(), data);
                appendPrintRow(NEW_LINE, data);
            } else {
                // Padding mode: for printWidth 32 and a 4-character title, margin = (16 - 4) / 2 =
                // 6 and padLeft widens the title to 12 columns, giving 8 leading spaces; titles of
                // 15 or more characters get no padding.
                int margin = (printWidth / 2 - text.length()) / 2;
                if (margin > 0) {
                    text = padLeft(text, margin * 2);
                }
                text += NEW_LINE + NEW_LINE;
                appendPrintRow(text, data);
            }
        }
    }

    /**
     * Right-justifies str in a field of length characters through a format width; a str already
     * that long comes back unchanged.
     */
    public static String padLeft(String str, int length) {
        return String.format("%1$" + length + "s", str);
    }

    /**
     * Left-justifies str, adding spaces on the right up to length characters.
     */
    public static String padRight(String str, int length) {
        return String.format("%1$-" + length + "s", str);
    }

    public static void setTitleFont(int printWidth, String text, List<String> data, AbsPrintManager printManager) {
        if (printManager == null)
            return;
        // Only the big-font command is emitted here; switching back to normal font is left to the
        // caller, as appendTitle does.
        if (judgeNeedBigFontForTitle(printWidth, text)) {
            appendPrintRow(printManager.getM_cmdBigFont(), data);
        }
    }

    /**
     * Decides on the byte length from Utils.getByteLength rather than the character count: a width
     * of 16 allows up to 16 bytes, any other width up to 24.
     */
    public static boolean judgeNeedBigFontForTitle(int printWidth, String text) {
        int byteLength = Utils.getByteLength(text);
        if (printWidth == 16) {
            return byteLength <= 16;
        } else {
            return byteLength <= 24;
        }
    }

    /**
     * Returns a bracketed status label for a printed bill, or an empty string when billType is
     * null or not a recognised type, or when no rule matches. Checks run in priority order: red
     * flag 1, then approved flag 1, then the status rules per bill type, and approvedFlag 0 only
     * when billStatus is null.
     */
    public static String getBillStateStrForPrint(Context context, Integer billType, Integer billStatus, Integer redFlag, Integer approvedFlag) {
        String result = "";
        if (billType != null && Constants.BillType.isBillType(billType)) {
            // Read whenever the type is recognised, though only the MOVE branch uses it.
            boolean autoAuditMoveBill = AppCache.getInstance().getCompanyConfig().isAutoApproveMoveBill();//自动审核移库单配置项
            if (redFlag != null && redFlag.equals(1)) {//已红冲标志
                result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.reded_dash_bill));
            } else if (approvedFlag != null && approvedFlag.equals(1)) {
                result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.approved_bill));
            } else if (billStatus != null) {
                if (billType.intValue() == Constants.BillType.NORMAL.getValue() || billType.intValue() == Constants.BillType.ORDER.getValue()
                        || billType.intValue() == Constants.BillType.REJECTED.getValue() || billType.intValue() == Constants.BillType.REJECTED_ORDER.getValue()) {
                    // For sale, order and their rejected variants, the draft, audit and
                    // server-unaudit states print as not approved, and SERVER_AUDIT prints as
                    // approved.
                    if (billStatus.equals(Constants.BillState.DRAFT.getValue()) || billStatus.equals(Constants.BillState.AUDIT.getValue()) || billStatus.equals(Constants.BillState.SERVER_UNAUDIT.getValue())) {
                        result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.not_approved_bill));
                    } else if (billStatus.equals(Constants.BillState.SUBMIT.getValue())) {
                        if ((billType.intValue() == Constants.BillType.NORMAL.getValue() || billType.intValue() == Constants.BillType.REJECTED.getValue()) && !AppCache.getInstance().getCompanyConfig().isAutoApproveSallBill()) {
                            result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.not_approved_bill));
                        } else if ((billType.intValue() == Constants.BillType.ORDER.getValue() || billType.intValue() == Constants.BillType.REJECTED_ORDER.getValue()) && !AppCache.getInstance().getCompanyConfig().isAutoApproveOrderBill()) {
                            result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.not_approved_bill));
                        }
                    } else if (billStatus.equals(Constants.BillState.SERVER_AUDIT.getValue())) {
                        result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.approved_bill));
                    }
                } else if (billType.intValue() == Constants.BillType.MOVE.getValue() && billStatus.equals(Constants.BillState.SUBMIT.getValue()) && !autoAuditMoveBill) {
                    result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.not_approved_bill));
                } else if (billType.intValue() == Constants.BillType.PRE_ORDER.getValue() && !billStatus.equals(Constants.BillState.SERVER_AUDIT.getValue())) {
                    // 未审核的预订单不显示状态
                } else if (billType.intValue() == Constants.BillType.COST.getValue() && !billStatus.equals(Constants.BillState.SERVER_AUDIT.getValue())) {
                    result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.not_approved_bill));
                } else if (billType.intValue() == Constants.BillType.PURCHASE_ORDER.getValue()) {
                    result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.not_approved_bill));
                }
            } else if (approvedFlag != null && approvedFlag.equals(0)) {
                result = context.getResources().getString(R.string.brackets_with_str, context.getResources().getString(R.string.not_approved_bill));
            }
        }
        return result;
    }

    /**
     * Removes every ';' so a goods name cannot carry the ';' that PrintSettingManager's field
     * separator is built from; null or empty input yields "".
     */
    public static String removeSemicolonFromGoodsName(String goodsName) {
        String print_goods_name = "";
        if (StringUtils.isEmpty(goodsName))
            return print_goods_name;
        if (goodsName.contains(";")) {
            print_goods_name = goodsName.replaceAll(";", "");
        } else {
            print_goods_name = goodsName;
        }
        return print_goods_name;
    }
}
