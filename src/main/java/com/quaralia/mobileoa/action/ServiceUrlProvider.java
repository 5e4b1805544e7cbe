package com.quaralia.mobileoa.action;

import android.content.Context;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.google.gson.JsonObject;

/**
 * The URL the handle (to-do) requests post to, and the attachment delete of a handle item.
 */
public class ServiceUrlProvider
{
    /** Task id of the delete answer handed to the context's refresh. */
    public static final int DeleteAttach_TaskID = 7;

    private final Context context;

    public ServiceUrlProvider(Context context)
    {
        this.context = context;
    }

    /**
     * The OA interface path without a trailing slash; postRequest appends "/InterfaceName".
     */
    public static String getServiceUrl()
    {
        // An empty interface name gives the base path. Trailing slashes are stripped so that
        // appending "/Name" yields a single slash.
        String url = MoaApiHelper.getInterfaceUrl("");
        while (url.endsWith("/"))
        {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Deletes one attachment of a handle item. The answer goes to the context's
     * refresh(7, answer) when the context is a RefreshListener.
     */
    public void deleteAttach(final String messageItemGuid, final String attachGuid)
    {
        // Without a RefreshListener context, the delete still runs, with a null listener.
        AlertUtil.RefreshListener listener = context instanceof AlertUtil.RefreshListener
                ? (AlertUtil.RefreshListener) context : null;
        new AlertUtil(DeleteAttach_TaskID, listener)
        {
            @Override
            public Object runTask()
            {
                JsonObject params = new JsonObject();
                // The user guid that LoginAction stored at sign-in.
                params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
                params.addProperty("MessageItemGuid", messageItemGuid);
                params.addProperty("AttachGuid", attachGuid);
                return MoaApiHelper.postRequest(params, "Handle_DeleteAttach_V6", getServiceUrl());
            }
        }.start();
    }

}
