/*
 * Shows the full function list from AllRights through AllRightAdaptor and refreshes it from the
 * server each time the fragment resumes. onCreateView builds the list from AllRights' default
 * initialisation. setRights then fetches the rights, loads them into AllRights and reinitialises
 * the adaptor.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.AllRightAdaptor;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;

public class AllFragment extends BaseFragment
{
	private View view;
	private TextView title;
	private ListView listView;
	private AllRightAdaptor adaptor;
	private Gson gson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_all, container, false);
		gson = new Gson();
		initView();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so the rights are fetched again each time the fragment comes back
		// into view.
		setRights();
	}

	private void initView()
	{
		title = (TextView) view.findViewById(R.id.navbar_title_text);
		title.setText(R.string.text_all_func);
		listView = (ListView) view.findViewById(R.id.listView);
		AllRights.getInstance().initRightList();
		adaptor = new AllRightAdaptor(getContext(), getActivity());
		adaptor.adaptorInit();
		listView.setAdapter(adaptor);
	}

	/**
	 * 查询权限
	 */
	private void setRights()
	{
		HttpUtils.post(HttpUtils.ACTION.GETRIGHTS, new AbstractResult(null)
		{
			@Override
			public void onBefore(Request request)
			{
			}

			@Override
			public void onAfter()
			{
			}

			@Override
			public void onFailure(Call call, Exception e)
			{
			}

			@Override
			public void onResponse(ResultRsp result)
			{
				// A null or unsuccessful reply leaves the list as it was, as do a request failure
				// and a parse exception.
				if (result == null || !result.isResult())
				{
					return;
				}
				JSONArray arrJson = (JSONArray) result.getRetData();
				try
				{
					// The anonymous TypeToken subclass carries the List<RightBean> element type to
					// Gson, which a plain List.class cannot express.
					List<RightBean> rightList = gson.fromJson(arrJson.toString(),
							new TypeToken<List<RightBean>>()
							{
							}.getType());
					AllRights.getInstance().initRightList(rightList);
					// The adaptor is reinitialised after AllRights is updated, then notified so
					// the ListView redraws.
					adaptor.adaptorInit();
					adaptor.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, null);
	}
}
