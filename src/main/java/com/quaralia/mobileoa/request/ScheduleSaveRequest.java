/*
 * Saves a MOAScheduleModel for the stored user. It adds a new entry with Schedule_Add_V6 or
 * updates an existing one with Schedule_Update_V6, and the choice depends only on whether the
 * model carries an ActivityID.
 */
package com.quaralia.mobileoa.request;

import android.text.TextUtils;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.google.gson.JsonObject;

public class ScheduleSaveRequest extends AlertUtil {
    public MOAScheduleModel schedule;

    public ScheduleSaveRequest(int requestCode, RefreshListener refreshListener) {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask() {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        // schedule must be set before runTask; a null model throws NullPointerException here.
        params.addProperty("Subject", schedule.Subject);
        params.addProperty("Location", schedule.Location);
        params.addProperty("Importance", schedule.Importance);
        params.addProperty("ActivityDescription", schedule.ActivityDescription);
        params.addProperty("FromDateTime", schedule.FromDateTime);
        params.addProperty("ToDateTime", schedule.ToDateTime);
        // The model's TXMobile value is sent under the ReceivePhone key.
        params.addProperty("ReceivePhone", schedule.TXMobile);
        params.addProperty("SendTime", schedule.SendTime);
        params.addProperty("IFNotice", schedule.IFNotice);
        String mode = "Schedule_Add_V6";
        // TextUtils.isEmpty treats null and an empty string alike, so either one gives an add. Any
        // non-empty ID, such as one taken from an existing entry, adds ActivityID to the body and
        // switches to the update interface.
        if (!TextUtils.isEmpty(schedule.ActivityID)) {
            params.addProperty("ActivityID", schedule.ActivityID);
            mode = "Schedule_Update_V6";
        }
        return MoaApiHelper.requestInterface(params, mode);
    }

}
