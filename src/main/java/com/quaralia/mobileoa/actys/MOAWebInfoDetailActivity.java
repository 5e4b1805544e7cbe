package com.quaralia.mobileoa.actys;

/**
 * 信息详情
 */
public class MOAWebInfoDetailActivity extends MOABaseActivity {
}
