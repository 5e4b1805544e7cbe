package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.AddressBookAction;
import com.quaralia.mobileoa.adapter.ContactOuAdapter;
import com.quaralia.mobileoa.model.MOAUserModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择人员: the stored users. Opened with "Choose_Tag_Single" (single choice: a tap hands the user to
 * singleCheckCallBack and closes) or with "CheckTag" (multiple choice: taps check and uncheck, the
 * title bar's right text hands the checked users, starting from the "CheckObjct" extra, to
 * checkCallBack and closes).
 */
public class MOAChoosePersonActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {

	/** Receives the checked users, keyed by UserGuid, each a row map of MOA_User. */
	public interface CheckCallBack {
		void checkCallBack(HashMap<String, Object> checkObject);
	}

	/** Receives the one chosen user. */
	public interface SingleCheckCallBack {
		void singleCheckCallBack(String guid, MOAUserModel userModel);
	}

	/** Set by the opener before it starts this screen (callbacks cannot travel in an Intent). */
	public static CheckCallBack checkCallBack;
	/**
	 * This class never clears either callback, so a callback set for one opening stays set for the
	 * next.
	 */
	public static SingleCheckCallBack singleCheckCallBack;

	private AddressBookAction action;
	private ContactOuAdapter adapter;
	private boolean single;
	/** The users checked when the screen opened (multiple choice). */
	private HashMap<String, Object> checkObject;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_tab_list_fragment);
		getNbBar().setNBTitle("选择人员");
		single = getIntent().hasExtra("Choose_Tag_Single");
		// Without the extra the cast yields null, so an empty map stands in and the later
		// containsKey and copy need no null check.
		checkObject = (HashMap<String, Object>) getIntent().getSerializableExtra("CheckObjct");
		if (checkObject == null) {
			checkObject = new HashMap<String, Object>();
		}
		action = new AddressBookAction(this);
		ArrayList<HashMap<String, Object>> users = action.getAllUsers();
		adapter = new ContactOuAdapter(users, this);
		if (single) {
			adapter.hideCheckBoxes();
		} else {
			for (HashMap<String, Object> user : users) {
				// Every row gets a Boolean "check" here, because onItemClick and onNBRight unbox
				// it without a null check. In single choice it is never set, and neither method
				// reads it then.
				user.put("check", checkObject.containsKey(user.get("UserGuid")));
			}
			getNbBar().nbRightText.setText("确定");
			getNbBar().nbRightText.setVisibility(View.VISIBLE);
		}
		ListView list = (ListView) findViewById(R.id.moa_tab_list_lv);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> user = adapter.items.get(position);
		if (single) {
			if (singleCheckCallBack != null) {
				singleCheckCallBack.singleCheckCallBack((String) user.get("UserGuid"), action.mapToUserModel(user));
			}
			// The screen closes even when no callback is set.
			finish();
		} else {
			user.put("check", !(Boolean) user.get("check"));
			adapter.notifyDataSetChanged();
		}
	}

	/** Hands the checked users to checkCallBack (multiple choice) and closes. */
	@Override
	public void onNBRight() {
		if (single) {
			return;
		}
		// Starts from the opening set, so users checked at opening but absent from this list stay
		// checked. Each listed user is then added or removed by its current state.
		HashMap<String, Object> checked = new HashMap<String, Object>(checkObject);
		for (HashMap<String, Object> user : adapter.items) {
			if ((Boolean) user.get("check")) {
				checked.put((String) user.get("UserGuid"), user);
			} else {
				checked.remove(user.get("UserGuid"));
			}
		}
		if (checkCallBack != null) {
			checkCallBack.checkCallBack(checked);
		}
		finish();
	}
}
