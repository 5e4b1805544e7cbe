/*
 * Requests one page of pending items for the stored user from Handle_GetUnHandleList_V6, filtered
 * by message type, keyword and handle type. Like HandleListRequest, it posts through postRequest
 * to the URL that ServiceUrlProvider returns at run time.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.action.ServiceUrlProvider;
import com.google.gson.JsonObject;

public class UnHandleListRequest extends AlertUtil
{
    public String messageType;
    public String keyWord;
    public String handleType;
    public String currentPageIndex;
    public String pageSize;
    
    public UnHandleListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        // Every field is public with no default, so any one left unset is sent as JsonNull,
        // including the string page index and page size.
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("MessageType",messageType);
        params.addProperty("KeyWord", keyWord);
        params.addProperty("HandleType", handleType);
        params.addProperty("CurrentPageIndex", currentPageIndex);
        params.addProperty("PageSize", pageSize);
        return MoaApiHelper.postRequest(params, "Handle_GetUnHandleList_V6", ServiceUrlProvider.getServiceUrl());
    }
    
}
