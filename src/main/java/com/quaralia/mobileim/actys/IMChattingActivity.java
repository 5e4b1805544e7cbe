package com.quaralia.mobileim.actys;

import android.os.Bundle;

import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * The conversation screen (extras type, fromSequenceId, fromName).
 */
public class IMChattingActivity extends MOABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle(getIntent().getStringExtra("fromName"));
		// PENDING chat
	}
}
