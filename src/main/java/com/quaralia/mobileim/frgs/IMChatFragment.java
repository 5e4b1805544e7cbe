/*
 * Shows the list of recent conversations from IMMessageDao, sorted, and handles taps, swipe
 * actions, pull-to-refresh and the title-bar menu. onActivityCreated sets the layout, builds the
 * title bar and the two-item swipe menu, wires the listeners, and creates the message sender.
 * onResume and receiveMessageAction then refill currentMsgList in place and either create the
 * ChatMsgAdapter or notify it. Taps, swipe actions and side-menu actions first hand the affected
 * messages to ImMessageSender or IMChatUtils, and then change the database and the list.
 * Pull-to-refresh runs an OfflineSyncTask, and its callback reloads the list and recomputes the
 * main tab's unread badge.
 */
package com.quaralia.mobileim.frgs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.SideMenu;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.task.BaseTask.Callback;
import com.quaralia.frame.core.utils.DialogUtils;
import com.quaralia.frame.core.utils.IMNotifyUtils;
import com.quaralia.mobileim.adapter.ChatMsgAdapter;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.action.ImMessageSender;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.DensityUtils;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mobileim.task.OfflineSyncTask;
import com.quaralia.mobileim.task.ServerTimeSyncer;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息列表界面
 *
 */
