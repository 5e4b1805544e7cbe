package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

/**
 * Fetches one page of users (UserArea.UserList of UserInfo, with UserCount) for the address book
 * sync. pageIndex is 1-based.
 */
public class UserListRequest extends AlertUtil
{
    public String pageIndex;
    public int pageSize;

    public UserListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        // Sent as text. Pages start at "1".
        params.addProperty("PageIndex", pageIndex);
        // A pageSize never set is sent as "0".
        params.addProperty("PageSize", String.valueOf(pageSize));
        return MoaApiHelper.requestInterface(params, "Address_GetUserList_V6");
    }

}
