package com.quaralia.mobileoa.frgs;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * 通讯录 tab: the org tree of the synced address book (AddressBookAction) in ContactOuAdapter.
 */
public class FrmContactsFragment extends MOABaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_tab_list_fragment);
		getNbBar().setNBTitle("通讯录");
		getNbBar().nbBack.setVisibility(View.GONE);
		// PENDING contacts: sync when nothing is stored, show the org tree with ContactOuAdapter, open units and MOAContactsDetailActivity
	}
}
