/*
 * Collects free-text feedback and sends it through one of two requests, chosen by the
 * "fromClassName" extra: the mail request, which also carries a notify flag, or the web-info
 * request. Both requests are keyed by the "guid" extra. The notice toggle bar is shown only when
 * the "showNotice" extra is true, and its state feeds isNotice. The confirm button is disabled
 * while a request is running and enabled again in refresh, which ends the page with RESULT_OK on
 * success.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.common.ResultDealer;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.request.FeedBackTask;
import com.quaralia.mobileoa.request.WebInfoFeedbackRequest;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

public class MOAFeedBackActivity extends MOABaseActivity implements AlertUtil.RefreshListener {

	@InjectView(R.id.rlBottomBar)
	RelativeLayout rlBottomBar;
	@InjectView(R.id.tbNotice)
	ToggleButton tbNotice;
	@InjectView(R.id.etFeedback)
	EditText etFeedBack;
	/**
	 * Task id given to both requests, so refresh does not need to tell them apart.
	 */
	private final int AddFeedBackTask_ID = 1;
	/**
	 * Starts true but is always overwritten in onCreate, where a missing extra gives false.
	 */
	private boolean showNotice = true;
	/**
	 * Starts true to match the toggle being switched on in onCreate; if the bar is hidden it stays
	 * true, but only the mail request sends it.
	 */
	private boolean isNotice = true;
	private String guid;
	private String fromClassName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_emailfeedback_layout);
		getNbBar().setNBTitle("反馈");
		getNbBar().nbRightText.setText("确定");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		guid = getIntent().getStringExtra("guid");
		fromClassName = getIntent().getStringExtra("fromClassName");
		showNotice = getIntent().getBooleanExtra("showNotice", false);
		if (!showNotice) {
			rlBottomBar.setVisibility(View.GONE);
		} else {
			tbNotice.setToggleOn();
			tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

				@Override
				public void onToggle(boolean on) {
					isNotice = on;
				}
			});
		}
	}

	@Override
	public void onNBRight() {
		String feedBack = etFeedBack.getText().toString();
		// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
		if (TextUtils.isEmpty(feedBack.trim())) {
			ToastUtil.show(getContext(), "反馈信息不能为空");
		} else {
			// If fromClassName matches neither activity, nothing is sent and the button stays
			// enabled.
			if (MOAMailDetailActivity.class.getName().equals(fromClassName)) {
				FeedBackTask feedBackTask = new FeedBackTask(AddFeedBackTask_ID, this);
				feedBackTask.feedBackContent = feedBack;
				feedBackTask.mailGuid = guid;
				// The mail request takes the flag as a string, "1" for on and "0" for off.
				feedBackTask.isNotice = isNotice ? "1" : "0";
				feedBackTask.start();
				// Disabled so repeated taps cannot start a second request before refresh runs.
				getNbBar().nbRightText.setEnabled(false);
			} else {
				if (MOAWebInfoDetailActivity.class.getName().equals(fromClassName)) {
					WebInfoFeedbackRequest webInfoTask = new WebInfoFeedbackRequest(AddFeedBackTask_ID, this);
					webInfoTask.infoGuid = guid;
					webInfoTask.feedBackContent = feedBack;
					webInfoTask.start();
					getNbBar().nbRightText.setEnabled(false);
				}
			}
		}
	}

	@Override
	public void refresh(int taskID, Object json) {
		// Enabled again before the result is handled, so the user can retry after a failure.
		getNbBar().nbRightText.setEnabled(true);
		new ResultDealer(this, (JsonObject) json, new ResultDealer.SuccessHandler() {

			@Override
			public void deal() {
				setResult(RESULT_OK);
				finish();
			}
		}, null, null, null).handle();
	}
}
