/*
 * Downloads the app configuration as a JSON array from the URL that MOABaseInfo gives. It parses
 * the array into MOAAppConfigModel items and hands them to AppConfigStore. It returns a Boolean
 * that tells whether anything was stored.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.util.JsonUtil;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.AppConfigStore;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.List;

public class AppConfigSyncTask extends AlertUtil
{
    
    public AppConfigSyncTask(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        String jsonArray = HttpUtil.getString(MOABaseInfo.getAppConfigUrl());
        // A null body from HttpUtil ends the task with false before any parsing.
        if (jsonArray == null)
        {
            return false;
        }
        List<MOAAppConfigModel> list = JsonUtil.parseList(jsonArray, MOAAppConfigModel.class);
        // A failed parse or an empty array also returns false, so save is only reached with at
        // least one model.
        if (list == null || list.size() <= 0)
        {
            return false;
        }
        AppConfigStore.save(list);
        return true;
    }
    
}
