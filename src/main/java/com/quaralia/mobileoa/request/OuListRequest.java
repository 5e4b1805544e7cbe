package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

/**
 * Fetches the whole organisation unit list (UserArea.OuList of OuInfo) for the address book sync.
 */
public class OuListRequest extends AlertUtil
{

    public OuListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        // No parameters: all units come back in a single reply, with no paging.
        JsonObject params = new JsonObject();
        return MoaApiHelper.requestInterface(params, "Address_GetOuList_V6");
    }

}
