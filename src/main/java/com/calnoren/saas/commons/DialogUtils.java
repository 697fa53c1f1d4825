/*
 * Builds the app's AlertDialogs: confirm prompts, notice and goods lists, permission explanations,
 * an animated progress dialog and a push-settings form. Most builders inflate a content view and
 * pass it to getBaseDialog, which nests it in a shared layout with cancel and OK text views wired
 * to the caller's listeners. Methods returning void show the dialog themselves, first returning
 * early when the hosting Activity is finishing. Methods returning AlertDialog hand back an unshown
 * dialog, sometimes null on bad input, for the caller to show. setDilogHeight, setAnimiDialogSize
 * and setDialogFullScreen then size a dialog's window from screen metrics.
 */
package com.calnoren.saas.commons;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerAdapter;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.inventory.GoodProductDateAdapter;
import com.calnoren.saas.mvp.inventory.InventoryBillContract;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.mvp.inventory.model.InventoryGoodsCheck;
import com.calnoren.saas.mvp.push.SelectCustomerWithMapContract;
import com.calnoren.saas.mvp.push.model.ChooseGroup;
import com.calnoren.saas.mvp.push.model.PushGroupAdapter;
import com.calnoren.saas.mvp.push.model.PushItemSettingData;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers only, with no mutable state, so each call builds its own views and dialog.
 */
public class DialogUtils {
    private static final String TAG = "DialogUtils";
    /**
     * Map keys for each row built in showPreOrderRedNoticeDialog: TITLE holds the entry's key and
     * CONTENT its formatted message line.
     */
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    /**
     * Serves two limits: the entry count above which showPreOrderRedNoticeDialog appends a blank
     * row, and the largest range value the push-settings OK button accepts (5.5 is rejected, 5
     * passes).
     */
    public static final int MAX_RANGE = 5;
    public static final float DILOG_SIZE = 0.5f; // dialog高度是屏幕的二分之一

    public static final int MOST_SIZE = 5;

