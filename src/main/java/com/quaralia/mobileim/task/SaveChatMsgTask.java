/*
 * Reads messages rather than writing them. With no msgModel it fetches unread messages for userId,
 * receiverId and chatType; otherwise it loads those before msgModel for userId and chatType.
 */
package com.quaralia.mobileim.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.model.IMChatMsgModel;

public class SaveChatMsgTask extends BaseTask {
    public String userId;
    public String receiverId;
    public int    chatType;

    public IMChatMsgModel msgModel;

    @Override
    public Object execute() {
        if (msgModel == null) {
            //若msgModel为null，则加载当前操作用户的未读消息
            return IMMessageDao.fetchUnreadMessages(userId, receiverId, chatType);
        }
        return IMMessageDao.loadMessagesBefore(msgModel, userId, chatType);
    }
}
