/*
 * Sends NetHardDisk_CreatFile_V6 the name of a new file, its parent folder GUID and its declared
 * length, for the user whose GUID is stored under MOA_KEY_UserGuid.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class CreateFileRequest extends AlertUtil {
    /**
     * parentFolderGuid and fileName start as empty strings, so a caller that sets only one of them
     * still sends a string for the other, not JsonNull.
     */
    public String parentFolderGuid = "";
    public long fileContentLength = 0;
    public String fileContent = "";
    public String fileName = "";

    public CreateFileRequest(int requestCode, RefreshListener refreshListener) {
        super(requestCode, refreshListener);
    }


    @Override
    public Object runTask() {
        JsonObject params = new JsonObject();
        // The user GUID is read from the stored config each time runTask runs, not when the
        // request is built.
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("FileName", fileName);
        params.addProperty("ParentFolderGuid", parentFolderGuid);
        params.addProperty("FileContentLength", fileContentLength);
        params.addProperty("FileContent", "");
        return MoaApiHelper.requestInterface(params, "NetHardDisk_CreatFile_V6");
    }

}
