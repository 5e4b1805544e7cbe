/*
 * Lists the user's groups (type "1") and discussion groups (type "2") from IMMessageDao in two
 * ListViews, of which the segment control shows one at a time. The type field follows the visible
 * segment and decides which list a tap is checked against. A tap on a group that still exists
 * opens IMChattingActivity with its id, name and type; otherwise that list is reloaded. The
 * refresh button runs IMSyncTask and, if the response check passes, reloads both lists.
 */
package com.quaralia.mobileim.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegmentListener;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.adapter.GroupInfoAdapter;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.task.IMSyncTask;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.List;

public class IMGroupsActivity extends MOABaseActivity
		implements AdapterView.OnItemClickListener, SegmentListener {
	@InjectView(R.id.im_group_lv) ListView lv_groups;
	@InjectView(R.id.im_room_lv) ListView lv_rooms;
	List<IMGroupInfoModel> groupList, roomList;
	GroupInfoAdapter groupAdapter, roomAdapter;
	/**
	 * Starts at "1" to match the groups list, which initViews leaves visible while it hides the
	 * rooms list.
	 */
	String type = "1";

	private void InitData() {
		// Both lists are loaded up front, so switching segments only toggles visibility without
		// another query.
		groupList = IMMessageDao.getGroups("1");
		groupAdapter = new GroupInfoAdapter(IMGroupsActivity.this, groupList);
		lv_groups.setAdapter(groupAdapter);

		roomList = IMMessageDao.getGroups("2");
		roomAdapter = new GroupInfoAdapter(IMGroupsActivity.this, roomList);
		lv_rooms.setAdapter(roomAdapter);
	}

	private void initViews() {
		ActionBarSeg actionBarSeg = new ActionBarSeg(getActivity(),this,
				new String[]{"我的群", "讨论组"}, R.drawable.frm_nav_tab_bg,0);
		getNbBar().addNBCustomView(actionBarSeg.getView());
		lv_rooms.setVisibility(View.GONE);
		lv_groups.setOnItemClickListener(this);
		lv_rooms.setOnItemClickListener(this);
		getNbBar().nbRight.setImageResource(R.drawable.img_refresh_icon);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_groups_activity);
		initViews();
		InitData();
	}

	@Override public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		//判断群组是否有效
		boolean exist = "1".equals(type)?IMMessageDao.isGroupExist(groupList.get(position).groupid,type):
				IMMessageDao.isGroupExist(roomList.get(position).groupid,type);
		// A group that no longer exists gets a message, and only the list for the current type is
		// reloaded in place so its adapter keeps the same list object.
		if(exist) {
			Intent intent = new Intent(IMGroupsActivity.this, IMChattingActivity.class);
			intent.putExtra("type", type);
			// The extras are taken from whichever list raised the click; only the visible list,
			// the one matching type, can be tapped.
			if (parent == lv_groups) {
				intent.putExtra("fromSequenceId", groupList.get(position).groupid);
				intent.putExtra("fromName", groupList.get(position).groupname);
			} else if (parent == lv_rooms) {
				intent.putExtra("fromSequenceId", roomList.get(position).groupid);
				intent.putExtra("fromName", roomList.get(position).groupname);
			}
			startActivity(intent);
		}else{
			ToastUtil.show(IMGroupsActivity.this, "该群组已被解散!");
			if("1".equals(type)) {
				groupList.clear();
				groupList.addAll(IMMessageDao.getGroups(type));
				groupAdapter.notifyDataSetChanged();
			}else if("2".equals(type)) {
				roomList.clear();
				roomList.addAll(IMMessageDao.getGroups(type));
				roomAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override public void onNBRight() {
		super.onNBRight();
		showLoading();
		IMSyncTask syncTask = new IMSyncTask();
		syncTask.callback = new BaseTask.Callback() {
			@Override public void refresh(Object result) {
				hideLoading();
				// Both lists are cleared and reloaded only when the sync response passes the
				// check; on failure the shown lists stay as they were.
				if(MoaApiHelper.checkResponse(result,true,getActivity())) {
					groupList.clear();
					groupList.addAll(IMMessageDao.getGroups("1"));
					groupAdapter.notifyDataSetChanged();

					roomList.clear();
					roomList.addAll(IMMessageDao.getGroups("2"));
					roomAdapter.notifyDataSetChanged();
				}
			}
		};
		syncTask.start();
	}

	@Override public void segAction(int id) {
		// Segment 0 is the groups list and any other index the discussion groups list.
		if(id == 0){
			type = "1";
			lv_groups.setVisibility(View.VISIBLE);
			lv_rooms.setVisibility(View.GONE);
		}else{
			type = "2";
			lv_groups.setVisibility(View.GONE);
			lv_rooms.setVisibility(View.VISIBLE);
		}
	}
}
