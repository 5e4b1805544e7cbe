/*
 * Fetches the result of Opinion_GetComm_V6 for the user whose GUID is stored under
 * MOA_KEY_UserGuid, sending only that GUID.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.action.ServiceUrlProvider;
import com.google.gson.JsonObject;

public class OpinionCommRequest extends AlertUtil {

    public OpinionCommRequest(int requestCode,
                              RefreshListener refreshListener) {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask() {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));

        // The call goes through postRequest to the service URL that ServiceUrlProvider returns
        // when runTask runs, not through requestInterface.
        return MoaApiHelper.postRequest(params, "Opinion_GetComm_V6",
                ServiceUrlProvider.getServiceUrl());
    }
}
