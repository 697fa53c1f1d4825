/*
 * Shows the goods found for one voice-search result and lets the user pick one or more of them to
 * pass back through SelectedGoodsCallback. openFragment runs first: toastBefore fills each goods'
 * matched unit name from the spoken unit and may warn about a mismatch. A single auto-add match
 * then goes straight to the callback, while any other result replaces the container with this
 * list. initParams builds one VoiceGoodItemDataHolder per goods with this fragment as its
 * callback, and onItemClick keeps mSelectedGoods in step with taps. The confirm button hands the
 * selection back and removes the fragment, while closing without confirming also fires the cancel
 * event.
 */
package com.selronix.voicerecognized.searched;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppListFragment;
import com.calnoren.common.utils.StringUtils;
import com.selronix.voicerecognized.R;
import com.selronix.voicerecognized.event.RecognizedEvent;
import com.selronix.voicerecognized.network.bean.SearchedGoods;
import com.selronix.voicerecognized.network.bean.SearchedRes;
import com.selronix.voicerecognized.searched.callback.SelectedGoodsCallback;

import java.util.ArrayList;
import java.util.List;

public class VoiceSearchListFragment extends BaseAppListFragment implements RecyclerCallBack<SearchedGoods> {

    /**
     * Selected goods in tap order. The list is rebuilt empty on each initShowData and is changed
     * only by onItemClick.
     */
    private List<SearchedGoods> mSelectedGoods;
    private TextView tv_conform;

    private SearchedRes searchedRes;
    private SelectedGoodsCallback selectedGoodsCallback;

    /**
     * Needed so the system can recreate the fragment. It leaves searchedRes and the callback null,
     * which initParams checks.
     */
    public VoiceSearchListFragment() {
    }

    public VoiceSearchListFragment(SearchedRes searchedRes, SelectedGoodsCallback selectedGoodsCallback) {
        this.searchedRes = searchedRes;
        this.selectedGoodsCallback = selectedGoodsCallback;
    }


    @Override
    protected void initParams(View contentView) {
        // Restored by the system without its search result or callback, so the list removes
        // itself.
        if (searchedRes == null) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        super.initRefreshRecyclerView();
        ((TextView) findViewById(R.id.tv_title)).setText(searchedRes.getVoiceTextOriginal());
        findViewById(R.id.iv_close).setOnClickListener(v -> closeFragment());
        // Closes with the cancel event first, then asks the callback to start voice input again.
        findViewById(R.id.tv_voice_record).setOnClickListener(v -> {
            closeFragment();
            selectedGoodsCallback.reOpenVoice();
        });
        tv_conform = findViewById(R.id.tv_conform);

        tv_conform.setOnClickListener(v -> conformGoods());

        initShowData();
    }

    private void initShowData() {
        List<SearchedGoods> goodsList = searchedRes.getVoiceGoodsResultList();
        // A null result list is shown as an empty list rather than failing.
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        TextView tvTips = findViewById(R.id.tv_tips);
        // The tip text differs between a mapped result and a list of supported goods.
        if (searchedRes.isMappingResult()) {
            tvTips.setText(getResources().getString(R.string.goods_list_searched));
        } else {
            tvTips.setText(getResources().getString(R.string.goods_list_support));
        }

        mSelectedGoods = new ArrayList<>();
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        for (SearchedGoods goods : goodsList) {
            RecyclerDataHolder holder = new VoiceGoodItemDataHolder(goods).setRecyclerCallback(this);
            dataHolders.add(holder);
        }
        mAdapter.setDataHolders(dataHolders);
    }


