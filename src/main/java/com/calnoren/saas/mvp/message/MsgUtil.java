/*
 * Routes taps on in-app message channels and on push notifications to the screen that shows the
 * related bill, report, visit task or poster. Both click handlers branch on an integer channel
 * type and read fields from the JSON payload. Each branch then either shows a permission toast and
 * stops, or builds an Intent and starts it. Bill messages share toBill, which maps a bill type
 * code to an activity, checks the view right for that type and attaches the bill id. It returns
 * null when the bill was refused or handed to the purchase callback. onNotificationClick repeats
 * most of onChannelClicked but adds FLAG_ACTIVITY_NEW_TASK to most of its intents and has no
 * branch for channel 34.
 */
package com.calnoren.saas.mvp.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.utils.Logger;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.mvp.tinyPoster.PosterActivity;
import com.calnoren.saas.mvp.visit.CustomerVisitActivity;
import com.calnoren.saas.mvp.visitplan.VisitPlanActivity;
import com.calnoren.saas.mvp.visitplan.viewmodel.TaskPlanViewModel;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.ConsumerFinanceActivity;
import com.calnoren.saas.ui.CostAgreementActivity;
import com.calnoren.saas.ui.CostPaySummaryActivity;
import com.calnoren.saas.ui.CustomerAuthActivity;
import com.calnoren.saas.ui.DeliverAndSignActivity;
import com.calnoren.saas.ui.MoveBillActivity;
import com.calnoren.saas.ui.PaidBillActivity;
import com.calnoren.saas.ui.PreOrderBillActivity;
import com.calnoren.saas.ui.PushBillSummaryActivity;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.RfmAlarmDetailActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.SalemanTrackActvity;
import com.calnoren.saas.ui.TodaySummaryActivity;
import com.calnoren.saas.ui.WarningAlertDetailActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helpers: every method is static, and the only state consulted lives in AppCache,
 * AllRights, RightManger and the local DAO session.
 */
public class MsgUtil {

