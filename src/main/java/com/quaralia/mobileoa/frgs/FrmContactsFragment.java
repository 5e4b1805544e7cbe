package com.quaralia.mobileoa.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.controls.SearchHelper;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileim.actys.IMGroupsActivity;
import com.quaralia.mobileoa.action.AddressBookAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.adapter.ContactOuAdapter;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通讯录 tab: the org tree of the synced address book (AddressBookAction) in ContactOuAdapter. It
 * syncs first when nothing is stored and reloads when the sync reports it done; a tap on a unit
 * goes into it, the title bar's back goes up, a tap on a person opens the detail; the search bar
 * lists the users found. In IM mode 1 the title bar's right text opens the groups.
 */
public class FrmContactsFragment extends MOABaseFragment implements AdapterView.OnItemClickListener,
		SearchHelper.SearchListener {

	/** The units entered, from the top level (OUGuid ""): each {OUGuid, OUName}. */
	private final ArrayList<String[]> path = new ArrayList<String[]>();
	private AddressBookAction action;
	private ContactOuAdapter adapter;

	private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A negative Percent means failure and 1 or more means done. Values in between are
			// progress, so the loading view stays up.
			float percent = intent.getFloatExtra("Percent", 0);
			if (percent < 0) {
				hideLoading();
				ToastUtil.show(context, "通讯录同步失败");
			} else if (percent >= 1) {
				hideLoading();
				showLevel();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_contacts_fragment);
		if (MOABaseInfo.isWxxEnable() == 1) {
			getNbBar().nbRightText.setText("群组");
			getNbBar().nbRightText.setVisibility(View.VISIBLE);
		}
		// action is set just before the receiver registers, so a non-null action in onDestroy
		// marks a registered receiver.
		action = new AddressBookAction((MOABaseActivity) getActivity());
		adapter = new ContactOuAdapter(new ArrayList<HashMap<String, Object>>(), getActivity());
		adapter.hideCheckBoxes();
		ListView list = (ListView) getRootView().findViewById(R.id.moa_contacts_lv);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		new SearchHelper(getRootView(), this);
		getActivity().registerReceiver(syncReceiver, new IntentFilter("BroadCast_SynPercent_Action"));
		// This is the top-level entry. onNBBack never removes it, so path always holds at least
		// one entry.
		path.add(new String[] { "", "通讯录" });
		// The stored level shows at once, even when it is empty before the sync.
		showLevel();
		// The loading view stays up until the receiver reports the sync done or failed.
		if (!action.hasLocalUsers() || PrefUtil.getConfigValue("Key_Syn_Time").isEmpty()) {
			showLoading();
			action.clearLocalData();
		}
	}

	/** Shows the children of the innermost unit entered. */
	private void showLevel() {
		String[] unit = path.get(path.size() - 1);
		getNbBar().setNBTitle(unit[1]);
		// Back shows only inside a unit, not at the top.
		getNbBar().nbBack.setVisibility(path.size() > 1 ? View.VISIBLE : View.GONE);
		adapter.setItems(action.getOuChildren(unit[0]));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> item = adapter.items.get(position);
		// Rows typed "ou" are units. Any other row is a person and is passed whole as userMap.
		if ("ou".equals(item.get("type"))) {
			path.add(new String[] { String.valueOf(item.get("OUGuid")), String.valueOf(item.get("OUName")) });
			showLevel();
		} else {
			startActivity(new Intent(getActivity(), MOAContactsDetailActivity.class).putExtra("userMap", item));
		}
	}

	@Override
	public void search(String query) {
		// Clearing the query returns to the unit last entered.
		if (query.isEmpty()) {
			showLevel();
		} else {
			adapter.setItems(action.searchUsers(query));
		}
	}

	/** Goes up one unit. */
	@Override
	public void onNBBack() {
		if (path.size() > 1) {
			path.remove(path.size() - 1);
			showLevel();
		}
	}

	@Override
	public void onNBRight() {
		startActivity(new Intent(getActivity(), IMGroupsActivity.class));
	}

	@Override
	public void onDestroy() {
		if (action != null) {
			getActivity().unregisterReceiver(syncReceiver);
		}
		super.onDestroy();
	}
}
