package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

/**
 * Fetches the part-time postings (UserArea.InfoList of Info) for the address book sync.
 */
public class SecondOuListRequest extends AlertUtil
{

    public SecondOuListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        // Sent empty, and every posting comes back in one reply, unlike the paged user list.
        JsonObject params = new JsonObject();
        return MoaApiHelper.requestInterface(params, "Address_GetSecondOuList_V6");
    }

}
