package com.quaralia.mobileoa.frgs;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * 应用 tab: the apps of the synced app config (AppConfigStore); a tap opens the app's page.
 */
public class FrmMainAppFragment extends MOABaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_tab_list_fragment);
		getNbBar().setNBTitle("应用");
		getNbBar().nbBack.setVisibility(View.GONE);
		// PENDING contacts: list AppConfigStore.load() by name; a tap opens its page in BaseWebLoader
	}
}
