/*
 * Process-wide singleton holding the current printer's paper format and name, and building row and
 * footer text that depends on them. getPrintType or getPrintTypeOnPaired maps a device name, a
 * locally saved name and the server print mode to one of six printType codes. getPrintWidth,
 * getLine and PrintDataBuildUtils.appendTitle then read that stored code, so one of those two
 * methods must run first or the default 0 applies (58 mm wide, 32 columns). Only getPrintType
 * records the device name that isZBPrint and printNullLine test. Row helpers join fields with the
 * "; ;" separator, and the footer helper keeps a per-key print counter in the DataTemp table.
 */
package com.calnoren.saas.commons;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.dao.DataTempDao;
import com.calnoren.saas.pojo.DataTemp;

import java.util.List;
import java.util.Map;

public class PrintSettingManager {

    private static final String TAG = "PrintSettingManager";

    public static final int REQUEST_ENABLE_BT = 9999;

    /**
     * Paper widths in millimetres, then the printType codes: even codes are the wide layouts
     * chosen when print mode is 1, odd codes are the tight ones.
     */
    public static final int PRINTER_58MM = 58;
    public static final int PRINTER_76MM = 76;
    public static final int PRINTER_80MM = 80;
    public static final int PRINT_58MM_WIDE = 0;
    public static final int PRINT_58MM_TIGHT = 1;
    public static final int PRINT_80MM_WIDE = 2;
    public static final int PRINT_80MM_TIGHT = 3;
    public static final int PRINT_76MM_WIDE = 4;
    public static final int PRINT_76MM_TIGHT = 5;

    /**
     * Character columns per line for each paper width, with half of each also given.
     */
    public static final int CHAR_NUM_58MM = 32;
    public static final int CHAR_HALF_NUM_58MM = 16;
    public static final int CHAR_HALF_NUM_80MM = 24;
    public static final int CHAR_NUM_80MM = 48;
    public static final String DEVICENAME = "DeviceName";
    public static final int CHAR_HALF_NUM_76MM = 21;
    public static final int CHAR_NUM_76MM = 42;

    public static final String SEMICOLON_CHAR = ";";
    /**
     * Field separator appended after every field by setRowData and addField.
     */
    public static final String WRAPPING_CHAR = "; ;";
    public static final String SPLIT_CHAR = WRAPPING_CHAR;
    public static final String WHITE_SPACE = " ";

    /**
     * Printer names matched against Bluetooth or saved device names, some by equality and some by
     * prefix or substring, depending on the caller.
     */
    public enum DeviceName {
        T80("T9 BT Printer"),
        T58("T12 BT Printer"),
        SP58("SP200"),
        QS76("Qsprinter"),
        USER80("USER80"),
        USER76("USER76"),
        USER58("USER58"),
        HS80("HS-T80B"),
        HS58("HS-T58BI"),
        CALNOREN80("CalnoRen80"),
        CALNOREN58("CalnoRen58"),
        MPT("MPT"),
        ZEBRA2("SJEZ"),
        ZBRA("XXEZ"),
        PRINTER("Printer");
        private String value = "";

        public String getValue() {
            return value;
        }

        /**
         * Renames a shared enum constant, so it changes the matching for every later lookup in the
         * process.
         */
        public void setName(String value) {
            this.value = value;
        }

        DeviceName(String name) {
            this.value = name;
        }
    }

    private String deviceName = "";
    private int printType;

    public int getPrintType() {
        return printType;
    }

    private PrintSettingManager() {
    }

    static PrintSettingManager instance;

    public static PrintSettingManager getInstance() {
        if (instance == null) {
            instance = new PrintSettingManager();
        }
        return instance;
    }

    /**
     * Sets the shared NEW_LINE to "\r\n" for names starting with the ZBRA or ZEBRA2 value and to
     * "\n" for every other name, null or empty included; it must run before print text is built.
     */
    public void initLine(String deviceName) {
        if (StringUtils.isNotEmpty(deviceName) && (deviceName.startsWith(PrintSettingManager.DeviceName.ZBRA.getValue()) || deviceName.startsWith(PrintSettingManager.DeviceName.ZEBRA2.getValue())))
            PrintDataBuildUtils.NEW_LINE = "\r\n";
        else {
            PrintDataBuildUtils.NEW_LINE = "\n";
        }
    }

    /**
     * Uses the name stored by the last getPrintType call, not the argument given to initLine.
     */
    public boolean isZBPrint() {
        if (StringUtils.isEmpty(this.deviceName))
            return false;
        return (deviceName.startsWith(PrintSettingManager.DeviceName.ZBRA.getValue()) || deviceName.startsWith(PrintSettingManager.DeviceName.ZEBRA2.getValue()));
    }

