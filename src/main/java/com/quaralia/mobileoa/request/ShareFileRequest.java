/*
 * Sets sharing on one network-disk item through NetHardDisk_SettingShare_V6. It sends the item
 * GUID and type, the user, role and organisation unit lists to share with, and a date-time range.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class ShareFileRequest extends AlertUtil
{
    /**
     * Every field starts as an empty string, so a field left unset is sent as an empty string,
     * never as JsonNull.
     */
    public String fileGuid = "";
    public String fileType = "";
    /**
     * Each list is a single string passed through unchanged, and building it is left to the
     * caller.
     */
    public String roleGuidList = "";
    public String ouGuidList = "";
    public String userGuidList = "";
    public String fromDateTime = "";
    public String toDateTime = "";

    public ShareFileRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("FileGuid", fileGuid);
        params.addProperty("FileType", fileType);
        params.addProperty("FromDateTime", fromDateTime);
        params.addProperty("ToDateTime", toDateTime);
        params.addProperty("UserGuidList", userGuidList);
        params.addProperty("RoleGuidList", roleGuidList);
        params.addProperty("OuGuidList", ouGuidList);
        return MoaApiHelper.requestInterface(params, "NetHardDisk_SettingShare_V6");
    }

}
