/*
 * Updates one contact field of the stored user. fieldName picks both the interface and the
 * parameter key, and fieldValue is sent under that key through requestInterface.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class PersonalInfoEditRequest extends AlertUtil
{
    public String fieldName;
    public String fieldValue;

    public PersonalInfoEditRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        String mode = "";
        // fieldName must not be null, because equals is called on it and a null throws
        // NullPointerException. Matching is exact and case-sensitive: "mobile" sends Mobile to
        // PersonalMobile_Edit_V6, while "Mobile" matches no branch.
        if (fieldName.equals("mobile"))
        {
            mode = "PersonalMobile_Edit_V6";
            params.addProperty("Mobile", fieldValue);
        }
        else if (fieldName.equals("office"))
        {
            mode = "PersonalTelephoneOffice_Edit_V6";
            params.addProperty("TelephoneOffice", fieldValue);
        }
        else if (fieldName.equals("home"))
        {
            mode = "PersonalTelephoneHome_Edit_V6";
            params.addProperty("TelephoneHome", fieldValue);
        }
        else if (fieldName.equals("email"))
        {
            mode = "PersonalEmail_Edit_V6";
            params.addProperty("Email", fieldValue);
        }
        // If no branch matched, mode is still the empty string it started as and the body holds
        // only UserGuid.
        return MoaApiHelper.requestInterface(params, mode);
    }

}
