/*
 * Deletes one schedule entry for the stored user through Schedule_Delete_V6; activityId is sent as
 * ActivityID.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class ScheduleDeleteRequest extends AlertUtil
{
    public String activityId;

    public ScheduleDeleteRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        // An unset activityId goes out as JsonNull, and no check stops the call.
        params.addProperty("ActivityID", activityId);
        return MoaApiHelper.requestInterface(params, "Schedule_Delete_V6");
    }

}
