/*
 * Fetches the detail of one item, named by messageItemGuid, from
 * Handle_GetWaitHandleDetail_Done_V6 for the user whose GUID is stored under MOA_KEY_UserGuid.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.action.ServiceUrlProvider;
import com.google.gson.JsonObject;

public class WaitHandleDetailDoneRequest extends AlertUtil
{
    public String messageItemGuid = "";
    
    public WaitHandleDetailDoneRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("MessageItemGuid", messageItemGuid);
        // Unlike WaitHandleDetailRequest, this request does not take its URL from the caller; it
        // reads it from ServiceUrlProvider at run time.
        return MoaApiHelper.postRequest(params, "Handle_GetWaitHandleDetail_Done_V6", ServiceUrlProvider.getServiceUrl());
    }
    
}
