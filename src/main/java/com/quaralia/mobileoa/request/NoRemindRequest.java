/*
 * Sends OnlineMessage_NoRemind_V6 a MessageInfoList built from the GUIDs in messageItemGuids.
 * runTask puts the array from buildMessageInfoList into the request body.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class NoRemindRequest extends AlertUtil
{
    public String[] messageItemGuids;
    
    public NoRemindRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        JsonArray jsonArray = buildMessageInfoList();
        params.add("MessageInfoList", jsonArray);
        return MoaApiHelper.requestInterface(params, "OnlineMessage_NoRemind_V6");
    }
    
    /**
     * Each GUID becomes one element holding a MessageInfo object with an empty MessageType and
     * that GUID, in array order. For example, two GUIDs give two elements, a duplicate GUID gives
     * a duplicate element, an empty array gives an empty list, and a null array throws
     * NullPointerException at the loop.
     */
    public JsonArray buildMessageInfoList()
    {
        JsonArray jsonArray = new JsonArray();
        for (String guid : messageItemGuids)
        {
            JsonObject itemJson = new JsonObject();
            JsonObject messageJson = new JsonObject();
            messageJson.addProperty("MessageType", "");
            messageJson.addProperty("MessageItemGuid", guid);
            itemJson.add("MessageInfo", messageJson);
            jsonArray.add(itemJson);
        }
        return jsonArray;
    }
    
}