    /**
     * Resolves printType from the locally saved name first (USER76, USER80, USER58), then from the
     * given name by exact match, prefix or substring, defaulting to 58 mm. printMode 1 picks the
     * wide code and any other value the tight one; if reading the server setting throws, mode 1 is
     * used. Example: name "SP200" with mode 2 and no saved name gives PRINT_58MM_TIGHT (1).
     */
    public int getPrintType(String deviceName) {
        this.deviceName = deviceName;
        int printMode = 1;
        try {
            printMode = AppCache.getInstance().getPrintInfo().getPrintMode();
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            printMode = 1;
        }
        // In this method a saved name overrides the device's own name; getPrintTypeOnPaired checks
        // it last.
        String localName = SharedPreferenceUtil.getString(MainApplication.getContext(), DEVICENAME, "");
        Log.i("蓝牙打印配置 getPrintType:" + deviceName + ",服务端配置样式:" + printMode + ",localName:" + localName);

        if (DeviceName.USER76.getValue().equals(localName)) {
            if (printMode == 1) {
                printType = PRINT_76MM_WIDE;
            } else {
                printType = PRINT_76MM_TIGHT;
            }
        } else if (DeviceName.USER80.getValue().equals(localName)) {
            if (printMode == 1) {
                printType = PRINT_80MM_WIDE;
            } else {
                printType = PRINT_80MM_TIGHT;
            }
        } else if (DeviceName.USER58.getValue().equals(localName)) {
            if (printMode == 1) {
                printType = PRINT_58MM_WIDE;
            } else {
                printType = PRINT_58MM_TIGHT;
            }
        } else if (DeviceName.T80.getValue().equals(deviceName) || DeviceName.HS80.getValue().equals(deviceName) || DeviceName.CALNOREN80.getValue().equals(deviceName)
                || (StringUtils.isNotEmpty(deviceName) && deviceName.startsWith(DeviceName.ZBRA.getValue())) ||   //斑马打印机
                (StringUtils.isNotEmpty(deviceName) && deviceName.startsWith(DeviceName.PRINTER.getValue())) ||
                (StringUtils.isNotEmpty(deviceName) && deviceName.startsWith(DeviceName.ZEBRA2.getValue()))) {
            if (printMode == 1) {
                printType = PRINT_80MM_WIDE;
            } else {
                printType = PRINT_80MM_TIGHT;
            }
        } else if (DeviceName.SP58.getValue().equals(deviceName) || DeviceName.T58.getValue().equals(deviceName) || DeviceName.HS58.getValue().equals(deviceName) || DeviceName.CALNOREN58.getValue().equals(deviceName) ||
                (StringUtils.isNotEmpty(deviceName) && deviceName.contains(DeviceName.MPT.getValue()))) {
            if (printMode == 1) {
                printType = PRINT_58MM_WIDE;
            } else {
                printType = PRINT_58MM_TIGHT;
            }
        } else if (DeviceName.QS76.getValue().equals(deviceName)) {
            if (printMode == 1) {
                printType = PRINT_76MM_WIDE;
            } else {
                printType = PRINT_76MM_TIGHT;
            }
        } else {
            if (printMode == 1) {
                printType = PRINT_58MM_WIDE;
            } else {
                printType = PRINT_58MM_TIGHT;
            }
        }
        return printType;
    }

