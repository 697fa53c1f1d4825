/*
 * Lets the user search for gift goods and pick some inside SelectGoodsActivity. A search goes
 * through SaleBillService with the keyword, consumer id, price type and bill type, and the reply
 * arrives on a Handler that fills or empties the list adapter. An empty-keyword search runs once
 * when the view is created. On submit, each selected promotion or cost-agreement item is checked
 * against the activity's goods DAO. Only if all pass is the selection stored in AppCache.tmpList
 * and the activity finished with PRESENT_GOODS_RESULTCODE.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectPresentGoodsAdaptor;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.GoodsPresent;
import com.calnoren.saas.pojo.server.PromotionGoods;
import com.calnoren.saas.pojo.server.SubGoods;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选择赠品页面
 * 
 */
public class PresentGoodsFragment extends BaseFragment {
	private static final String TAG = "PresentGoodsFragment";
	// 上一页按钮
	@BindView(R.id.navbar_back_btn)
	View backUp;
	@BindView(R.id.et_search)
	EditText etSearch;
	@BindView(R.id.listView)
	ListView listView;
	/** 搜索商品数据集合 */
	List<BaseSelectGoods> listBaseSelectGoodsData = null;
	private SelectPresentGoodsAdaptor adapter;
	private SelectGoodsActivity mActivity = null;
	@BindView(R.id.navbar_title_text)
	TextView titleTv;

