package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

/**
 * Lists address book entries under an owner, an organisation unit and a group. It uses the default
 * service URL from requestInterface.
 */
public class AddressBookListRequest extends AlertUtil
{
    /**
     * The caller must set these fields. They are not tied to the stored user GUID.
     */
    public String type;
    public String ownerUserGuid;
    public String baseOuGuid;
    public String groupGuid;
    
    public AddressBookListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("OwnerUserGuid", ownerUserGuid);
        params.addProperty("BaseOuGuid", baseOuGuid);
        params.addProperty("GroupGuid", groupGuid);
        return MoaApiHelper.requestInterface(params,
                "Frame_MyAddressBookList_V6");
    }
    
}
