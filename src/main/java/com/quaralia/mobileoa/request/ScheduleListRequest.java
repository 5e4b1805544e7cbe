/*
 * Fetches the stored user's schedule entries between two date-times from Schedule_GetList_V6,
 * filtered by keyword.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class ScheduleListRequest extends AlertUtil
{
    /**
     * keyWord defaults to empty, so it is always sent as a string. The date-time fields have no
     * default and are sent as JsonNull when unset. Nothing here formats them, so the caller must
     * supply text in the form the server expects.
     */
    public String keyWord = "";
    public String fromDateTime;
    public String toDateTime;

    public ScheduleListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("KeyWord", keyWord);
        params.addProperty("FromDateTime", fromDateTime);
        params.addProperty("ToDateTime", toDateTime);
        return MoaApiHelper.requestInterface(params, "Schedule_GetList_V6");
    }

}
