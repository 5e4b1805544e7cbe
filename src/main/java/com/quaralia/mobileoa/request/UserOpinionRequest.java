/*
 * Fetches the result of Opinion_GetUserOpinion_V6 for the user whose GUID is stored under
 * MOA_KEY_UserGuid, sending only that GUID.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.action.ServiceUrlProvider;
import com.google.gson.JsonObject;

public class UserOpinionRequest extends AlertUtil {

    public UserOpinionRequest(int requestCode, RefreshListener refreshListener) {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask() {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        // It posts through postRequest to the service URL read from ServiceUrlProvider when
        // runTask runs.
        return MoaApiHelper.postRequest(params, "Opinion_GetUserOpinion_V6",
                ServiceUrlProvider.getServiceUrl());
    }
}