    /**
     * Here the reported device name wins and the saved name is only a fallback. Unlike
     * getPrintType it has no PRINTER prefix rule and no USER58 case (an unmatched name falls to 58
     * mm anyway), and it leaves the stored deviceName untouched.
     */
    public int getPrintTypeOnPaired(String deviceName) {
        int printMode = 1;
        try {
            printMode = AppCache.getInstance().getPrintInfo().getPrintMode();
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            printMode = 1;
        }
        String localName = SharedPreferenceUtil.getString(MainApplication.getContext(), DEVICENAME, "");
        if (DeviceName.T80.getValue().equals(deviceName) || DeviceName.HS80.getValue().equals(deviceName) ||
                DeviceName.CALNOREN80.getValue().equals(deviceName) ||
                (StringUtils.isNotEmpty(deviceName) && deviceName.startsWith(DeviceName.ZBRA.getValue())) ||   //斑马打印机
                (StringUtils.isNotEmpty(deviceName) && deviceName.startsWith(DeviceName.ZEBRA2.getValue()))) {
            if (printMode == 1) {
                printType = PRINT_80MM_WIDE;
            } else {
                printType = PRINT_80MM_TIGHT;
            }
        } else if (DeviceName.SP58.getValue().equals(deviceName) || DeviceName.T58.getValue().equals(deviceName) || DeviceName.HS58.getValue().equals(deviceName) || DeviceName.CALNOREN58.getValue().equals(deviceName) ||
                (StringUtils.isNotEmpty(deviceName) && deviceName.contains(DeviceName.MPT.getValue()))) {
            if (printMode == 1) {
                printType = PRINT_58MM_WIDE;
            } else {
                printType = PRINT_58MM_TIGHT;
            }
        } else if (DeviceName.QS76.getValue().equals(deviceName)) {
            if (printMode == 1) {
                printType = PRINT_76MM_WIDE;
            } else {
                printType = PRINT_76MM_TIGHT;
            }
        } else {
            if (DeviceName.USER80.getValue().equals(localName)) {
                if (printMode == 1) {
                    printType = PRINT_80MM_WIDE;
                } else {
                    printType = PRINT_80MM_TIGHT;
                }
            } else if (DeviceName.USER76.getValue().equals(localName)) {
                if (printMode == 1) {
                    printType = PRINT_76MM_WIDE;
                } else {
                    printType = PRINT_76MM_TIGHT;
                }
            } else {
                if (printMode == 1) {
                    printType = PRINT_58MM_WIDE;
                } else {
                    printType = PRINT_58MM_TIGHT;
                }
            }
        }
        return printType;
    }

    /**
     * True for names that getPrintType maps by the name itself, except QS76, which is absent here,
     * and MPT, which is matched as a prefix rather than a substring.
     */
    public boolean isKnownDeviceName(String deviceName) {
        return DeviceName.SP58.getValue().equals(deviceName) || DeviceName.T58.getValue().equals(deviceName) || DeviceName.HS58.getValue().equals(deviceName)
                || DeviceName.T80.getValue().equals(deviceName)
                || DeviceName.HS80.getValue().equals(deviceName) || DeviceName.CALNOREN80.getValue().equals(deviceName) || DeviceName.CALNOREN58.getValue().equals(deviceName)
                || (StringUtils.isNotEmpty(deviceName) && deviceName.startsWith(DeviceName.ZBRA.getValue())) ||  //斑马打印机
                (StringUtils.isNotEmpty(deviceName) && deviceName.startsWith(DeviceName.ZEBRA2.getValue())) ||
                (StringUtils.isNotEmpty(deviceName) && deviceName.startsWith(DeviceName.PRINTER.getValue())) ||
                (StringUtils.isNotEmpty(deviceName) && deviceName.startsWith(DeviceName.MPT.getValue()));
    }

    /**
     * Every field, the last one included, is followed by SPLIT_CHAR: the three-field overload with
     * "a", "b", "c" gives "a; ;b; ;c; ;".
     */
    public String setRowData(String data1, String data2, String data3, String data4) {
        StringBuffer rowStringBuffer = new StringBuffer(data1).append(SPLIT_CHAR).append(data2).append(SPLIT_CHAR)
                .append(data3).append(SPLIT_CHAR).append(data4).append(SPLIT_CHAR);
        return rowStringBuffer.toString();
    }

    public String setRowData(String data1, String data2, String data3, String data4, String data5, String data6) {
        StringBuffer rowStringBuffer = new StringBuffer(data1).append(SPLIT_CHAR).append(data2).append(SPLIT_CHAR)
                .append(data3).append(SPLIT_CHAR).append(data4).append(SPLIT_CHAR).append(data5)
                .append(SPLIT_CHAR).append(data6).append(SPLIT_CHAR);
        return rowStringBuffer.toString();
    }

    public String setRowData(String data1, String data2, String data3) {
        StringBuffer rowStringBuffer = new StringBuffer(data1).append(SPLIT_CHAR).append(data2).append(SPLIT_CHAR)
                .append(data3).append(SPLIT_CHAR);
        return rowStringBuffer.toString();
    }

    /**
     * Row being built by newRow and addField; it is null until newRow is first called, so addField
     * before newRow throws NullPointerException.
     */
    StringBuffer rowBuffer = null;

    public void newRow() {
        // Starts a fresh row and drops any unfinished one.
        rowBuffer = new StringBuffer();
    }

    public void addField(String content) {
        rowBuffer.append(content);
        rowBuffer.append(SPLIT_CHAR);
    }

    /**
     * Returns "" before any newRow call.
     */
    public String rowToString() {
        if (rowBuffer != null)
            return rowBuffer.toString();
        else
            return "";
    }

    public String getDeviceName() {
        // Turns a null name into "" before returning it.
        if (StringUtils.isEmpty(deviceName))
            this.deviceName = "";
        return deviceName;
    }

