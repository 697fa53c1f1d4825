/*
 * Decides, from right and button records stored on the device, whether the current user may use a
 * feature, and disables annotated screen members that lack one. A lazily created single instance
 * holds the two DAOs that every instance query goes through. loadRight reflects over an object's
 * @ButtonRight getters, checks each against the button table and rewires the returned views so
 * taps only show the no-right toast. Static tables map bill types to right ids and right ids to
 * print buttons, and the static debt and discount checks read the cached role instead of the
 * tables.
 */
package com.calnoren.saas.right;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.dao.ButtonRightDao;
import com.calnoren.saas.dao.RightDao;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.right.view.TextViewOnRight;
import com.calnoren.saas.view.TitlePopup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightManger {
    private static final String TAG = "RightManger";
    private static RightManger instance;

    private RightManger() {

    }

    /**
     * Creates the shared instance on first use; the context argument is not used, so both
     * overloads return the same object.
     */
    public static RightManger getInstance(Context context) {
        if (instance == null) {
            instance = new RightManger();
        }
        return instance;
    }

    public static RightManger getInstance() {
        if (instance == null) {
            instance = new RightManger();

        }


        return instance;
    }

    /**
     * Returns the current user's record for the given right, with its used buttons attached, or
     * null when there is no user id, no matching row or any exception.
     */
    public RightBean loadRightById(long rightid) {


        // getUser() is dereferenced before the check, so only a user whose id is null is caught
        // here, not a missing user.
        Long UserId = AppCache.getInstance().getUser().getId();
        if (UserId == null) {
            return null;
        }
        try {
            List<RightBean> list = rightDao
                    .loadRightsById(AppCache.getInstance().getUser().getId(), rightid);
            // An empty result falls through to the final return null, the same as a failed lookup.
            if (list != null && list.size() != 0) {
                RightBean rightBean = list.get(0);
                String rightId = String.valueOf(rightBean.getId());
                // The buttons are fetched by the bean's own id turned into text, through the
                // one-argument getUsedList overload.
                List<Button> buttonList = buttonRightDao.getUsedList(rightId);
                rightBean.setButtons(buttonList);
                return rightBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Boolean.TRUE.equals treats a null used flag as no right, so a missing record and an unset
     * flag both give false.
     */
    public boolean canCheckCustomFiles() {
        RightBean rightBean = loadRightById(RIGHT_ID.CONSUMER);
        if (rightBean != null && Boolean.TRUE.equals(rightBean.getUsed())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes buttonId first, matching the (button, right) order that every other two-argument
     * getUsedList call in this class uses.
     */
    public List<Button> loadButton(long rightId, long buttonId) {
        return buttonRightDao.getUsedList(String.valueOf(buttonId), String.valueOf(rightId));
    }

    public void loadRight(int billType, Object obj) {
        doLoadRight(billType, obj);
    }

    public void loadRight(Object obj) {
        doLoadRight(-1, obj);
    }

    private void doLoadRight(int billType, Object obj) {
        List<Method> methodList = getMethodOfRightAnnotation(obj);
        // A fresh listener per call means the blocked titles of one screen never carry into
        // another; members wired earlier keep the listener they were given.
        myOnButtonRightListener = getMyOnButtonRightListener();
        for (Method method : methodList) {
            ButtonRight annotation = method.getAnnotation(ButtonRight.class);
            boolean isHasRight = false;
            if (billType == -1) {
                isHasRight = isButtonRight(annotation);
            } else {
                isHasRight = isButtonRight(annotation, billType);
            }
            // When Constants.AllRightDebug is true, every annotated member is wired as if the
            // right were missing, whatever the lookup returned.
            if (Constants.AllRightDebug) {
                showNoButtonRightToast(method, obj, annotation);
            } else {
                if (!isHasRight) {
                    showNoButtonRightToast(method, obj, annotation);
                }
            }
        }
    }

    /**
     * Replaced at the start of each doLoadRight and read by showNoButtonRightToast while that call
     * runs.
     */
    private MyOnButtonRightListener myOnButtonRightListener;


    /**
     * Callers ask this before acting on an entry with the given title; true means the action may
     * go ahead.
     */
    public interface OnButtonRightListener {
        boolean onButtonRight(String title);
    }

    /**
     * Blocks by title rather than by view, so one listener can serve several TextViewOnRight and
     * TitlePopup members found in the same pass.
     */
    private class MyOnButtonRightListener implements OnButtonRightListener {
        private List<String> detectedTitle = new ArrayList<>();

        @Override
        public boolean onButtonRight(String title) {
            boolean hasRight = true;
            // Any entry equal to the title blocks it and shows the toast; a title never added
            // passes through with true.
            for (String dt : detectedTitle) {
                if (dt.equals(title)) {
                    hasRight = false;
                    break;
                }
            }

            if (!hasRight) {
                ToastUtils.showLong(R.string.msg_get_noRight);
            }

            return hasRight;
        }

        /**
         * Duplicates are kept; a title listed twice is blocked exactly as if listed once.
         */
        public void addDetectedTitle(String title) {
            detectedTitle.add(title);
        }
    }

    /**
     * One shared click listener for every blocked plain view; it ignores which view was tapped.
     */
    private View.OnClickListener handleOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            noPermissionTip();
        }

    };

    public void noPermissionTip() {
        ToastUtils.showLong(R.string.msg_get_noRight);
    }

    /**
     * Shared by every blocked CompoundButton; the toast shows on each change, but the checked
     * state itself is not reverted.
     */
    private CompoundButton.OnCheckedChangeListener handleOnCheck = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            noPermissionTip();
        }
    };

    /**
     * Both DAOs are taken from the session when the single instance is built, so that session must
     * be ready before the first getInstance call.
     */
    private ButtonRightDao buttonRightDao = DaoSessionUtil.getDaoSession().getButtonRightDao();
    private RightDao rightDao = DaoSessionUtil.getDaoSession().getRightDao();

    private void showNoButtonRightToast(Method method, Object obj, ButtonRight buttonRight) {
        Object ret = null;
        try {
            // The null argument array works only for getters with no parameters; any other
            // signature, or a method that cannot be reached, throws and is only logged below.
            ret = method.invoke(obj, null);
            if (null != ret) {
                // Replacing a view's click or check listener drops the screen's own handler, so
                // the member can no longer trigger its action.
                if (View.class.isInstance(ret)) {
                    if (TextViewOnRight.class.isInstance(ret)) {
                        // Integer.MIN_VALUE marks an annotation with no title; such a
                        // TextViewOnRight is blocked as a whole through its click listener instead
                        // of by title.
                        if (buttonRight.title() != Integer.MIN_VALUE) {
                            ((TextViewOnRight) ret).setOnButtonRightListener(null);
                            ((TextViewOnRight) ret).setOnButtonRightListener(myOnButtonRightListener);
                            // The title resource is resolved to text here, so matching in
                            // onButtonRight compares against the language in use when the screen
                            // loaded.
                            myOnButtonRightListener.addDetectedTitle(MainApplication.getContext().getString(buttonRight.title()));
                        } else {
                            ((View) ret).setOnClickListener(null);
                            ((View) ret).setOnClickListener(handleOnClick);
                        }
                    } else if (CompoundButton.class.isInstance(ret)) {
                        ((CompoundButton) ret).setOnCheckedChangeListener(null);
                        ((CompoundButton) ret).setOnCheckedChangeListener(handleOnCheck);
                    } else {
                        ((View) ret).setOnClickListener(null);
                        ((View) ret).setOnClickListener(handleOnClick);
                    }
                } else if (TitlePopup.class.isInstance(ret)) {
                    ((TitlePopup) ret).setOnButtonRightListener(myOnButtonRightListener);
                    // This branch has no title marker check, so a TitlePopup getter needs a real
                    // title resource or getString throws into the catch.
                    myOnButtonRightListener.addDetectedTitle(MainApplication.getContext().getString(buttonRight.title()));
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }

    //每次返回新的监听器，detectedTitle 从空列表开始
    private MyOnButtonRightListener getMyOnButtonRightListener() {
        return new MyOnButtonRightListener();

    }

    /**
     * getDeclaredMethods returns only methods declared on the runtime class, so annotated getters
     * inherited from a superclass are not found.
     */
    private List<Method> getMethodOfRightAnnotation(Object obj) {
        List<Method> methodList = new ArrayList<>();
        Class clazz = obj.getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            ButtonRight annotation = method.getAnnotation(ButtonRight.class);
            if (annotation != null) {
                methodList.add(method);
            }
        }
        return methodList;
    }

    /**
     * Single-id form: both annotation fields must be non-empty, then the right holds if at least
     * one used button row matches the pair.
     */
    private boolean isButtonRight(ButtonRight buttonRight) {
        if (buttonRight == null)
            return false;

        String id = buttonRight.id();
        String rightId = buttonRight.rightId();
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(rightId))
            return false;
        List<Button> buttonList = buttonRightDao.getUsedList(id, rightId);
        boolean isEmpty = buttonList.isEmpty();
        return !isEmpty;
    }

    private boolean isButtonRight(ButtonRight buttonRight, int billType) {
        if (buttonRight == null)
            return false;

        String ids = buttonRight.id();
        String rightIds = buttonRight.rightId();

        return isButtonRight(ids, rightIds, billType);
    }

    /**
     * Multi-id form: ids and rightIds are parallel semicolon lists, and the position of the bill
     * type's right id in rightIds picks the matching button id.
     */
    private boolean isButtonRight(String ids, String rightIds, int billType) {
        if (StringUtils.isEmpty(ids) || StringUtils.isEmpty(rightIds))
            return false;
        // Example: ids "10;28", rightIds "12;13" and a bill type mapped to "13" give index 1, so
        // the query is ("28","13"); ids needs at least as many entries as that index.
        String[] idArray = ids.split(";");
        String[] rightIdArray = rightIds.split(";");
        int matchIndex = getMatchIndex(billType, rightIdArray);
        // A bill type whose right id is not in the list is treated as no right.
        if (matchIndex == -1)
            return false;

        String id = idArray[matchIndex];
        String rightId = rightIdArray[matchIndex];
        List<Button> buttonList = buttonRightDao.getUsedList(id, rightId);
        boolean isEmpty = buttonList.isEmpty();
        return !isEmpty;
    }

    /**
     * Returns the index of the first exact text match of the bill type's right id, or -1.
     */
    private int getMatchIndex(int billType, String[] rightIdArray) {
        int i = 0;
        // An unmapped bill type yields the text of Long.MIN_VALUE, which matches only an entry
        // holding that exact text.
        String rightIdStr = String.valueOf(getRightId(billType));
        boolean isfind = false;
        for (String rightId : rightIdArray) {
            if (rightId.equals(rightIdStr)) {
                isfind = true;
                break;
            }
            i++;
        }
        if (isfind)
            return i;
        return -1;
    }

    /**
     * 查询按钮权限
     *
     * @param id      按钮id
     * @param rightId 权限id
     */
    public boolean isButtonRight(Long id, Long rightId) {
        // Unlike isUsedButton, this checks nulls first and asks for the used-button list instead
        // of a single row.
        if (id == null || rightId == null)
            return false;
        List<Button> buttonList = buttonRightDao.getUsedList(String.valueOf(id), String.valueOf(rightId));
        return !buttonList.isEmpty();
    }

    /**
     * Reads one button row and returns its used flag; a missing row means false. No null check, so
     * a null id becomes the text "null" through String.valueOf.
     */
    public boolean isUsedButton(Long id, Long rightId) {
        Button button = buttonRightDao.getButton(String.valueOf(id), String.valueOf(rightId));
        if (button == null)
            return false;
        return button.isUsed();
    }

    public boolean hasShareSaleBillRight() {
        return isUsedButton(BUTTON_ID.SHARE_SALE_BILL, RIGHT_ID.ORDER);
    }

    /**
     * Uses the same button and right as hasViewRight for PAID.
     */
    public boolean hasPaidbillRight() {
        return isUsedButton(179L, RIGHT_ID.PAID);
    }

    /**
     * Only ORDER and REJECTED_ORDER have a modify button; every other bill type returns false.
     */
    public boolean hasModifyBillRight(int type) {
        if (type == Constants.BillType.ORDER.getValue()) {
            return isUsedButton(475L, RIGHT_ID.ORDER);
        } else if (type == Constants.BillType.REJECTED_ORDER.getValue()) {
            return isUsedButton(476L, RIGHT_ID.REJECTED_ORDER);
        }
        return false;
    }

    /**
     * Each bill type maps to one approve button under its own right; types not listed, including
     * STOCK_REPORT, return false. INVENTORY uses the same button as hasInventoryApproveRight.
     */
    public boolean hasApproveRight(int type) {
        if (type == Constants.BillType.NORMAL.getValue()) {
            return isUsedButton(29L, RIGHT_ID.NORMAL);
        } else if (type == Constants.BillType.ORDER.getValue()) {
            return isUsedButton(11L, RIGHT_ID.ORDER);
        } else if (type == Constants.BillType.REJECTED.getValue()) {
            return isUsedButton(36L, RIGHT_ID.REJECTED);
        } else if (type == Constants.BillType.REJECTED_ORDER.getValue()) {
            return isUsedButton(22L, RIGHT_ID.REJECTED_ORDER);
        } else if (type == Constants.BillType.MOVE.getValue()) {
            return isUsedButton(115L, RIGHT_ID.MOVE);
        } else if (type == Constants.BillType.COST.getValue()) {
            return isUsedButton(210L, RIGHT_ID.COST);
        } else if (type == Constants.BillType.PAID.getValue()) {
            return isUsedButton(182L, RIGHT_ID.PAID);
        } else if (type == Constants.BillType.PAY_ADVANCE.getValue()) {
            return isUsedButton(196L, RIGHT_ID.PAY_ADVANCE);
        } else if (type == Constants.BillType.COST_AGREE.getValue()) {
            return isUsedButton(217L, RIGHT_ID.COST_AGREE);
        } else if (type == Constants.BillType.PRE_ORDER.getValue()) {
            return isUsedButton(4L, RIGHT_ID.PRE_ORDER);
        } else if (type == Constants.BillType.PURCHASE_ORDER.getValue()) {
            return isUsedButton(88L, RIGHT_ID.PURCHASE);
        } else if (type == Constants.BillType.INVENTORY.getValue()) {
            return isUsedButton(424L, RIGHT_ID.INVENTORY);
        } else if (type == Constants.BillType.LOAN_BILL.getValue()) {
            return isUsedButton(547L, RIGHT_ID.LOAN_BILL);
        } else if (type == Constants.BillType.BACK_BILL.getValue()) {
            return isUsedButton(554L, RIGHT_ID.BACK_BILL);
        }
        return false;
    }

    /**
     * Same pattern as hasApproveRight, with STOCK_REPORT added; INVENTORY shares its button with
     * hasInventoryStartAndKeepRight.
     */
    public boolean hasSubmitRight(int type) {
        if (type == Constants.BillType.NORMAL.getValue()) {
            return isUsedButton(27L, RIGHT_ID.NORMAL);
        } else if (type == Constants.BillType.ORDER.getValue()) {
            return isUsedButton(9L, RIGHT_ID.ORDER);
        } else if (type == Constants.BillType.REJECTED.getValue()) {
            return isUsedButton(34L, RIGHT_ID.REJECTED);
        } else if (type == Constants.BillType.REJECTED_ORDER.getValue()) {
            return isUsedButton(20L, RIGHT_ID.REJECTED_ORDER);
        } else if (type == Constants.BillType.MOVE.getValue()) {
            return isUsedButton(113L, RIGHT_ID.MOVE);
        } else if (type == Constants.BillType.COST.getValue()) {
            return isUsedButton(208L, RIGHT_ID.COST);
        } else if (type == Constants.BillType.PAID.getValue()) {
            return isUsedButton(180L, RIGHT_ID.PAID);
        } else if (type == Constants.BillType.PAY_ADVANCE.getValue()) {
            return isUsedButton(194L, RIGHT_ID.PAY_ADVANCE);
        } else if (type == Constants.BillType.COST_AGREE.getValue()) {
            return isUsedButton(215L, RIGHT_ID.COST_AGREE);
        } else if (type == Constants.BillType.PRE_ORDER.getValue()) {
            return isUsedButton(2L, RIGHT_ID.PRE_ORDER);
        } else if (type == Constants.BillType.PURCHASE_ORDER.getValue()) {
            return isUsedButton(86L, RIGHT_ID.PURCHASE);
        } else if (type == Constants.BillType.INVENTORY.getValue()) {
            return isUsedButton(145L, RIGHT_ID.INVENTORY);
        } else if (type == Constants.BillType.STOCK_REPORT.getValue()) {
            return isUsedButton(-2008L, RIGHT_ID.STOCK_REPORT);
        } else if (type == Constants.BillType.LOAN_BILL.getValue()) {
            return isUsedButton(545L, RIGHT_ID.LOAN_BILL);
        } else if (type == Constants.BillType.BACK_BILL.getValue()) {
            return isUsedButton(552L, RIGHT_ID.BACK_BILL);
        }
        return false;
    }

    /**
     * INVENTORY delegates to the give-up check, so deleting an inventory bill is allowed exactly
     * when giving up a count is.
     */
    public boolean hasDeleteRight(int type) {
        boolean operRight = false;
        if (type == Constants.BillType.NORMAL.getValue()) {
            operRight = isUsedButton(28L, RIGHT_ID.NORMAL);
        } else if (type == Constants.BillType.REJECTED.getValue()) {
            operRight = isUsedButton(35L, RIGHT_ID.REJECTED);
        } else if (type == Constants.BillType.ORDER.getValue()) {
            operRight = isUsedButton(10L, RIGHT_ID.ORDER);
        } else if (type == Constants.BillType.PAID.getValue()) {
            operRight = isUsedButton(181L, RIGHT_ID.PAID);
        } else if (type == Constants.BillType.MOVE.getValue()) {
            operRight = isUsedButton(114L, RIGHT_ID.MOVE);
        } else if (type == Constants.BillType.COST.getValue()) {
            operRight = isUsedButton(209L, RIGHT_ID.COST);
        } else if (type == Constants.BillType.REJECTED_ORDER.getValue()) {
            operRight = isUsedButton(21L, RIGHT_ID.REJECTED_ORDER);
        } else if (type == Constants.BillType.PRE_ORDER.getValue()) {
            operRight = isUsedButton(3L, RIGHT_ID.PRE_ORDER);
        } else if (type == Constants.BillType.COST_AGREE.getValue()) {
            operRight = isUsedButton(216L, RIGHT_ID.COST_AGREE);
        } else if (type == Constants.BillType.PAY_ADVANCE.getValue()) {
            operRight = isUsedButton(195L, RIGHT_ID.PAY_ADVANCE);
        } else if (type == Constants.BillType.PURCHASE_ORDER.getValue()) {
            operRight = isUsedButton(87L, RIGHT_ID.PURCHASE);
        } else if (type == Constants.BillType.INVENTORY.getValue()) {
            operRight = hasInventoryGiveUpRight();
        } else if (type == Constants.BillType.LOAN_BILL.getValue()) {
            operRight = isUsedButton(546L, RIGHT_ID.LOAN_BILL);
        } else if (type == Constants.BillType.BACK_BILL.getValue()) {
            operRight = isUsedButton(553L, RIGHT_ID.BACK_BILL);
        }
        return operRight;
    }

    /**
     * Types absent from the chain leave operRight false.
     */
    public boolean hasViewRight(int type) {
        boolean operRight = false;
        if (type == Constants.BillType.NORMAL.getValue()) {
            operRight = isUsedButton(106L, RIGHT_ID.NORMAL);
        } else if (type == Constants.BillType.ORDER.getValue()) {
            operRight = isUsedButton(104L, RIGHT_ID.ORDER);
        } else if (type == Constants.BillType.REJECTED.getValue()) {
            operRight = isUsedButton(107L, RIGHT_ID.REJECTED);
        } else if (type == Constants.BillType.REJECTED_ORDER.getValue()) {
            operRight = isUsedButton(105L, RIGHT_ID.REJECTED_ORDER);
        } else if (type == Constants.BillType.MOVE.getValue()) {
            operRight = isUsedButton(112L, RIGHT_ID.MOVE);
        } else if (type == Constants.BillType.COST.getValue()) {
            operRight = isUsedButton(207L, RIGHT_ID.COST);
        } else if (type == Constants.BillType.PAID.getValue()) {
            operRight = isUsedButton(179L, RIGHT_ID.PAID);
        } else if (type == Constants.BillType.PAY_ADVANCE.getValue()) {
            operRight = isUsedButton(193L, RIGHT_ID.PAY_ADVANCE);
        } else if (type == Constants.BillType.COST_AGREE.getValue()) {
            operRight = isUsedButton(214L, RIGHT_ID.COST_AGREE);
        } else if (type == Constants.BillType.PRE_ORDER.getValue()) {
            operRight = isUsedButton(111L, RIGHT_ID.PRE_ORDER);
        } else if (type == Constants.BillType.PURCHASE_ORDER.getValue()) {
            operRight = isUsedButton(109L, RIGHT_ID.PURCHASE);
        } else if (type == Constants.BillType.INVENTORY.getValue()) {
            operRight = isUsedButton(144L, RIGHT_ID.INVENTORY);
        } else if (type == Constants.BillType.STOCK_REPORT.getValue()) {
            operRight = isUsedButton(-2007L, RIGHT_ID.STOCK_REPORT);
        } else if (type == Constants.BillType.LOAN_BILL.getValue()) {
            operRight = isUsedButton(542L, RIGHT_ID.LOAN_BILL);
        } else if (type == Constants.BillType.BACK_BILL.getValue()) {
            operRight = isUsedButton(549L, RIGHT_ID.BACK_BILL);
        }
        return operRight;
    }

    /**
     * Only the two bill types LOAN_BILL and BACK_BILL carry this button; all others return false.
     */
    public boolean hasRedRight(int type) {
        boolean operRight = false;
        if (type == Constants.BillType.LOAN_BILL.getValue()) {
            operRight = isUsedButton(548L, RIGHT_ID.LOAN_BILL);
        } else if (type == Constants.BillType.BACK_BILL.getValue()) {
            operRight = isUsedButton(555L, RIGHT_ID.BACK_BILL);
        }
        return operRight;
    }

    /**
     * These buttons equal BUTTON_ID.LOAN_BILL and BUTTON_ID.BACK_BILL, the same entries that
     * getButtonId_print returns for those rights.
     */
    public boolean hasPrintRight(int type) {
        boolean operRight = false;
        if (type == Constants.BillType.LOAN_BILL.getValue()) {
            operRight = isUsedButton(543L, RIGHT_ID.LOAN_BILL);
        } else if (type == Constants.BillType.BACK_BILL.getValue()) {
            operRight = isUsedButton(550L, RIGHT_ID.BACK_BILL);
        }
        return operRight;
    }


    // 查看海报权限
    public boolean hasViewPoster() {
        return isUsedButton(541L, 281L);
    }

    //查看商品档案权限
    public static boolean hasDocProduct() {
        // Static shortcut that goes through the shared instance, so it also creates it if needed.
        return getInstance().isUsedButton(247L, RIGHT_ID.GOODS);
    }

    // 权限配置为 1 时可查看进价
    public static boolean hasPurchaseBillPricePreview() {
        return (1 == AppCache.getInstance().getCompanyConfig().getBasepurchaseright());
    }

    // 转单权限
    public boolean hasTransformOrderRight() {
        return isUsedButton(BUTTON_ID.ZHUANDANORDER_BTN, RIGHT_ID.ORDER_TO_SALE);
    }

    // 确定交货、签收单权限
    public boolean hasDeliverAndSignOrderRight() {
        return isUsedButton(-2014L, -1013L);
    }

    // 业务员拜访的权限
    public boolean hasSalesmanVisitRight() {
        return isUsedButton(317L, 112L);
    }

    // 欠款表权限
    public boolean hasDebtReportRight() {
        return isUsedButton(304L, 106L);
    }

    // 是否有门店促销的权限
    public boolean hasShopPromoRigt() {
        return isUsedButton(456L, RIGHT_ID.CONSUMER);
    }

    //是否有订货端推送权限
    public boolean hasPushRight(boolean forOrder) {
        // The flag chooses the right: true checks a button under ORDER, false a button under
        // CONSUMER.
        if (forOrder) {
            return isUsedButton(429L, RIGHT_ID.ORDER);
        }
        return isUsedButton(430L, RIGHT_ID.CONSUMER);
    }

    //现存量盘点开始盘点和保存权限
    public boolean hasInventoryStartAndKeepRight() {
        return isUsedButton(145L, RIGHT_ID.INVENTORY);
    }

    //放弃盘点权限
    public boolean hasInventoryGiveUpRight() {
        return isUsedButton(146L, RIGHT_ID.INVENTORY);
    }

    //现存量盘点审核权限
    public boolean hasInventoryApproveRight() {
        return isUsedButton(424L, RIGHT_ID.INVENTORY);
    }

    //现存量盘点打印权限
    public boolean hasInventoryPrintRight() {
        return isUsedButton(147L, RIGHT_ID.INVENTORY);
    }

    /**
     * Only MOVE and PURCHASE_ORDER have a button here; every other type returns false.
     */
    public boolean hasCloudRight(int type) {
        if (type == Constants.BillType.MOVE.getValue()) {
            return isUsedButton(426L, RIGHT_ID.MOVE);
        } else if (type == Constants.BillType.PURCHASE_ORDER.getValue()) {
            return isUsedButton(425L, RIGHT_ID.PURCHASE);
        }
        return false;
    }


    /**
     * Only UNSIGN_ORDER, NORMAL, PRE_ORDER and REJECTED can allow debt; every other type returns
     * false without reading the role.
     */
    public static boolean isButtonRight_debt(int buyType) {
        boolean isValid = false;
        try {
            isValid = (Constants.BillType.UNSIGN_ORDER.getValue() == buyType || Constants.BillType.NORMAL.getValue() == buyType
                    || Constants.BillType.PRE_ORDER.getValue() == buyType || Constants.BillType.REJECTED.getValue() == buyType);
            if (isValid) {
                // A role with no allowdebt value denies debt; only the exact value 1 allows it.
                if (AppCache.getRole().getAllowdebt() == null) {
                    return false;
                }
                isValid = (AppCache.getRole().getAllowdebt() == 1);
            }
        } catch (Exception e) {
            // Any failure, such as a missing role, denies debt.
            isValid = false;
            Log.e(TAG, "error = " + e.getMessage());
        }
        return isValid;
    }

    /**
     * The reverse default of the debt check: types outside the limited list always allow
     * discounts, while listed types need the role's allowdiscounts to be exactly 1.
     */
    public static boolean isButtonRight_discount(int buyType) {
        boolean isValid = false;
        try {

            // 仅以下单据类型受角色折扣权限限制
            boolean isLimited = (Constants.BillType.UNSIGN_ORDER.getValue() == buyType || Constants.BillType.NORMAL.getValue() == buyType
                    || Constants.BillType.REJECTED.getValue() == buyType || Constants.BillType.ORDER.getValue() == buyType
                    || Constants.BillType.REJECTED_ORDER.getValue() == buyType || Constants.BillType.PRE_ORDER.getValue() == buyType
                    || Constants.BillType.PAID.getValue() == buyType);
            if (isLimited) {
                if (AppCache.getRole().getAllowdiscounts() == null) {
                    return false;
                }
                if (AppCache.getRole().getAllowdiscounts() != 1) {
                    return false;
                }

            }
            // Reached only when no limit applied or the role allowed it; an exception skips this
            // line and leaves false.
            isValid = true;
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }

        return isValid;
    }


    /**
     * Looks up the right id text for a bill type and parses it; e.g. ORDER gives "12", so 12. An
     * unmapped type returns Long.MIN_VALUE.
     */
    public static Long getRightId(int billType) {

        Long rightId = Long.MIN_VALUE;
        String tmpId = BILLTYPE_RIGHTID_MAP.get(billType);
        rightId = StringUtils.isEmpty(tmpId) ? rightId : Long.valueOf(tmpId);
        return rightId;
    }

    /**
     * Reports the used flag of the current user's right 245; no user id, no row, a null flag or an
     * exception all give false.
     */
    public boolean isOpenAutoPush() {

        Long UserId = AppCache.getInstance().getUser().getId();
        if (UserId == null) {
            return false;
        }

        try {
            List<RightBean> list = rightDao
                    .loadRightsById(AppCache.getInstance().getUser().getId(), 245L);
            //对于data的获取判null和大小
            if (list != null && list.size() > 0 && list.get(0).getUsed() != null) {
                return list.get(0).getUsed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Numeric right ids used for the button queries; RIGHT_ID_STR repeats the same values as text
     * and the two need to stay in step.
     */
    public interface RIGHT_ID {
        long ORDER = 12;
        long NORMAL = 13;
        long REJECTED = 14;
        long MOVE = 32;
        long COST = 126;
        long PURCHASE = 25;
        long PAID_SUMMARY = 121;
        long PAID = 46;
        long REJECTED_ORDER = 155;
        long STOCK_REPORT = -1007;
        long COST_AGREE = 168;
        long PAY_ADVANCE = 48;
        long PRE_ORDER = 141;
        long ORDER_TO_SALE = 122;
        long CONSUMER = 64;
        long INVENTORY = 37;
        long GOODS = 58;
        long LOAN_BILL = 282;
        long BACK_BILL = 283;
    }

    /**
     * Text form read by BILLTYPE_RIGHTID_MAP, whose entries getRightId parses back to numbers and
     * getMatchIndex compares with annotation lists.
     */
    public interface RIGHT_ID_STR {
        String ORDER = "12";
        String NORMAL = "13";
        String REJECTED = "14";
        String MOVE = "32";
        String COST = "126";
        String PURCHASE = "25";
        String PAID_SUMMARY = "121";
        String PAID = "46";
        String REJECTED_ORDER = "155";
        String STOCK_REPORT = "-1007";
        String COST_AGREE = "168";
        String PAY_ADVANCE = "48";
        String PRE_ORDER = "141";
        String ORDER_TO_SALE = "122";
        String CONSUMER = "64";
        String INVENTORY = "37";
        String GOODS = "58";
        String LOAN_BILL = "282";
        String BACK_BILL = "283";
    }

    public interface BUTTON_ID {
        long CONFIRM_DELIVERY_BTN = 45;//确认交货
        long REVOKE_SUBMISSION_BTN = 417;//撤销提交
        long PRE_ORDER_PRINT = 5;
        long ORDER_PRINT = 12;
        long NORMAL_PRINT = 30;
        long REJECTED_ORDER_PRINT = 23;
        long MOVE_PRINT = 116;
        long COST_PRINT = 211;
        long PAID_PRINT = 183;
        long PURCHASE_PRINT = 89;
        long COST_AGREE_PRINT = 218;
        long PAY_ADVANCE_PRINT = 197;
        long STOCK_TO_CUR_STOCK = 453;
        long REJECT_PRINT = 37;
        long SHARE_SALE_BILL = 500;//分享进单
        long ZHUANDANORDER_BTN = 53;//下单
        long LOAN_BILL = 543;//进货借单打印
        long BACK_BILL = 550;//进货退单打印
    }


    /**
     * Filled once when the class loads; PAID_SUMMARY, ORDER_TO_SALE, CONSUMER and GOODS have no
     * bill type here, so getRightId can never return them.
     */
    private static Map<Integer, String> BILLTYPE_RIGHTID_MAP = new HashMap<>();

    static {
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.ORDER.getValue(), RIGHT_ID_STR.ORDER);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.NORMAL.getValue(), RIGHT_ID_STR.NORMAL);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.REJECTED.getValue(), RIGHT_ID_STR.REJECTED);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.MOVE.getValue(), RIGHT_ID_STR.MOVE);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.PAID.getValue(), RIGHT_ID_STR.PAID);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.COST.getValue(), RIGHT_ID_STR.COST);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.REJECTED_ORDER.getValue(), RIGHT_ID_STR.REJECTED_ORDER);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.PURCHASE_ORDER.getValue(), RIGHT_ID_STR.PURCHASE);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.PRE_ORDER.getValue(), RIGHT_ID_STR.PRE_ORDER);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.STOCK_REPORT.getValue(), RIGHT_ID_STR.STOCK_REPORT);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.COST_AGREE.getValue(), RIGHT_ID_STR.COST_AGREE);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.PAY_ADVANCE.getValue(), RIGHT_ID_STR.PAY_ADVANCE);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.INVENTORY.getValue(), RIGHT_ID_STR.INVENTORY);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.LOAN_BILL.getValue(), RIGHT_ID_STR.LOAN_BILL);
        BILLTYPE_RIGHTID_MAP.put(Constants.BillType.BACK_BILL.getValue(), RIGHT_ID_STR.BACK_BILL);
    }

    /**
     * Print button per right; STOCK_REPORT, INVENTORY and the other unmapped rights have no entry.
     */
    private static Map<Long, Long> RIGHTID_BUTTONID_PRINTMAP = new HashMap<>();


    static {
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.ORDER, BUTTON_ID.ORDER_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.NORMAL, BUTTON_ID.NORMAL_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.REJECTED, BUTTON_ID.REJECT_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.MOVE, BUTTON_ID.MOVE_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.PAID, BUTTON_ID.PAID_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.COST_AGREE, BUTTON_ID.COST_AGREE_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.COST, BUTTON_ID.COST_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.PAY_ADVANCE, BUTTON_ID.PAY_ADVANCE_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.PRE_ORDER, BUTTON_ID.PRE_ORDER_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.PURCHASE, BUTTON_ID.PURCHASE_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.REJECTED_ORDER, BUTTON_ID.REJECTED_ORDER_PRINT);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.LOAN_BILL, BUTTON_ID.LOAN_BILL);
        RIGHTID_BUTTONID_PRINTMAP.put(RIGHT_ID.BACK_BILL, BUTTON_ID.BACK_BILL);
    }

    /**
     * The Long key is compared by value, so any boxed right id with a listed value matches; a null
     * or unmapped id returns Long.MIN_VALUE.
     */
    public static long getButtonId_print(Long rightId) {
        Long buttonId = RIGHTID_BUTTONID_PRINTMAP.get(rightId);
        return (buttonId != null ? buttonId : Long.MIN_VALUE);
    }

    /**
     * Removes the first bean with the given name id and returns its former index, or -1 when none
     * matches or the list is null; a null nameId never matches.
     */
    public static int removeRightBean_nameId(Integer nameId, List<RightBean> rightBeens) {
        int pos = -1;
        if (rightBeens == null)
            return -1;

        int i = 0;
        for (RightBean rightBean : rightBeens) {
            if (Integer.valueOf(rightBean.getNameId()).equals(nameId)) {
                pos = i;
                break;
            }
            i++;
        }

        if (pos >= 0) {
            // pos is an int, so this removes by index rather than searching for an object.
            rightBeens.remove(pos);
        }

        return pos;
    }

    /**
     * Returns the first bean whose name id equals nameId, or null when none matches or the list is
     * null.
     */
    public static RightBean getRightBean_nameId(Integer nameId, List<RightBean> rightBeens) {
        RightBean ret = null;

        if (rightBeens == null)
            return null;
        for (RightBean rightBean : rightBeens) {
            if (Integer.valueOf(rightBean.getNameId()).equals(nameId)) {
                ret = rightBean;
                break;
            }
        }

        return ret;
    }

    /**
     * Compares the resolved resource text with name, so the result depends on the language the app
     * is running in.
     */
    public static RightBean getRightBean_name(String name, List<RightBean> rightBeens) {
        RightBean ret = null;

        if (rightBeens == null)
            return null;
        for (RightBean rightBean : rightBeens) {
            // getString is called once per bean until a match, and throws if a bean holds an id
            // that is not a string resource.
            if (MainApplication.getContext().getString(rightBean.getNameId()).equals(name)) {
                ret = rightBean;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns false for a null list or a null nameId; otherwise true on the first matching name
     * id.
     */
    public static boolean isExistRightBean_nameId(Integer nameId, List<RightBean> rightBeens) {
        boolean ret = false;

        if (rightBeens == null || nameId == null)
            return ret;
        for (RightBean rightBean : rightBeens) {
            if (Integer.valueOf(rightBean.getNameId()).equals(nameId)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Checks the STOCK_TO_CUR_STOCK button under INVENTORY; any exception from the lookup is
     * logged and treated as no right.
     */
    public boolean isButtonRight_SetDefault() {
        boolean isValid = false;
        try {
            isValid = isUsedButton(BUTTON_ID.STOCK_TO_CUR_STOCK, RIGHT_ID.INVENTORY);

        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
        return isValid;

    }
}
