/*
 * Returns the web info category list under cateGuid. With useCache on, it reads the local copy
 * that WebInfoHelper keeps. With useCache off, it fetches the tree from
 * WebInfo_GetCateGoryTree_V6, saves it and reads it back. The result may be a category list, the
 * raw JsonObject or null, so callers must check its type.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.action.WebInfoHelper;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.google.gson.JsonObject;

import java.util.List;

public class WebInfoCategoryTreeRequest extends AlertUtil {
    public boolean useCache = true;
    public String cateGuid = "";

    public WebInfoCategoryTreeRequest(int requestCode,
                                      RefreshListener refreshListener) {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask() {
        // A null cateGuid is turned into an empty string before either path uses it.
        if (cateGuid == null)
            cateGuid = "";
        // With the default of true, the task makes no network call at all.
        if (useCache) {
            return WebInfoHelper.loadCategories(cateGuid);
        }
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        JsonObject jo = MoaApiHelper.requestInterface(params, "WebInfo_GetCateGoryTree_V6");
        if (jo == null)
            return null;
        else {
            WebInfoHelper.saveCategories(jo);
            List<MOAWebInfoCateGoryModel> list = WebInfoHelper
                    .loadCategories(cateGuid);
            // If the saved tree gives no list for cateGuid, the raw response is returned instead.
            if (list != null)
                return list;
            else
                return jo;
        }
    }

}
