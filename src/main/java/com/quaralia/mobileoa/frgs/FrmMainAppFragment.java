/*
 * Lists the apps that AppConfigStore holds, by name, and opens a tapped app's page in
 * BaseWebLoader. load reads the store into apps and refills the adapter in the same order, so a
 * row's position indexes apps directly. load runs when the fragment is created and again whenever
 * the tab becomes visible.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.AppConfigStore;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.webloader.BaseWebLoader;

import java.util.List;

/**
 * 应用 tab: the apps of the synced app config (AppConfigStore), each by name, read again whenever
 * the tab is shown; a tap opens the app's page in BaseWebLoader.
 */
public class FrmMainAppFragment extends MOABaseFragment implements AdapterView.OnItemClickListener {

	private List<MOAAppConfigModel> apps;
	private ArrayAdapter<String> adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_tab_list_fragment);
		getNbBar().setNBTitle("应用");
		getNbBar().nbBack.setVisibility(View.GONE);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView list = (ListView) getRootView().findViewById(R.id.moa_tab_list_lv);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		load();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// adapter is null until onActivityCreated has run, so a visibility change before then
		// loads nothing.
		if (!hidden && adapter != null) {
			load();
		}
	}

	private void load() {
		apps = AppConfigStore.load();
		adapter.clear();
		for (MOAAppConfigModel app : apps) {
			adapter.add(app.AppName);
		}
		// The empty text shows only when the store returns no app, and it is hidden again once a
		// later load finds some.
		TextView empty = (TextView) getRootView().findViewById(R.id.moa_tab_list_empty);
		empty.setText("暂无应用");
		empty.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(getActivity(), BaseWebLoader.class)
				.putExtra(BaseWebLoader.PAGE_URL, apps.get(position).AppUrl));
	}
}
