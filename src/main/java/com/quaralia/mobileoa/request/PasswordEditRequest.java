/*
 * Submits a password change to PersonalPasswod_Edit_V6, sending a login ID, the old and new
 * passwords and the stored user GUID.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class PasswordEditRequest extends AlertUtil {
    public String loginId;
    public String oldPwd;
    public String newPwd;

    public PasswordEditRequest(int requestCode, RefreshListener refreshListener) {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask() {
        // Nothing here compares or validates the passwords; the fields are sent as given, and
        // unset ones become JsonNull.
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("LoginID", loginId);
        params.addProperty("OldPwd", oldPwd);
        params.addProperty("NewPwd", newPwd);
        return MoaApiHelper.requestInterface(params, "PersonalPasswod_Edit_V6");
    }
}
