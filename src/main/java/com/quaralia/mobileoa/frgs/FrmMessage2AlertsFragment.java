package com.quaralia.mobileoa.frgs;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * 提醒 tab: the system alerts (SysAlertMessageListRequest) in MessageAlertAdapter.
 */
public class FrmMessage2AlertsFragment extends MOABaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_tab_list_fragment);
		getNbBar().setNBTitle("提醒");
		getNbBar().nbBack.setVisibility(View.GONE);
		// PENDING contacts: list the system alerts from SysAlertMessageListRequest with MessageAlertAdapter
	}
}
