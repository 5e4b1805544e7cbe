/*
 * Deletes one item, named by fileGuid, for the stored user through NetHardDisk_Delete_V6, and
 * returns the JsonObject that requestInterface gives back.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class DeleteFileRequest extends AlertUtil
{
    public String fileGuid;

    public DeleteFileRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        // An unset fileGuid is sent as JsonNull, and the call is still made.
        params.addProperty("FileGuid", fileGuid);
        return MoaApiHelper.requestInterface(params, "NetHardDisk_Delete_V6");
    }

}