public class IMChatFragment extends MOABaseFragment implements
        AdapterView.OnItemClickListener {

    @InjectView(R.id.im_lv)
    SwipeMenuListView listView;// 主列表
    private ChatMsgAdapter cfAdapter;

    /**
     * This is the list given to the adapter and read by position in the click handlers. Every
     * refresh clears and refills this same instance rather than replacing it, then calls
     * notifyDataSetChanged, so list positions and adapter rows stay aligned.
     */
    private List<IMChatMsgModel> currentMsgList = new ArrayList<>();

    /**
     * Set in initData. It decides which side of a one-to-one message is the other party, and it is
     * sent with every report and upload.
     */
    private String mySequenceId;// 当前用户id

    @InjectView(R.id.ll_reconncet)
    LinearLayout llReconncet;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;

    private ImMessageSender sendMsg;

    private SideMenu sideMenu;

    /**
     * Sorts with Collections.sort, so the order comes from IMChatMsgModel's own compareTo.
     */
    private List<IMChatMsgModel> getData() {
        List<IMChatMsgModel> models = IMMessageDao.getRecentChats();
        Collections.sort(models);
        return models;
    }

    /**
     * Runs after initEvent in onActivityCreated. The listeners read sendMsg and mySequenceId only
     * when they fire, so these need to be set before the first user interaction.
     */
    private void initData() {
        sendMsg = new ImMessageSender(getContext());
        mySequenceId = IMUserHelper.getCurrentSequenceId();
    }

    private void initEvent() {
        listView.setOnItemClickListener(this);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            // Position indexes currentMsgList. Index is the menu item's place in the order the
            // creator in initViews added it: 0 is mark as read, 1 is delete.
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                String chatType = currentMsgList.get(position).chattype;
                String sequenceIdToPull;
                String sendId = currentMsgList.get(position).sender_userid;
                String receId = currentMsgList.get(position).receiver_userid;
                // For chat type "0" the other party is whichever side is not the current user.
                // With mySequenceId "A", sender "A" and receiver "B", the result is "B". With
                // sender "B" and receiver "A", it is also "B". Other chat types always use the
                // receiver id.
                if ("0".equals(chatType)) {
                    sequenceIdToPull = mySequenceId.equals(sendId) ? receId
                            : sendId;
                } else {
                    sequenceIdToPull = receId;
                }
                // The upload happens for both menu actions and before the database is changed.
                IMChatUtils.uploadToRoom(currentMsgList.get(position),
                        mySequenceId, sendMsg);
                if (index == 0) {// 已读
                    IMMessageDao.markMessagesRead(chatType, sequenceIdToPull);
                } else if (index == 1) {
                    // The row is dropped from the in-memory list only when deleteFriend returns 1.
                    // Any other result leaves the row in place, and it is redrawn below.
                    if (1 == IMMessageDao.deleteFriend(sequenceIdToPull,
                            chatType)) {
                        currentMsgList.remove(position);
                    }
                }
                cfAdapter.notifyDataSetChanged();
                // The badge is recomputed from the database after either action, and the
                // notification for that conversation is then cancelled.
                FrmMainTabbarFragment.mainTabbarFragment.changeTips(
                        MOABaseInfo.needWXX(),
                        IMMessageDao.countUnreadMessages() + "");
                IMNotifyUtils.cancelNotification(sequenceIdToPull, chatType,
                        getContext());
            }
        });

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // topCount 0 and the current user's id are set before start. The callback's result
                // is read as a Boolean success flag.
                OfflineSyncTask offlineSyncTask = new OfflineSyncTask();
                offlineSyncTask.userId = IMUserHelper.getCurrentSequenceId();
                offlineSyncTask.imAction = sendMsg;
                offlineSyncTask.topCount = 0;
                offlineSyncTask.callback = new Callback() {

                    @Override
                    public void refresh(Object result) {
                        // The spinner is stopped on success and on failure alike. A successful
                        // sync reloads the list through receiveMessageAction(null) and refreshes
                        // the unread badge, while a failure only shows a toast.
                        mSwipeLayout.setRefreshing(false);
                        if ((Boolean) result) {
                            receiveMessageAction(null);
                            FrmMainTabbarFragment.mainTabbarFragment
                                    .changeTips(MOABaseInfo.needWXX(),
                                            IMMessageDao.countUnreadMessages()
                                                    + "");
                        } else {
                            ToastUtil.show(getActivity(), "离线消息获取失败");
                        }
                    }
                };
                offlineSyncTask.start();
            }
        });

        listView.setSwipeRefreshLayout(mSwipeLayout);

    }

    /**
     * Hides the back button, turns the right title-bar button into the side-menu trigger handled
     * by onNBRight, and installs the swipe-menu creator.
     */
    private void initViews() {
        getNbBar().setNBTitle("微消息");
        getNbBar().nbBack.setVisibility(View.GONE);
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);


        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The menu's items are cleared before the two items are added, so each menu ends
                // up with exactly these two. Their order fixes the index values checked in
                // onMenuItemClick.
                menu.clearMenuItems();

                // create "mark as read" item
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity()
                        .getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
                        206)));
                // set item width
                openItem.setWidth(DensityUtils.dpToPx(90, getContext()));
                // set item title
                openItem.setTitle("标为已读");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
                        .getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(DensityUtils.dpToPx(90, getContext()));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

    }

    /**
     * The init methods come after setLayout, and each one uses the title bar, listView or
     * mSwipeLayout. The server time is synced once each time the activity is created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLayout(R.layout.im_currentfriends_activity);

        initViews();
        initEvent();
        initData();
        ServerTimeSyncer.syncServerTime();
    }

    /**
     * Sends a report with code "2" for the tapped conversation, then opens the chat screen for the
     * other party.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        IMChatMsgModel chatMsgModel = currentMsgList.get(pos);
        sendMsg.sendReportMessage(chatMsgModel, mySequenceId, "2");
        String chatType = chatMsgModel.chattype;

        // Unlike the swipe handler, this rule checks the receiver. For type "0", if the current
        // user is the receiver the peer is the sender, otherwise the receiver is used. With
        // mySequenceId "A", sender "B" and receiver "A", the result is "B".
        String sequenceId = "0".equals(chatType)
                && mySequenceId.equals(chatMsgModel.receiver_userid) ? chatMsgModel.sender_userid
                : chatMsgModel.receiver_userid;
        String chatName = IMMessageDao.getSenderOrGroupName(sequenceId,
                chatType);

        Intent intent = new Intent(getContext(), IMChattingActivity.class);
        // The chat screen receives the peer id, the display name looked up for it, and the chat
        // type under these three extra keys.
        intent.putExtra("fromSequenceId", sequenceId);
        intent.putExtra("fromName", chatName);
        intent.putExtra("type", chatType);
        startActivity(intent);
    }


    /**
     * The side menu is built on first use and then reused. Its positions 0, 1 and 2 follow the
     * order of menuList and menuImgs.
     */
    @Override
    public void onNBRight() {
        if (sideMenu == null) {
            String menuList[] = {"清空列表", "忽略未读", "清空记录"};
            int menuImgs[] = {R.drawable.img_im_clearrecent, R.drawable.img_im_read, R.drawable.img_im_clearsql};

            sideMenu = new SideMenu(getActivity(), getNbBar().nbRight, menuList, menuImgs,
                    new IconClickListener() {
                        @Override
                        public void iconClick(int position) {
                            switch (position) {
                                case 0:
                                    DialogUtils.showConfirmDialog(getContext(),
                                            "清空消息列表", "清空消息列表后聊天记录依然保存,确定清空？", true,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Clearing the list uploads the current rows first,
                                                    // then calls deleteFriend with null id and type,
                                                    // resets the badge to an empty string, and empties
                                                    // the in-memory list. The dialog text says message
                                                    // history is kept.
                                                    IMChatUtils.uploadMessages(
                                                            currentMsgList,
                                                            mySequenceId,
                                                            sendMsg);
                                                    IMMessageDao.deleteFriend(
                                                            null, null);
                                                    FrmMainTabbarFragment.mainTabbarFragment
                                                            .changeTips(
                                                                    MOABaseInfo.needWXX(),
                                                                    "");
                                                    currentMsgList.clear();
                                                    cfAdapter.notifyDataSetChanged();
                                                }
                                            }, null);
                                    break;
                                case 1:
                                    // Marking all as read has no confirmation step. It keeps every
                                    // row, redraws them, resets the badge, and removes all
                                    // notifications.
                                    IMChatUtils.uploadMessages(currentMsgList, mySequenceId, sendMsg);
                                    IMMessageDao.markAllRead();
                                    cfAdapter.notifyDataSetChanged();
                                    FrmMainTabbarFragment.mainTabbarFragment
                                            .changeTips(
                                                    MOABaseInfo.needWXX(),
                                                    "");
                                    IMNotifyUtils
                                            .clearAllNotifications(getContext());
                                    break;
                                case 2:
                                    DialogUtils.showConfirmDialog(getContext(),
                                            "清空聊天记录", "聊天记录清空后无法恢复,确定清空所有聊天记录？",
                                            true,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Clearing history also uploads first, then calls
                                                    // IMMessageDao.clearAll. The list and badge are
                                                    // reset the same way as for position 0.
                                                    IMChatUtils.uploadMessages(
                                                            currentMsgList,
                                                            mySequenceId,
                                                            sendMsg);
                                                    IMMessageDao
                                                            .clearAll();
                                                    FrmMainTabbarFragment.mainTabbarFragment
                                                            .changeTips(
                                                                    MOABaseInfo.needWXX(),
                                                                    "");
                                                    currentMsgList.clear();
                                                    cfAdapter.notifyDataSetChanged();
                                                }
                                            }, null);
                                    break;
                            }
                        }
                    });
        }
        sideMenu.show();
    }

    /**
     * Reloads the list from the database on every resume. A new adapter is built when none exists
     * or when the existing one was made for a different activity instance, and otherwise the
     * existing adapter is just notified.
     */
    @Override
    public void onResume() {
        super.onResume();

        currentMsgList.clear();
        currentMsgList.addAll(getData());

        if( cfAdapter == null || getActivity() != cfAdapter.getActivity() ){
            cfAdapter = new ChatMsgAdapter(getActivity(), currentMsgList, true);

            listView.setAdapter(cfAdapter);
        }else{
            cfAdapter.notifyDataSetChanged();
        }

    }


    /**
     * 更新消息列表
     */
    public void receiveMessageAction(String msgSerialId) {

        // msgSerialId is not read, and the whole list is reloaded. When no adapter exists yet and
        // the fragment has no activity, nothing happens and the list is filled by the next
        // onResume.
        if (cfAdapter == null) {
            if (getActivity() != null) {
                currentMsgList.clear();
                currentMsgList.addAll(getData());
                cfAdapter = new ChatMsgAdapter(getActivity(), currentMsgList, true);
                listView.setAdapter(cfAdapter);
            }
        } else {
            currentMsgList.clear();
            currentMsgList.addAll(getData());
            cfAdapter.notifyDataSetChanged();
        }

    }
}
