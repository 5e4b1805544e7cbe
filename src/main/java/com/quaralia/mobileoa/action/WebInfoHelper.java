/*
 * Turns server JSON responses for web info into model objects and keeps the web-info category tree
 * in the local SQLite database. Each parse method unwraps the response's "UserArea" object and
 * hands a named child to JsonUtil. On any problem it prints the stack trace and falls back to an
 * empty list or null instead of throwing. saveCategories replaces the stored category table from a
 * response; loadCategories and getParentCategoryGuid read it back, and getOuName reads the user
 * and department tables. buildMailHtml joins a detail model, its feedback list and each writer's
 * department name into one HTML page built from caller-supplied format templates.
 */
package com.quaralia.mobileoa.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.core.storage.DbHelper;
import com.quaralia.frame.core.util.JsonUtil;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.quaralia.mobileoa.model.MOAWebInfoDetailModel;
import com.quaralia.mobileoa.model.MOAWebInfoFeedBackModel;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.quaralia.mobileoa.model.MOAWebInfoAttachModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class WebInfoHelper {
    public static List<MOAWebInfoModel> parseInfoList(Object response) {
        List<MOAWebInfoModel> result = new ArrayList<MOAWebInfoModel>();
        try {
            JsonObject json = (JsonObject) response;
            JsonObject userArea = json.getAsJsonObject("UserArea");
            // Gson returns null for a missing key, so a response without "InfoList" fails here
            // with an exception and the method returns the empty list. A value that is present but
            // not an array, such as JsonNull or an object, also leaves the list empty.
            Class childClass = userArea.get("InfoList").getClass();
            if (JsonArray.class == childClass) {
                result = JsonUtil.parseList(
                        userArea.getAsJsonArray("InfoList"),
                        MOAWebInfoModel.class, "Info");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<MOAWebInfoFeedBackModel> parseFeedBackList(
            Object response) {
        List<MOAWebInfoFeedBackModel> result = new ArrayList<MOAWebInfoFeedBackModel>();
        try {
            JsonObject json = (JsonObject) response;
            JsonObject userArea = json.getAsJsonObject("UserArea");
            // Same shape check as parseInfoList, applied to the "FeedBackList" child with
            // "FeedBack" as the element key.
            Class childClass = userArea.get("FeedBackList").getClass();
            if (JsonArray.class == childClass) {
                result = JsonUtil.parseList(
                        userArea.getAsJsonArray("FeedBackList"),
                        MOAWebInfoFeedBackModel.class, "FeedBack");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static MOAWebInfoDetailModel parseDetail(Object response) {
        MOAWebInfoDetailModel result = null;
        try {
            JsonObject json = (JsonObject) response;
            JsonObject userArea = json.getAsJsonObject("UserArea");
            JsonObject detail = userArea.getAsJsonObject("SigleInfoRecord");
            Object info = JsonUtil.parseObject(detail,
                    MOAWebInfoDetailModel.class);
            if (info != null)
                result = (MOAWebInfoDetailModel) info;
            else
                result = null;

            // result is assigned before this step, so a failure while reading attachments still
            // returns the parsed detail, just without its attachment list.
            Class childClass = detail.get("AttachFiles").getClass();
            if (JsonArray.class == childClass) {
                result.attachList = JsonUtil
                        .parseList(detail.getAsJsonArray("AttachFiles"),
                                MOAWebInfoAttachModel.class, "SingleFile");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*
     * 得到用户部门名称 参数 [in]UserGuid:用户guid return 部门名称
     */
    public static String getOuName(String UserGuid) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        String sql = "SELECT OUName FROM MOA_OU WHERE OUGuid = (SELECT OUGuid FROM MOA_User WHERE UserGuid=?)";// 部门表中的唯一标识与用户表中的部门唯一标识相同
        // 得到游标
        Cursor cursor = db.rawQuery(sql, new String[] { UserGuid });
        // 取第一条记录
        String dptName = "";
        // With no matching user, or no department for the user's OUGuid, the cursor is empty and
        // "" is returned.
        if (cursor.moveToNext()) {
            dptName = cursor.getString(0);
        }
        cursor.close();
        return dptName;
    }

    /**
     * Returns the direct children of parentGuid in the order the query yields them, with fields
     * copied by column position from the SELECT list. An unknown parent gives an empty list.
     */
    public static List<MOAWebInfoCateGoryModel> loadCategories(String parentGuid) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        String sql = "SELECT CategoryGuid,CategoryName,ParentCategoryGuid,IsTongzhiGongGao FROM MOA_Webinfo_Category WHERE ParentCategoryGuid=?";
        Cursor cursor = db.rawQuery(sql, new String[] { parentGuid });

        List<MOAWebInfoCateGoryModel> cateGories = new ArrayList<MOAWebInfoCateGoryModel>();
        while (cursor.moveToNext()) {
            MOAWebInfoCateGoryModel category = new MOAWebInfoCateGoryModel();
            category.CategoryGuid = cursor.getString(0);
            category.CategoryName = cursor.getString(1);
            category.ParentCategoryGuid = cursor.getString(2);
            category.IsTongzhiGongGao = cursor.getString(3);
            cateGories.add(category);
        }
        cursor.close();
        return cateGories;
    }

    /*
     * 得到父模块的guid 参数 [in]CategoryGuid:类型Guid return null:当前是网站公告根目录或网站公告没有父模块
     * else:父模块guid
     */
    public static String getParentCategoryGuid(String categoryGuid) {
        if ("".equals(categoryGuid))// 网站公告总目录
            return null;

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        String sql = "SELECT ParentCategoryGuid FROM MOA_Webinfo_Category WHERE CategoryGuid=?";
        // 得到游标
        Cursor cursor = db.rawQuery(sql, new String[] { categoryGuid });
        // 取第一条记录
        String result = "";
        // An unknown guid yields "", which differs from the null returned for the root.
        if (cursor.moveToNext()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public static void saveCategories(JsonObject response) {
        try {
            JsonObject userArea = response.getAsJsonObject("UserArea");
            Class childClass = userArea.get("CateGoryList").getClass();
            if (JsonArray.class == childClass) {
                List<MOAWebInfoCateGoryModel> cateGories = JsonUtil
                        .parseList(userArea.getAsJsonArray("CateGoryList"),
                                MOAWebInfoCateGoryModel.class, "CateGoryInfo");

                SQLiteDatabase db = DbHelper.getInstance()
                        .getWritableDatabase();
                // Nothing is deleted unless the response holds a non-empty "CateGoryList" array,
                // so an empty or malformed list keeps the stored categories.
                if (cateGories != null && cateGories.size() > 0) {
                    // 删除与插入同在一个事务中，插入失败时保留原有分类
                    db.beginTransaction();
                    try {
                        String deleteSql = "delete from MOA_Webinfo_Category";
                        db.execSQL(deleteSql);

                        for (int i = 0; i < cateGories.size(); i++) {
                            MOAWebInfoCateGoryModel cateGoryModel = cateGories
                                    .get(i);
                            // The INSERT names no columns, so the four positional values must
                            // match the column order of MOA_Webinfo_Category.
                            String insertSql = "INSERT INTO MOA_Webinfo_Category VALUES(?,?,?,?)";
                            db.execSQL(
                                    insertSql,
                                    new String[] { cateGoryModel.CategoryGuid,
                                            cateGoryModel.CategoryName,
                                            cateGoryModel.ParentCategoryGuid,
                                            cateGoryModel.IsTongzhiGongGao });
                        }
                        // Without this call, endTransaction rolls back both the delete and the
                        // inserts. A failing insert skips it, and its exception then reaches the
                        // outer catch.
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 将反馈列表和信息详情填入HTML模板，返回HTML文本
    public static String buildMailHtml(List<MOAWebInfoFeedBackModel> models,
                                       MOAWebInfoDetailModel message, String strItem, String strMain,
                                       String skin) {
        String strReplyHtml = "";
        if (models != null) {
            // Each feedback is rendered with strItem, whose five placeholders receive in order:
            // the user picture URL, the encoded display name, the encoded department name, the raw
            // feedback HTML and the encoded time. The rendered items are concatenated.
            for (MOAWebInfoFeedBackModel model : models) {
                // FeedBackContent goes into the page without encoding, so its tags stay live. This
                // step rewrites each plain <p> to carry the reply-con class and changes the
                // caller's model in place.
                model.FeedBackContent = model.FeedBackContent.replaceAll("<p>",
                        "<p class=\"reply-con\">");

                // One database lookup is made per feedback entry.
                String ouName = WebInfoHelper.getOuName(model.UserGuid);

                strReplyHtml += String.format(strItem,
                        MoaApiHelper.getUserPictureUrl(model.UserGuid),
                        htmlText(model.DispName), htmlText(ouName),
                        model.FeedBackContent, htmlText(model.BackTime));
            }
        }

        // Newlines become <br> only after all items are joined, so breaks from the item template
        // and from the content are converted alike.
        strReplyHtml = strReplyHtml.replace("\n", "<br>");
        // This also changes the caller's message object.
        message.content = message.content.replace("\n", "<br>");

        // Example: skin "1" selects mail2.css; "0" or any other value selects mail.css.
        String strCss = skin.equals("1") ? "mail2.css" : "mail.css";
        // strMain takes six values in order: stylesheet name, encoded title, encoded poster name,
        // encoded date, raw content and the joined reply HTML.
        return String.format(strMain, strCss, htmlText(message.title),
                htmlText(message.postUserName), htmlText(message.infoDate),
                message.content, strReplyHtml);
    }

    /**
     * Encodes the HTML special characters of the value's string form. Null stays null, which
     * String.format then prints as the text "null".
     */
    private static String htmlText(Object value) {
        return value == null ? null : TextUtils.htmlEncode(String.valueOf(value));
    }
}