    /**
     * Handles a tap on a message channel inside the app, where context can start activities
     * directly. Unknown types do nothing. The purchase callback is forwarded to toBill so purchase
     * orders can be shown by the caller instead of by a new activity.
     */
    public static void onChannelClicked(Context context, String title, int type, JSONObject data, final MsgDetailActivity.ToPurchase purchase) {
        if (type == 4) {
            // 单据
            if (data != null) {
                // A missing billId defaults to -1, which toBill treats as bad push data: it shows
                // the data-error toast and returns null, so nothing is started.
                String billType = JsonUtils.getString(data, "billType", "");
                Intent intent = toBill(context, JsonUtils.getLong(data, "billId", -1L), billType, purchase);
                if (intent != null)
                    context.startActivity(intent);
            }
        } else if (type == 7) {
            // 配送签收
            if (AppCache.getRole().getId() == 2) {
                // Only role id 2 is sent to the delivery-and-sign summary, and only with the
                // MANAGE_03 right; every other role falls through to the bill named in the
                // payload.
                if (!AllRights.getInstance().hasRight(AllRights.RightId.MANAGE_03.getId())) {
                    Toast.makeText(context, "您没有查看权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, DeliverAndSignActivity.class);
                // is_from_msg together with the BillSummary intent type tells the target screen it
                // was opened from a message rather than from its normal menu.
                intent.putExtra("is_from_msg", true);
                intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                context.startActivity(intent);
            } else {
                if (data != null) {
                    String billType = JsonUtils.getString(data, "billType", "");
                    Intent intent = toBill(context, JsonUtils.getLong(data, "billId", -1L), billType, purchase);
                    if (intent != null)
                        context.startActivity(intent);
                }
            }
        } else if (type == 8) {
            // 预警提醒
            Intent intent = new Intent(context, WarningAlertDetailActivity.class);
            // Unlike most branches, this one has no null check on data; msgid is passed as id
            // together with the message title.
            intent.putExtra("id", JsonUtils.getString(data, "msgid", ""));
            intent.putExtra("title", title);
            context.startActivity(intent);
        } else if (type == 9) {
            // Missing REPORT_19 and a null payload produce the same no-permission toast, so the
            // caller cannot tell the two cases apart.
            if (!AllRights.getInstance().hasRight(AllRights.RightId.REPORT_19.getId()) || data == null) {
                Toast.makeText(context, "您没有查看权限", Toast.LENGTH_SHORT).show();
                return;
            }

            // workOperId defaults to -1 and the date and device number default to empty strings
            // when absent from the payload.
            Long workOperId = JsonUtils.getLong(data, "workOperId", -1L);
            String visitDate = JsonUtils.getString(data, "visitDate", "");
            String deviceNo = JsonUtils.getString(data, "deviceNo", "");
            Intent intent = new Intent(context, SalemanTrackActvity.class);
            intent.putExtra("workOperId", workOperId);
            intent.putExtra("visitDate", visitDate);
            intent.putExtra("deviceNo", deviceNo);
            context.startActivity(intent);

        } else if (type == 10) {
            //流失预警
            if (data != null) {
                // The churn alarm screen needs only the message id; a null payload makes this tap
                // do nothing.
                Intent intent = new Intent(context, RfmAlarmDetailActivity.class);
                intent.putExtra("id", JsonUtils.getString(data, "msgid", ""));
                context.startActivity(intent);
            }
        } else if (type == 11) {
            //待审核订单
            if (data != null) {
                String billType = JsonUtils.getString(data, "billType", "");
                Intent intent = toBill(context, JsonUtils.getLong(data, "billId", -1L), billType, purchase);
                if (intent != null)
                    context.startActivity(intent);
            }
        } else if (type == 12) {
            // REPORT_11 guards the daily summary; sendDate becomes the date the summary opens on,
            // or an empty string if absent.
            if (!AllRights.getInstance().hasRight(AllRights.RightId.REPORT_11.getId()) || data == null) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return;
            }
            String defaultDate = JsonUtils.getString(data, "sendDate", "");
            Intent intent = new Intent(context, TodaySummaryActivity.class);
            intent.putExtra("default_date", defaultDate);
            context.startActivity(intent);
        } else if (type == 13) {
            // 质检退货单
            if (data != null) {
                // Quality-inspection returns only open a bill when billType is non-empty and one
                // of the summary types isBillType accepts.
                String billType = JsonUtils.getString(data, "billType", "");
                Long billId = JsonUtils.getLong(data, "billId", -1L);
                if (StringUtils.isNotEmpty(billType)) {
                    if (isBillType(billType)) {
                        // A billType of YS is accepted by the type test above but stops here
                        // without any toast.
                        if (billType.equals("YS"))
                            return;
                        Intent intent = toBill(context, billId, billType, purchase);
                        if (intent != null)
                            context.startActivity(intent);
                    }
                }
            }
        } else if (type == 14) {
            // 应 收款到账
            if (data != null) {
                // The REPORT_08 check runs only after a payload is present, so a null payload
                // exits silently with no toast.
                if (!AllRights.getInstance().hasRight(AllRights.RightId.REPORT_08.getId())) {
                    Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The start and end dates are passed unchanged as strings and fall back to empty
                // strings.
                String start = JsonUtils.getString(data, "startDate", "");
                String end = JsonUtils.getString(data, "endDate", "");
                Intent intent = new Intent(context, ConsumerFinanceActivity.class);
                intent.putExtra("start_date", start);
                intent.putExtra("end_date", end);
                context.startActivity(intent);
            }
        } else if (type == 15) {
            // 预 收款到账
            if (!AllRights.getInstance().hasRight(AllRights.RightId.REPORT_11.getId())) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, TodaySummaryActivity.class);
            // The customer filter comes from the logged-in user in AppCache, not from the payload,
            // so data is not read in this branch.
            intent.putExtra("default_customer_id", AppCache.getInstance().getUser().getId());
            context.startActivity(intent);
        } else if (type == 24) {
            //认证客户，弹出工单界面即可
            Intent intent = CustomerAuthActivity.getCustomerAuthIntent(context , data);
            // The whole payload, possibly null, is handed to CustomerAuthActivity to build its own
            // intent.
            context.startActivity(intent);
        } else if (type == 23) {
            //进货推单
            if (data != null) {
                // When billType is missing, the ORDER summary type is used as the default instead
                // of an empty string, so this branch falls back to the order bill screen.
                String billSummaryType = JsonUtils.getString(data, "billType", Constants.BillSummaryType.ORDER.getValue());
                Long billId = JsonUtils.getLong(data, "billId", -1L);
                Intent intent = toBill(context, billId, billSummaryType, purchase);
                if (intent != null)
                    context.startActivity(intent);
            }
        } else if (type == 25 || type == 28) {
            //推单
            String createTime = JsonUtils.getString(data, "createTime", "");
            // A createTime in the form yyyy-MM-dd HH:mm:ss is cut down to its yyyy-MM-dd day part.
            // A value that fails to parse is passed on unchanged, and an empty one stays empty.
            if (StringUtils.isNotEmpty(createTime)) {
                Date date = DateUtils.parseDateFormat(createTime, "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    createTime = DateUtils.parseDate(date, "yyyy-MM-dd");
                }
            }
            Intent intent = PushBillSummaryActivity.getPushbillSummaryActivityIntent(context, createTime);
            context.startActivity(intent);
        } else if (type == 34) {
            //拜访管理推送任务
            if (!AllRights.getInstance().hasRight(AllRights.RightId.MANAGE_01.getId())) {
                Toast.makeText(context, "您没有查看权限", Toast.LENGTH_SHORT).show();
                return;
            }
            // The visit task id is required; an empty or missing id ends the tap quietly after the
            // right check has passed.
            final String id = JsonUtils.getString(data, "id", "");
            if (TextUtils.isEmpty(id)) return;

            // Looks in the local database for a visit that was started but never signed out,
            // because only one store visit may be in progress at a time.
            ConsumerVisitRecord consumerVisitRecord = DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord();
            if (consumerVisitRecord == null) {
                // With no open visit, the task state is fetched asynchronously and the plan screen
                // opens in the callback; a null taskId means nothing opens.
                TaskPlanViewModel.getTaskStateByTaskId(id, taskId -> {

                    if (taskId == null) {
                        return;
                    }
                    VisitPlanActivity.openByTask(context, taskId);

                });
            } else {
                // If the open visit belongs to a task detail, the visit screen is reopened for
                // that task. Both ids are stored as strings and parsed with Integer.parseInt
                // before use.
                if (!TextUtils.isEmpty(consumerVisitRecord.getVisitTaskDetailId())) {
                    CustomerVisitActivity.openByTask(context, Integer.parseInt(consumerVisitRecord.getVisitTaskId()), Integer.parseInt(consumerVisitRecord.getVisitTaskDetailId()), consumerVisitRecord.getConsumerId());
                } else {
                    // An open visit outside any task is only offered through a dialog, so the user
                    // resolves the running visit before a new task is started.
                    DialogHelper.showDialog(context, "有【拜访门店】正在进行中，\n请先签退或退出放弃拜访！", "去看看", view -> {
                        Consumer consumer = DaoSessionUtil.getDaoSession().getConsumerDao().queryById(consumerVisitRecord.getConsumerId());
                        if (consumer == null) {
                            consumer = new Consumer();
                            consumer.setName(consumerVisitRecord.getConsumerName());
                            consumer.setId(consumerVisitRecord.getConsumerId());
                        }
                        context.startActivity(CustomerVisitActivity.getCustomerVisitActivityIntent(context, consumer, null));
                    });
                }
            }
        }
    }

    /**
     * Same routing as onChannelClicked, for taps on system notifications. Here context may not be
     * an Activity, which is why intents get FLAG_ACTIVITY_NEW_TASK.
     */
    public static void onNotificationClick(Context context, String title, int type, JSONObject data, final MsgDetailActivity.ToPurchase purchase) {
        if (type == 4) {
            // 单据
            if (data != null) {
                String billType = JsonUtils.getString(data, "billType", "");
                Intent intent = toBill(context, JsonUtils.getLong(data, "billId", -1L), billType, purchase);
                if (intent != null) {
                    // Android requires NEW_TASK when an activity is started from a context that is
                    // not an Activity; the flag is added only after toBill returned a non-null
                    // intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } else if (type == 7) {
            // 配送签收
            if (AppCache.getRole().getId() == 2) {
                // As in the channel handler, only role id 2 sees the delivery summary, gated by
                // MANAGE_03.
                if (!AllRights.getInstance().hasRight(AllRights.RightId.MANAGE_03.getId())) {
                    Toast.makeText(context, "您没有查看权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, DeliverAndSignActivity.class);
                intent.putExtra("is_from_msg", true);
                intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                if (data != null) {
                    String billType = JsonUtils.getString(data, "billType", "");
                    Intent intent = toBill(context, JsonUtils.getLong(data, "billId", -1L), billType, purchase);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        } else if (type == 8) {
            // 预警提醒
            Intent intent = new Intent(context, WarningAlertDetailActivity.class);
            // The warning detail screen again takes msgid as id plus the title, with no null check
            // on data.
            intent.putExtra("id", JsonUtils.getString(data, "msgid", ""));
            intent.putExtra("title", title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (type == 9) {
            // A missing REPORT_19 right or a null payload both end in the same toast before any
            // extras are read.
            if (!AllRights.getInstance().hasRight(AllRights.RightId.REPORT_19.getId()) || data == null) {
                Toast.makeText(context, "您没有查看权限", Toast.LENGTH_SHORT).show();
                return;
            }

            Long workOperId = JsonUtils.getLong(data, "workOperId", -1L);
            String visitDate = JsonUtils.getString(data, "visitDate", "");
            String deviceNo = JsonUtils.getString(data, "deviceNo", "");
            Intent intent = new Intent(context, SalemanTrackActvity.class);
            intent.putExtra("workOperId", workOperId);
            intent.putExtra("visitDate", visitDate);
            intent.putExtra("deviceNo", deviceNo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else if (type == 10) {
            //流失预警
            if (data != null) {
                // The churn alarm screen opens only when a payload exists.
                Intent intent = new Intent(context, RfmAlarmDetailActivity.class);
                intent.putExtra("id", JsonUtils.getString(data, "msgid", ""));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (type == 11) {
            //待审核订单
            if (data != null) {
                String billType = JsonUtils.getString(data, "billType", "");
                Intent intent = toBill(context, JsonUtils.getLong(data, "billId", -1L), billType, purchase);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } else if (type == 12) {
            // REPORT_11 and a non-null payload are both required before the daily summary opens on
            // sendDate.
            if (!AllRights.getInstance().hasRight(AllRights.RightId.REPORT_11.getId()) || data == null) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return;
            }
            String defaultDate = JsonUtils.getString(data, "sendDate", "");
            Intent intent = new Intent(context, TodaySummaryActivity.class);
            intent.putExtra("default_date", defaultDate);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (type == 13) {
            // 质检退货单
            if (data != null) {
                // The same filtering as the channel handler: empty, unknown or YS bill types open
                // nothing.
                String billType = JsonUtils.getString(data, "billType", "");
                Long billId = JsonUtils.getLong(data, "billId", -1L);
                if (StringUtils.isNotEmpty(billType)) {
                    if (isBillType(billType)) {
                        if (billType.equals("YS"))
                            return;
                        Intent intent = toBill(context, billId, billType, purchase);
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        } else if (type == 14) {
            // 应 收款到账
            if (data != null) {
                // Receivables arrival checks REPORT_08 only once a payload exists; the flag is set
                // between the two extras, which has no effect on the result.
                if (!AllRights.getInstance().hasRight(AllRights.RightId.REPORT_08.getId())) {
                    Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                String start = JsonUtils.getString(data, "startDate", "");
                String end = JsonUtils.getString(data, "endDate", "");
                Intent intent = new Intent(context, ConsumerFinanceActivity.class);
                intent.putExtra("start_date", start);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("end_date", end);
                context.startActivity(intent);
            }
        } else if (type == 15) {
            // 预 收款到账
            if (!AllRights.getInstance().hasRight(AllRights.RightId.REPORT_11.getId())) {
                // Prepayment arrival shares REPORT_11 with the daily summary and filters by the
                // logged-in user's id.
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, TodaySummaryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("default_customer_id", AppCache.getInstance().getUser().getId());
            context.startActivity(intent);
        } else if (type == 24) {
            //认证客户，弹出工单界面即可
            Intent intent = CustomerAuthActivity.getCustomerAuthIntent(context , data);
            context.startActivity(intent);
        } else if (type == 23) {
            //进货推单
            if (data != null) {
                // When billType is missing, this falls back to the ORDER summary type, matching
                // the in-app handler.
                String billSummaryType = JsonUtils.getString(data, "billType", Constants.BillSummaryType.ORDER.getValue());
                Long billId = JsonUtils.getLong(data, "billId", -1L);
                Intent intent = toBill(context, billId, billSummaryType, purchase);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } else if (type == 25 || type == 28) {
            //推单
            String createTime = JsonUtils.getString(data, "createTime", "");
            // The push summary receives only the day part of createTime, or the raw value when
            // parsing fails.
            if (StringUtils.isNotEmpty(createTime)) {
                Date date = DateUtils.parseDateFormat(createTime, "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    createTime = DateUtils.parseDate(date, "yyyy-MM-dd");
                }
            }
            Intent intent = PushBillSummaryActivity.getPushbillSummaryActivityIntent(context, createTime);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a bill from a string id and a bill type code, for callers outside the message
     * handlers. The right is checked twice: first RightManger's view right for the mapped type,
     * then the per-type AllRights check inside toBill.
     */
    public static void openBill(Context context, String lid, String billTypeCode) {

        int billType = Constants.getBillTypeInt(billTypeCode);
        if (!RightManger.getInstance().hasViewRight(billType)) {
            ToastUtils.showShort(R.string.no_permission_check_order);
            return;
        }
        // Passing null as the purchase callback means purchase orders are not diverted to a
        // caller-side handler here.
        Intent intent = MsgUtil.toBill(context, Utils.parseLong(lid), billTypeCode, null);
        if (intent != null) {
            context.startActivity(intent);
        }

    }

    /**
     * Maps a bill type code to the screen for that bill and checks the matching AllRights right,
     * showing a toast and returning null when it is missing. It also returns null for the -1 id
     * sentinel and when the purchase callback took the bill. Callers must therefore null-check the
     * result before starting it.
     */
    private static Intent toBill(Context context, Long billId, String billType, final MsgDetailActivity.ToPurchase purchase) {
        // Only the -1 sentinel is rejected; a null billId passes and is still put into the lid
        // extra.
        if (billId != null) {
            if (billId.longValue() == -1L) {
                ToastUtils.showShort(R.string.msg_push_data_error);
                return null;
            }
        }

        // This empty intent is replaced in every branch that names a screen.
        Intent intent = new Intent();
        // The string code is converted once, and each branch below compares that int against one
        // Constants.BillType value.
        int billTypeInt = Constants.getBillTypeInt(billType);
        if (billTypeInt == Constants.BillType.COST.getValue()) {
            if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_07.getId())) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return null;
            }

            intent = new Intent(context, CostPaySummaryActivity.class);
            // The cost summary screen opens in BillSummary mode, the same intent type used by most
            // bill screens below.
            intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        } else if (billTypeInt == Constants.BillType.COST_AGREE.getValue()) {
            if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_11.getId())) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return null;
            }

            intent = new Intent(context, CostAgreementActivity.class);
            // The cost agreement screen takes an isSummary boolean instead of the intentType extra
            // the other screens use.
            intent.putExtra("isSummary", true);
        } else if (billTypeInt == Constants.BillType.PAID.getValue()) {
            if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_05.getId())) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return null;
            }
            intent = new Intent(context, PaidBillActivity.class);
            intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        } else if (billTypeInt == Constants.BillType.REJECTED_ORDER.getValue()) {
            if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_09.getId())) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return null;
            }
            intent = new Intent(context, RejectedOrderBillActivity.class);
            intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        } else if (billTypeInt == Constants.BillType.PRE_ORDER.getValue()) {
            if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_10.getId())) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return null;
            }
            intent = new Intent(context, PreOrderBillActivity.class);
            intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        } else if (billTypeInt == Constants.BillType.PAY_ADVANCE.getValue()) {
            if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_12.getId())) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return null;
            }
            intent = new Intent(context, PayAdvanceActivity.class);
            // The prepayment screen gets fromType 3 in addition to the summary intent type.
            intent.putExtra("fromType", 3);
            intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        } else if (billTypeInt == Constants.BillType.PURCHASE_ORDER.getValue()) {
            if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_13.getId())) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return null;
            }

            // With a purchase callback, the bill id and type are handed to it and null is
            // returned, so the caller starts no activity itself.
            if (purchase != null) {
                purchase.toPurchase(billId, billTypeInt);
                return null;
            }
        } else if (billTypeInt == Constants.BillType.MOVE.getValue()) {
            if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_04.getId())) {
                Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                return null;
            }
            intent = new Intent(context, MoveBillActivity.class);
            intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        } else {
            if (billTypeInt == Constants.BillType.NORMAL.getValue()) {
                if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_02.getId())) {
                    Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                    return null;
                }
            } else if (billTypeInt == Constants.BillType.REJECTED.getValue()) {
                if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_03.getId())) {
                    Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                    return null;
                }
            } else if (billTypeInt == Constants.BillType.ORDER.getValue()) {
                if (!AllRights.getInstance().hasRight(AllRights.RightId.BILL_01.getId())) {
                    Toast.makeText(context, "您没有查看该单据的权限", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }
            intent = new Intent(context, SaleBillActivity.class);
            intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        }
        // Every intent returned carries the bill id as lid and the numeric bill type, whatever
        // screen it targets.
        intent.putExtra("lid", billId);
        intent.putExtra("billType", billTypeInt);
        return intent;
    }

    // 扩展链接点击时先判断是否需要拦截处理
    public static boolean interceptMsgClick(Context context, int channel, String extend) {
        if (channel == 37) {
            if (!RightManger.getInstance().hasViewPoster()) {
                Toast.makeText(context, "您没有查看微海报的权限", Toast.LENGTH_LONG).show();
                return true;
            }
            try {
                JSONObject jsonObject = new JSONObject(extend);
                // The poster page URL is the H5 base from NetWorkConfig plus microPoster/detail
                // with the posterId as the id query parameter.
                long posterId = JsonUtils.getLong(jsonObject, "posterId");
                String url = NetWorkConfig.getH5Url() + "microPoster/detail?id=" + posterId;
                PosterActivity.viewPoster(context, url);
            } catch (JSONException e) {
                // A malformed extend string is only logged; no screen opens, but the click is
                // still reported as handled.
                Logger.e("parse json error: " + e.getLocalizedMessage());
            }
            return true;
        }
        return false;
    }

    // 是否可以点击
    public static boolean isChannelClickable(int channel) {
        // Lists every channel with a handler: the types routed by onChannelClicked, plus 37, which
        // interceptMsgClick handles. Any other channel is treated as not clickable.
        switch (channel) {
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 23:
            case 24:
            case 25:
            case 28:
            case 34:
            case 37:
                return true;
        }
        return false;
    }

    /**
     * True only for the eleven summary bill type codes listed. Each comparison calls equals on the
     * constant, so a null billType returns false rather than throwing.
     */
    public static boolean isBillType(String billType) {
        return Constants.BillSummaryType.NORMAL.getValue().equals(billType) || Constants.BillSummaryType.REJECTED.getValue().equals(billType) || Constants.BillSummaryType.ORDER.getValue().equals(billType) || Constants.BillSummaryType.PAID.getValue().equals(billType) || Constants.BillSummaryType.COST.getValue().equals(billType)
                || Constants.BillSummaryType.REJECTED_ORDER.getValue().equals(billType) || Constants.BillSummaryType.PRE_ORDER.getValue().equals(billType) || Constants.BillSummaryType.COST_AGREE.getValue().equals(billType)
                || Constants.BillSummaryType.MOVE.getValue().equals(billType) || Constants.BillSummaryType.PAY_ADVANCE.getValue().equals(billType) || Constants.BillSummaryType.PURCHASE_ORDER.getValue().equals(billType);
    }
}
