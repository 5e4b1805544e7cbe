/*
 * Sends feedback text for one info item, named by infoGuid, to WebInfo_AddFeedBack_V6, together
 * with the stored user GUID.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class WebInfoFeedbackRequest extends AlertUtil
{
    public String infoGuid;
    public String feedBackContent;

    public WebInfoFeedbackRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("InfoGuid", infoGuid);
        // The content is sent as given: nothing here trims it or rejects empty text, and an unset
        // field becomes JsonNull.
        params.addProperty("FeedBackContent", feedBackContent);
        return MoaApiHelper.requestInterface(params, "WebInfo_AddFeedBack_V6");
    }

}
