/*
 * Fetches the folder view under a parent folder from NetHardDisk_GetFolersView_V6, for the user
 * whose GUID is stored under MOA_KEY_UserGuid.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class FolderListRequest extends AlertUtil
{
    /**
     * This starts as an empty string, so a request built without setting it still sends
     * ParentFolderGuid as a string rather than JsonNull.
     */
    public String parentFolderGuid = "";

    public FolderListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("ParentFolderGuid", parentFolderGuid);
        return MoaApiHelper.requestInterface(params, "NetHardDisk_GetFolersView_V6");
    }

}
