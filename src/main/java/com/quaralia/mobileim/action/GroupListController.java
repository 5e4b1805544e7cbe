/*
 * Keeps a group list screen in step with the server. Pulling to refresh runs a sync task; on a
 * good response the shared list passed in is cleared and refilled in place with type "1" groups,
 * then type "2" groups, and the adapter is told to redraw. Tapping a row opens the chat if the
 * group still exists locally, or drops the row. refreshGroups runs the same sync without touching
 * any list.
 */
package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.BaseAdapter;

import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.task.BaseTask.Callback;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.task.IMSyncTask;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.actys.MOABaseFragment;

import java.util.List;

public class GroupListController {
	private Context context;
	private List<IMGroupInfoModel> groups;
	private BaseAdapter adapter;

	/**
	 * The list is kept by reference, so the adapter must read from this same list object for
	 * refreshes and removals to show.
	 */
	public GroupListController(final MOABaseFragment fragment, final SwipeRefreshLayout refreshLayout, List groups, final BaseAdapter adapter) {
		this.context = fragment.getActivity();
		this.groups = groups;
		this.adapter = adapter;
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 重新加载群组
				IMSyncTask task = new IMSyncTask();
				task.callback = new Callback() {

					@Override
					public void refresh(Object response) {
						// The spinner is stopped before the response is checked, so it also stops
						// when the sync fails.
						refreshLayout.setRefreshing(false);
						// 判断结果，如果成功则重新加载群列表并显示
						if (MoaApiHelper.checkResponse(response, true, fragment.getActivity())) {
							GroupListController.this.groups.clear();
							GroupListController.this.groups.addAll(IMMessageDao.getGroups("1"));
							GroupListController.this.groups.addAll(IMMessageDao.getGroups("2"));
							adapter.notifyDataSetChanged();
						}
					}
				};
				task.start();
			}
		});

	}

	public static void refreshGroups(final Context context) {
		IMSyncTask task = new IMSyncTask();
		task.callback = new Callback() {

			@Override
			public void refresh(Object response) {
				MoaApiHelper.checkResponse(response, true, context);
			}
		};
		task.start();
	}

	public void onGroupClick(int position) {
		IMGroupInfoModel model = groups.get(position);
		String type = model.type;
		// The three extras tell the chat screen the chat type, the group id and the title to show.
		if (IMMessageDao.isGroupExist(model.groupid, type)) {
			Intent intent = new Intent(context, IMChattingActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("fromSequenceId", model.groupid);
			intent.putExtra("fromName", model.groupname);
			context.startActivity(intent);
		} else {
			ToastUtil.show(context, "该群组已被解散");
			GroupListController.this.groups.remove(position);
			adapter.notifyDataSetChanged();
		}
	}
}
