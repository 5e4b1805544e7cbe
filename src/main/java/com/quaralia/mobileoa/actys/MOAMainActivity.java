package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.os.Bundle;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;

/**
 * The tabbed main screen: it shows FrmMainTabbarFragment, whose tabs carry their own title bars.
 */
public class MOAMainActivity extends MOABaseActivity {

	/**
	 * The living instance, or null when none is alive.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		getNbBar().hide();
		setLayout(R.layout.moa_main_activity);
		// When the activity is recreated, the fragment manager restores the tab bar itself, and
		// adding it again would stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.moa_main_container, new FrmMainTabbarFragment())
					.commit();
		}
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only while it still points here, so a newer instance that replaced
		// it is kept.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
}
