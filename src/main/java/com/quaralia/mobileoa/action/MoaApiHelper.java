/*
 * Sends requests to the OA back end and handles what comes back. requestInterface picks an OA or
 * phone-service URL, and postRequest or postJsonRequest wraps the parameters with a validation
 * token and posts them. Both return the parsed JSON object, or null if there was no reply or the
 * call failed. checkResponse then decides whether a reply succeeded, and parseInfoList with
 * refreshListView turns its UserArea.InfoList into list rows and manages the load-more footer. The
 * login state lives in PrefUtil config values: isLoggedIn reads it, and clearLoginInfo and logout
 * reset it.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quaralia.easeim.ImHelper;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.security.EncryptUtil;
import com.quaralia.frame.core.utils.IMNotifyUtils;
import com.quaralia.frame.core.util.JsonUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.actys.MOALoginActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.utils.FrmInterfaceList;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class MoaApiHelper {

    /**
     * Puts the token under "ValidateData" and the caller's parameters under "paras".
     * postJsonRequest builds the same shape inline but uses the key "params" instead.
     */
    public static JsonElement wrapParams(JsonElement paras) {
        JsonObject result = new JsonObject();
        result.addProperty("ValidateData", getValidateData());
        result.add("paras", paras);
        return result;
    }

    public static JsonObject requestInterface(JsonElement paras,
                                              String interFaceName) {
        // Names in frameInterfaceList go to the frame or phone service path. All other names go to
        // the OA path.
        boolean isFrameInterface = FrmInterfaceList.frameInterfaceList
                .contains(interFaceName);
        // Both builders join literal path segments, so the URL is never empty. That ends the
        // recursion when postRequest calls back here with an empty URL.
        String interFaceURL = isFrameInterface ? getPhoneInterfaceUrl(interFaceName)
                : getInterfaceUrl(interFaceName);
        return postRequest(paras, interFaceName, interFaceURL);
    }

    public static JsonObject postRequest(JsonElement paras,
                                         String interFaceName, String interFaceURL) {
        JsonObject result = null;
        // An empty or null URL is handed back to requestInterface, which builds the URL from the
        // name and calls this method again.
        if (TextUtils.isEmpty(interFaceURL)) {
            return requestInterface(paras, interFaceName);
        }
        try {
            if (!interFaceURL.endsWith(interFaceName)) {
                interFaceURL += "/" + interFaceName;
            }
            JsonElement jo = wrapParams(paras);
            String postBody = jo.toString();
            Log.i("requestURL", interFaceURL);
            // The body carries the validation token, so only the parameters are logged
            Log.i("requestBody", String.valueOf(paras));
            ActionBase.log("请求的接口地址－>", interFaceURL
                    + "请求的参数－>" + paras);
            String bs = HttpUtil.post(interFaceURL, postBody);

            ActionBase.log("请求接口返回数据－>", bs);

            Log.i("bs", bs);

            if (bs != null) {
                // A reply that is not a JSON object makes getAsJsonObject throw. The catch below
                // then leaves result null, the same as a null reply.
                result = new JsonParser().parse(bs).getAsJsonObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JsonObject postJsonRequest(JsonElement paras,
                                             String interFaceName, String interFaceURL) {
        // Works like postRequest, but sends the parameters under "params" with an application/json
        // content type, and logs the reply only when it is not null.
        JsonObject result = null;
        if (TextUtils.isEmpty(interFaceURL)) {
            return requestInterface(paras, interFaceName);
        }
        try {
            if (!interFaceURL.endsWith(interFaceName)) {
                interFaceURL += "/" + interFaceName;
            }
            JsonObject jo = new JsonObject();
            jo.addProperty("ValidateData", MoaApiHelper.getValidateData());
            jo.add("params", paras);

            String postBody = jo.toString();
            Log.i("requestURL", interFaceURL);
            // The body carries the validation token, so only the parameters are logged
            Log.i("requestBody", String.valueOf(paras));
            ActionBase.log("请求的接口地址－>", interFaceURL
                    + "请求的参数－>" + paras);
            String bs = HttpUtil.postWithContentType(interFaceURL, postBody, "application/json");
            if (bs != null) {
                ActionBase.log("请求接口返回数据－>", bs);
                result = new JsonParser().parse(bs).getAsJsonObject();
                Log.i("bs", bs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Frame or phone-service calls go to the Java frame URL under /rest/phone/ when the Java
     * interface is on, and otherwise to the OA URL under /OAWebService/.
     */
    public static String getPhoneInterfaceUrl(String interFaceName) {
        return MOABaseInfo.isJAVAInterface()
                ? MOABaseInfo.getJavaFrameInterfaceURL() + "/rest/phone/" + interFaceName
                : getOAInterfaceUrl() + "/OAWebService/" + interFaceName;
    }

    /**
     * In Java mode OA calls go under /rest/oa/ on the OA URL. Without it, this builds the same URL
     * as getPhoneInterfaceUrl.
     */
    public static String getInterfaceUrl(String interFaceName) {
        return MOABaseInfo.isJAVAInterface()
                ? getOAInterfaceUrl() + "/rest/oa/" + interFaceName
                : getOAInterfaceUrl() + "/OAWebService/" + interFaceName;
    }

    /**
     * The config value "MOA_KEY_ValidateType" picks the token. "string" sends a fixed literal,
     * "newtoken" sends the stored "MOA_KEY_Token", and any other value, including unset, sends an
     * encrypted fixed text.
     */
    public static String getValidateData() {
        String validateType = PrefUtil.getConfigValue("MOA_KEY_ValidateType");
        String validateData = "";
        if ("string".equals(validateType)) {
            validateData = "YOUR_WEBSERVICE_VALIDATE_STRING";
        } else if ("newtoken".equals(validateType)) {
            validateData = PrefUtil.getConfigValue("MOA_KEY_Token");
        } else {
            validateData = EncryptUtil.encrypt("YOUR_VALIDATE_TEXT",
                    "YOUR_VALIDATE_KEY");
        }
        return validateData;
    }

    public static String getOAInterfaceUrl() {
        return MOABaseInfo.getOAInterfaceURL();
    }

    /**
     * Swaps the "androidphone.xml" part of the app config URL for "icon/" plus the GUID, so
     * ".../androidphone.xml" becomes ".../icon/abc" for the GUID "abc". If that part is not in the
     * URL, String.replace returns the URL unchanged.
     */
    public static String getIconUrl(String appGuid) {
        return MOABaseInfo.getAppConfigUrl().replace(
                "androidphone.xml",
                "icon/" + appGuid);
    }

    public static String getCurrentUserPhotoUrl() {
        return getUserPictureUrl(MOABaseInfo.getUserGuid());
    }

    /**
     * Java mode reads the picture from the frame's ReadUserPicture page, and the OA mode uses
     * ReadPhoto_V6. Each format puts the GUID into the query string.
     */
    public static String getUserPictureUrl(String userGuid) {
        return MOABaseInfo.isJAVAInterface() ? String.format(
                "%s/frame/usermanage/ReadUserPicture.jspx?userGuid=%s",
                MOABaseInfo.getJavaFrameInterfaceURL(), userGuid) : String
                .format("%s/OAWebService/ReadPhoto_V6?UserGuid=%s",
                        MOABaseInfo.getOAInterfaceURL(), userGuid);
    }

    /**
     * 是否已经登录
     */
    public static boolean isLoggedIn() {
        // Only the exact value "1" counts as logged in. clearLoginInfo writes "0".
        String islogin = PrefUtil.getConfigValue("MOA_KEY_ISLogin");
        if (islogin.equals("1"))
            return true;
        return false;
    }


    /**
     * Reads UserArea.InfoList from the reply and lets JsonUtil map its entries, using the "Info"
     * key, onto the class t. If InfoList is not an array, the result is an empty list. It is also
     * empty when the reply is not a JsonObject or has no UserArea, because the exception is
     * caught.
     */
    public static List parseInfoList(Object obj, Class t) {
        List list = new ArrayList();
        try {
            JsonObject bs = ((JsonObject) obj).getAsJsonObject("UserArea");
            if (bs.get("InfoList") instanceof JsonArray) {
                list = JsonUtil.parseList(
                        bs.getAsJsonArray("InfoList"), t, "Info");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Stops notifications and the MQTT service before the login state is cleared. Then it opens
     * the login screen and finishes both this activity and the main activity, so neither stays in
     * the back stack.
     */
    public static void logout(Activity activity) {
        IMNotifyUtils.cancelNotifications(activity);
        FrmMqttService.stop(AppUtil.getApplicationContext());

        // 退出即时通讯
        if (MOABaseInfo.isWxxEnable() == 2) {
            ImHelper.getInstance().logout(true, null);
        } else if (MOABaseInfo.isWxxEnable() == 1) {
            PrefUtil.removeConfigValue("IS_LOGIN_IM");
        }
        clearLoginInfo();
        Intent i = new Intent(activity,
                MOALoginActivity.class);
        activity.startActivity(i);
        activity.finish();
        if (MOAMainActivity.activity != null) {
            Activity maa = MOAMainActivity.activity;
            if (maa != null) {
                maa.finish();
            }
        }
    }

    /**
     * Shared by paged lists. A refresh replaces dataList with the parsed page, and a load-more
     * appends to it. In both cases the adapter is then notified of the change.
     */
    public static void refreshListView(Context context, boolean isRefresh, List dataList, Object response,
                                       Class itemClass, String currentKeyword, int pageSize, int page, ListView listView, ListFootLoadView footLoadView,
                                       BaseAdapter adapter) {
        if (isRefresh) {
            dataList.clear();
            dataList.addAll(MoaApiHelper.parseInfoList(response, itemClass));
            // Fewer items than pageSize * page means the last page was short, so the load-more
            // footer is removed. For example, with 20 and 2 the threshold is 40, and 35 items drop
            // the footer.
            if (dataList.size() < (pageSize * page)) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footLoadView);
                }

            } else {
                // A full page means more may follow, so the footer is added back if an earlier
                // short page removed it.
                if (listView.getFooterViewsCount() < 1) {
                    listView.addFooterView(footLoadView);
                }
            }
            adapter.notifyDataSetChanged();
            // After a refresh the list jumps back to the first row.
            listView.setSelection(0);
            // The "empty search" toast appears only when a keyword was used and the refreshed list
            // is empty.
            if (!TextUtils.isEmpty(currentKeyword) && dataList.size() == 0) {
                ToastUtil.show(context, "搜索为空");
            }
        } else {
            dataList.addAll(MoaApiHelper.parseInfoList(response, itemClass));
            // Load-more can only remove the footer, never add it. Once a short page drops it, only
            // a refresh brings it back.
            if (dataList.size() < (pageSize * page)) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footLoadView);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for a reply that counts as a success. A null reply returns false and can show a
     * network-error toast.
     */
    public static boolean checkResponse(Object obj,boolean showToast, Context context) {
        boolean flag = false;
        if (obj == null) {
                if(showToast) {
                    ToastUtil.show(context, "网络异常");
                }
        } else {
            if (obj instanceof JsonObject) { // 两种返回码定义，并存在兼容性
                JsonObject bs = (JsonObject) obj;
                JsonObject returnJson = bs.get("ReturnInfo")
                        .getAsJsonObject();
                String returnCode = returnJson.get("Code")
                        .getAsString();
                // ReturnInfo.Code "0" is a failure: the result stays false, and its Description is
                // shown as a toast if asked for and not empty.
                if (returnCode.equals("0")) {
                    String info = returnJson.get("Description")
                            .getAsString();
                    if (showToast && !TextUtils.isEmpty(info)) {
                        ToastUtil.show(context, info);
                    }
                } else if (returnCode.equals("1")) {
                    JsonObject businessInfo = bs
                            .getAsJsonObject("BusinessInfo")
                            .getAsJsonObject();
                    String code = businessInfo.get("Code")
                            .getAsString();
                    if (code.equals("0")) {
                        String info = businessInfo.get(
                                "Description").getAsString();
                        if (showToast && !TextUtils.isEmpty(info)) {
                            ToastUtil.show(context, info);
                        }
                    } else {
                        flag = true;
                    }
                } else {
                    // Any other ReturnInfo code counts as a success, and so does any non-null
                    // reply that is not a JsonObject.
                    flag = true;
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Blanks the stored user, organisation, login and password values. It then sets
     * "MOA_KEY_ISLogin" to "0", so isLoggedIn returns false afterwards.
     */
    public static void clearLoginInfo() {
        PrefUtil.setConfigValue("MOA_KEY_UserGuid", "");
        PrefUtil.setConfigValue("MOAConfigKeys_SequenceId", "");
        PrefUtil.setConfigValue("MOA_KEY_DisplayName", "");
        PrefUtil.setConfigValue("MOA_KEY_OUGuid", "");
        PrefUtil.setConfigValue("MOA_KEY_OUName", "");
        PrefUtil.setConfigValue("MOA_KEY_OAVersion", "");
        PrefUtil.setConfigValue("MOA_KEY_PhotoUrl", "");
        PrefUtil.setConfigValue("MOA_KEY_LoginId", "");
        PrefUtil.setConfigValue("MOA_KEY_PSW", "");
        PrefUtil.setConfigValue("MOA_KEY_ISLogin", "0");
    }

}
