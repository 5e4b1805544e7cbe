/*
 * Posts a project site query to the getProjectSiteInfo method of a site REST service through
 * postJsonRequest. All six parameters come from private preset fields sent under lowercase keys,
 * and no setter is shown, so each run sends the same query.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;

public class ProjectSiteInfoRequest extends AlertUtil
{
    //默认值
    private String rowGuid = "";
    private String placeName = "";
    private String placeCode = "";
    /**
     * As preset, the query has an empty row GUID, place name and place code, searchnextlevel 1,
     * page index 0 and page size 100.
     */
    private String searchNextLevel = "1";
    private String pageIndex = "0";
    private String pageSize = "100";
    
    public ProjectSiteInfoRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }
    
    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("rowguid", rowGuid);
        params.addProperty("placename", placeName);
        params.addProperty("placecode", placeCode);
        params.addProperty("searchnextlevel", searchNextLevel);
        params.addProperty("pageindex", pageIndex);
        params.addProperty("pagesize", pageSize);
        return MoaApiHelper
                .postJsonRequest(params, "getProjectSiteInfo",
                        "http://203.0.113.10:8080/SiteService/rest/hnzzgl");
    }
    
    
}
