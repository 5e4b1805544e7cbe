/*
 * Loads up to 50 system alerts into MessageAlertAdapter when the tab is created, and asks
 * MessageUpdater to refresh the unread counts. The request calls refresh back with its result. If
 * checkResponse accepts the result, refresh replaces the contents of the alerts list that the
 * adapter was built on and notifies the adapter. It then shows the empty text if no alert came
 * back.
 */
package com.quaralia.mobileoa.frgs;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.common.MessageUpdater;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.adapter.MessageAlertAdapter;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.request.SysAlertMessageListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒 tab: the system alerts (SysAlertMessageListRequest, the first page) in MessageAlertAdapter;
 * loading them also refreshes the tab's unread badge (MessageUpdater).
 */
public class FrmMessage2AlertsFragment extends MOABaseFragment implements BaseTask.RefreshListener {

	private final List<MOAMessageInfoModel> alerts = new ArrayList<MOAMessageInfoModel>();
	private MessageAlertAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_tab_list_fragment);
		getNbBar().setNBTitle("提醒");
		getNbBar().nbBack.setVisibility(View.GONE);
		adapter = new MessageAlertAdapter(getActivity(), alerts);
		((ListView) getRootView().findViewById(R.id.moa_tab_list_lv)).setAdapter(adapter);
		SysAlertMessageListRequest request = new SysAlertMessageListRequest(1, this);
		request.pageSize = "50";
		showLoading();
		request.start();
		MessageUpdater.update(getActivity(), null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskId, Object result) {
		// The answer can arrive after the fragment has left its activity; this return keeps
		// hideLoading, checkResponse and the view lookups below from running without one.
		if (getActivity() == null) {
			return;
		}
		hideLoading();
		if (MoaApiHelper.checkResponse(result, true, getActivity())) {
			// The adapter holds this same list object, so the list is cleared and refilled in
			// place rather than replaced.
			alerts.clear();
			alerts.addAll(MoaApiHelper.parseInfoList(result, MOAMessageInfoModel.class));
			adapter.notifyDataSetChanged();
			TextView empty = (TextView) getRootView().findViewById(R.id.moa_tab_list_empty);
			empty.setText("暂无提醒");
			empty.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
