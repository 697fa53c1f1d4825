/*
 * Lists locally stored goods, filtered by a search text and an optional brand, and opens a goods
 * record for viewing or adding. Every query goes through goodsDao.loadByCondition with a Goods
 * probe holding the text and a Brand whose id comes from tvSelectBrand's tag. The shared page
 * counter picks the page to read and is advanced after each read. Searches from the keyboard, the
 * search icon, a brand choice and typing restart at page 1, while scrolling to the end and
 * pull-to-refresh append the next page through getLoclData. A scanned barcode becomes the search
 * text, and returning from the detail screen with needRefresh reloads the list.
 */
package com.calnoren.saas.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ViewGoodsFileAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.pojo.server.Brand;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.BrandService;
import com.calnoren.saas.view.SwipyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodsFilesActivity extends BaseActivity implements View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private View backUp;
	private SwipyListView listView;
	/**
	 * Next page to read; each read uses the current value and then adds one, so after a first-page
	 * load it holds 2.
	 */
	private int page = 1;
	@BindView(R.id.swipyrefreshlayout)
	SwipyRefreshLayout swipyrefreshlayout;
	@BindView(R.id.tv_selectbrand)
	TextView tvSelectBrand;
	@BindView(R.id.ll_selectbrand)
	View selectBrand;
	@BindView(R.id.tv_goods)
	EditText tvGoods;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place so the adapter keeps seeing
	 * the same list.
	 */
	private List<Goods> goodses;
	private ViewGoodsFileAdaptor adapter;
	private DaoSession daoSession;
	private GoodsDao goodsDao;
	private BrandService brandService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setmNameForMobclickAgent(getString(R.string.text_goods_doc));
		setContentView(R.layout.activity_goods_files);
		super.onCreate(savedInstanceState);
		// Binding runs after setContentView because it looks up views in that layout; initView
		// must come before initDataList, which fills the list and adapter that initView creates.
		ButterKnife.bind(this);
		initDao();
		brandService = new BrandService(this);
		brandService.initSelectBrandDialog();
		initView();
		initDataList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initDao() {
		daoSession = DaoSessionUtil.getDaoSession();
		goodsDao = daoSession.getGoodsDao();

	}

	private void initView() {
		setNavTitle(R.string.text_goods_doc);
		backUp = findViewById(R.id.navbar_back_btn);
		backUp.setVisibility(View.VISIBLE);
		rightMore.setVisibility(View.VISIBLE);
		backUp.setOnClickListener(this);
		setRightMore(R.drawable.icon_add);
		rightMore.setOnClickListener(this);
		listView = findViewById(R.id.listView);
		// Reaching the end of the list shows the spinner and appends the page held in page;
		// getLoclData hides the spinner again.
		listView.setOnEnd(new SwipyListView.OnScrollEndInterface() {

			@Override
			public void onEnd() {
				swipyrefreshlayout.setRefreshing(true);
				loadLocalData();
			}
		});
		// A list-item layout serves as a header row, which shifts every item position by one in
		// onItemClick.
		View view = LayoutInflater.from(this).inflate(R.layout.list_goods_file_item, null);
		view.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
		listView.addHeaderView(view);
		goodses = new ArrayList<>();
		// The adapter holds this same list object, so later clear and addAll calls on goodses show
		// up after notifyDataSetChanged.
		adapter = new ViewGoodsFileAdaptor(this, goodses);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
		swipyrefreshlayout.setOnRefreshListener(this);

		tvGoods.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On the keyboard's search key the keyboard is hidden and the list restarts from
				// page 1; returning false lets the editor's default handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) tvGoods.getContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					firstLoad();
				}
				return false;
			}
		});
		tvGoods.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The trimmed text is rejected if it contains any of & \ < > " ' | or · … — “ ” ‘
				// ’. The count characters inserted at start are then cut out and the result is set back.
				// Example: "ab" followed by typing "<" (count 1) gives "ab". That setText
				// re-enters this method with the accepted text, which runs the search. The early
				// return skips the search for the rejected text.
				if (StringUtils.isNotEmpty(s)) {
					String content = s.toString().trim();
					String regEx = "[&|\\\\|<|>|\"|']";
					Pattern pattern1 = Pattern.compile(regEx);
					Matcher matcher1 = pattern1.matcher(content);
					String regEx2 = "[·|…|—|“|”|‘|’]";
					Pattern pattern2 = Pattern.compile(regEx2);
					Matcher matcher2 = pattern2.matcher(content);
					if (matcher1.find() || matcher2.find()) {
						String result = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
						tvGoods.setText(result);
						tvGoods.setSelection(result.length());
						return;
					}
				}
				// Accepted text, including empty text after deleting everything, restarts at page
				// 1 with an empty list; the query uses the untrimmed text, while the check above
				// used the trimmed one.
				String content = s != null ? s.toString() : "";
				page = 1;
				goodses.clear();
				adapter.notifyDataSetChanged();
				String brand = tvSelectBrand.getTag() != null ? tvSelectBrand.getTag().toString() : "";
				getLoclData(content, brand);

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		RightManger.getInstance(this).loadRight(this);
	}

	/**
	 * 保存权限
	 *
	 * @return
	 */
	@ButtonRight(id = "247", rightId = "58")
	public View getRight_save() {
		return rightBtn;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header row, so a tap there (realposition -1) opens nothing. Example:
		// tapping position 3 opens goodses.get(2).
		int realposition = position - 1;
		if (realposition == -1) {
			return;
		}
		Intent intent = new Intent(this, ViewGoodsFilesActivity.class);
		intent.putExtra("id", goodses.get(realposition).getId());
		// Started for a result so onActivityResult can reload the list when the detail screen
		// reports needRefresh.
		startActivityForResult(intent, Constants.GOODSADD_REQUESTCODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	private void firstLoad() {
		// Restarts with an empty list at page 1; loadLocalData then reads page 1, notifies the
		// adapter and leaves page at 2.
		page = 1;
		goodses.clear();
		loadLocalData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navbar_back_btn:
				finishthis();
				break;
			case R.id.navbar_right_more:
				// The add button opens the same detail screen without an id extra, whereas
				// onItemClick passes the goods id.
				UMonEventValue("goods_doc_add", 21);
				Intent intent = new Intent();
				intent.setClass(this, ViewGoodsFilesActivity.class);
				startActivityForResult(intent, Constants.GOODSADD_REQUESTCODE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			default:
				break;
		}
	}

	@OnClick(R.id.ll_selectbrand)
	public void selectBrand() {
		UMonEventValue("goods_doc_brand", 22);
		// The chosen brand's id goes into the tag, which both query paths read as the brand
		// filter; clearing sets the tag to null, so queries get an empty brand string. In both
		// cases onSearch reloads from page 1.
		brandService.setOnItemClickListener(new BrandService.OnItemClickListener<Brand>() {

			@Override
			public void getReturnObj(Brand brand) {
				tvSelectBrand.setText(brand.getName());
				tvSelectBrand.setTag(brand.getId());
				onSearch();
			}

			@Override
			public void clear() {
				tvSelectBrand.setText(R.string.text_select);
				tvSelectBrand.setTag(null);
				onSearch();
			}
		});
		brandService.getBrandServerData("");
		// The dialog is shown before its negative button is fetched, because an AlertDialog
		// creates its buttons only when it is shown.
		brandService.getBrandAlertDialog().show();
		Button btn = brandService.getBrandAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
		btn.setTextColor(ContextCompat.getColor(this, R.color.titleback));
	}

	private void initDataList() {
		daoSession.clear();
		goodses.clear();
		goodses.addAll(queryBycondition());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Bound to focus changes of the search field, in either direction, and to the search icon; it
	 * replaces the whole list with page 1 for the current text and brand.
	 */
	@OnFocusChange(R.id.tv_goods)
	@OnClick(R.id.iv_searchButton)
	public void onSearch() {

		goodses.clear();
		goodses.addAll(queryBycondition());
		adapter.notifyDataSetChanged();

	}

	private List<Goods> queryBycondition() {
		// Reads the same text and brand tag as loadLocalData.
		String text = tvGoods.getText() != null ? tvGoods.getText().toString() : "";
		String brand = tvSelectBrand.getTag() != null ? tvSelectBrand.getTag().toString() : "";
		Goods goods = new Goods();
		goods.setQueryText(text);
		Brand brand1 = new Brand();
		brand1.setId(Utils.parseLong(brand));
		goods.setBrand(brand1);
		// Always reads page 1 whatever page held, then leaves page at 2 so the next scroll or
		// refresh appends page 2.
		page = 1;
		List<Goods> goodses = goodsDao.loadByCondition(goods, page);
		page++;

		return goodses;
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// The direction is ignored, so pulling at either edge appends the next page rather than
		// reloading from the start.
		loadLocalData();

	}

	private void loadLocalData() {
		String text = tvGoods.getText() != null ? tvGoods.getText().toString() : "";
		String brand = tvSelectBrand.getTag() != null ? tvSelectBrand.getTag().toString() : "";
		getLoclData(text, brand);

	}

	/**
	 * Appends one page for the given text and brand, then advances page and stops the refresh
	 * spinner. Example: with page at 2 it loads page 2, adds those rows after the first page and
	 * sets page to 3.
	 */
	private void getLoclData(String text, String brand) {
		UMonEventValue("goods_doc_search", 24);
		Goods goods = new Goods();
		goods.setQueryText(text);
		Brand brand1 = new Brand();
		brand1.setId(Utils.parseLong(brand));
		goods.setBrand(brand1);

		List<Goods> goodses = this.goodsDao.loadByCondition(goods, page);
		page++;
		this.goodses.addAll(goodses);
		adapter.notifyDataSetChanged();
		swipyrefreshlayout.setRefreshing(false);

	}

	private void finishthis() {
		finish();
		// Closing, including through the back key, plays the right-slide animation, opposite to
		// the left-slide used when the detail screen opens.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		finishthis();
	}

	@OnClick(R.id.iv_barcode)
	public void scanBarCode() {
		// Without camera permission this only requests it; the scan does not start from this call,
		// and onRequestPermissionsResult reacts only to a denial.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
					Constants.REQUEST_CAMERA);
		} else {
			CameraHelper.startScanActivity(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (CameraHelper.isScanResult(requestCode, resultCode)) {
			String result = CameraHelper.getScanResult(data);
			if (result != null) {
				// A scanned code clears the brand filter and becomes the search text; setText then
				// triggers onTextChanged, which runs the search.
				tvSelectBrand.setText(R.string.text_select);
				tvSelectBrand.setTag(null);
				tvGoods.setText(result);
			}
		}
		// Checked independently of the scan branch; the list reloads only when the detail screen
		// returned GOODSADD_RESULTCODE with needRefresh set to true.
		if(Constants.GOODSADD_REQUESTCODE==requestCode && resultCode==Constants.GOODSADD_RESULTCODE && data.getBooleanExtra("needRefresh",false)){
			firstLoad();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == Constants.REQUEST_CAMERA) {
			// An empty result array counts as a denial, so the no-permission dialog also shows
			// when the request was interrupted.
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
			}
		}
	}

}
