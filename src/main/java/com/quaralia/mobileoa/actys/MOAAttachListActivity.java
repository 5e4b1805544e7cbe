/*
 * Lists attachments passed in the intent and opens or downloads one on tap or long press. For some
 * attachment types the user can also swipe a row to delete it on the server. Each row is a string
 * map keyed by the public constants; mData holds the rows and AttachAdapter renders them. Deletion
 * takes two steps: the swipe handler stores the row index in delindex and sends the request
 * through ServiceUrlProvider, and refresh removes that row only when the delete task reports
 * success. Opening goes through preFile, which shows an online preview page when preview is
 * enabled and otherwise downloads the file.
 */
package com.quaralia.mobileoa.actys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.quaralia.frame.R;
import com.quaralia.frame.common.ResultDealer;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.format.FormatUtils;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.frame.core.utils.DialogUtils;
import com.quaralia.mobileoa.action.DensityUtils;
import com.quaralia.mobileoa.action.DownloadAction;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.action.ServiceUrlProvider;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附件列表界面，点击预览或下载附件，部分附件类型支持滑动删除
 */
public class MOAAttachListActivity extends MOABaseActivity implements
		AlertUtil.RefreshListener {

	@InjectView(R.id.lv)
	SwipeMenuListView lv;

	/**
	 * One map per attachment, taken from the "attachList" extra. List-view positions are indexes
	 * into this list.
	 */
	private List<HashMap<String, String>> mData;
	private AttachAdapter mAdapter;

	private DensityUtils densityUtils; // 得到图标类
	DownloadAction downLoadAction; // 下载类
	ServiceUrlProvider moaTodoAction;

	/**
	 * Map keys for each attachment entry. The click handlers also look up "AttachDownLoadUrl" and
	 * "AttachFileName" as literal strings, so the values must stay equal.
	 */
	public static final String AttachDownLoadUrl = "AttachDownLoadUrl";
	public static final String AttachFileSize = "AttachFileSize";
	public static final String AttachFileName = "AttachFileName";
	public static final String AttachGuid = "attachguid";
	public static final String IsBigFile = "IsBigFile";

	/**
	 * Passed unchanged to every download call.
	 */
	private String Type = "";// 消息类型
	private String TodoMessageItemGuid = "";
	private String attachtype = "";
	/**
	 * -1 means no delete is pending; otherwise it is the row dropped once the delete succeeds.
	 */
	private int delindex = -1;// 删除附件的索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_email_addattach_layout);
		moaTodoAction = new ServiceUrlProvider(this);
		downLoadAction = new DownloadAction(this);
		Type = getIntent().getStringExtra("type");
		// Without a message item guid no swipe menu is installed, and rows cannot be deleted.
		if (getIntent().hasExtra("messageitemguid")) {
			TodoMessageItemGuid = getIntent().getStringExtra("messageitemguid");
			attachtype = getIntent().getStringExtra("attachtype");
			// 只有这两种附件类型可以滑动删除
			if (attachtype.equals("40") || attachtype.equals("30")) {
				SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						// create "delete" item
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getActivity().getApplicationContext());
						// set item background
						deleteItem.setBackground(new ColorDrawable(Color.rgb(
								0xC9, 0xC9, 0xCE)));
						// set item width
						deleteItem.setWidth(DensityUtils.dpToPx(90,
								getActivity()));
						deleteItem.setTitle("删除");
						deleteItem.setTitleSize(18);
						deleteItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(deleteItem);
					}
				};
				// set creator
				lv.setMenuCreator(creator);
				lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The menu has a single item, so index 0 is the delete button.
						switch (index) {
						case 0:
							// Stored before the request so that refresh later knows which row to
							// drop. A second swipe before the reply replaces it.
							delindex = position;
							HashMap<String, String> map = mData.get(position);
							// 删除待办事宜中的附件
							moaTodoAction.deleteAttach(TodoMessageItemGuid,
									map.get(AttachGuid));
							break;
						}
					}
				});
			}
		}

		getNbBar().setNBTitle("附件");
		densityUtils = new DensityUtils(this);
		initView();
	}

	private void initView() {
		// The serialized extra is cast without checking. A missing extra falls back to an empty
		// list, so the adapter never sees null.
		mData = (List<HashMap<String, String>>) getIntent().getSerializableExtra(
				"attachList");
		if (mData == null) {
			mData = new ArrayList<HashMap<String, String>>();
		}
		mAdapter = new AttachAdapter();
		lv.setAdapter(mAdapter);
	}

	@OnItemClick(R.id.lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String attachurl = mData.get(position).get("AttachDownLoadUrl");
		if (TextUtils.isEmpty(attachurl)) {
			ToastUtil.show(getActivity(), "下载地址错误");
			return;
		}
		// Relative addresses are joined to the interface URL. Example: "files/a.doc" becomes
		// getInterfaceUrl("") + "/" + "files/a.doc", since File.separator is "/" on Android.
		if (!attachurl.startsWith("http")) {
			attachurl = MoaApiHelper.getInterfaceUrl("") + File.separator
					+ attachurl;
		}
		preFile(attachurl,mData.get(position).get("AttachFileName"));

	}

	//文件预览
	private void preFile(String  FileUrl,String FileName){
		if(MOABaseInfo.isPreFileEnable()){
			// The preview server prefix and the file URL are joined as plain strings, without
			// encoding.
			String pageUrl=MOABaseInfo.getPreFileServer()+FileUrl;
			Intent intent=new Intent();
			intent.setClass(this,MOAFilePreActivity.class);
			intent.putExtra("PAGE_URL",pageUrl);
			startActivity(intent);
		}else {
			downLoadAction.download(FileUrl, FileName, Type, true);
		}
	}
	@OnItemLongClick(R.id.lv)
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		String[] items = new String[]{"预览","下载"};
		if(!MOABaseInfo.isPreFileEnable()){
			items = new String[]{"下载"};
		}
		final String[] finalItem=items;
		DialogUtils.showItemsDialog(getActivity(), "", true, items,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String attachurl = mData.get(position).get(
								"AttachDownLoadUrl");
						if (TextUtils.isEmpty(attachurl)) {
							ToastUtil.show(getActivity(), "下载地址错误");
							return;
						}
						if (!attachurl.startsWith("http")) {
							attachurl = MoaApiHelper.getInterfaceUrl("")
									+ File.separator + attachurl;
						}
						String filename=mData.get(position).get("AttachFileName");
						// Comparing the label rather than the index keeps the choice right whether
						// the dialog shows one item or two. With preview disabled, index 0 is the
						// download item.
						if("预览".equals(finalItem[which])){
							preFile(attachurl,filename);
						}else{
							downLoadAction.download(attachurl, filename,Type, true);
						}
					}
				});
		// Returning true consumes the long press, so the normal item click does not also fire.
		return true;

	}

	@Override
	public void refresh(final int taskId, Object data) {
		// Only the success handler is supplied; the other three handler arguments are null.
		new ResultDealer(this, (JsonObject) data, new ResultDealer.SuccessHandler() {
			@Override
			public void deal() {
				switch (taskId) {
				case ServiceUrlProvider.DeleteAttach_TaskID:
					ToastUtil.show(MOAAttachListActivity.this, "删除成功");
					
					// The range check skips removal if the stored index no longer fits the current
					// list.
					if (delindex > -1
							&& delindex < mData.size()) {
						mData.remove(delindex);
						mAdapter.notifyDataSetChanged();
					}
					
					break;
				}
			}
		}, null, null, null).handle();
	}

	class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they shift after a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(getActivity().getApplicationContext(),
						R.layout.moa_email_addattach_adapter, null);
				// The holder's constructor stores itself as the view's tag, which the next line
				// reads back for both new and recycled views.
				new ViewHolder(convertView);
			}
			final ViewHolder vh = (ViewHolder) convertView.getTag();
			HashMap<String, String> data = getItem(position);
			vh.iv_icon.setImageBitmap(densityUtils.getFileIcon(data
					.get(AttachFileName)));
			vh.tv_name.setText(data.get(AttachFileName));
			String attachSize = data.get(AttachFileSize);
			// The size is kept as a string in the map and formatted for display by FormatUtils.
			vh.tv_length.setText(FormatUtils.formatSize(attachSize));
			return convertView;
		}
		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;
			TextView tv_length;

			public ViewHolder(View root) {
				iv_icon = (ImageView) root.findViewById(R.id.ivAttachIcon);
				tv_name = (TextView) root.findViewById(R.id.tvFileName);
				tv_length = (TextView) root.findViewById(R.id.tvFileLength);
				root.setTag(this);
			}
		}

	}
}
