/*
 * Shows the locally stored chat history with one contact or group as pages of itemNums messages,
 * opening on the last page with the list scrolled to its bottom. The arrow buttons page by
 * anchoring on the first or last message shown, while the page-number box reloads a page by its
 * number; all three keep the arrows enabled only where a neighbouring page exists. A non-empty
 * search sets pageNum to 0, hides the arrows and runs LoadChatMsgTask, whose result refresh shows
 * as a plain result list. Tapping a result jumps to the page holding that message, and clearing
 * the query restores the last page, so pageNum below 1 is the shared marker for search mode.
 */
package com.quaralia.mobileim.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.controls.SearchHelper;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.adapter.ChatMsgAdapter;
import com.quaralia.mobileim.adapter.ChatRecordAdapter;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.task.LoadChatMsgTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IMChatRecordActivity extends MOABaseActivity
		implements View.OnClickListener, SearchHelper.SearchListener, BaseTask.RefreshListener {

	private ListView mListView;
	private ChatRecordAdapter mAdapter;
	private List<IMChatMsgModel> mDataArrays = new ArrayList<IMChatMsgModel>();

	private String fromSequenceId;// 对方的guid
	private String fromName;
	private String type;
	private String mySequenceId;

	private LinearLayout llArrows;
	private ImageButton ibLArrows;
	private ImageButton ibRArrows;
	private Button btnGotoPage;
	private EditText etPageNum;

	private TextView tvPageNum;
	// 总条数
	private int totalNum;
	// 页数
	private int pageNum;
	// 总页数
	private int totalPages;
	// 每页Item条数
	private int itemNums = 30;
	/**
	 * Id given to LoadChatMsgTask and checked in refresh to tell its result apart from other
	 * callbacks.
	 */
	private int IMRecord_Search_TaskId = 1;

	private void initData() {
		mySequenceId = PrefUtil.getConfigValue("MOAConfigKeys_SequenceId");
		fromSequenceId = getIntent().getStringExtra("fromSequenceId");
		fromName = getIntent().getStringExtra("fromName");
		type = getIntent().getStringExtra("type");
		getNbBar().setNBTitle(fromName + "(本地)");

		totalNum = IMMessageDao.getMsgCount(fromSequenceId, type);
		// Ceiling division: 61 messages at 30 per page give (61 + 29) / 30 = 3 pages, and 0
		// messages give 0 pages.
		totalPages = (totalNum + itemNums - 1) / itemNums;
		pageNum = totalPages;
		tvPageNum.setText(pageNum + "/" + totalPages);

		// With at most one page there is nothing before the current one, so the left arrow is
		// disabled too; initView already disabled the right arrow because the view opens on the
		// last page.
		if (totalNum < 1 || totalPages < 2) {
			ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
			ibLArrows.setEnabled(false);
		}
		
		mDataArrays = getData();
		mAdapter = new ChatRecordAdapter(this, mDataArrays, mySequenceId);
		mListView.setAdapter(mAdapter);
		// 设置滚动到列表的最后一行
		mListView.setSelection(mListView.getCount() - 1);
	}

	private void initEvents() {
		ibLArrows.setOnClickListener(this);
		ibRArrows.setOnClickListener(this);
		btnGotoPage.setOnClickListener(this);
	}

	/**
	 * Loads page pageNum by number, so pageNum must already be between 1 and totalPages.
	 */
	public List<IMChatMsgModel> getData() {
		List<IMChatMsgModel> datas = IMMessageDao.getMsgsByPage(fromSequenceId, itemNums, pageNum, type);
		return datas;
	}

	/**
	 * Loads itemNums messages next to the message with the given msgid; the left arrow passes the
	 * first shown message with flag 0 and the right arrow the last shown message with flag 1.
	 */
	public List<IMChatMsgModel> getData(String guid, int flag) {
		List<IMChatMsgModel> datas = IMMessageDao.getMsgsByMsgId(fromSequenceId, itemNums, guid, flag, type);
		return datas;
	}

	public void initView() {
		new SearchHelper(getRootView(), this);
		mListView = (ListView) findViewById(R.id.lv);
		ibLArrows = (ImageButton) findViewById(R.id.ib_leftArrows);
		ibRArrows = (ImageButton) findViewById(R.id.ib_rightArrows);
		llArrows = (LinearLayout) findViewById(R.id.ll_arrows);
		btnGotoPage = (Button) findViewById(R.id.btn_gotopage);
		etPageNum = (EditText) findViewById(R.id.et_pagenum);
		tvPageNum = (TextView) findViewById(R.id.tv_pagenum);

		// Disabled up front because initData always opens on the last page, where there is no next
		// page.
		ibRArrows.setEnabled(false);
		ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
	}

	@Override
	public void onClick(View v) {
		if (v == ibLArrows) {
			// The page before is found from the first shown message's msgid, so with nothing shown
			// there is no anchor and the click is ignored.
			if (mDataArrays != null && mDataArrays.size() > 0) {
				// pageNum only feeds the counter and arrow states here; the rows themselves come
				// from the msgid anchor below.
				pageNum--;

				ibRArrows.setEnabled(true);
				ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);

				if (pageNum == 1) {
					ibLArrows.setEnabled(false);
					ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
				} else {
					ibLArrows.setEnabled(true);
					ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				}
				refreshUI(getData(mDataArrays.get(0).msgid, 0));
			}
		} else if (v == ibRArrows) {
			if (mDataArrays != null && mDataArrays.size() > 0) {
				pageNum++;
				ibLArrows.setEnabled(true);
				ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				if (pageNum == totalPages) {
					ibRArrows.setEnabled(false);
					ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
				} else {
					ibRArrows.setEnabled(true);
					ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
				}
				refreshUI(getData(mDataArrays.get(mDataArrays.size() - 1).msgid, 1));
			}
		} else if (v == btnGotoPage) {
			// Jumping is ignored when there is at most one page, since the only page is already
			// shown.
			if (TextUtils.isEmpty(etPageNum.getText()) || totalPages < 2) {
				return;
			}
			int targetPage = Integer.parseInt(etPageNum.getText().toString());
			// Only pages 1 to totalPages are accepted; anything else leaves the view unchanged.
			if (targetPage > totalPages || targetPage <= 0) {
				return;
			}
			pageNum = targetPage;
			// 重新跳转到指定页面
			refreshUI(getData());
			// Arrow states are recomputed from scratch because the jump may land on either end or
			// in the middle.
			if (pageNum == 1) {
				ibLArrows.setEnabled(false);
				ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
			} else if (totalPages > 1) {
				ibLArrows.setEnabled(true);
				ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
			}
			if (pageNum == totalPages) {
				ibRArrows.setEnabled(false);
				ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
			} else if (pageNum < totalPages && totalPages > 1) {
				ibRArrows.setEnabled(true);
				ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_record_activity);
		// initView must run before initData, which writes to the page label, the arrows and the
		// list found there.
		initView();
		initEvents();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.release();
	}

	@Override
	public void refresh(int what, Object obj) {
		// The loading indicator is hidden for every callback, including a result that is then
		// dropped.
		hideLoading();
		// A result that arrives after the query was cleared (pageNum restored) is dropped.
		if (what == IMRecord_Search_TaskId && pageNum < 1) {
			showSearchResultUI((List<IMChatMsgModel>) obj);
		}
	}

	/**
	 * mDataArrays is refilled in place rather than replaced, so the list object passed to
	 * ChatRecordAdapter stays the same one.
	 */
	public void refreshUI(List<IMChatMsgModel> datas) {
		tvPageNum.setText(pageNum + "/" + totalPages);
		mDataArrays.clear();
		mDataArrays.addAll(datas);
		mAdapter.notifyDataSetChanged();
		// Clears the divider that showSearchResultUI sets for search results.
		mListView.setDivider(null);
		mListView.setSelection(mListView.getCount() - 1);

	}

	@Override
	public void search(String query) {
		// 显示返回整个历史记录
		if (query.length() == 0) {
			// Only acts when a search had set pageNum to 0; an empty query while browsing pages
			// changes nothing.
			if (pageNum < 1) {
				pageNum = totalPages;
				tvPageNum.setText(pageNum + "/" + totalPages);
				llArrows.setVisibility(View.VISIBLE);
				ibRArrows.setEnabled(false);
				ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
				ibLArrows.setEnabled(true);
				ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				if (totalNum < 1 || totalPages < 2) {
					ibLArrows.setEnabled(false);
					ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
				}
				mDataArrays.clear();
				mDataArrays.addAll(getData());
				// A new ChatRecordAdapter is needed because showSearchResultUI put a
				// ChatMsgAdapter and its result listener on the list.
				mAdapter = new ChatRecordAdapter(this, mDataArrays, mySequenceId);
				mListView.setAdapter(mAdapter);
				mListView.setDivider(null);
				mListView.setOnItemClickListener(null);
			}
		} else {
			showLoading();
			// pageNum 0 marks search mode: refresh only shows results while it is below 1, and the
			// empty-query branch uses it to know a restore is needed.
			pageNum = 0;
			llArrows.setVisibility(View.GONE);
			// 在数据库中查询
			LoadChatMsgTask searchTask = new LoadChatMsgTask(IMRecord_Search_TaskId, this);
			searchTask.keyword = query;
			searchTask.sessionId = fromSequenceId;
			searchTask.chatType = type;
			searchTask.start();
		}
	}

	public void showSearchResultUI(final List<IMChatMsgModel> list) {
		// The page list is emptied while results are shown, so it no longer holds rows from the
		// page.
		mDataArrays.clear();
		final ChatMsgAdapter adapter = new ChatMsgAdapter(this, list, false);
		mListView.setDivider(getResources().getDrawable(R.drawable.img_line));
		mListView.setAdapter(adapter);
		mListView.setSelection(0);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				llArrows.setVisibility(View.VISIBLE);

				// sumCount is the tapped message's position among the session's messages; for
				// example 65 gives page 65 / 30 + 1 = 3 and row 65 % 30 = 5 on that page.
				int sumCount = IMMessageDao.getMsgPosition(fromSequenceId,
						list.get(position).sendtime, type);

				pageNum = sumCount / itemNums + 1;
				int pageNumSelection;// ListView选择的项位置
				// With at most one page of messages the position itself is the row, since every
				// message is on page 1.
				if (totalNum > itemNums) {
					pageNumSelection = sumCount % itemNums;
				} else {
					pageNumSelection = sumCount;
				}
				tvPageNum.setText(pageNum + "/" + totalPages);
				// 重新跳转到指定页面，将数据显示到listview
				mDataArrays = getData();
				mAdapter = new ChatRecordAdapter(getActivity(), mDataArrays, mySequenceId);
				mListView.setAdapter(mAdapter);
				mListView.setDivider(null);
				mListView.setSelection(pageNumSelection);
				// Empties the result list after it has been replaced by the page adapter, and drops
				// this listener with it.
				list.clear();
				mListView.setOnItemClickListener(null);
				// 设置可用

				ibRArrows.setEnabled(true);
				ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
				ibLArrows.setEnabled(true);
				ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);

				if (pageNum == totalPages) {
					ibRArrows.setEnabled(false);
					ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
				}
				if (pageNum == 1) {
					ibLArrows.setEnabled(false);
					ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
				}
			}
		});

	}

}
