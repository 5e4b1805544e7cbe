/*
 * Fetches the file view of one parent folder from NetHardDisk_GetFilesView_V6, for the user whose
 * GUID is stored under MOA_KEY_UserGuid.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class FileListRequest extends AlertUtil
{
    /**
     * Unlike the same field in FolderListRequest, this one has no empty-string default, so leaving
     * it unset sends JsonNull.
     */
    public String parentFolderGuid;

    public FileListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("ParentFolderGuid", parentFolderGuid);
        return MoaApiHelper.requestInterface(params, "NetHardDisk_GetFilesView_V6");
    }

}
