/*
 * Lets the user pick a catalog from a two-level list and returns the choice to the caller.
 * initData asks the service for all catalogs through a handler: message 2 delivers the list to
 * show, and message 1 a text to toast. Tapping a top-level row highlights it and loads its
 * subcatalogs into the second list; a row without subcatalogs is returned at once. Tapping a
 * subcatalog returns it. The result carries catalogText, catalogId and, when non-empty, typeChain
 * with code 30000, then the screen closes.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.CatalogAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.StringUtils;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.service.SelectCatalogsService;

import java.util.List;

/**
 * 分类选择
 * 
 */
public class SelectCatalogsActivity extends BaseActivity {

	private ListView lvCatalog;// 分类列表
	private ListView lvSubCatalog;// 子分类列表
	private CatalogAdapter catalogAdapter;// 分类适配器
	private CatalogAdapter subcatalogAdapter;// 子分类适配器
	/**
	 * Raw list that holds TreeNode items, as the cast in initListViewSelect assumes.
	 */
	private List catalogList;// 分类列表
	private List subCatalogList;// 子分类列表
	private TextView tvBackUp;// 返回按钮
	/**
	 * Set in initData and used again for every subcatalog lookup.
	 */
	private SelectCatalogsService service = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_select_catalogs);
		super.onCreate(savedInstanceState);

		this.initView();
		this.initData();

		// Must follow initView, which assigns tvBackUp.
		this.doBack();

	}

	/**
	 * 返回关闭
	 */
	private void doBack() {
		tvBackUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishThis();
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		setNavTitle(R.string.select_catalog_label);
		lvCatalog = (ListView) findViewById(R.id.lv_catalog);
		lvSubCatalog = (ListView) findViewById(R.id.lv_subcatalog);
		tvBackUp = (TextView) this.findViewById(R.id.navbar_back_btn);
		tvBackUp.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		service = SelectCatalogsService.getInstance();
		// Both handled message codes dismiss this dialog; any other code leaves it showing.
		this.showProgressDialog();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						showToast((String) msg.obj);
						dismissProgressDialog();
						break;
					case 2:
						catalogList = (List) msg.obj;
						doShowCatalog(catalogList);
						dismissProgressDialog();
						break;
				}
			}
		};
		service.getAllCatalogs(handler, this);
	}

	/**
	 * 绑定分类数据
	 */
	private void doShowCatalog(List<TreeNode> catalogList) {
		// The adapter is created only on the first call, with the list passed then.
		if (catalogAdapter == null) {
			catalogAdapter = new CatalogAdapter(catalogList, this, false);
		}
		// 数据变化时显示第一个分类的子分类
		this.initListViewSelect();

		lvCatalog.setAdapter(catalogAdapter);

		catalogAdapter.notifyDataSetChanged();

		// 增加一个点击选择事件
		lvCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Clears the highlight from every visible row before highlighting the tapped one.
				resetUI();
				TextView catalogText = (TextView) view
						.findViewById(R.id.tv_catalog_text);
				view.setBackgroundResource(R.drawable.background_white_style);
				// The id and type chain come from tags on the row's text view, not from the list
				// position.
				Long catalogid = (Long) catalogText.getTag(R.id.CATALOG_ID);
				String typeChain = (String) catalogText.getTag(R.id.TYPE_CHAIN);
				String selectedText = catalogText.getText().toString();
				// 显示子菜单
				if (!doShowSubCatalog(catalogid)) {// 没有子菜单 直接返回
					// 发送返回值
					doSetResult(catalogid, selectedText, typeChain);
				}
			}

		});
	}

	/**
	 * 绑定子分类数据
	 * 
	 * @param catalogId 父分类id
	 * @return 是否有子分类
	 */
	private boolean doShowSubCatalog(Long catalogId) {
		boolean hasSubCatalogs = true;
		// 获取子菜单
		subCatalogList = service.getSubCatalogs(catalogId);
		// An empty list marks a leaf catalog; the caller then returns the tapped item itself.
		if (subCatalogList.isEmpty()) {
			hasSubCatalogs = false;
		} else {
			// A new adapter and click listener replace the previous ones each time a parent with
			// children is chosen.
			subcatalogAdapter = new CatalogAdapter(subCatalogList, this, true);
			lvSubCatalog.setAdapter(subcatalogAdapter);
			// 增加一个点击选择事件
			lvSubCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					TextView catalogText = (TextView) view
							.findViewById(R.id.tv_catalog_text);
					Long catalogid = (Long) catalogText.getTag(R.id.CATALOG_ID);
					String selectedText = catalogText.getText().toString();
					String typeChain = "";
					// typeChain defaults to an empty string, which doSetResult leaves out of the
					// result.
					if (catalogText.getTag(R.id.TYPE_CHAIN) != null) {
						typeChain = (String) catalogText.getTag(R.id.TYPE_CHAIN);
					}
					// 发送返回值
					doSetResult(catalogid, selectedText, typeChain);
				}
			});
			subcatalogAdapter.notifyDataSetChanged();
		}
		return hasSubCatalogs;
	}

	/**
	 * 设置返回值
	 */
	private void doSetResult(Long catalogId, String catalogText, String typeChain) {
		// With a null id or text nothing is returned and the screen stays open.
		if (catalogId != null && catalogText != null) {
			Intent intent = new Intent();
			intent.putExtra("catalogText", catalogText);
			intent.putExtra("catalogId", catalogId);
			if (StringUtils.isNotEmpty(typeChain)) {
				intent.putExtra("typeChain", typeChain);
			}
			// 30000 is the result code the caller receives in place of the standard OK code.
			setResult(30000, intent);
			finishThis();
		}

	}

	/**
	 * 点击切换时，重置父类选择状态
	 */
	private void resetUI() {
		// Only rows currently on screen are reset, since getChildCount counts visible child views.
		for (int i = 0; i < lvCatalog.getChildCount(); i++) {
			View obj = lvCatalog.getChildAt(i);
			obj.setBackgroundResource(0);
		}
	}

	/**
	 * 分类数据变化时，显示第一个分类的子分类
	 */
	private void initListViewSelect() {
		catalogAdapter.registerDataSetObserver(new DataSetObserver() {

			public void onChanged() {
				// On every data change the first catalog's subcatalogs are loaded, so the second
				// list is filled before any tap.
				if (catalogAdapter.getItem(0) != null) {
					TreeNode catalog = (TreeNode) catalogAdapter.getItem(0);
					doShowSubCatalog(catalog.getId());
				}
			}

		});
	}

}
