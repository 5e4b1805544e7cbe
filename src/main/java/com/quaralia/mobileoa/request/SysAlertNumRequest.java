/*
 * Asks OnlineMessage_GetSysAlertNum_V6 for the stored user's system alert count. It sends the same
 * fixed ChartGuid and OrgItemGuid values as SysAlertMessageListRequest, so the count and the
 * message list are queried with matching filters.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class SysAlertNumRequest extends AlertUtil
{
    
    public SysAlertNumRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid",PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("ChartGuid", "");
        params.addProperty("OrgItemGuid", "mail");
        return MoaApiHelper.requestInterface(params, "OnlineMessage_GetSysAlertNum_V6");
    }

}