    /**
     * On API 23 and up the framework calls this Context variant, which sets mActivity.
     */
    @Override
	@TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only older platforms set mActivity here, because on API 23 and up both attach callbacks
        // run and the Context variant has already done it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host is not a SelectGoodsActivity; every later call
        // through mActivity depends on this field.
        mActivity = (SelectGoodsActivity) context;
    }
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_present_goods, container, false);
        // Views must be bound before initView and addListener use them, and the adapter must exist
        // before the reply to firstLoad arrives.
        ButterKnife.bind(this, view);
        initView(view);
        firstLoad();
        addListener();
        return view;
    }

	private void initView(View view) {
		
	        backUp.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                backup();
	            }
	        });		
		titleTv.setText(R.string.msg_present_name_selected);
		backUp.setVisibility(View.VISIBLE);
		listBaseSelectGoodsData = new ArrayList<BaseSelectGoods>();
		// The adapter starts with this same empty list; later searches hand it a new list rather
		// than changing this one.
		adapter = new SelectPresentGoodsAdaptor(getContext(), listBaseSelectGoodsData);
		listView.setAdapter(adapter);
	}

	private void addListener() {
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a query, and returning false lets the
				// editor run its default handling as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm .hideSoftInputFromWindow(mActivity.getCurrentFocus() .getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String keyword = etSearch.getText().toString();
					getPresentGoodsData(keyword);
				}
				return false;
			}
		});
	}

	public void backup() {
		// Hands control back to the host activity's fragment at index 0 rather than closing the
		// screen.
		mActivity.changeFragment(0);
	}

    @SuppressLint("HandlerLeak")
	private void getPresentGoodsData(String keyword) {
		final String priceType = getPriceType();
		// The Handler is created on the calling UI thread, so handleMessage can touch the adapter
		// and the search box directly.
		SaleBillService.getInstance().getPresentGoods(keyword, mActivity.getConsumerId().toString(),
				priceType, mActivity.getBillType(), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// Code 11 carries the result list in msg.obj and code 12 clears the rows;
						// any other code only moves focus back to the search box.
						case 11:// 成功，显示列表
							listBaseSelectGoodsData = (List<BaseSelectGoods>) msg.obj;
							adapter.setDataList(listBaseSelectGoodsData);
							adapter.notifyDataSetChanged();
							break;
						case 12:// 查询失败
							removePresentGoodsData();
							break;
						}
						etSearch.requestFocus();
					}
				});
	}

	private String getPriceType() {
		// Falls back to "pricestructure" when the launching intent has no non-empty "priceType"
		// extra; any exception while reading it is logged and the default is kept.
		String priceType = "pricestructure";
		try {
			String type = mActivity.getIntent().getStringExtra("priceType");
			if (StringUtils.isNotEmpty(type)) {
				priceType = type;
			}
		} catch (Exception e) {
			Log.e(TAG, "error = " + e.getMessage());
		}
		return priceType;
	}

	/**
	 * The field is cleared and the adapter is given an empty list, so no old rows stay visible.
	 */
	private void removePresentGoodsData() {
		listBaseSelectGoodsData = null;
		adapter.setDataList(new ArrayList<BaseSelectGoods>());
		adapter.notifyDataSetChanged();
	}

	private void firstLoad() {
		// Right after initView this list is empty, so the clear changes nothing then; the real
		// step is the empty-keyword search that fills the list when the screen opens.
		if (listBaseSelectGoodsData != null) {
			listBaseSelectGoodsData.clear();
		}
		getPresentGoodsData("");
	}

	@OnClick(R.id.b_add_goods)
	public void submit() {
		// An empty selection shows a hint and stops. A failed goods check also stops here with no
		// further message, since isGoodsExist has already shown its own toast; a null id or a null
		// entry fails without any toast.
		List<Object> realSeleteds = adapter.getRealSelecteds();
		if(realSeleteds == null || realSeleteds.size() == 0) {
		    mActivity.showToast(R.string.msg_select_goods);
		    return;
		}
        List<Object> selectGoods = getSelectGoods(realSeleteds);
        if(selectGoods == null || selectGoods.isEmpty()) {
            return;
        }
		// The chosen items travel back through AppCache.tmpList, while the result intent is the
		// activity's own launching intent.
		AppCache.getInstance().tmpList = realSeleteds;
		mActivity.setResult(Constants.PRESENT_GOODS_RESULTCODE, mActivity.getIntent());
		mActivity.finish();
	}
	
    @OnClick(R.id.search)
    public void search() {
        // Unlike the keyboard search, the search button leaves the soft keyboard open.
        getPresentGoodsData(etSearch.getText().toString());
    }
    
    private List<Object> getSelectGoods(List<Object> realSeleteds) {
        // Null entries are skipped, and item types other than PromotionGoods and
        // CostAgreementDetail pass unchecked; the first item that fails makes the whole result
        // null.
        for(int i = 0; i < realSeleteds.size(); i++) {
            Object o = realSeleteds.get(i);
            if(o == null) {
                continue;
            }
            if(o instanceof PromotionGoods) {
                boolean result = isPresentExist((PromotionGoods) o); 
                if(!result) {
                    return null;
                }
            } else if(o instanceof CostAgreementDetail) {
                CostAgreementDetail detail = (CostAgreementDetail) o;
                boolean result = isGoodsExist(detail.getGoodsId(), detail.getGoodsName()); 
                if(!result) {
                    return null;
                }
            }
        }
        return realSeleteds;
    }

    private boolean isPresentExist(PromotionGoods present) {
        if(present == null) {
            return false;
        }
        // A null list counts as nothing to check, but a null entry in either list fails the whole
        // promotion.
        List<SubGoods> baseGoodsList = present.getGoodsList();
        List<GoodsPresent> goodsPresentsList = present.getGoodsPresentsList();
        if(baseGoodsList != null) {
            for(SubGoods sub : baseGoodsList) {
                if(sub == null) {
                    return false;
                }
                boolean result = isGoodsExist(sub.getGoodsId(), sub.getGoodsName());
                if(!result) {
                    return false;
                }
            }
        }
        if(goodsPresentsList != null) {
            for(GoodsPresent sub : goodsPresentsList) {
                if(sub == null) {
                    return false;
                }
                boolean result = isGoodsExist(sub.getGoodsId(), sub.getGoodsName());
                if(!result) {
                    return false;
                }
            }
        }
        return true;
    }
    
    private boolean isGoodsExist(Long goodsId, String goodsName) {
        // A missing id fails without a toast.
        if(goodsId == null) {
            return false;
        }
        // Goods must be found by id and also by the brand lookup. For example, id 42 found by
        // getGoodsById but not by getGoodsByIdWithBrand shows the no-brand toast with the goods
        // name and returns false.
        if(mActivity.getGoodsDao().getGoodsById(String.valueOf(goodsId)) == null) {
            mActivity.showToast(getString(R.string.good_not_exist, goodsName));
            return false;
        }
        if(mActivity.getGoodsDao().getGoodsByIdWithBrand(String.valueOf(goodsId)) == null) {
            mActivity.showToast(getString(R.string.no_good_brand, goodsName));
            return false;
        }
        return true;
    }
    
    @Override
    public String getUMEventPageName() {
      return "选择赠品";
    }

}
