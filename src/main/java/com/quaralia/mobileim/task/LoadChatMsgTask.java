/*
 * Background task that searches stored messages by keyword within one session and chat type. The
 * caller sets keyword, sessionId and chatType before it runs, and a failing query yields an empty
 * list rather than null.
 */
package com.quaralia.mobileim.task;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.model.IMChatMsgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 为聊天界面加载消息内容的 
 */
public class LoadChatMsgTask extends AlertUtil {
    public String sessionId;
    public String keyword;
    public String chatType;

    public LoadChatMsgTask(int taskId, RefreshListener refreshListener) {
        super(taskId, refreshListener);
    }

    @Override
    public Object runTask() {
        //加载当前操作用户，会话id，会话类型下的聊天内容
        List<IMChatMsgModel> list = new ArrayList<IMChatMsgModel>();
        try {
            list = IMMessageDao.searchMessages(keyword, sessionId, chatType);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
