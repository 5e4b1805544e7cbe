/*
 * Fetches one page of system alert messages for the stored user from
 * OnlineMessage_GetSysAlertMessageList_V6. ChartGuid is always sent empty and OrgItemGuid is
 * always set to mail.
 */
package com.quaralia.mobileoa.request;

import android.text.TextUtils;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class SysAlertMessageListRequest extends AlertUtil {

    public String currentPageIndex;//当前页码
    public String pageSize;//每页显示数量

    public SysAlertMessageListRequest(int requestCode, RefreshListener refreshListener) {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask() {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        // A null or empty page index falls back to "1", so an unset field requests page 1.
        // pageSize has no fallback and is sent as JsonNull when unset.
        params.addProperty("CurrentPageIndex", TextUtils.isEmpty(currentPageIndex) ? "1" : currentPageIndex);
        params.addProperty("PageSize", pageSize);
        params.addProperty("ChartGuid", "");
        params.addProperty("OrgItemGuid", "mail");
        return MoaApiHelper.requestInterface(params, "OnlineMessage_GetSysAlertMessageList_V6");
    }

}
