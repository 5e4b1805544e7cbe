package com.quaralia.mobileoa.actys;

/**
 * 邮件详情. The first commit uses only its class name (MOAFeedBackActivity's fromClassName).
 */
public class MOAMailDetailActivity extends MOABaseActivity {
}
