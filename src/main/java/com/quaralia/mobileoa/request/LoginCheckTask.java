package com.quaralia.mobileoa.request;

import android.text.TextUtils;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

/**
 * Checks a login id and password against the server. When the caller sets neither, the stored
 * credentials (MOA_KEY_LoginId / MOA_KEY_PSW) are checked again.
 */
public class LoginCheckTask extends BaseTask
{
    public String loginId;
    public String password;

    @Override
    public Object execute()
    {
        // Copied to locals so the fallback below never overwrites the caller's fields.
        String id = loginId;
        String psw = password;
        // The stored pair is used only when both fields are empty. If just one is set, the other
        // is sent empty rather than taken from storage.
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(psw))
        {
            id = PrefUtil.getConfigValue("MOA_KEY_LoginId");
            psw = PrefUtil.getConfigValue("MOA_KEY_PSW");
        }
        JsonObject params = new JsonObject();
        params.addProperty("LoginID", id);
        params.addProperty("Password", psw);
        return MoaApiHelper.requestInterface(params, "User_CheckLogin_V6");
    }

}
