package com.quaralia.mobileoa.actys;

import android.os.Bundle;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAUserModel;

import java.util.HashMap;

/**
 * 选择人员. Opened with "Choose_Tag_Single" (single choice: a tap hands the user to
 * singleCheckCallBack) or with "CheckTag" (multiple choice, starting from the "CheckObjct" extra:
 * the title bar's right text hands the checked users to checkCallBack).
 */
public class MOAChoosePersonActivity extends MOABaseActivity {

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
	public static SingleCheckCallBack singleCheckCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_tab_list_fragment);
		getNbBar().setNBTitle("选择人员");
		// PENDING contacts: list the stored users, single and multiple choice as described above
	}
}
