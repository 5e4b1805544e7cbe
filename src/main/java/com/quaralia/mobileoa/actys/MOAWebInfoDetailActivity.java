package com.quaralia.mobileoa.actys;

/**
 * 信息详情. The first commit uses only its class name (MOAFeedBackActivity's fromClassName).
 */
public class MOAWebInfoDetailActivity extends MOABaseActivity {
}
