/*
 * Sends the Frame_MyAddressGroupList_V6 interface a type, an owner user GUID and a base
 * organisation unit GUID, and returns its JsonObject reply. Callers fill the three public fields
 * before runTask builds the body.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class AddressGroupListRequest extends AlertUtil
{
    public String type;
    public String ownerUserGuid;
    public String baseOuGuid;
    
    public AddressGroupListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        // Gson adds any of these fields that is still unset as JsonNull rather than leaving the
        // key out.
        params.addProperty("type", type);
        params.addProperty("OwnerUserGuid", ownerUserGuid);
        params.addProperty("BaseOuGuid", baseOuGuid);
        return MoaApiHelper.requestInterface(params,
                "Frame_MyAddressGroupList_V6");
    }
    
}
