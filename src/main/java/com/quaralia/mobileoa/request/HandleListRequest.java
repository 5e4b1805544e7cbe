/*
 * Requests one page of handled items for the stored user from Handle_GetHandleList_YiBan_V6,
 * filtered by keyword and handle type. It posts through postRequest to the URL that
 * ServiceUrlProvider returns at run time, not through requestInterface.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.action.ServiceUrlProvider;
import com.google.gson.JsonObject;

public class HandleListRequest extends AlertUtil
{
    public String keyWord;
    public String handleType;
    /**
     * The page index and page size are kept and sent as strings. Nothing here parses or
     * range-checks them, so the caller must supply values the server accepts.
     */
    public String currentPageIndex;
    public String pageSize;
    
    public HandleListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("KeyWord", keyWord);
        params.addProperty("HandleType", handleType);
        params.addProperty("CurrentPageIndex", currentPageIndex);
        params.addProperty("PageSize", pageSize);
        return MoaApiHelper.postRequest(params, "Handle_GetHandleList_YiBan_V6", ServiceUrlProvider.getServiceUrl());
    }
    
}
