/*
 * Static helpers for the mail screens. They parse server JSON responses, each wrapped in a
 * UserArea object, into mail, attachment, feedback and sign-in models, and filter a selection map
 * against a view's guid list. They also hide the soft keyboard, open the person chooser with a
 * completion callback, and route links tapped in a mail body to a call, an SMS, a file preview or
 * an in-app or external browser. The list parsers catch their own exceptions and return an empty
 * list on failure, while the detail parser returns null.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.quaralia.frame.core.device.PhoneUtil;
import com.quaralia.frame.core.utils.DialogUtils;
import com.quaralia.frame.core.util.JsonUtil;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAFilePreActivity;
import com.quaralia.mobileoa.model.MOAEmailListModel;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ActionUtils {
	
	/**
	 * Removes, in place, every entry whose key is not in the view's guid list, and returns the
	 * same map object. For example, keys {a, b} with list [a] leave {a}. If either the list or the
	 * map is null, the map is returned untouched.
	 */
	public static HashMap<String, Object> filterByGuidList(EpointEditTextView view, HashMap<String, Object> map){
		List<String> GuidList = view.getGuidList();
		if(GuidList != null && map!= null){
			Set<String> keys = map.keySet();
			Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				if(!GuidList.contains(key)){
					// Removing through the key-set iterator deletes the entry from the map itself,
					// whereas map.remove inside this loop would throw
					// ConcurrentModificationException.
					iterator.remove();
				}
			}
		}
		return map;
	}
	
	/**
	 * 解析邮件列表
	 * @param obj 请求返回的邮箱列表数据
	 * @return 邮箱列表
	 */
	public static List<MOAEmailListModel> parseMailList(Object obj){
		// Starting with an empty list means a failed parse returns an empty list, not null.
		List<MOAEmailListModel> mList = new ArrayList<MOAEmailListModel>();
		try{
			JsonObject jobj = ((JsonObject) obj).getAsJsonObject("UserArea");
			JsonElement jmElement = jobj.get("MailList");
			// The exact-class test accepts only a JsonArray, so an object or primitive under
			// MailList leaves the list empty. A missing key makes getClass throw, and the catch
			// turns that into the same empty result.
			Class<?> jclass = jmElement.getClass();
			if(JsonArray.class == jclass){
				mList = JsonUtil.parseList(jobj.getAsJsonArray("MailList"),
						MOAEmailListModel.class, "MailInfo");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * 隐藏键盘
	 */
	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token ties the request to the view's window, so the view must be attached.
		// Flag 0 hides the keyboard with no extra conditions.
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * 选择人员
	 * 
	 * @param CheckTag
	 *            checkbox是否多选
	 * @param checkObject
	 *            已经选中的人员
	 * @param callBack
	 *            人员选择完成之后执行的回调方法
	 */
	public static void openChoosePerson(Context context, String CheckTag,
			HashMap<String, Object> checkObject, MOAChoosePersonActivity.CheckCallBack callBack) {
		Intent intent = new Intent(context, MOAChoosePersonActivity.class);
		intent.putExtra("CheckTag", CheckTag);
		// The callback travels through a static field rather than the intent, so each call
		// replaces whatever callback an earlier caller left there.
		MOAChoosePersonActivity.checkCallBack = callBack;
		if (checkObject != null) {
			// The receiving activity must read this exact key spelling.
			intent.putExtra("CheckObjct", checkObject);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 处理邮件正文里面的链接事件
	 * @param webView 邮件正文容器
	 * @param url 链接地址
	 */
	public static void handleLinkClick(final WebView webView, final String url) {
		// The prefixes are case-sensitive and tested in order. Links matching none of them are
		// ignored, and "http" also covers https. substring(4) drops the four-character scheme, so
		// "tel:12345" dials "12345".
		if (url.startsWith("tel:")) {
			String mobile = url.substring(4);
			PhoneUtil.call(webView.getContext(), mobile);
		} else if (url.startsWith("sms:")) {
			String mobile = url.substring(4);
			PhoneUtil.sendSms(webView.getContext(), mobile, "");
		} else if (url.startsWith("http")) {
			if (MOABaseInfo.isPreFileEnable()) {
				Intent intent = new Intent();
				intent.setClass(webView.getContext(), MOAFilePreActivity.class);
				intent.putExtra(
						"PAGE_URL",
						MOABaseInfo.getPreFileServer()
								+ url);
				webView.getContext().startActivity(intent);
			} else {
				DialogUtils
						.showItemsDialog(webView
								.getContext(),
								"",
								true,
								new String[] { "内部EJS容器打开", "外部浏览器打开" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int position) {
										Intent intent = new Intent();
										// Item 0 loads the URL in the in-app web loader, and item
										// 1 hands it to any app that handles ACTION_VIEW.
										if (position == 0) {
											intent.setClass(
													webView.getContext(),
													BaseWebLoader.class);
											intent.putExtra(
													"PAGE_URL", url);
										} else if (position == 1) {
											intent.setAction(Intent.ACTION_VIEW);
											intent.setData(Uri.parse(url));
										}
										webView.getContext().startActivity(
												intent);
									}
								});
			}
		}
	}
	
	/**
	 * 解析邮件详情
	 * @param obj 请求返回的邮件详情数据
	 * @return 邮件详情
	 */
	public static MOAEmailDetailModel parseMailDetail(Object obj){
		MOAEmailDetailModel mm = null;
		try{
			JsonObject jobj = ((JsonObject) obj).getAsJsonObject("UserArea")
					.getAsJsonObject("MailInfo");
			Object testObj = JsonUtil.parseObject(jobj,
					MOAEmailDetailModel.class);
			if(testObj != null){
				mm = (MOAEmailDetailModel) testObj;
			}else{
				mm = null;
			}
			// Attachments are read only when ATTACHList is a JsonArray. If the detail parsed to
			// null, the assignment below throws, the catch absorbs it, and null is returned.
			JsonElement jmElement = jobj.get("ATTACHList");
			Class<?> jclass = jmElement.getClass();
			if(JsonArray.class == jclass){
				mm.attachList = JsonUtil.parseList(
						jobj.getAsJsonArray("ATTACHList"),MOAEmailAttachModel.class, "SingleFile");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return mm;
	}
	
	/**
	 * 邮件意见列表
	 * @param obj 请求返回的邮件意见列表数据
	 * @return 邮件意见列表
	 */
	public static List<MOAEmailFeedBackModel> parseFeedBackList(Object obj){
		List<MOAEmailFeedBackModel> mList = new ArrayList<MOAEmailFeedBackModel>();
		try{
			JsonObject jobj = ((JsonObject) obj).getAsJsonObject("UserArea");
			JsonElement jmElement = jobj.get("FeedBackList");
			Class<?> jclass = jmElement.getClass();
			// Same shape as parseMailList: a FeedBackList that is missing or not an array yields
			// an empty list.
			if(JsonArray.class == jclass){
				mList = JsonUtil.parseList(jobj.getAsJsonArray("FeedBackList"),
						MOAEmailFeedBackModel.class, "FeedBackInfo");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * 解析邮件签收列表
	 * @param obj 请求返回的签收列表数据
	 * @return 签收列表
	 */
	public static List<MOAEmailSignModel> parseSignList(Object obj){
		List<MOAEmailSignModel> mList = new ArrayList<MOAEmailSignModel>();
		try{
			JsonObject jobj = ((JsonObject) obj).getAsJsonObject("UserArea");
			JsonElement jmElement = jobj.get("SignList");
			Class<?> jclass = jmElement.getClass();
			// A SignList that is missing or not an array yields an empty list.
			if(JsonArray.class == jclass){
				mList = JsonUtil.parseList(jobj.getAsJsonArray("SignList"),
						MOAEmailSignModel.class, "SignInfo");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return mList;
	}
}