    /**
     * Shows a DialogChooseView confirm/cancel prompt, skipping it when the Activity is finishing,
     * because adding a window for an Activity that is going away can throw.
     */
    public static void showCustomerDialog(Context context, String title, String message, final View.OnClickListener onPositiveClickListener, final View.OnClickListener onCancelClickListener) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        new DialogChooseView().setTitle(title).setMessage(message).setPosListener(new DialogChooseView.ClickListener() {
            @Override
            public void onClick(DialogChooseView dialog) {
                // Both callbacks receive null instead of a View, so listeners must not read their
                // argument.
                if (onPositiveClickListener != null) {
                    onPositiveClickListener.onClick(null);
                }
            }
        }).setNegListener(new DialogChooseView.ClickListener() {
            @Override
            public void onClick(DialogChooseView dialog) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(null);
                }
            }
        }).showFast(context);
    }

    /**
     * Shows a titled list of RecyclerDataHolder rows with cancel and OK text views. Each button
     * runs its listener with the clicked view and then dismisses, so a listener cannot keep the
     * dialog open.
     */
    public static void showCustomerDialogList(Context context, String title, List<RecyclerDataHolder> dataHolders
            , String positivText, final View.OnClickListener onPositiveClickListener, String negText, final View.OnClickListener onCancelClickListener) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.pub_tip_list_dialog, null);
        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.title);
        // A null or empty title hides the title view entirely instead of leaving blank space.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        TextView cacel = (TextView) alertDialogView.findViewById(R.id.tv_cancel);
        // Empty button labels keep whatever text the layout defines.
        if (!TextUtils.isEmpty(negText)) {
            cacel.setText(negText);
        }
        TextView btnSure = (TextView) alertDialogView.findViewById(R.id.tv_ok);
        if (!TextUtils.isEmpty(positivText)) {
            btnSure.setText(positivText);
        }
        RecyclerView rvList = (RecyclerView) alertDialogView.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        RecyclerAdapter adapter = new RecyclerAdapter(dataHolders);
        rvList.setAdapter(adapter);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip full
        // relayouts.
        rvList.setHasFixedSize(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setView(alertDialogView);
        final AlertDialog dialog = builder.create();
        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(v);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPositiveClickListener != null) {
                    onPositiveClickListener.onClick(v);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    /**
     * 最新通知dialog
     * @param context
     * @param names
     */
    public static void showNoticeDialog(Context context, List<String> names, DialogInterface.OnClickListener ok) {
        // Nothing is shown for a null context or a null or empty name list.
        if (context != null && names != null && !names.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.notice_dialog_view, null);
            ListView listView = (ListView) alertDialogView.findViewById(R.id.namelist);
            listView.setFooterDividersEnabled(false);
            listView.setHeaderDividersEnabled(false);
            listView.setAdapter(new ArrayAdapter<String>(
                    context, R.layout.notice_list_item, names));
            builder.setView(alertDialogView);
            // The positive slot carries the system cancel label and only dismisses. The negative
            // slot carries the clear label and the caller's ok listener. AlertDialog closes itself
            // after either builder button is pressed.
            builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(R.string.text_clear,ok);
            AlertDialog dialog = builder.create();
            // The finishing check sits between create and show. Only show attaches the window, so
            // only show needs the guard.
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            dialog.show();

            // Sizing happens after show, and getButton is used only after show because AlertDialog
            // creates its buttons while being shown. With a 1920-pixel-tall display, DILOG_SIZE
            // gives a 960-pixel dialog.
            Window window = dialog.getWindow();
            // The cast assumes the context is an Activity.
            WindowManager m = ((Activity) context).getWindowManager();
            WindowManager.LayoutParams p = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(dm);
            p.height = (int) (dm.heightPixels * DILOG_SIZE);
            Log.i(TAG, "heigth = " + p.height);
            window.setAttributes(p);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
        }
    }

    /**
     * 显示需要库存的提醒
     * @param context
     * @param names
     */
    public static void showPreOrderRedNoticeDialog(Context context, HashMap<String, String> names) {
        // Builds one row per map entry in HashMap iteration order, which is not sorted, and skips
        // entries whose key is null or blank after trimming.
        if (context != null && names != null && !names.isEmpty()) {
            List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
            Iterator iterator = names.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                String key = entry.getKey();
                if (key == null || StringUtils.isEmpty(key.trim())) {
                    continue;
                }
                HashMap<String, String> item = new HashMap<String, String>();
                item.put(DialogUtils.TITLE, entry.getKey());
                // The value is formatted into pre_order_content_item, so the content column shows
                // a sentence rather than the raw value.
                item.put(DialogUtils.CONTENT, context.getResources().getString(R.string.pre_order_content_item, entry.getValue()));
                listData.add(item);
            }
            // The extra empty row depends on the size of the whole map, skipped entries included.
            // For example, six entries with one blank key yield five rows plus one empty row.
            if (names.size() > MAX_RANGE) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put(DialogUtils.TITLE, "");
                item.put(DialogUtils.CONTENT, "");
                listData.add(item);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.notice_dialog_view, null);
            TextView title = (TextView) alertDialogView.findViewById(R.id.red_goods_notice);
            TextView goods_sure = (TextView) alertDialogView.findViewById(R.id.red_goods_sure);
            ListView listView = (ListView) alertDialogView.findViewById(R.id.namelist);
            listView.setFooterDividersEnabled(false);
            listView.setHeaderDividersEnabled(false);
            title.setText(R.string.pre_order_content);
            goods_sure.setText(R.string.connot_red_dash);
            listView.setAdapter(new MyArrayAdapter(context, listData));
            builder.setView(alertDialogView);
            // Only a positive button is defined here, and its handler just dismisses.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            dialog.show();
            // As in showNoticeDialog, the window is resized to half the display height once it is
            // showing.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams p = window.getAttributes();
            WindowManager m = ((Activity) context).getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(dm);
            p.height = (int) (dm.heightPixels * DILOG_SIZE);
            Log.i(TAG, "heigth = " + p.height);
            window.setAttributes(p);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
        }
    }

    /**
     * Overload with no callback after the user acknowledges.
     */
    public static void showNoPermissionDialog(Context context, String[] permissions, int[] results) {
        showNoPermissionDialog(context, permissions, results, null);
    }

    public static void showNoPermissionDialog(Context context, String[] permissions, int[] results, final View.OnClickListener onClickListener) {
        // Returns quietly on a null context or no permissions. results must be non-null, since its
        // length bounds the loop.
        if (context == null || permissions == null || permissions.length == 0) {
            return;
        }
        List<String> noprems = new ArrayList<String>();
        // Walks the two parallel arrays only as far as the shorter one and collects each
        // permission that was not granted. For example, {CAMERA, READ_PHONE_STATE} with {GRANTED,
        // DENIED} leaves only READ_PHONE_STATE.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                noprems.add(permissions[i]);
            }
        }
        // When every checked permission was granted, no dialog appears.
        if (noprems.isEmpty()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        String permInfo = getPermissionInfo(context, noprems);
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.permission_dialog_view, null);
        TextView tvPermInfo = (TextView) alertDialogView.findViewById(R.id.permission_notice);

        // The joined readable names from getPermissionInfo are formatted into no_such_permission.
        tvPermInfo.setText(context.getString(R.string.no_such_permission, permInfo));
        builder.setView(alertDialogView);
        builder.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismisses first, then calls the optional listener with a null View.
                dialogInterface.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(null);
                }
            }
        });
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // Colour and size are applied after show because the buttons do not exist before it. The
        // dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
        // time.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.color_00B6FF));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_18_sp));
    }

    /**
     * Joins readable labels with the localized "and" string and ignores permissions not named in
     * the switch. Coarse and fine location share one label, added once. For CAMERA, FINE_LOCATION,
     * COARSE_LOCATION the builder holds camera+and+location+and, and trimming the trailing
     * separator leaves camera+and+location. An empty list yields an empty string.
     */
    public static String getPermissionInfo(Context context, List<String> permissions) {
        StringBuilder sb = new StringBuilder();
        for (String perm : permissions) {
            switch (perm) {
                case Manifest.permission.CAMERA:
                    sb.append(context.getString(R.string.camera_permission));
                    sb.append(context.getString(R.string.and));
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    // The second location permission is skipped by finding the location label
                    // already in the text.
                    if (sb.indexOf(context.getString(R.string.location_permission)) != -1) {
                        break;
                    }
                    sb.append(context.getString(R.string.location_permission));
                    sb.append(context.getString(R.string.and));
                    break;
                case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                    sb.append(context.getString(R.string.location_background_permission));
                    sb.append(context.getString(R.string.and));
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    sb.append(context.getString(R.string.phone_permission));
                    sb.append(context.getString(R.string.and));
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    sb.append(context.getString(R.string.sdcard_permission));
                    sb.append(context.getString(R.string.and));
                    break;
            }
        }
        // Every label is appended together with a trailing separator, so the last separator is
        // always surplus. When nothing was appended, lastIndexOf gives -1 and the text stays
        // empty.
        int index = sb.lastIndexOf(context.getString(R.string.and));
        if (index > 0) {
            sb.delete(index, index + context.getString(R.string.and).length());
        }

        return sb.toString();
    }

    /**
     * @param context
     * @param listener 确定时操作
     * @return
     */
    public static AlertDialog showDeleteGoodDialog(Context context, View.OnClickListener listener) {
        // Returns null without a context. Otherwise it returns an unshown dialog whose OK runs the
        // listener and stays open, while cancel only dismisses.
        if (context == null) {
            return null;
        }
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.delete_good_content, null);
        TextView title = (TextView) alertDialogView.findViewById(R.id.txt);
        Resources resources = context.getResources();
        title.setText(resources.getString(R.string.sure_delete_goods));

        return getBaseDialog(context, alertDialogView, listener, null);
    }

    /**
     * 基本确定、取消对话框
     *
     * @param context
     * @param contentView
     * @param posListener 确定
     * @param negListener
     * @return
     */
    public static AlertDialog getBaseDialog(Context context, View contentView, View.OnClickListener posListener, View.OnClickListener negListener) {
        // The public form passes negDismiss false. When a listener is supplied for a button, the
        // dialog stays open after that button and the listener owns dismissal.
        return getBaseDialog(context, contentView, posListener, negListener, false);
    }

    /**
     * Wraps contentView in the shared dialog_content_view layout, stretched to fill it. A button
     * with no listener just dismisses. With a listener, the listener runs first, and the dialog is
     * dismissed afterwards only when negDismiss is true. That flag governs the OK button as well
     * as cancel.
     */
    private static AlertDialog getBaseDialog(Context context, View contentView, final View.OnClickListener posListener, final View.OnClickListener negListener, final boolean negDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_content_view, null);
        LinearLayout root = (LinearLayout) alertDialogView.findViewById(R.id.content);
        TextView tvCacel = (TextView) alertDialogView.findViewById(R.id.cancel_btn);
        TextView tvSure = (TextView) alertDialogView.findViewById(R.id.ok_btn);

        // contentView must not already have a parent, since addView throws for a view attached
        // elsewhere.
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setView(alertDialogView);
        // The dialog is created before the handlers are set so the anonymous listeners can capture
        // it.
        final AlertDialog dialog = builder.create();

        if (negListener == null) {
            tvCacel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            tvCacel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negListener.onClick(v);
                    if (dialog != null && negDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }

        if (posListener == null) {
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    posListener.onClick(v);
                    if (dialog != null && negDismiss) {
                        dialog.dismiss();
                    }
                }
            });

        }
        return dialog;
    }

    /**
     * Builds a prompt about visit duration with sign-later and sign-now buttons. Cancel always
     * dismisses. A non-null posListener replaces the default handler outright, so the dialog then
     * stays open unless the caller dismisses it. The duration passes through String.valueOf, so
     * 2.5 shows as "2.5" and 3.0 as "3.0".
     */
    public static AlertDialog getVisitDialog(Context context, double duration, final View.OnClickListener posListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View alertDialogView = inflater.inflate(R.layout.delete_good_content, null);
        TextView tip = (TextView) alertDialogView.findViewById(R.id.txt);
        tip.setText(context.getResources().getString(R.string.too_long_to_visit, String.valueOf(duration)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        View contentView = inflater.inflate(R.layout.dialog_content_view, null);
        LinearLayout root = (LinearLayout) contentView.findViewById(R.id.content);
        TextView tvCacel = (TextView) contentView.findViewById(R.id.cancel_btn);
        TextView tvSure = (TextView) contentView.findViewById(R.id.ok_btn);

        tvCacel.setText(context.getString(R.string.sign_later));
        tvSure.setText(context.getString(R.string.sign_now));

        // The tip view is added with the LinearLayout's default params, not the match-parent
        // params getBaseDialog uses.
        root.addView(alertDialogView);
        builder.setView(contentView);
        final AlertDialog dialog = builder.create();

        tvCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        if (posListener == null) {
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            tvSure.setOnClickListener(posListener);
        }
        return dialog;
    }

    /**
     * Sets the window height to a fraction of the display height: size 0.5 on a 1920-pixel display
     * gives 960. Null arguments and non-positive fractions change nothing, and the context must be
     * an Activity for the cast.
     */
    public static void setDilogHeight(Context context, AlertDialog dialog, float size) {
        if (context == null || dialog == null || size <= 0) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        p.height = (int) (dm.heightPixels * size);
        Log.i(TAG, "heigth = " + p.height);
        window.setAttributes(p);
    }

    /**
     * Two-axis variant where width and height take separate fractions of the display. Ratios 0.5
     * and 0.75 on 1080x1920 give 540x1440. Both ratios must be positive, or nothing changes.
     */
    public static void setDilogHeight(Context context, Dialog dialog, float ratioX, float ratioY) {
        if (context == null || dialog == null || ratioX <= 0 || ratioY <= 0) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        int heigth = dm.heightPixels;
        int width = dm.widthPixels;

        p.height = (int) (heigth * ratioY);
        p.width = (int) (width * ratioX);

        Log.i(TAG, "heigth = " + p.height);
        window.setAttributes(p);
    }

    /**
     * 存在正在重复录入的商品
     *
     * @param context
     * @param dataList
     */
    public static AlertDialog getDuplicateGoodsDialog(Context context, HashMap<Integer, InventoryBillDetail> dataList) {
        // Returns null for a null context or empty map. Otherwise it returns an unshown dialog
        // listing goods sorted by their integer key, and both of its buttons only dismiss.
        if (context != null && dataList != null && !dataList.isEmpty()) {
            List<Map.Entry<Integer, InventoryBillDetail>> list = new ArrayList<Map.Entry<Integer, InventoryBillDetail>>(
                    dataList.entrySet());

            // Sorts ascending by key. A comparison involving a null key reports equal, so
            // null-keyed entries have no defined position.
            Collections.sort(list, new Comparator<Map.Entry<Integer, InventoryBillDetail>>() {
                @Override
                public int compare(Map.Entry<Integer, InventoryBillDetail> o1, Map.Entry<Integer, InventoryBillDetail> o2) {
                    if (o1.getKey() != null && o2.getKey() != null) {
                        return o1.getKey().compareTo(o2.getKey());
                    }

                    return 0;
                }
            });

            List<String> content = new ArrayList<String>();
            // The counter advances only for listed entries, so numbering stays consecutive when an
            // entry with a null key or value is skipped. For example, keys 7, 2, 4 become rows 1,
            // 2, 3 in the order 2, 4, 7.
            int i = 1;
            for (Map.Entry<Integer, InventoryBillDetail> entry : list) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    content.add(context.getResources().getString(R.string.duplicate_good,
                            String.valueOf(i++), entry.getValue().getGoodName()));
                }
            }

            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.duplicate_dialog_view, null);
            TextView title = (TextView) alertDialogView.findViewById(R.id.dialog_title);
            ListView listView = (ListView) alertDialogView.findViewById(R.id.list_dialog);
            title.setText(R.string.please_delete);
            // Each string is bound into the good_name text view of duplicate_dialog_item.
            listView.setAdapter(new ArrayAdapter<String>(
                    context, R.layout.duplicate_dialog_item, R.id.good_name, content));
            return getBaseDialog(context, alertDialogView, null, null);
        }
        return null;
    }

    /**
     * Lists already-inventoried goods numbered from 1 in list order. OK runs searchs and leaves
     * the dialog open, while cancel dismisses. Returns null for a null context or empty list.
     */
    public static AlertDialog getStockCheckGoodsDialog(Context context, List<InventoryGoodsCheck> goodsChecks,
                                                       View.OnClickListener searchs){
        if (context != null && goodsChecks != null && !goodsChecks.isEmpty()) {
            List<String> content = new ArrayList<String>();
            int i = 1;
            for (InventoryGoodsCheck entry : goodsChecks) {
                    content.add(context.getResources().getString(R.string.duplicate_good,
                            String.valueOf(i++), entry.getGoodsName()));
            }

            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.duplicate_dialog_view, null);
            TextView title = (TextView) alertDialogView.findViewById(R.id.dialog_title);
            ListView listView = (ListView) alertDialogView.findViewById(R.id.list_dialog);
            title.setText(R.string.notice_has_inventoried);
            listView.setAdapter(new ArrayAdapter<String>(
                    context, R.layout.duplicate_dialog_item, R.id.good_name, content));
            return getBaseDialog(context, alertDialogView, searchs, null);
        }

        return null;
    }

    /**
     * Same numbered list with a caller-supplied title; both buttons only dismiss.
     */
    public static AlertDialog getDeleteGoodsDialog(Context context, List<InventoryGoodsCheck> goodsChecks, String title){
        if (context != null && goodsChecks != null && !goodsChecks.isEmpty()) {
            List<String> content = new ArrayList<String>();
            int i = 1;
            for (InventoryGoodsCheck entry : goodsChecks) {
                content.add(context.getResources().getString(R.string.duplicate_good,
                        String.valueOf(i++), entry.getGoodsName()));
            }

            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.duplicate_dialog_view, null);
            TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.dialog_title);
            ListView listView = (ListView) alertDialogView.findViewById(R.id.list_dialog);
            tvTitle.setText(title);
            listView.setAdapter(new ArrayAdapter<String>(
                    context, R.layout.duplicate_dialog_item, R.id.good_name, content));
            return getBaseDialog(context, alertDialogView, null, null);
        }

        return null;
    }

    /**
     * 添加商品，展示商品批次
     * @param context
     * @param data
     * @param isAdd
     * @param listener
     * @return
     */
    public static AlertDialog getProductDateGoodsDialog(Context context, List<StockInfo> data, boolean isAdd, AdapterView.OnItemClickListener listener) {
        // Returns null for a null context or empty data. Otherwise it returns an unshown dialog
        // listing stock batches through GoodProductDateAdapter, which receives isAdd.
        if (context != null && data != null && !data.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_goods_productdate_lv, null);
            TextView back = (TextView) view.findViewById(R.id.navbar_back_btn);
            TextView apply = (TextView) view.findViewById(R.id.navbar_title_text);
            ListView listView = (ListView) view.findViewById(R.id.lv_add_goods_productdate_stock);

            // The navbar layout is reused: its back control is hidden and its title view holds the
            // prompt.
            back.setVisibility(View.GONE);
            listView.setDivider(context.getResources().getDrawable(R.drawable.divider_line_2));
            apply.setText(R.string.choose_product_date_stock);
            listView.setAdapter(new GoodProductDateAdapter(isAdd, context, data));

            builder.setView(view);
            AlertDialog dialog = builder.create();
            // Item clicks go straight to the caller's listener. Nothing here dismisses the dialog,
            // so the listener must.
            listView.setOnItemClickListener(listener);
            return dialog;
        }

        return null;
    }

    /**
     * 未盘库的商品提示
     *
     * @param context
     * @param num
     * @param notToday
     * @return
     */
    public static AlertDialog showNotCompleteInventoryDialog(final Context context, int num, boolean notToday,
                                                             final InventoryBillContract.PresenterInterface presenter) {
        // Needs a context, a positive count and a presenter, or returns null.
        if (context != null && num > 0 && presenter != null) {
            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.notice_no_inventory_dialog, null);
            TextView title = (TextView) alertDialogView.findViewById(R.id.dialog_title);

            title.setText(context.getResources().getString(R.string.has_some_not_invenotry, String.valueOf(num)));
            final RadioButton clearRadioButton = (RadioButton) alertDialogView.findViewById(R.id.clear_all_btn);
            final RadioButton defaultRadioButton = (RadioButton) alertDialogView.findViewById(R.id.default_btn);

            // The default option is offered only when notToday is true. Otherwise clearing to zero
            // is the only visible choice.
            if (notToday) {
                defaultRadioButton.setVisibility(View.VISIBLE);
            } else {
                defaultRadioButton.setVisibility(View.GONE);
            }
            // OK calls the presenter method matching the checked radio button, or toasts when
            // neither is checked. Because the public getBaseDialog does not dismiss after a
            // supplied listener, the dialog stays open in every case until the presenter or caller
            // closes it.
            return getBaseDialog(context, alertDialogView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clearRadioButton.isChecked()) {
                        presenter.onChooseSetZero();
                    } else if (defaultRadioButton.isChecked()) {
                        presenter.onChooseSetDefault();
                    } else {
                        Toast.makeText(context, R.string.please_choose_date, Toast.LENGTH_SHORT).show();
                    }
                }
            }, null);
        }

        return null;
    }

    /**
     * 确定时提示
     *
     * @param context
     * @param content
     * @param posListener
     * @return
     */
    public static AlertDialog showMakeSureThingDialog(Context context, String content, View.OnClickListener posListener) {
        // Confirm prompt with caller text. OK runs posListener without dismissing, and cancel
        // dismisses.
        if (context == null) {
            return null;
        }
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.delete_good_content, null);
        TextView tip = (TextView) alertDialogView.findViewById(R.id.txt);
        tip.setText(content);

        return getBaseDialog(context, alertDialogView, posListener, null);
    }

    /**
     * Same as showMakeSureThingDialog but passes negDismiss true, so the dialog closes after
     * posListener runs.
     */
    public static AlertDialog showMakeSureThingWithDissmissDialog(Context context, String content, View.OnClickListener posListener) {
        if (context == null) {
            return null;
        }
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.delete_good_content, null);
        TextView tip = (TextView) alertDialogView.findViewById(R.id.txt);
        tip.setText(content);

        return getBaseDialog(context, alertDialogView, posListener, null, true);
    }

    /**
     * Returns an unshown dialog that plays the layout's frame animation and cycles its caption
     * through three strings. The image in animation_layout must hold an AnimationDrawable, or the
     * cast fails. The animation and timer start here at creation, not at show, and stop only when
     * the dialog is dismissed.
     */
    public static AlertDialog showProgressDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        View animaView = LayoutInflater.from(context).inflate(R.layout.animation_layout, null);
        builder.setView(animaView);
        ImageView img = (ImageView) animaView.findViewById(R.id.img);
        final TextView txt = (TextView) animaView.findViewById(R.id.txt);
        final AnimationDrawable drawable = (AnimationDrawable) img.getDrawable();
        drawable.start();

        // A main-looper Handler keeps the text updates on the UI thread whatever thread the method
        // is called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            // The counter lives in the runnable itself, so it survives between posts.
            int num = 1;

            @Override
            public void run() {
                // num goes 1, 2, 3 and back. At 1 the first text shows and at 2 the second. At 3
                // the remainder is 0, so the default branch shows the third text and resets num to
                // 1.
                switch (num % 3) {
                    case 1:
                        txt.setText(R.string.push_animation_txt_1);
                        num++;
                        break;
                    case 2:
                        txt.setText(R.string.push_animation_txt_2);
                        num++;
                        break;
                    case 3:
                        txt.setText(R.string.push_animation_txt_3);
                        num = 1;
                    default:
                        txt.setText(R.string.push_animation_txt_3);
                        num = 1;
                        break;
                }

                // Reposts itself, so the caption changes every txt_animation_duration milliseconds
                // until the callbacks are removed.
                handler.postDelayed(this, context.getResources().getInteger(R.integer.txt_animation_duration));
            }
        };

        handler.postDelayed(runnable, context.getResources().getInteger(R.integer.txt_animation_duration));

        AlertDialog dialog = builder.create();
        // Stopping the drawable and removing the runnable here is what ends the loop. Without it,
        // the runnable would keep reposting and holding the text view after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                drawable.stop();
                handler.removeCallbacks(runnable);
            }
        });
        // Touching outside does not close it; dismissal is left to the caller.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Makes the window background transparent and sizes the window as a square of 129 dp,
     * converted to pixels by Utils.dip2px.
     */
    public static void setAnimiDialogSize(Activity context, AlertDialog dialog) {
        if (context == null || dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = context.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        p.height = Utils.dip2px(context, 93 + 36);
        p.width = Utils.dip2px(context, 93 + 36);
        Log.i(TAG, "heigth = " + p.height);
        window.setAttributes(p);
    }

    /**
     * Anchors the dialog to the bottom at full width and sets its height to ratio times
     * Utils.getScreenHeight; ratio 0.5 on a 1920-pixel screen gives 960. The dialog must be
     * non-null, since nothing is checked.
     */
    public static void setDialogFullScreen(Activity context, AlertDialog dialog, float ratio) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor padding lets MATCH_PARENT reach both screen edges instead of stopping
        // at the theme's insets.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = (int) (Utils.getScreenHeight(context) * ratio);
        window.setAttributes(p);
        window.getDecorView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Wraps a caller view in the OK/cancel frame. OK runs posListener and stays open, while cancel
     * dismisses.
     */
    public static AlertDialog showVisitRemarkDialog(Context context, View contentView, View.OnClickListener posListener) {
        if (context == null) {
            return null;
        }

        return getBaseDialog(context, contentView, posListener, null);
    }

    /**
     * Frame variant with a single close image instead of OK and cancel. The image only dismisses,
     * and contentView fills the content area.
     */
    private static AlertDialog getCloseBaseDialog(Context context, View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.close_dialog_content_view, null);
        LinearLayout root = (LinearLayout) alertDialogView.findViewById(R.id.content);
        ImageView closeBtn = (ImageView) alertDialogView.findViewById(R.id.closeBtn);

        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setView(alertDialogView);
        final AlertDialog dialog = builder.create();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Returns null without a context.
     */
    public static AlertDialog showRemarkDialog(Context context, View contentView) {
        if (context == null) {
            return null;
        }

        return getCloseBaseDialog(context, contentView);
    }

    /**
     * Builds the push-settings form: four check box and text pairs prefilled from data, plus a
     * group list backed by groupList. OK validates the input, copies the form back into data,
     * tells the presenter whether a refresh is needed, and dismisses. data and groupList are
     * dereferenced during setup, so neither may be null.
     */
    public static AlertDialog showPushSettingDialog(final Context context, final SelectCustomerWithMapContract.PresenterInterface presenter, final PushItemSettingData data, final List<ChooseGroup> groupList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.select_consumer_setting, null);
        TextView tvSure = (TextView) alertDialogView.findViewById(R.id.ok_btn);
        final CheckBox choose_visit = (CheckBox) alertDialogView.findViewById(R.id.choose_visit);
        final EditText visit_day_txt = (EditText) alertDialogView.findViewById(R.id.visit_day_txt);
        final CheckBox choose_push = (CheckBox) alertDialogView.findViewById(R.id.choose_push);
        final EditText push_day_txt = (EditText) alertDialogView.findViewById(R.id.push_day_txt);
        final CheckBox choose_submit_bill = (CheckBox) alertDialogView.findViewById(R.id.choose_submit_bill);
        final EditText submit_bill_day_txt = (EditText) alertDialogView.findViewById(R.id.submit_bill_day_txt);
        final CheckBox choose_range = (CheckBox) alertDialogView.findViewById(R.id.choose_range);
        final EditText choose_km_txt = (EditText) alertDialogView.findViewById(R.id.choose_km_txt);
        RecyclerView sub_recycler_view = (RecyclerView) alertDialogView.findViewById(R.id.channel_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        sub_recycler_view.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL,
                1, context.getResources().getColor(R.color.line_push), true));
        sub_recycler_view.setLayoutManager(linearLayoutManager);

        choose_visit.setChecked(data.isCheckVisit());
        visit_day_txt.setText(data.getVisitDay());
        // Moves the cursor to the end of the prefilled text so typing appends. This is skipped
        // when the value is empty.
        if (StringUtils.isNotEmpty(data.getVisitDay())) {
            visit_day_txt.setSelection(data.getVisitDay().length());
        }

        choose_push.setChecked(data.isCheckPush());
        push_day_txt.setText(data.getPushDay());
        if (StringUtils.isNotEmpty(data.getPushDay())) {
            push_day_txt.setSelection(data.getPushDay().length());
        }

        choose_submit_bill.setChecked(data.isCheckSubmitBill());
        submit_bill_day_txt.setText(data.getSubmitBillDay());
        if (StringUtils.isNotEmpty(data.getSubmitBillDay())) {
            submit_bill_day_txt.setSelection(data.getSubmitBillDay().length());
        }

        choose_range.setChecked(data.isCheckRange());
        choose_km_txt.setText(data.getRangeDistance());
        if (StringUtils.isNotEmpty(data.getRangeDistance())) {
            choose_km_txt.setSelection(data.getRangeDistance().length());
        }
        // The range field takes a CashierInputFilter(2, 2) followed by a five-character length
        // cap.
        InputFilter bottomLimitFilter = new CashierInputFilter(2, 2);
        InputFilter lengthLimitFilter = new InputFilter.LengthFilter(5);
        choose_km_txt.setFilters(new InputFilter[]{bottomLimitFilter, lengthLimitFilter});

        PushGroupAdapter adapter = new PushGroupAdapter(context);
        // The OK handler reads the checked flags from groupList, not from the adapter.
        adapter.setData(groupList);
        sub_recycler_view.setAdapter(adapter);
        builder.setView(alertDialogView);
        final AlertDialog dialog = builder.create();

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one group must be checked, or a toast shows and the dialog stays open.
                // An empty groupList always fails this check.
                boolean hasGroupSelected = false;
                for (ChooseGroup group : groupList) {
                    if (group.isChecked()) {
                        hasGroupSelected = true;
                        break;
                    }
                }
                if (!hasGroupSelected) {
                    Toast.makeText(context, R.string.must_choose_one_group, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A checked range must parse as a number and be at most MAX_RANGE. An unchecked
                // range skips the numeric test but is still compared with MAX_RANGE through
                // Utils.parseDouble. Checked with "6" shows range_to_big, checked with "abc" shows
                // range_error, and checked with "4.5" passes.
                String rangeDis = choose_km_txt.getText().toString();
                if (Utils.isNumber(rangeDis) || !choose_range.isChecked()) {
                    if (Utils.parseDouble(rangeDis) > MAX_RANGE) {
                        Toast.makeText(context, context.getResources().getString(R.string.range_to_big, String.valueOf(MAX_RANGE)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.range_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each setter sits on the left of ||, so it always runs and writes its values into
                // data even after an earlier one reported a change. With needRefresh first,
                // short-circuiting would skip the later writes.
                boolean needRefresh = false;
                needRefresh = setVisitData(data, choose_visit, visit_day_txt) || needRefresh;
                needRefresh = setPushData(data, choose_push, push_day_txt) || needRefresh;
                needRefresh = setSubmitBillData(data, choose_submit_bill, submit_bill_day_txt) || needRefresh;
                // Range values are saved but never count toward needRefresh.
                setRangeData(data, choose_range, choose_km_txt);
                presenter.onPushSettingOkBtnClick(data, needRefresh);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Compares before writing, so the result is true when the check state or the day text differs
     * from what data held. Stored "3" and typed "03" count as a change because strings are
     * compared, not numbers. The form values are copied into data either way.
     */
    private static boolean setVisitData(PushItemSettingData data, CheckBox choose_visit, TextView visit_day_txt) {
        if (data == null) {
            return false;
        }
        boolean change = (data.isCheckVisit() != choose_visit.isChecked() || !visit_day_txt.getText().toString().equals(data.getVisitDay()));
        data.setCheckVisit(choose_visit.isChecked());
        data.setVisitDay(visit_day_txt.getText().toString());

        return change;
    }

    /**
     * Same compare-then-write rule for the push check box and day text.
     */
    private static boolean setPushData(PushItemSettingData data, CheckBox choose_push, TextView push_day_txt) {
        if (data == null) {
            return false;
        }
        boolean change = (data.isCheckPush() != choose_push.isChecked() || !push_day_txt.getText().toString().equals(data.getPushDay()));
        data.setCheckPush(choose_push.isChecked());
        data.setPushDay(push_day_txt.getText().toString());

        return change;
    }

    /**
     * Same compare-then-write rule for the submit-bill check box and day text.
     */
    private static boolean setSubmitBillData(PushItemSettingData data, CheckBox choose_submit_bill, TextView submit_bill_day_txt) {
        if (data == null) {
            return false;
        }
        boolean change = (data.isCheckSubmitBill() != choose_submit_bill.isChecked() || !submit_bill_day_txt.getText().toString().equals(data.getSubmitBillDay()));
        data.setCheckSubmitBill(choose_submit_bill.isChecked());
        data.setSubmitBillDay(submit_bill_day_txt.getText().toString());

        return change;
    }

    /**
     * Copies the range state and text unconditionally, with no change tracking.
     */
    private static void setRangeData(PushItemSettingData data, CheckBox choose_range, TextView choose_km_txt) {
        if (data == null) {
            return;
        }
        data.setCheckRange(choose_range.isChecked());
        data.setRangeDistance(choose_km_txt.getText().toString());
    }
}
