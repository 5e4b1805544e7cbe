/*
 * Shows the members of one group or discussion group named by the "groupId" and "type" intent
 * extras. Members cached in IMMessageDao are shown at once, then GroupMembersTask runs; when
 * refresh gets a true result the list is reloaded from the DAO, and pull-to-refresh repeats the
 * task. Each row shows the member's name, marked when they are an administrator, with an avatar
 * loaded from a URL built from the member's guid. Tapping a member looks them up in the address
 * book and opens their contact detail screen, or shows a message when no entry is found.
 */
package com.quaralia.mobileim.actys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.image.ImageOptionsUtil;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.model.IMGroupMemberModel;
import com.quaralia.mobileim.task.GroupMembersTask;
import com.quaralia.mobileoa.action.AddressBookAction;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.HashMap;
import java.util.List;

public class IMGroupsMemberActivity extends MOABaseActivity implements BaseTask.RefreshListener{

	/**
	 * A constant value, so it can serve as the case label in refresh to match this task's result.
	 */
	public final int  GetGroupMembers_TaskId= 0;
	
	private String groupId,type;//讨论组的 guid
	@InjectView(R.id.im_lv)ListView lv;
	@InjectView(R.id.swipeRefreshLayout)SwipeRefreshLayout refreshLayout;
	private List<IMGroupMemberModel> memberList;
	private MyAdapter adapter;
	
	private void getGroupMembers(){
		GroupMembersTask membersTask = new GroupMembersTask(GetGroupMembers_TaskId,this);
		membersTask.groupId = groupId;
		membersTask.type = type;
		membersTask.start();
	}
	
	private void initData(){
		type = getIntent().getStringExtra("type");
		groupId = getIntent().getStringExtra("groupId");
		// Must be loaded before the adapter is set, because getCount reads memberList directly.
		memberList = IMMessageDao.getGroupMembers(groupId,type);
		
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		if("1".equals(type)){
			getNbBar().setNBTitle("群成员");
		}else if("2".equals(type)){
			getNbBar().setNBTitle("讨论组成员");
		}
		getGroupMembers();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_currentfriends_activity);
		// The pull-to-refresh listener is set up before initData starts the first load.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				getGroupMembers();
			}
		});
		initData();
	}
	
	@OnItemClick(R.id.im_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The member id is mapped to a user guid, which the address book is queried by.
		String guid = IMMessageDao.getUserGuid(memberList.get(position).memberid);
		HashMap<String, Object> user = new AddressBookAction(this).getUserByGuid(guid);
		// An empty map means the contact is not in the local address book, so the user is asked to
		// sync first.
		if (!user.isEmpty()) {
			Intent intent = new Intent(getActivity(), MOAContactsDetailActivity.class);
			intent.putExtra("userMap", user);
			startActivity(intent);
		} else {
			ToastUtil.show(getContext(), "个人信息异常,请先同步数据!");
		}
	}
	
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private int width,height;
		private ImageLoader imageLoader;

		/**
		 * The screen size is kept as the target size used to build memory-cache keys when an
		 * avatar fails to load.
		 */
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// 屏幕参数信息
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			width = metrics.widthPixels;
			height = metrics.heightPixels;

			imageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A single holder field reused by every getView call; it holds the row being bound only
		 * during that call.
		 */
		ViewHolder holder=null;
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row view is inflated only when none is recycled; a recycled row carries its
			// holder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.im_groups_item_view, null);
				holder.img = (RoundedImageView)convertView.findViewById(R.id.iv_icon);
				holder.title=(TextView)convertView.findViewById(R.id.tv_title);
				holder.img.setImageResource(R.drawable.img_man_head_bg);
				convertView.setTag(holder);
			}else{ 
				holder = (ViewHolder)convertView.getTag();
			}
			
			String name = memberList.get(position).name;
			// An ismanager value of "1" adds the administrator suffix to the name.
			String aliasname = "1".equals(memberList.get(position).ismanager)?name+"(管理员)":name; 
			holder.title.setText(aliasname);
			String contactid = IMMessageDao.getUserGuid(memberList.get(position).memberid);
			String pictureUrl = MoaApiHelper.getUserPictureUrl(contactid);
			imageLoader.displayImage(pictureUrl, holder.img, ImageOptionsUtil.getOptions(R.drawable.img_man_head_bg), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure the default head image is put in the memory cache under the key
					// for this URL and target size, unless that key is already there, so later
					// lookups of the same URL at that size find a cached bitmap.
					ImageView imgview = (ImageView) view;
					ImageViewAware awareView = new ImageViewAware(imgview);
					ImageSize targetSize = new ImageSize(width, height);
					String key = MemoryCacheUtils.generateKey(imageUri,
							ImageSizeUtils.defineTargetSizeForView(awareView, targetSize));
					if (imageLoader.getMemoryCache().get(key) == null) {
						Bitmap bmp = BitmapFactory.decodeResource(
								IMGroupsMemberActivity.this.getResources(), R.drawable.img_man_head_bg);
						imageLoader.getMemoryCache().put(key, bmp);
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
			});
			
			return convertView;
		}
	}
	public final class ViewHolder{
        public RoundedImageView img;
        public TextView title;
    }

	@Override public void refresh(int taskId, Object result) {
		// The refresh spinner is stopped for every callback, whether or not the load succeeded.
		refreshLayout.setRefreshing(false);
		switch (taskId) {
			case GetGroupMembers_TaskId:
				// The task reports success as a Boolean; only then is memberList refilled in place
				// from the DAO.
				if((Boolean)result){
					memberList.clear();
					memberList.addAll(IMMessageDao.getGroupMembers(groupId,type));
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.show(getContext(), "成员信息刷新失败!");
				}
			default:
				break;
		}
	}
}
