/*
 * Posts a fixed info-list query to the getInfoList method of a portal REST service through
 * postJsonRequest. Every parameter comes from a private field with a preset value, and no setter
 * is shown, so each run sends the same body.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class InfoListRequest extends AlertUtil
{
    private String cateNum = "001004";
    private String currentPageIndex = "0";
    private String height = "";
    private String infoType = "0";
    /**
     * With pageSize preset to 2 and currentPageIndex to 0, a run asks for two entries at page
     * index 0.
     */
    private String pageSize = "2";
    private String title = "";
    private String width = "";
    
    public InfoListRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("cateNum", cateNum);
        params.addProperty("currentPageIndex", currentPageIndex);
        params.addProperty("height", height);
        params.addProperty("infoType", infoType);
        params.addProperty("pageSize", pageSize);
        params.addProperty("title", title);
        params.addProperty("width", width);
        return MoaApiHelper
                .postJsonRequest(params, "getInfoList", "http://203.0.113.10:8080/PortalService/rest/webBuilderWebServiceForMicroPortalImpl");
        
    }
    
}
