/*
 * Shows the about screen with the app name and version, and runs InitPageUtils.init when the
 * version view is tapped.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.IMNotifyUtils;
import com.quaralia.mobileoa.action.InitPageUtils;

/**
 * 关于我们Activity
 * 
 */
public class MOAAboutActivity extends MOABaseActivity {
	@InjectView(R.id.tv_appname)
	TextView tvAppname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle("关于我们");
		setLayout(R.layout.moa_about_layout);

		// Example: app name X with version name 2.1 is shown as "X V2.1".
		tvAppname.setText(getString(R.string.app_name)+" V"+IMNotifyUtils.getVersionName(this));
	}
	@OnClick(R.id.tv_version)
	public void onClickInitpage(View view){
		InitPageUtils.init(getActivity());
	}

}
