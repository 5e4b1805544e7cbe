/*
 * Asks the IM server for one user's login status and returns the text of the loginstatus node. Set
 * userId before running; a null response, a missing or nonzero errorcode, or a missing loginstatus
 * node all yield "0".
 */
package com.quaralia.mobileim.task;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.frame.core.xml.XmlUtil;
import com.quaralia.mobileim.data.IMUserHelper;

public class LoginStatusTask extends AlertUtil {
    public String userId;

    public LoginStatusTask(int taskId, RefreshListener refreshListener) {
        super(taskId, refreshListener);
    }

    @Override
    public Object runTask() {
        String url = IMUserHelper.buildRequestUrl("getuserloginstatus", userId);
        String result = HttpUtil.getString(url);
        if (result != null && result.contains("errorcode")
                && "0".equals(XmlUtil.getNodeValue(result, "errorcode"))) {
            if (result.contains("loginstatus")) {
                return XmlUtil.getNodeValue(result, "loginstatus");
            }
            else {
                return "0";
            }
        }
        return "0";
    }
}
