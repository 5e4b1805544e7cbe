/*
 * Startup screen that decides where the app goes first. Below API 14 it only shows an exit dialog.
 * Otherwise, a logged-in user with a gesture lock is sent to the pattern check (request 1002), and
 * the main page opens only when that check returns RESULT_OK. Everyone else reaches the main page
 * after a 2-second delay posted on the handler, which is cleared in onDestroy.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.quaralia.frame.R;
import com.quaralia.frame.common.GestureLockUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.utils.DialogUtils;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import haibison.android.lockpattern.LockPatternActivity;

/**
 * 启动初始化，判断该进首页还是手势密码检查
 *
 */
public class MOAInitActivity extends MOABaseActivity {

	/** Posts the delayed jump to the main page; what is still pending is dropped at destroy. */
	private final Handler handler = new Handler();

	/**
	 * Opens the main page and finishes this one, so Back from the main page does not return here.
	 */
	void intentPage() {
		Intent intent = new Intent(getActivity(), MOAJJMainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1002, the pattern check started in onCreate, leads on to the main page.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1002:
				intentPage();
				break;
			}
		} else if (resultCode == 2) {
			DialogUtils.showConfirmDialog(getActivity(), "是否忘记密码?", "重新登录", false, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 退出到登录页面，重新登录
					MoaApiHelper.logout(getActivity());
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else if (resultCode == RESULT_CANCELED) {
			// 点击了回退,退出应用
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a delayed jump that has not run yet, so a screen closed within 2 seconds does not
		// open the main page later.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().hide();
		setLayout(R.layout.moa_init);
		int ver = Build.VERSION.SDK_INT;
		// Devices below API 14 only get an exit dialog and never reach the main page.
		if (ver < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setMessage("当前系统不支持移动办公要求最低版本");
			b.setTitle("兼容性提示");
			b.setPositiveButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			b.create().show();
		} else {
			if (MOABaseInfo.isWxxEnable() == 1) {
				// In messaging mode 1, sets the "OFFMSG_STATE" preference to "05" before leaving
				// this screen.
				PrefUtil.setConfigValue("OFFMSG_STATE", "05");
			}
			// 如果登录状态，且设置了手势密码，则验证，否则进入首页，如果没登录，直接进入首页
			if (GestureLockUtil.isLockEnabled() && MoaApiHelper.isLoggedIn()) {
				Intent patternIntent = LockPatternActivity
						.newIntentToComparePattern(getContext(), GestureLockUtil.getPattern().toCharArray()); // 手势密码
				// Request code 1002 must match the case checked in onActivityResult.
				startActivityForResult(patternIntent, 1002);
				return;
			} else {
				// Without a lock to check, the main page opens after 2000 ms, which leaves the
				// startup layout on screen for that time.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						intentPage();
					}
				}, 2000);

			}
		}
	}

}
