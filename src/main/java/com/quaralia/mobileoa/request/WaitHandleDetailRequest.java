/*
 * Fetches the detail of one item, named by messageItemGuid, from Handle_GetWaitHandleDetail_V6 for
 * the user whose GUID is stored under MOA_KEY_UserGuid.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class WaitHandleDetailRequest extends AlertUtil
{
    public String messageItemGuid = "";
    /**
     * The caller supplies the target URL here, and runTask passes it to postRequest unchanged.
     */
    public String baseUrl = "";
    
    public WaitHandleDetailRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("MessageItemGuid", messageItemGuid);
        return MoaApiHelper.postRequest(params, "Handle_GetWaitHandleDetail_V6", baseUrl);
    }
    
}
