package com.quaralia.mobileoa.actys;

/**
 * 邮件详情
 */
public class MOAMailDetailActivity extends MOABaseActivity {
}
