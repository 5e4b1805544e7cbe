package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileoa.action.AddressBookAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.HashMap;

/**
 * 人员详情: name, unit, title, phones and e-mail of the "userMap" extra (a row map of MOA_User).
 */
public class MOAContactsDetailActivity extends MOABaseActivity {

	private HashMap<String, Object> userMap;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_contacts_detail_activity);
		getNbBar().setNBTitle("人员详情");
		userMap = (HashMap<String, Object>) getIntent().getSerializableExtra("userMap");
		if (userMap == null) {
			// Without the extra every row is hidden and the name stays blank.
			userMap = new HashMap<String, Object>();
		}
		String ouName = value("OUName");
		// getUserByGuid leaves OUName blank; the unit name is then read from the synced units.
		if (TextUtils.isEmpty(ouName) && !TextUtils.isEmpty(value("OUGuid"))) {
			ouName = new AddressBookAction(this).getOuName(value("OUGuid"));
		}
		((TextView) findViewById(R.id.moa_contacts_detail_name)).setText(value("DisplayName"));
		show(R.id.moa_contacts_detail_ou, "部门：", ouName);
		show(R.id.moa_contacts_detail_title, "职务：", value("Title"));
		show(R.id.moa_contacts_detail_mobile, "手机：", value("Mobile"));
		show(R.id.moa_contacts_detail_office, "办公电话：", value("TelephoneOffice"));
		show(R.id.moa_contacts_detail_short, "短号：", value("ShortMobile"));
		show(R.id.moa_contacts_detail_email, "邮箱：", value("Email"));
		// IM mode 1: a 发消息 button opens the chat with the shown user.
		if (MOABaseInfo.isWxxEnable() == 1) {
			Button chat = new Button(this);
			chat.setText("发消息");
			chat.setOnClickListener(v -> IMChatUtils.openChat(this, getIntent(), userMap));
			((ViewGroup) findViewById(R.id.moa_contacts_detail_email).getParent()).addView(chat);
		}
	}

	private String value(String key) {
		Object v = userMap.get(key);
		// A null value becomes "", so show() hides its row.
		return v == null ? "" : v.toString();
	}

	/** A row with an empty value is hidden. */
	private void show(int id, String label, String value) {
		TextView tv = (TextView) findViewById(id);
		if (TextUtils.isEmpty(value)) {
			tv.setVisibility(View.GONE);
		} else {
			// The label is prefixed to the value, e.g. "手机：" followed by the number.
			tv.setText(label + value);
			tv.setVisibility(View.VISIBLE);
		}
	}
}
