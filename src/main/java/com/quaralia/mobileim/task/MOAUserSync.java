/*
 * Fetches one user's profile through two services and stores it in the local MOA_User table.
 * syncUser first gets the user's userguid from the IM server's XML reply. It then asks the MOA
 * interface for that user's details on behalf of the logged-in user, and hands the parsed model to
 * saveUser, which copies its fields into one inserted row.
 */
package com.quaralia.mobileim.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.storage.DbHelper;
import com.quaralia.frame.core.util.JsonUtil;
import com.quaralia.frame.core.util.PinyinUtil;
import com.quaralia.frame.core.xml.XmlUtil;
import com.quaralia.mobileim.data.IMUserHelper;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class MOAUserSync {
    /**
     * Column names match the MOAUserModel field names one to one. NamePYShou is recomputed from
     * DisplayName before the insert and written back to the model, falling back to an empty string
     * if the initials can't be built.
     */
    private static void saveUser(MOAUserModel u) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("UserGuid", u.UserGuid);
        cv.put("LoginID", u.LoginID);
        cv.put("DisplayName", u.DisplayName);
        cv.put("OUGuid", u.OUGuid);
        cv.put("OrderNumber", u.OrderNumber);
        cv.put("Title", u.Title);
        cv.put("TelephoneOffice", u.TelephoneOffice);
        cv.put("TelephoneHome", u.TelephoneHome);
        cv.put("Mobile", u.Mobile);
        cv.put("Email", u.Email);
        cv.put("Sex", u.Sex);
        cv.put("Fax", u.Fax);
        cv.put("PostalAddress", u.PostalAddress);
        cv.put("PostalCode", u.PostalCode);
        cv.put("PhotoUrl", u.PhotoUrl);
        cv.put("Description", u.Description);
        cv.put("ShortMobile", u.ShortMobile);
        cv.put("QQNumber", u.QQNumber);
        cv.put("NTXExtNumber", u.NTXExtNumber);
        try {
            u.NamePYShou = PinyinUtil.getFirstLetters(u.DisplayName);
        } catch (Exception e2) {
            u.NamePYShou = "";
        }
        cv.put("NamePYShou", u.NamePYShou);
        cv.put("SequenceId", u.SequenceId);
        cv.put("Mark", u.Mark);
        db.insert("MOA_User", null, cv);
    }

    /**
     * Works in two steps. First the IM server resolves userId to a userguid, then the MOA
     * interface returns user detail. Returns true only after a UserInfo object has been saved;
     * every other outcome gives false.
     */
    public static boolean syncUser(String userId) {
        String requestURL = IMUserHelper.buildRequestUrl("getuser", userId);
        requestURL += "&fields=userguid";
        Log.i("requestURL", requestURL);
        String bs = HttpUtil.getString(requestURL);
        // Concatenating an empty string turns a null response into the text null, so the log call
        // never gets a null reference.
        Log.i("bs", bs + "");
        if (bs != null && bs.contains("errorcode") && "0".equals(XmlUtil.getNodeValue(bs, "errorcode"))
                && bs.contains("<userguid>")) {
            String viewUserGuid = XmlUtil.getNodeValue(bs, "userguid");
            if (!TextUtils.isEmpty(viewUserGuid)) {
                JsonObject requestJson = new JsonObject();
                // The request names both the viewing user, taken from MOABaseInfo, and the user
                // being looked up.
                requestJson.addProperty("UserGuid", MOABaseInfo.getUserGuid());
                requestJson.addProperty("ViewUserGuid", viewUserGuid);
                JsonObject responseJson = MoaApiHelper.requestInterface(requestJson,
                        "Address_GetUserDetail_V6");
                if (MoaApiHelper.checkResponse(responseJson, false, AppUtil.getApplicationContext())) {
                    JsonObject userArea = responseJson.getAsJsonObject("UserArea");
                    // A successful reply without UserInfo saves nothing and falls through to
                    // return false.
                    if (userArea.has("UserInfo")) {
                        JsonObject userInfo = userArea.getAsJsonObject("UserInfo");
                        MOAUserModel user = (MOAUserModel) JsonUtil.parseObject(userInfo, MOAUserModel.class);
                        saveUser(user);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
}
