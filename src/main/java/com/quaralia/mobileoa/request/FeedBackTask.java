package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

/**
 * Submits feedback text for one mail on behalf of the current user; isNotice "1" asks the server
 * to notify the sender.
 */
public class FeedBackTask extends AlertUtil
{
    public String mailGuid;
    public String feedBackContent;
    public String isNotice;

    public FeedBackTask(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    /**
     * The user guid is read when the task runs, so it belongs to whoever is signed in at that
     * moment.
     */
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("MailGuid", mailGuid);
        params.addProperty("FeedBackContent", feedBackContent);
        // A field the caller left unset goes in as JSON null, because addProperty stores null as
        // JsonNull.
        params.addProperty("IsNotice", isNotice);
        return MoaApiHelper.requestInterface(params, "Email_AddFeedBack_V6");
    }

}
