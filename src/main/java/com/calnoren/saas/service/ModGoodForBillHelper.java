/*
 * Drives a fullscreen dialog that splits the quantity of one sale-bill line across its sub-goods,
 * with one input row per sub-good. The result goes back to the bill's main quantity field and to
 * the line's taste details. createSpecifDialogOnSubGood builds the rows from the line's earlier
 * taste details, and one shared TasteWatcher keeps a running total as rows are edited. Where stock
 * applies, each row's stock is fetched asynchronously and stored on the row view, where the stock
 * tip and the submit check read it. Submit snapshots row quantities and date choices,
 * loadUnitNumViews restores rows from that snapshot, and updateTasteDetails turns it into
 * GoodsTasteDetail objects.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.BaseSparseArray;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModGoodForBillHelper {

    private static final String TAG = "ModGoodForBillHelper";
    /**
     * Bill id passed to every per-row stock request, kept so loadUnitNumViews can repeat those
     * requests later.
     */
    private Long orderBillId;
    /**
     * Line being edited; its lid is passed when summing quantities already held by unsubmitted
     * bills.
     */
    private SaleBillDetail detail;
    /**
     * Main quantity field of the bill line outside the dialog; it receives the taste total on
     * submit and is read-only while that total is positive.
     */
    private EditText etNum;
    /**
     * External label whose colour shows whether any taste quantity is set; it must be given
     * through setTvSelectSpecif before the dialog is built, because loadSpecifItems and
     * setUnitNumViewFocus dereference it.
     */
    private TextView tvSelectSpecif;
    /**
     * currUnitId converts row entries to base units in checkTasteQuantity; currUnitName labels
     * each row's unit and the total, and is read when rows are built.
     */
    private String currUnitId, currUnitName;
    private TasteWatcher tasteWatcher;
    private BaseSparseArray tasteUnitNums;
    private Context context;
    private long warehouseId;
    private int billType;
    private List<Goods> subGoods;
    /**
     * Taste total from the last submit, returned by getSpecifNums; it stays 0.0 until a submit
     * happens.
     */
    private Double specifNums = 0.0;
    private GoodsDao mGoodsDao;
    private SaleBillDetailDao mSaleBillDetailDao;
    /**
     * Row views keyed by the sub-good id as a string; recreated each time a dialog is built.
     */
    private Map<String, View> tasteViewMap = null;
    /**
     * Last committed date choice per row, keyed like tasteViewMap: filled while rows are built,
     * replaced on submit, and written back to the rows by loadUnitNumViews.
     */
    private Map<String, OrignTaskSpecifProductDate> orgiInputSpecifPD = null;
    private int intentType = -1;
    /**
     * Detached copies of the row inputs taken at build and at each submit; they keep the committed
     * values while the live rows change, and feed updateTasteDetails and loadUnitNumViews.
     */
    private List<EditText> cacheUnitNumEditViews = new ArrayList<>();
    /**
     * Stock listener currently attached to each row, keyed by sub-good id, so a repeated stock
     * load removes the old listener instead of stacking a second one.
     */
    private Map<String, TextWatcher> stockWatchers = new HashMap<>();
    /**
     * DAOs are taken once from the shared session; billType and warehouseId then parameterise
     * every stock query, label and check in this helper.
     */
    public ModGoodForBillHelper(Context context, int billType, long warehouseId) {
        this.context = context;
        this.billType = billType;
        this.warehouseId = warehouseId;
        mSaleBillDetailDao = DaoSessionUtil.getDaoSession().getSaleBillDetailDao();
        mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
    }

    /**
     * Builds and returns the dialog without showing it, resetting the per-dialog maps first. The
     * steps after loadSpecifItems depend on tasteViewMap and on the watcher that call fills.
     */
    public AlertDialog createSpecifDialogOnSubGood(List<Goods> subGoods, SaleBillDetail detail, EditText etNum,
            Long orderBillId, int intentType) {
        tasteViewMap = new HashMap<String, View>();
        orgiInputSpecifPD = new HashMap<String, OrignTaskSpecifProductDate>();
        this.etNum = etNum;
        this.subGoods = subGoods;
        this.orderBillId = orderBillId;
        this.intentType = intentType;
        currUnitId = detail.getCurrUnitId();
        this.detail = detail;
        // Unlocked first; setUnitNumViewFocus below locks it again when the seeded taste total is
        // positive.
        ViewUtils.setEditTextReadOnly(etNum, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_salebill_add_specif, null);
        LinearLayout llSpec = dialogContent.findViewById(R.id.ll_specif);
        TextView tvSpecifTotal = dialogContent.findViewById(R.id.tv_specif_total);
        TextView navbar_title_text = dialogContent.findViewById(R.id.navbar_title_text);
        TextView tv_goodtitle = dialogContent.findViewById(R.id.tv_goodtitle);
        TextView navbar_back_btn = dialogContent.findViewById(R.id.navbar_back_btn);
        Button b_submit = dialogContent.findViewById(R.id.b_submit);
        navbar_title_text.setText("输入口味");
        tv_goodtitle.setText(detail.getGoodsName());
        navbar_back_btn.setVisibility(View.VISIBLE);
        tasteWatcher = new TasteWatcher();
        tasteWatcher.setSpecifTotalView(tvSpecifTotal);
        loadSpecifItems(llSpec, tasteWatcher, detail, subGoods);
        // Stock is fetched here only for a cloud warehouse or a parent good that counts stock;
        // otherwise rows get no STOCK_QUANTITY tag and checkTasteQuantity treats their stock as 0.
        if (SaleBillService.getInstance().isCloudWarehouse(warehouseId) ||
                SaleBillService.getInstance().isCountStock(detail.getGoodsId())) {
            //获取口味库存
            getStockForTaste(tasteViewMap, orderBillId, intentType);
        }
        //缓存输入框数据，以备取消按钮使用
        cacheUnitNumViews(tasteWatcher);
        //设置规格数量输入框焦点
        setUnitNumViewFocus(tasteWatcher);
        builder.setView(dialogContent);
        final AlertDialog dialog = builder.create();
        // One listener serves both buttons and tells them apart by view id; back only dismisses,
        // so the cache and date snapshot keep what the last submit stored.
        b_submit.setOnClickListener(this.getSpecifDialogListner(dialog, tasteWatcher, detail));
        navbar_back_btn.setOnClickListener(this.getSpecifDialogListner(dialog, tasteWatcher, detail));
        //设置滚动事件
        ScrollView svContent = dialogContent.findViewById(R.id.sv_content);
        setScrollOnTouch(svContent);
        return dialog;
    }

    /**
     * 设置滚动事件
     * @param svContent
     */
    private void setScrollOnTouch(ScrollView svContent) {
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the keyboard on any touch in the scroll area; returning false leaves the
                // event to the ScrollView, so it still scrolls.
                KeyBoardUtils.closeKeybord(svContent, ModGoodForBillHelper.this.context);
                return false;
            }
        });
    }

    private View.OnClickListener getSpecifDialogListner(final AlertDialog dialog,
            final TasteWatcher tasteWatcher, final SaleBillDetail detail) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.b_submit:
                        // A failed stock check shows a toast and leaves the dialog open with
                        // nothing committed.
                        if (!checkTasteQuantityForSubmit(tasteViewMap)) {
                            return;
                        }
                        //设置规格数量输入框焦点
                        setUnitNumViewFocus(tasteWatcher);
                        //设置规格数量
                        setUnitNumViewValue(tasteWatcher);
                        //缓存输入框数据，以备取消按钮使用
                        cacheUnitNumViews(tasteWatcher);
                        // The date snapshot is rebuilt from the tags on each row's
                        // tv_specify_date, so it holds what the row shows now; a key with no row
                        // view is dropped.
                        Map<String, OrignTaskSpecifProductDate> newOrgiInputSpecifPD =
                                new HashMap<String, ModGoodForBillHelper.OrignTaskSpecifProductDate>();
                        if (orgiInputSpecifPD != null) {
                            for (Map.Entry<String, OrignTaskSpecifProductDate> entry : orgiInputSpecifPD.entrySet()) {
                                if (tasteViewMap != null) {
                                    View taskView = tasteViewMap.get(entry.getKey());
                                    if (taskView != null) {
                                        TextView tv_specify_date =
                                                taskView.findViewById(R.id.tv_specify_date);
                                        String specifyDateValue = null;
                                        if (tv_specify_date.getTag(R.id.TAG_specifyDateValue) != null)
                                            specifyDateValue =
                                                    (String) tv_specify_date.getTag(R.id.TAG_specifyDateValue);
                                        String specifyDateOpt = null;
                                        if ((tv_specify_date.getTag(R.id.TAG_specifyDateOpt) != null))
                                            specifyDateOpt =
                                                    (String) tv_specify_date.getTag(R.id.TAG_specifyDateOpt);
                                        Integer acceptAdjust = null;
                                        if (tv_specify_date.getTag(R.id.TAG_acceptAdjust) != null)
                                            acceptAdjust =
                                                    (Integer) tv_specify_date.getTag(R.id.TAG_acceptAdjust);
                                        OrignTaskSpecifProductDate orignTaskSpecifProductDate = new OrignTaskSpecifProductDate(
                                                specifyDateOpt, specifyDateValue, acceptAdjust);
                                        newOrgiInputSpecifPD.put(entry.getKey(), orignTaskSpecifProductDate);
                                    }
                                }
                            }
                            // Cleared and refilled in place, so the map instance stays the same.
                            orgiInputSpecifPD.clear();
                            orgiInputSpecifPD.putAll(newOrgiInputSpecifPD);
                        }
                        dialog.dismiss();
                        break;
                    case R.id.navbar_back_btn:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    /**
     * 设置规格数量输入框焦点
     * @param tasteWatcher
     */
    private void setUnitNumViewFocus(TasteWatcher tasteWatcher) {
        // Example: a total of 3 makes the main field read-only and turns the label color_FF8C01; a
        // total of 0 makes the field editable again.
        if (tasteWatcher.getUnitNumTotal() > 0) {
            ViewUtils.setEditTextReadOnly(etNum, true);
            tvSelectSpecif.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
        } else {
            ViewUtils.setEditTextReadOnly(etNum, false);
            tvSelectSpecif.setTextColor(ContextCompat.getColor(context, R.color.blueStatus));//输入口味颜色（蓝色）
        }
    }

    /**
     * 设置规格数量
     * @param tasteWatcher
     */
    private void setUnitNumViewValue(TasteWatcher tasteWatcher) {
        // A zero total clears the main field instead of writing 0 into it.
        String unitNum =
                tasteWatcher.getUnitNumTotal() > 0 ? Utils.formatQuantityByCutZero(tasteWatcher.getUnitNumTotal()) : "";
        etNum.setText(unitNum);
        specifNums = tasteWatcher.getUnitNumTotal();
    }

    /**
     * 更新口味明细
     * @param detail
     */
    public void updateTasteDetails(SaleBillDetail detail) {
        // Works from the cached snapshot rather than the live rows, so uncommitted edits are
        // ignored. It returns without touching detail when there is no snapshot or no sub-goods.
        if (null == cacheUnitNumEditViews || cacheUnitNumEditViews.size() <= 0)
            return;
        if (null == subGoods || subGoods.size() <= 0)
            return;
        List<GoodsTasteDetail> tastes = createTasteDetails(cacheUnitNumEditViews, subGoods, detail);
        // Date fields copied from Goods in createTasteDetails are overwritten by the current tags
        // of that good's row date view, when the row exists.
        if (null != tasteViewMap && null != tastes) {
            for (GoodsTasteDetail goodsTasteDetail : tastes) {
                String goodsId = goodsTasteDetail.getId().toString();
                View tasteView = tasteViewMap.get(goodsId);
                if (null != tasteView) {
                    TextView tv_specify_date = tasteView.findViewById(R.id.tv_specify_date);
                    String specifyDateValue = null;
                    if (tv_specify_date.getTag(R.id.TAG_specifyDateValue) != null)
                        specifyDateValue =
                                (String) tv_specify_date.getTag(R.id.TAG_specifyDateValue);
                    String specifyDateOpt = null;
                    if ((tv_specify_date.getTag(R.id.TAG_specifyDateOpt) != null))
                        specifyDateOpt =
                                (String) tv_specify_date.getTag(R.id.TAG_specifyDateOpt);
                    Integer acceptAdjust = null;
                    if (tv_specify_date.getTag(R.id.TAG_acceptAdjust) != null)
                        acceptAdjust =
                                (Integer) tv_specify_date.getTag(R.id.TAG_acceptAdjust);
                    goodsTasteDetail.setAcceptAdjust(acceptAdjust);
                    goodsTasteDetail.setSpecifyDateValue(specifyDateValue);
                    goodsTasteDetail.setSpecifyDateOpt(specifyDateOpt);
                }
            }
        }
        // Replaces the whole taste list; rows whose quantity was empty or zero are absent from it.
        detail.setGoodsTasteDetail(tastes);
    }

    /**
     * 创建口味明细
     * @param inputViewList
     * @param goods
     * @param detail
     * @return
     */
    private List<GoodsTasteDetail> createTasteDetails(List<EditText> inputViewList, List<Goods> goods,
            SaleBillDetail detail) {
        // Makes one entry per input whose text parses to a non-zero number and whose id matches a
        // good in the list; unparseable text is logged and skipped. Example: inputs "2", "" and
        // "0" give a single entry with num and origNum 2.
        List<GoodsTasteDetail> taste = new ArrayList<GoodsTasteDetail>();
        Long goodsId = null;
        for (int i = 0; i < inputViewList.size(); i++) {
            EditText view = inputViewList.get(i);
            Double count = null;
            if (StringUtils.isNotEmpty(view.getText().toString())) {
                try {
                    count = Double.valueOf(view.getText().toString());
                } catch (Exception e) {
                    count = null;
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }
            if (view.getTag() != null) {
                goodsId = (Long) view.getTag();
            }
            if (null != count && 0 != count.doubleValue() && null != goodsId) {
                Goods g = this.getGood(goodsId, goods, detail);
                if (null != g) {
                    GoodsTasteDetail gtd = new GoodsTasteDetail();
                    gtd.setId(goodsId);
                    gtd.setNum(count);
                    gtd.setOrigNum(count);
                    gtd.setName(g.getName());
                    gtd.setTaste(g.getSpecifications1());
                    gtd.setBarcode(g.getBaseBarcode());
                    gtd.setSpecifyDateValue(g.getSpecifyDateValue());
                    gtd.setSpecifyDateOpt(g.getSpecifyDateOpt());
                    gtd.setAcceptAdjust(g.getAcceptAdjust());
                    taste.add(gtd);
                }
            }
        }
        return taste;
    }

    /**
     * 获取商品
     * @param goodsId
     * @param goods
     * @param detail
     * @return
     */
    private Goods getGood(Long goodsId, List<Goods> goods, SaleBillDetail detail) {
        Goods g = null;
        for (Goods item : goods) {
            if (item.getId().equals(goodsId)) {
                g = item;
                break;
            }
        }
        if (detail.getGoodsTasteDetail() != null && !detail.getGoodsTasteDetail().isEmpty() && g != null) {
            for (GoodsTasteDetail gtdetail : detail.getGoodsTasteDetail()) {
                if (gtdetail.getId().equals(g.getId())) {
                    g.setAcceptAdjust(gtdetail.getAcceptAdjust());
                    g.setSpecifyDateValue(gtdetail.getSpecifyDateValue());
                    g.setSpecifyDateOpt(gtdetail.getSpecifyDateOpt());
                    break;
                }
            }
        }
        return g;
    }

    /*
     * 加载口味项
     */
    private void loadSpecifItems(LinearLayout llSpec, TasteWatcher tasteWatcher, SaleBillDetail detail,
            List<Goods> subGoods) {
        // One-based row position stored under TASTE_VIEWID; getCacheUnitNumViews matches cached
        // copies by this position, not by good id.
        int interator = 1;
        String currUnitName = this.currUnitName;
        for (Goods good : subGoods) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_salebill_specif_mod_item, null);
            // The GOOD tag lets the stock checks reach the good's unit factors from the row view
            // alone.
            itemView.setTag(R.id.GOOD, good);
            tasteViewMap.put(good.getId().toString(), itemView);
            TextView tvSpecification = itemView.findViewById(R.id.tv_specification);
            EditText etNum = itemView.findViewById(R.id.et_Num);
            ViewUtils.setQuantityRange(etNum);
            TextView tvUnit = itemView.findViewById(R.id.tv_Unit);
            tvSpecification.setText(good.getSpecifications1());
            tvUnit.setText(currUnitName);
            Long id = good.getId();
            // The default tag holds the good id, which TasteWatcher and createTasteDetails use as
            // the row key.
            etNum.setTag(id);
            etNum.setTag(R.id.TASTE_VIEWID, Integer.valueOf(interator));
            Double specifNum = getSpecifNumFromHistory(detail, id);
            // A history quantity of 0 or below shows as empty text; with no history the field
            // keeps its inflated text.
            if (specifNum != null) {
                String sn = (specifNum != null && specifNum > 0) ? Utils.cutDecimalTailZero(String.valueOf(specifNum)) : "";
                etNum.setText(sn);
            }
            llSpec.addView(itemView);
            // The listener is attached after the text is set, so seeded values enter the total
            // through addView rather than through a text change.
            tasteWatcher.addView(etNum);
            tasteWatcher.setUnitName(currUnitName);
            etNum.addTextChangedListener(tasteWatcher);
            // Only the first row takes focus at build; setSelectAllOnFocus makes every row select
            // its text when it gains focus later.
            if (interator == 1) {
                etNum.requestFocus();
                etNum.selectAll();
            }
            etNum.setSelectAllOnFocus(true);

            LinearLayout ll_stock = itemView.findViewById(R.id.ll_stock);
            TextView tv_stock_text = itemView.findViewById(R.id.tv_stock_text);
            LinearLayout ll_real_stock = itemView.findViewById(R.id.ll_real_stock);
            TextView tv_real_stock_text = itemView.findViewById(R.id.tv_real_stock_text);
            // 设置库存标签
            this.setTasteStockName(ll_stock, ll_real_stock, tv_stock_text, tv_real_stock_text, id);
            GoodsTasteDetail goodsTasteDetail = this.getGoodsTasteDetailByGoodsId(good.getId(), detail);
            // Also records the row's starting date choice in orgiInputSpecifPD.
            this.createSpecifProductDateDailog(goodsTasteDetail, itemView);
            interator++;
        }
        // Computed once after all rows, so the total label and the external label colour show the
        // seeded quantities.
        tasteWatcher.countTotal();
        if (tasteWatcher.getUnitNumTotal() > 0) {
            tvSelectSpecif.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
        } else {
            tvSelectSpecif.setTextColor(ContextCompat.getColor(context, R.color.blueStatus));//输入口味颜色（蓝色）
        }
    }

    /**
     * Returns the line's existing detail for this id, or a fresh one carrying only the id, so new
     * rows start with null date fields.
     */
    private GoodsTasteDetail getGoodsTasteDetailByGoodsId(Long goodsId, SaleBillDetail detail) {
        List<GoodsTasteDetail> tastes = detail.getGoodsTasteDetail();
        GoodsTasteDetail currentGoodsTasteDetail = new GoodsTasteDetail();
        currentGoodsTasteDetail.setId(goodsId);
        if (tastes != null && !tastes.isEmpty()) {
            for (GoodsTasteDetail gtd : tastes) {
                if (gtd.getId().equals(goodsId)) {
                    currentGoodsTasteDetail = gtd;
                    break;
                }
            }
        }
        return currentGoodsTasteDetail;
    }

    /**
     * 创建指定日期日期输入框
     * @param goodsTasteDetail
     * @param itemView
     */
    private void createSpecifProductDateDailog(GoodsTasteDetail goodsTasteDetail, View itemView) {
        // The snapshot is taken before the row's date view is set up, so loadUnitNumViews can
        // reset the row to this state if no submit follows.
        this.orgiInputSpecifPD.put(goodsTasteDetail.getId().toString(), new OrignTaskSpecifProductDate(
                goodsTasteDetail.getSpecifyDateOpt(), goodsTasteDetail.getSpecifyDateValue(),
                goodsTasteDetail.getAcceptAdjust()));
        SpecifProductDateDialogHelper specifProductDateDialogHelper = new SpecifProductDateDialogHelper();
        // The callback does nothing; the chosen date is read back later from the tags on the row's
        // tv_specify_date.
        specifProductDateDialogHelper.createSpecifProductDateDailog(billType, warehouseId + "",
                (BaseActivity) context, goodsTasteDetail.getSpecifyDateOpt(),
                goodsTasteDetail.getSpecifyDateValue(), goodsTasteDetail.getAcceptAdjust(), goodsTasteDetail.getId(),
                itemView, new OnIViewClickCallBackListener() {
                    @Override
                    public void onIViewClick(int viewId, Object... objects) {
                    }
                });
    }

    /**
     * 设置口味项的库存数据标签
     * @param ll_stock
     * @param ll_real_stock
     * @param tv_stock_text
     * @param tv_real_stock_text
     * @param id
     */
    private void setTasteStockName(LinearLayout ll_stock, LinearLayout ll_real_stock,
            TextView tv_stock_text, TextView tv_real_stock_text, Long id) {
        String stockStr = context.getString(R.string.msg_warehouse_store_reverse);
        String realstockStr = context.getString(R.string.msg_warehouse_store_num);
        tv_stock_text.setText(stockStr);
        tv_real_stock_text.setText(realstockStr);
        // 云库存
        if (SaleBillService.getInstance().isCountStock(id)
                || SaleBillService.getInstance().isCloudWarehouse(warehouseId)) {
            if (SaleBillService.isReserveStock(billType)) {
                ll_stock.setVisibility(View.VISIBLE);
                ll_real_stock.setVisibility(View.VISIBLE);
            } else {
                ll_stock.setVisibility(View.GONE);
                ll_real_stock.setVisibility(View.VISIBLE);
            }
        } else {
            ll_stock.setVisibility(View.GONE);
            ll_real_stock.setVisibility(View.GONE);
        }
    }

    /**
     * 设置口味项的库存数
     * @param itemView
     * @param goods
     * @param availableQuantity
     * @param quantity
     */
    private void setTasteStockNum(View itemView, Goods goods, double availableQuantity, double quantity) {
        // Subtracts the good's quantity already held by unsubmitted bills from both figures.
        // Example: available 10, quantity 12 and 3 unsubmitted give 7 and 9. Only the reduced
        // available figure is stored under STOCK_QUANTITY for the over-stock checks.
        double existUnsubmitNum = 0.0;

        Map<Long, Double> mapPair =
                SaleBillService.getInstance().getUnsumbitExistSaleBillDetailsTaste(false, goods.getParentId(),
                        this.warehouseId + "", false, this.billType, null, detail.getLid());

        // A good missing from the map has nothing unsubmitted, so 0 is subtracted.
        if (mapPair.get(goods.getId()) != null) {
            existUnsubmitNum = mapPair.get(goods.getId());
        }
        double leftQuantity = Utils.subtract(availableQuantity, existUnsubmitNum);
        String savetStockStr = Utils.parseQuantityWithUnit((Double) leftQuantity,
                goods.getUnitFactor(), goods.getMidUnitFactor(), goods.getBaseUnitName(), goods.getPkgUnitName(),
                        goods.getMidUnitName());
        //获取实时库存
        double realStockQuantity = quantity;
        realStockQuantity = Utils.subtract(realStockQuantity, existUnsubmitNum);
        String availableStockStr = Utils.parseQuantityWithUnit((Double) realStockQuantity,
                goods.getUnitFactor(), goods.getMidUnitFactor(),
                goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());

        TextView stock_num = itemView.findViewById(R.id.tv_stock_num);
        TextView tv_real_stock_num = itemView.findViewById(R.id.tv_real_stock_num);
        stock_num.setText(savetStockStr);
        itemView.setTag(R.id.STOCK_QUANTITY, leftQuantity);
        tv_real_stock_num.setText(availableStockStr);

        // Masking changes only the text; the STOCK_QUANTITY tag keeps the number, so the
        // over-stock checks still run.
        if (SaleBillService.getInstance().isHideStockNum(warehouseId)) {
            tv_real_stock_num.setText("***");
            stock_num.setText("***");
        }
    }

    /**
     * 获取历史口味
     * @param detail
     * @param goodsId
     * @return
     */
    private Double getSpecifNumFromHistory(SaleBillDetail detail, Long goodsId) {
        // Returns the num of the first taste detail with this id, or null when there is none.
        List<GoodsTasteDetail> tastes = detail.getGoodsTasteDetail();
        Double specifNum = null;
        if (tastes != null && !tastes.isEmpty()) {
            for (GoodsTasteDetail taste : tastes) {
                if (taste.getId().equals(goodsId)) {
                    specifNum = taste.getNum();
                    break;
                }
            }
        }
        return specifNum;
    }

    /**
     * 缓存输入框数据，以备取消按钮使用
     * @param tasteWatcher
     */
    private void cacheUnitNumViews(TasteWatcher tasteWatcher) {
        // Cleared first so the cache holds exactly one copy per current row.
        cacheUnitNumEditViews.clear();
        for (EditText unitNumView : tasteWatcher.getUnitNumViews()) {
            EditText editText = this.cloneEditText(unitNumView);
            cacheUnitNumEditViews.add(editText);
        }
    }

    /**
     * The copy is a detached EditText, so later typing in the row leaves it unchanged; it carries
     * the good id and the row position.
     */
    private EditText cloneEditText(EditText unitNumView) {
        EditText et = new EditText(context);
        et.setText(unitNumView.getText().toString());
        et.setTag(unitNumView.getTag());
        et.setTag(R.id.TASTE_VIEWID, unitNumView.getTag(R.id.TASTE_VIEWID));
        return et;
    }

    /**
     * Reverts the rows to the last snapshot and must follow createSpecifDialogOnSubGood, whose
     * watcher and maps it uses. Setting the text fires the TasteWatcher, so the total follows the
     * restored values.
     */
    public void loadUnitNumViews() {
        //从缓存恢复输入框数据
        for (EditText unitNumView : tasteWatcher.getUnitNumViews()) {
            EditText etNum = getCacheUnitNumViews(cacheUnitNumEditViews, unitNumView);
            if (null != etNum) {
                unitNumView.setText(etNum.getText().toString());
            }
        }
        if (orgiInputSpecifPD != null) {
            for (Map.Entry<String, OrignTaskSpecifProductDate> entry : orgiInputSpecifPD.entrySet()) {
                if (null != tasteViewMap) {
                    View splitView = tasteViewMap.get(entry.getKey());
                    OrignTaskSpecifProductDate orginTaskSPD = entry.getValue();
                    if (splitView != null && orginTaskSPD != null) {
                        TextView tv_specify_date = splitView.findViewById(R.id.tv_specify_date);
                        String orignSpecifyDateValue = orginTaskSPD.getSpecifyDateValueOrig();
                        String orignSpecifyDateOpt = orginTaskSPD.getSpecifyDateOptOrig();
                        Integer orignAcceptAdjust = orginTaskSPD.getAcceptAdjustOrig();
                        // An empty option, or one containing the msg_specify_productdate_0 text,
                        // leaves the row's date view as it is.
                        if (!StringUtils.isEmpty(orignSpecifyDateOpt)
                                && !orignSpecifyDateOpt.contains(context.getString(R.string.msg_specify_productdate_0))) {
                            // For an option containing the msg_specify_productdate_3 text, only
                            // the option is shown and the value tag is cleared.
                            if (orignSpecifyDateOpt.contains((context.getString(R.string.msg_specify_productdate_3)))) {
                                tv_specify_date.setText(orignSpecifyDateOpt);
                                tv_specify_date.setTag(R.id.TAG_specifyDateOpt, orignSpecifyDateOpt);
                                tv_specify_date.setTag(R.id.TAG_specifyDateValue, null);
                                tv_specify_date.setTag(R.id.TAG_acceptAdjust, orignAcceptAdjust);
                            } else {
                                // Otherwise the value is read as four year digits, two month
                                // digits and the rest as the day; it is shown after the option
                                // joined by slashes and stored back without them.
                                String year = orignSpecifyDateValue.substring(0, 4);
                                String month = orignSpecifyDateValue.substring(4, 6);
                                String day = orignSpecifyDateValue.substring(6);
                                tv_specify_date.setText(
                                        orignSpecifyDateOpt + year + "/" + month + "/" + day);
                                tv_specify_date.setTag(R.id.TAG_specifyDateOpt, orignSpecifyDateOpt);
                                tv_specify_date.setTag(R.id.TAG_specifyDateValue,
                                        year + month + day);
                                tv_specify_date.setTag(R.id.TAG_acceptAdjust, orignAcceptAdjust);
                            }
                        }
                    }
                }
            }
        }
        // Stock is fetched again for every row, without the cloud or count-stock condition applied
        // when the dialog is built.
        getStockForTaste(this.tasteViewMap, orderBillId, intentType);
    }

    /**
     * Finds the cached copy with the same row position. It returns null when the cache is empty or
     * nothing matches, and the caller then leaves that row alone.
     */
    private EditText getCacheUnitNumViews(List<EditText> cacheUnitNumEditViews, EditText unitNumView) {
        EditText etNum = null;
        if (cacheUnitNumEditViews.size() > 0) {
            for (EditText editText : cacheUnitNumEditViews) {
                if (unitNumView != null && unitNumView.getTag(R.id.TASTE_VIEWID) != null && editText != null
                        && editText.getTag(R.id.TASTE_VIEWID) != null
                        && ((Integer) unitNumView.getTag(R.id.TASTE_VIEWID)).equals(
                                (Integer) editText.getTag(R.id.TASTE_VIEWID))) {
                    etNum = editText;
                    break;
                }
            }
        }
        return etNum;
    }

    /**
     * 加载库存
     * @param tasteViewMap
     * @param orderBillId
     * @param intentType
     */
    private void getStockForTaste(final Map<String, View> tasteViewMap, final Long orderBillId, final int intentType) {
        if (null == this.subGoods || this.subGoods.isEmpty()) {
            return;
        }
        for (Goods g : this.subGoods) {
            String goodsId = g.getId().toString();
            this.loadStockForTaste(tasteViewMap, goodsId, orderBillId, intentType);
        }
    }

    private void loadStockForTaste(final Map<String, View> tasteViewMap, final String goodsId, final Long orderBillId,
            final int intentType) {
        // Sends one request per sub-good; the handler passes a successful result to
        // loadStockForTasteView, then removes queued messages with the same what and obj.
        SaleBillService.getInstance().getStockQuantityByOne(warehouseId + "", goodsId, orderBillId, intentType,
                billType,
                new CommonHandler(billType) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case SaleBillService.GETSTOCKQUANTITYBYONE_OK:
                                // The result map is read for goodsId, availableQuantity and
                                // quantity.
                                Map<String, Object> data = (Map<String, Object>) msg.obj;
                                ModGoodForBillHelper.this.loadStockForTasteView(data, tasteViewMap);

                            default:
                                break;
                        }
                        removeMessages(msg.what, msg.obj);
                    };
                });
    }

    /**
     * 设置口味项的库存数
     * @param data
     * @param tasteViewMap
     */
    private void loadStockForTasteView(Map<String, Object> data, Map<String, View> tasteViewMap) {
        if (data != null) {
            String goodsId = (String) data.get("goodsId");
            double availableQuantity = (Double) data.get("availableQuantity");
            double quantity = (Double) data.get("quantity");
            // The good is loaded fresh from the DAO by id rather than taken from subGoods.
            Goods goods = mGoodsDao.load(Utils.parseLong(goodsId));
            setTasteStockNum(tasteViewMap.get(goodsId), goods, availableQuantity, quantity);
            // The stock listener is attached only after the stock tag is written, so its checks
            // compare against the loaded figure.
            checkTasteQuantityForLoad(goodsId, tasteViewMap);
        }
    }

    /**
     * The listener reacts only to later text changes, so a row's tip updates on its next edit, not
     * when the stock arrives.
     */
    private void checkTasteQuantityForLoad(final String goodsId, final Map<String, View> tasteViewMap) {
        View view = tasteViewMap.get(goodsId);
        EditText et_Num = view.findViewById(R.id.et_Num);
        // Each stock load replaces the row's previous stock listener. This subclass overrides only
        // afterTextChanged, and its own view list stays empty.
        TextWatcher stockWatcher = new TasteWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                if (checkTasteQuantity(view, 0)) {
                    showTasteStockTip(view);
                } else {
                    hideTasteStockTip(view);
                }
            }

        };
        TextWatcher previous = stockWatchers.put(goodsId, stockWatcher);
        if (previous != null) {
            et_Num.removeTextChangedListener(previous);
        }
        et_Num.addTextChangedListener(stockWatcher);
    }

    private void showTasteStockTip(View view) {
        TextView tv_stockTip = view.findViewById(R.id.tv_stockTip);
        TextView tv_realstockTip = view.findViewById(R.id.tv_realstockTip);
        // The tip shown follows the same reserve-stock rule as the stock labels.
        if (SaleBillService.isReserveStock(billType)) {
            tv_stockTip.setVisibility(View.VISIBLE);
        } else {
            tv_realstockTip.setVisibility(View.VISIBLE);
        }
    }

    private void hideTasteStockTip(View view) {
        TextView tv_stockTip = view.findViewById(R.id.tv_stockTip);
        TextView tv_realstockTip = view.findViewById(R.id.tv_realstockTip);
        tv_stockTip.setVisibility(View.GONE);
        tv_realstockTip.setVisibility(View.GONE);
    }

    /**
     * 提交前，检查库存是否足够
     * @param tasteViewMap
     * @return
     */
    private boolean checkTasteQuantityForSubmit(Map<String, View> tasteViewMap) {
        // The check runs only when isNegativeStock returns true; otherwise submit always passes.
        // The first row over stock toasts with its spec name and ends the check.
        if (!SaleBillService.getInstance().isNegativeStock(this.billType, this.warehouseId)) {
            return true;
        }
        for (Map.Entry<String, View> entry : tasteViewMap.entrySet()) {
            View view = entry.getValue();
            TextView skuNameView = view.findViewById(R.id.tv_specification);
            String skuName = skuNameView.getText().toString();
            long goodsId = 0;
            if (view.getTag(R.id.GOOD) != null) {
                Goods goods = (Goods) view.getTag(R.id.GOOD);
                goodsId = goods.getId();
            }
            // A row over stock counts only if its good counts stock or the warehouse is cloud.
            if (checkTasteQuantity(view, 1)
                    && (SaleBillService.getInstance().isCountStock(goodsId)
                            || SaleBillService.getInstance().isCloudWarehouse(
                                    warehouseId))) {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.msg_taste_overstock,
                                skuName), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 检查录入的数量是否超出库存
     * @param view
     * @param i
     * @return
     */
    private boolean checkTasteQuantity(View view, int i) {
        // With i == 1 an empty or zero entry never counts as over stock; with i == 0 it does only
        // when the stored stock is negative. Stock is 0 until loaded. Example: stored stock 7 and
        // an entry converting to 8 base units gives true.
        double stock_qty = view.getTag(R.id.STOCK_QUANTITY) != null
                ? (double) view.getTag(R.id.STOCK_QUANTITY) : 0;
        double curr_quantity = 0.0;
        if (view.getTag(R.id.GOOD) != null) {
            Goods goods = (Goods) view.getTag(R.id.GOOD);
            EditText et_Num = view.findViewById(R.id.et_Num);
            double count = Utils.parseDouble(et_Num.getText().toString());
            curr_quantity = Utils.toBaseUnitQuantityByUnitId(currUnitId, count, goods.getUnitFactor(),
                    goods.getMidUnitFactor());
        }
        if (i == 1) {
            if (curr_quantity == 0) {
                return false;
            }
        }
        if (curr_quantity > stock_qty) {
            return true;
        }
        return false;
    }

    public Double getSpecifNums() {
        return specifNums;
    }

    /**
     * One instance is attached to every row input. It finds the edited row by the identity of its
     * Editable, keeps each row's number in unitNums under the good id, and redraws the total
     * label.
     */
    private class TasteWatcher implements TextWatcher {
        private Double unitNumTotal = (double) 0;
        private List<EditText> unitNumViews = new ArrayList<EditText>();
        private BaseSparseArray unitNums = new BaseSparseArray();
        private TextView tvSpecifTotal;
        private String unitName = "";

        public Double getUnitNumTotal() {
            return unitNumTotal;
        }

        public void setSpecifTotalView(TextView tv) {
            tvSpecifTotal = tv;
        }

        public void setUnitName(String facUnitName) {
            unitName = facUnitName;
        }

        public List<EditText> getUnitNumViews() {
            return unitNumViews;
        }

        private void addUnitNum(Long key, Double value) {
            // put replaces the row's previous value, so the total stays a sum of current values.
            unitNums.put(key, value);
        }

        /**
         * Seeds unitNums from text already in the row, so countTotal includes history values
         * before any edit.
         */
        private void addView(EditText tv) {
            unitNumViews.add(tv);
            if (StringUtils.isNotEmpty(tv.getText().toString())) {
                addUnitNum((Long) tv.getTag(), Double.valueOf(tv.getText().toString()));
            }
        }

        public EditText getView(Editable editable) {
            for (EditText v : unitNumViews) {
                if (v.getEditableText() == editable) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Example: rows holding 2 and 1.5 give 3.5, formatted and shown after the total prefix
         * with the unit name appended; a total of 0 shows empty text.
         */
        public void countTotal() {
            unitNumTotal = 0.00;
            for (int i = 0; i < unitNums.size(); i++) {
                unitNumTotal += (Double) unitNums.valueAt(i);
            }
            String unitNum = "";
            if (unitNumTotal > 0) {
                unitNum = Utils.formatQuantityByCutZero(unitNumTotal) + unitName;
                unitNum = "合计: " + unitNum;
            }
            tvSpecifTotal.setText(unitNum);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText view = getView(editable);
            if (view != null) {
                Long key = (Long) view.getTag();
                String str = view.getText().toString();
                // Unparseable text leaves num at 0.0, so the row counts as zero and still replaces
                // its previous value.
                Double num = 0.00;
                if (StringUtils.isNotEmpty(str)) {
                    try {
                        num = Double.valueOf(str);
                    } catch (Exception e) {
                    }
                }

                if (view.getId() == R.id.et_Num) {
                    addUnitNum(key, num);
                }
                countTotal();
            }
        }
    }

    public void setCurrUnitName(String currUnitName) {
        this.currUnitName = currUnitName;
    }

    public void setTvSelectSpecif(TextView tvSpecif) {
        this.tvSelectSpecif = tvSpecif;
    }

    /**
     * Snapshot of one row's date option, date value and acceptAdjust, as held in
     * orgiInputSpecifPD.
     */
    class OrignTaskSpecifProductDate {

        private String specifyDateOptOrig;

        private String specifyDateValueOrig;

        private Integer acceptAdjustOrig;

        public OrignTaskSpecifProductDate(String specifyDateOptOrig, String specifyDateValueOrig,
                Integer acceptAdjustOrig) {
            this.specifyDateOptOrig = specifyDateOptOrig;
            this.specifyDateValueOrig = specifyDateValueOrig;
            this.acceptAdjustOrig = acceptAdjustOrig;
        }

        public String getSpecifyDateOptOrig() {
            return specifyDateOptOrig;
        }

        public void setSpecifyDateOptOrig(String specifyDateOptOrig) {
            this.specifyDateOptOrig = specifyDateOptOrig;
        }

        public String getSpecifyDateValueOrig() {
            return specifyDateValueOrig;
        }

        public void setSpecifyDateValueOrig(String specifyDateValueOrig) {
            this.specifyDateValueOrig = specifyDateValueOrig;
        }

        public Integer getAcceptAdjustOrig() {
            return acceptAdjustOrig;
        }

        public void setAcceptAdjustOrig(Integer acceptAdjustOrig) {
            this.acceptAdjustOrig = acceptAdjustOrig;
        }

    }
}
