package com.quaralia.mobileoa.action;

import android.text.TextUtils;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.util.JsonUtil;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app configuration list served at the app-config URL, as JSON in the preferences.
 */
public class AppConfigStore
{
    private static final String KEY = "MOA_KEY_AppConfigList";

    public static void save(List<MOAAppConfigModel> list)
    {
        // Each save replaces the whole stored list. A null list is stored as the JSON text "null".
        PrefUtil.setConfigValue(KEY, new Gson().toJson(list));
    }

    /**
     * @return the saved list, empty when none was saved
     */
    public static List<MOAAppConfigModel> load()
    {
        String json = PrefUtil.getConfigValue(KEY);
        List<MOAAppConfigModel> list = null;
        if (!TextUtils.isEmpty(json))
        {
            list = JsonUtil.parseList(json, MOAAppConfigModel.class);
        }
        // Never returns null. An unset key, or a parse that gives null, yields a new empty list.
        return list == null ? new ArrayList<MOAAppConfigModel>() : list;
    }

}
