/*
 * Asks NetHardDisk_CreatFolder_V6 to create a folder with the given name under a parent folder,
 * for the user whose GUID is stored under MOA_KEY_UserGuid.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class CreateFolderRequest extends AlertUtil
{
    /**
     * Neither field has a default, so one left unset reaches the request as JsonNull.
     */
    public String folderName;
    public String parentFolderGuid;

    public CreateFolderRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("FolderName", folderName);
        params.addProperty("ParentFolderGuid", parentFolderGuid);
        return MoaApiHelper.requestInterface(params, "NetHardDisk_CreatFolder_V6");
    }

}