    /**
     * Columns per line for the stored printType; any unknown code falls back to 48, the 80 mm
     * width.
     */
    public int getPrintWidth() {
        switch (printType) {
            case PRINT_58MM_TIGHT:
            case PRINT_58MM_WIDE:
                return CHAR_NUM_58MM;
            case PRINT_80MM_TIGHT:
            case PRINT_80MM_WIDE:
                return CHAR_NUM_80MM;
            case PRINT_76MM_TIGHT:
            case PRINT_76MM_WIDE:
                return CHAR_NUM_76MM;
        }
        return CHAR_NUM_80MM;
    }

    /**
     * Dash rule sized for the stored paper width, ending with the current NEW_LINE, so it follows
     * the last initLine call.
     */
    public String getLine() {
        switch (printType) {
            case PRINT_58MM_TIGHT:
            case PRINT_58MM_WIDE:
                return "--------------------------------" + PrintDataBuildUtils.NEW_LINE;
            case PRINT_80MM_TIGHT:
            case PRINT_80MM_WIDE:
                return "-----------------------------------------------" + PrintDataBuildUtils.NEW_LINE;
            case PRINT_76MM_TIGHT:
            case PRINT_76MM_WIDE:
                return "-----------------------------------------" + PrintDataBuildUtils.NEW_LINE;
        }
        return "-----------------------------------------------" + PrintDataBuildUtils.NEW_LINE;
    }

    /**
     * Returns "" when the setting turns the footer off; otherwise it returns the print time, a
     * times suffix when the count is positive, and NEW_LINE. Each enabled call raises the stored
     * count for vehicleCode, so calling it twice for one print counts twice.
     */
    public String getPrintDatetTimeAndCount(String vehicleCode) {
        StringBuffer sb = new StringBuffer();
        if (!isPrintDateCount()) {
            return sb.toString();
        }
        int count = getPrintCount(vehicleCode);
        sb.append(getPrintDatetTime());
        if (count > 0) {
            sb.append(MainApplication.getContext().getResources().getString(R.string.times, " " + String.valueOf(count)));
        }
        sb.append(PrintDataBuildUtils.NEW_LINE);
        return sb.toString();
    }

    /**
     * 是否打印时间和次数
     */
    private boolean isPrintDateCount() {
        Integer isPrint = AppCache.getInstance().getPrintInfo().getIsPrintDateAndTimes();
        // Only an explicit 0 turns the footer off; a null setting leaves it on.
        return !Integer.valueOf(0).equals(isPrint);
    }

    private String getPrintDatetTime() {
        StringBuffer sb = new StringBuffer();
        sb.append(MainApplication.getContext().getResources().getString(R.string.print_time, Utils.getTodayDateTimeStr()));
        return sb.toString();
    }

    /**
     * An empty key returns 0 without touching storage. Otherwise it reads the saved count, adds
     * one and stores the result: a stored "2" returns 3 and leaves "3" saved, and a missing entry
     * returns 1.
     */
    private int getPrintCount(String vehicleCode) {
        if (StringUtils.isEmpty(vehicleCode))
            return 0;
        DataTempDao dataTempDao = DaoSessionUtil.getDaoSession().getDataTempDao();
        Map<String, String> printCountMap = dataTempDao.loadMap(Constants.DataTempType.PRINT_COUNT.getType(), vehicleCode);
        int count = 0;
        if (printCountMap != null) {
            String countStr = printCountMap.get(vehicleCode);
            if (StringUtils.isNotEmpty(countStr)) {
                count = Utils.parseInt(countStr);
            }
        }
        count = count + 1;

        // The old row is deleted before insertOrUpdate writes the new value.
        dataTempDao.delete(Constants.DataTempType.PRINT_COUNT.getType(), vehicleCode);

        DataTemp countTemp = new DataTemp();
        countTemp.setType(Constants.DataTempType.PRINT_COUNT.getType());
        countTemp.setKey(vehicleCode);
        countTemp.setValue(String.valueOf(count));
        dataTempDao.insertOrUpdate(countTemp);
        return count;
    }

    /**
     * 打印空白行
     */
    public void printNullLine(List<String> data) {
        // Three blank lines of feed, doubled to six when the stored device name equals QS76's
        // value exactly.
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE + PrintDataBuildUtils.NEW_LINE + PrintDataBuildUtils.NEW_LINE, data);
        if (StringUtils.isNotEmpty(deviceName) && deviceName.equals(PrintSettingManager.DeviceName.QS76.getValue())) {
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE + PrintDataBuildUtils.NEW_LINE + PrintDataBuildUtils.NEW_LINE, data);
        }
    }
}