    private void conformGoods() {
        // One selected goods goes to onSelectedGoods with autoAdd false, and two or more go to
        // onSelectedMultipleGoods. Either way the fragment closes without the cancel event.
        if (mSelectedGoods.isEmpty()) {
            showToast("请选择商品");
        } else if (mSelectedGoods.size() == 1) {
            selectedGoodsCallback.onSelectedGoods(mSelectedGoods.get(0), false);
            closeFragment(false);
        } else {
            selectedGoodsCallback.onSelectedMultipleGoods(mSelectedGoods);
            closeFragment(false);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onItemClick(int viewType, int position, SearchedGoods data) {
        // Stamps the click time on both select and deselect. The row has already flipped
        // uiIsSelected, so that flag tells whether to add or remove. Example: tapping A, then B,
        // then A again leaves only B, and the button reads "确定(1)".
        data.clickTime = System.currentTimeMillis();
        if (data.uiIsSelected) {
            mSelectedGoods.add(data);
        } else {
            mSelectedGoods.remove(data);
        }
        tv_conform.setText("确定(" + mSelectedGoods.size() + ")");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.voice_fragment_goodslist;
    }


    /**
     * 自动填充单位匹配， 始终智能匹配商品单位
     * 如果数量匹配，单位不匹配则提示 “单位或数量不匹配，已自动填充”
     * 如果单位匹配，数量不匹配则提示“单位或数量不匹配，已自动填充”
     */
    private void toastBefore() {
        // Matching must run before the list binds, since each row shows getMatchedUnitName.
        boolean formatQuantity = searchedRes.getVoiceText().isFormatQuantity();
        boolean formatUnit = !StringUtils.isEmpty(searchedRes.getVoiceText().getUnit());
        //所有商品的单位都匹配
        boolean unitMatched = formatUnit;

        for (SearchedGoods goods : searchedRes.getVoiceGoodsResultList() != null
                ? searchedRes.getVoiceGoodsResultList() : new ArrayList<SearchedGoods>()) {
            // Units are tried in the order pkg, mid, base, so a spoken unit equal to both the pkg
            // and base names picks the pkg name. With no spoken unit, every goods gets its base
            // unit.
            if (formatUnit) {
                //单位是包装单位
                if (searchedRes.getVoiceText().getUnit().equals(goods.getPkgUnitName())) {
                    goods.setMatchedUnitName(goods.getPkgUnitName());
                } else if (searchedRes.getVoiceText().getUnit().equals(goods.getMidUnitName())) {
                    goods.setMatchedUnitName(goods.getMidUnitName());
                } else if (searchedRes.getVoiceText().getUnit().equals(goods.getBaseUnitName())) {
                    goods.setMatchedUnitName(goods.getBaseUnitName());
                } else {
                    //都不匹配则使用基础单位
                    unitMatched = false;
                    goods.setMatchedUnitName(goods.getBaseUnitName());
                }
            } else {
                goods.setMatchedUnitName(goods.getBaseUnitName());
            }
        }
        // Toasts only for a mapped result. When the quantity matched, it warns only if some unit
        // failed; when the quantity did not match, it warns whether or not the units matched.
        if (searchedRes.isMappingResult()) {
            if (formatQuantity) {
                //数量匹配，单位不匹配
                if (!unitMatched) {
                    ToastUtils.showShort("单位或数量不匹配，已自动填充");
                }
            } else {
                //数量不匹配，单位匹配
                if (unitMatched) {
                    ToastUtils.showShort("单位或数量不匹配，已自动填充");
                } else {
                    //数量单位都不匹配
                    ToastUtils.showShort("单位或数量不匹配，已自动填充");
                }
            }
        }
    }

    public void openFragment(FragmentManager fragmentManager, int containerViewId) {
        toastBefore();//处理单位和数量匹配，不匹配则提示
        // Auto-adds only when there is exactly one goods, the result is mapped, and that goods'
        // autoAddToBill is non-null and true; a null flag counts as false. The callback then gets
        // autoAdd true and the list is never shown.
        if (searchedRes.getVoiceGoodsResultList() != null
                && searchedRes.getVoiceGoodsResultList().size() == 1
                && searchedRes.isMappingResult()
                && searchedRes.getVoiceGoodsResultList().get(0).getAutoAddToBill() != null
                && searchedRes.getVoiceGoodsResultList().get(0).getAutoAddToBill()) {
            selectedGoodsCallback.onSelectedGoods(searchedRes.getVoiceGoodsResultList().get(0), true);
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(containerViewId, this);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Uses commitAllowingStateLoss so removal does not throw if state has already been saved.
     * isCancel controls whether RecognizedEvent hears that the selection was dropped.
     */
    private void closeFragment(boolean isCancel) {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
        if (isCancel) {
            RecognizedEvent.getInstance().cancelSelect();
        }
    }

    /**
     * Public close used by the close and re-record buttons, and always counted as a cancel.
     */
    public void closeFragment() {
        closeFragment(true);
    }

    @Override
    protected String getPageName() {
        return "语音开单搜索结果";
    }
}
