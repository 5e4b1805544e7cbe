package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stores the signed-in user from a successful sign-in answer, under the keys that
 * MoaApiHelper.clearLoginInfo clears.
 */
public class LoginAction
{

    /**
     * @param result   the sign-in answer; its UserArea holds the user
     * @param loginId  the login id used, or null to keep the stored one
     * @param password the password used, or null to keep the stored one
     */
    public static void dealLoginResult(Object result, String loginId, String password)
    {
        JsonObject userArea = null;
        // Only a JsonObject answer whose UserArea is an object updates the user fields. Otherwise
        // only the credentials and the signed-in flag are written.
        if (result instanceof JsonObject && ((JsonObject) result).get("UserArea") instanceof JsonObject)
        {
            userArea = ((JsonObject) result).getAsJsonObject("UserArea");
        }
        if (userArea != null)
        {
            PrefUtil.setConfigValue("MOA_KEY_UserGuid", getString(userArea, "UserGuid"));
            // IMUserHelper.getCurrentSequenceId reads this key as the user's IM identity.
            PrefUtil.setConfigValue("MOAConfigKeys_SequenceId", getString(userArea, "SequenceId"));
            PrefUtil.setConfigValue("MOA_KEY_DisplayName", getString(userArea, "DisplayName"));
            PrefUtil.setConfigValue("MOA_KEY_OUGuid", getString(userArea, "OUGuid"));
            PrefUtil.setConfigValue("MOA_KEY_OUName", getString(userArea, "OUName"));
            PrefUtil.setConfigValue("MOA_KEY_OAVersion", getString(userArea, "OAVersion"));
            PrefUtil.setConfigValue("MOA_KEY_PhotoUrl", getString(userArea, "PhotoUrl"));
        }
        if (loginId != null)
        {
            PrefUtil.setConfigValue("MOA_KEY_LoginId", loginId);
        }
        if (password != null)
        {
            PrefUtil.setConfigValue("MOA_KEY_PSW", password);
        }
        // Set even when UserArea is missing. The user then counts as signed in with the previously
        // stored fields.
        PrefUtil.setConfigValue("MOA_KEY_ISLogin", "1");
    }

    /** A missing or null member reads as "". */
    private static String getString(JsonObject obj, String key)
    {
        JsonElement e = obj.get(key);
        if (e == null || e.isJsonNull())
        {
            return "";
        }
        // Numbers and booleans come back as text. An object or array member is kept as its JSON
        // text.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

}
