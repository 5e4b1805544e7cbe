/*
 * Fetches personal details from Personal_GetDetail_V6 for the user whose GUID is stored under
 * MOA_KEY_UserGuid. That GUID is the only parameter, and it is read when runTask runs, so it
 * reflects the value stored at that moment.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class PersonalDetailRequest extends AlertUtil
{
    public PersonalDetailRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        return MoaApiHelper.requestInterface(params, "Personal_GetDetail_V6");
    }

}
