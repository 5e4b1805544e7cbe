/*
 * Keeps a local SQLite copy of the organisation directory and answers address-book lookups from
 * it. clearLocalData empties the department, user and part-time tables, then starts a chain that
 * runs through refresh. The department list (12289) leads to the part-time list (12294), which
 * leads to users in pages of 1000 (12290), and each step saves its rows in one transaction before
 * requesting the next. User pages broadcast progress under "Percent", and any failed step
 * broadcasts -1 and stops the chain. Query methods turn table rows into string maps tagged "ou" or
 * "user", and every method shares the one database field.
 */
package com.quaralia.mobileoa.action;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quaralia.frame.core.storage.DbHelper;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.BaseTask.RefreshListener;
import com.quaralia.frame.core.util.JsonUtil;
import com.quaralia.frame.core.util.PinyinUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.GroupListController;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOAMyAddressBookModel;
import com.quaralia.mobileoa.model.MOAMyAddressGroupModel;
import com.quaralia.mobileoa.model.MOAOUModel;
import com.quaralia.mobileoa.model.MOASecondOUModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.request.AddressBookListRequest;
import com.quaralia.mobileoa.request.AddressGroupListRequest;
import com.quaralia.mobileoa.request.OuListRequest;
import com.quaralia.mobileoa.request.SecondOuListRequest;
import com.quaralia.mobileoa.request.UserListRequest;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressBookAction extends ActionBase implements RefreshListener {
	/**
	 * 1-based page of the user sync. It is raised only when a full page of 1000 arrives, and
	 * clearLocalData resets it when a new sync starts.
	 */
	private int pageIndex = 1;
	DbHelper dbHelper;
	/**
	 * Every query method and each refresh branch reassigns this before use. The save methods use
	 * it without fetching it, so they rely on refresh having set it.
	 */
	private SQLiteDatabase database;
	
	public AddressBookAction(MOABaseActivity activity){
		super(activity);
		dbHelper = DbHelper.getInstance();
	}
	
	/**
	 * 按OrderNumber降序排序
	 * @param children
	 */
	private static void sortByOrderNumber(List<Map<String, Integer>> children){
		// Sorts in descending integer OrderNumber with an empty value counted as 0, so "3", "",
		// "10" become 10, 3, "". Collections.sort is stable, so equal numbers keep their incoming
		// order. A missing key or a non-numeric value throws.
		Collections.sort(children, new Comparator(){
			public int compareByOrderNumber(Map<String, Object> o1, Map<String, Object> o2){
				String orderNum1 = o1.get("OrderNumber").toString();
				String orderNum2 = o2.get("OrderNumber").toString();
				if (orderNum1.isEmpty()){
					orderNum1 = "0";
				}
				if (orderNum2.isEmpty()){
					orderNum2 = "0";
				}
				Integer intOrderNum1 = Integer.parseInt(orderNum1);
				Integer intOrderNum2 = Integer.parseInt(orderNum2);
				// The swapped operands give descending order: for 5 and 2, 2.compareTo(5) is
				// negative, so 5 sorts first.
				return intOrderNum2.compareTo(intOrderNum1);
			}

			@Override
			public int compare(Object lhs, Object rhs){
				return compareByOrderNumber((Map<String, Object>) lhs, (Map<String, Object>) rhs);
			}
		});
	}
	
	/**
	 * 将获取的部门列表缓存到数据库
	 * 
	 * @param OuList
	 *            部门列表
	 */
	private void saveOuList(ArrayList<MOAOUModel> OuList){
		// 开启数据库事务批量插入数据，提高插入效率，确保能一次插入成功。
		database.beginTransaction();
		for (MOAOUModel mms : OuList){
			ContentValues cValues = new ContentValues();
			cValues.put("OUGuid", mms.OUGuid);
			cValues.put("OUName", mms.OUName);
			cValues.put("ParentOUGuid", mms.ParentOUGuid);
			cValues.put("HasChildOu", mms.HasChildOu);
			cValues.put("HasChildUser", mms.HasChildUser);
			cValues.put("OrderNum", mms.OrderNum);
			cValues.put("NamePYShou", mms.NamePYShou);
			cValues.put("Mark", mms.Mark);
			database.insert("MOA_OU", null, cValues);
		}
		// Marking the transaction successful before endTransaction commits it. Without that mark,
		// endTransaction rolls back every insert.
		database.setTransactionSuccessful();
		database.endTransaction();
		// The elapsed time counts from the matching request's start and is logged in whole seconds
		// by integer division, so 2500 ms shows as 2s.
		syncEndTime = System.currentTimeMillis();
		Log.i("tracy", "synOuList用时time=" + (syncEndTime - syncStartTime) / 1000 + "s");
	}

	private void saveSecondOuList(ArrayList<MOASecondOUModel> secondOuList){
		// 开启数据库事务批量插入数据，提高插入效率，确保能一次插入成功。
		database.beginTransaction();
		for (MOASecondOUModel mms : secondOuList){
			ContentValues cValues = new ContentValues();
			cValues.put("OUGuid", mms.OUGuid);
			cValues.put("OrderNumber", mms.OrderNumber);
			cValues.put("Tel", mms.Tel);
			cValues.put("Title", mms.Title);
			cValues.put("UserGuid", mms.UserGuid);
			cValues.put("User_OrderNumber", mms.User_OrderNumber);
			database.insert("MOA_PartTimeJober", null, cValues);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		syncEndTime = System.currentTimeMillis();
		Log.i("tracy", "synSecondOuList用时time=" + (syncEndTime - syncStartTime) / 1000 + "s");
	}

	
	/**
	 * 将获取的人员列表缓存到数据库
	 * 
	 * @param UserList
	 *            人员列表
	 */
	private void saveUserList(ArrayList<MOAUserModel> UserList){
		// 开启数据库事务批量插入数据，提高插入效率，确保能一次插入成功。
		database.beginTransaction();
		for (MOAUserModel mms : UserList){
			ContentValues cValues = new ContentValues();
			cValues.put("UserGuid", mms.UserGuid);
			cValues.put("LoginID", mms.LoginID);
			cValues.put("DisplayName", mms.DisplayName);
			cValues.put("OUGuid", mms.OUGuid);
			cValues.put("OrderNumber", mms.OrderNumber);
			cValues.put("Title", mms.Title);
			cValues.put("TelephoneOffice", mms.TelephoneOffice);
			cValues.put("TelephoneHome", mms.TelephoneHome);
			cValues.put("Mobile", mms.Mobile);
			cValues.put("Email", mms.Email);
			cValues.put("Sex", mms.Sex);
			cValues.put("Fax", mms.Fax);
			cValues.put("PostalAddress", mms.PostalAddress);
			cValues.put("PostalCode", mms.PostalCode);
			cValues.put("PhotoUrl", mms.PhotoUrl);
			cValues.put("Description", mms.Description);
			cValues.put("ShortMobile", mms.ShortMobile);
			cValues.put("QQNumber", mms.QQNumber);
			cValues.put("NTXExtNumber", mms.NTXExtNumber);
			// The initials are computed here and stored in NamePYShou, which searchUsers matches
			// against. If conversion fails, an empty value is stored and the row is still
			// inserted.
			String pinyin = "";
			try {
				pinyin = PinyinUtil.getFirstLetters(mms.DisplayName);
				mms.NamePYShou = pinyin;
			} catch (Exception e) {
				mms.NamePYShou = "";
			}
			cValues.put("NamePYShou", mms.NamePYShou);
			cValues.put("SequenceId", mms.SequenceId);
			cValues.put("Mark", mms.Mark);
			database.insert("MOA_User", null, cValues);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		syncEndTime = System.currentTimeMillis();
		Log.i("tracy", "synUserList用时time=" + (syncEndTime - syncStartTime) / 1000 + "s");
	}
	
	/**
	 * Set by each request method and read by the next save, so every log covers one request plus
	 * its save.
	 */
	long syncStartTime, syncEndTime;

	/**
	 * 异步查询组织结构数据（同步流程的第一步）
	 */
	private void requestOuList(){
		syncStartTime = System.currentTimeMillis();
		// The request code is the number refresh switches on to pick the next step.
		OuListRequest request = new OuListRequest(12289, this);
		request.start();
	}

	/**
	 * 异步查询二级部门数据
	 */
	private void requestSecondOuList(){
		syncStartTime = System.currentTimeMillis();
		SecondOuListRequest request = new SecondOuListRequest(12294, this);
		request.start();
	}
	
	/**
	 * 异步分页查询人员列表的数据
	 */
	private void requestUserList(){
		syncStartTime = System.currentTimeMillis();
		UserListRequest request = new UserListRequest(12290, this);
		// pageIndex is sent as a string, and the size of 1000 must match the full-page test in
		// refresh.
		request.pageIndex = String.valueOf(pageIndex);
		request.pageSize = 1000;
		request.start();
	}
	
	/**
	 * totalUserCount comes from the first page reporting a count, syncedUserCount adds up saved
	 * rows, and syncProgress is their ratio.
	 */
	private long totalUserCount;
	private long syncedUserCount;
	private float syncProgress;
	

	/**
	 * Uses reflection over MOAUserModel's declared fields. Each field whose name is a key with a
	 * non-null value gets that value's string form. A field that rejects the assignment with
	 * IllegalAccessException is logged and left unset.
	 */
	public MOAUserModel mapToUserModel(HashMap<String, Object> map){
		MOAUserModel userModel = new MOAUserModel();
		Field[] fields = userModel.getClass().getDeclaredFields();
		for (Field field : fields){
			if (map.get(field.getName()) != null){
				String value = map.get(field.getName()).toString();
				try{
					field.set(userModel, value);
				}
				catch (IllegalAccessException e){
					e.printStackTrace();
				}
			}
		}
		return userModel;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<MOAMyAddressGroupModel> parseGroupList(JsonObject obj){
		ArrayList<MOAMyAddressGroupModel> mList = new ArrayList<MOAMyAddressGroupModel>();
		// UserArea is read outside the try, so a response without it throws to the caller instead
		// of returning an empty list.
		JsonObject userArea = obj.get("UserArea").getAsJsonObject();
		try{
			// The instanceof test treats a missing or non-array GroupList as no groups.
			if (userArea.get("GroupList") instanceof JsonArray){
				mList = JsonUtil.parseList(userArea.getAsJsonArray("GroupList"), MOAMyAddressGroupModel.class,
						"GroupInfo");
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * Group models become "ou" maps that carry the group's name and guid under OUName and OUGuid.
	 * Every other element is cast to MOAMyAddressBookModel, so any other type throws
	 * ClassCastException. User maps get empty OUName and Title.
	 */
	public ArrayList<HashMap<String, Object>> toAddressMaps(ArrayList addressList){
		ArrayList<HashMap<String, Object>> addressMaps = new ArrayList<HashMap<String, Object>>();
		for (Object o : addressList){
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (o instanceof MOAMyAddressGroupModel){
				MOAMyAddressGroupModel model = (MOAMyAddressGroupModel) o;
				map.put("type", "ou");
				map.put("OUName", model.GroupName);
				map.put("OUGuid", model.GroupGuid);
			}
			else{
				MOAMyAddressBookModel model = (MOAMyAddressBookModel) o;
				map.put("type", "user");
				map.put("OUName", "");
				map.put("Title", "");
				map.put("DisplayName", model.ObjectName);
				map.put("UserGuid", model.ObjectGuid);

			}
			addressMaps.add(map);
		}
		return addressMaps;
	}

	public void requestAddressBook(){
		// Results go to the activity, not to this action, so the activity must implement
		// RefreshListener and handle code 12291 itself.
		AddressGroupListRequest request = new AddressGroupListRequest(12291,
				(RefreshListener) activity);
		request.type = "";
		request.baseOuGuid = PrefUtil.getConfigValue("MOA_KEY_OUGuid");
		request.ownerUserGuid = PrefUtil.getConfigValue("MOA_KEY_UserGuid");
		request.start();
	}
	
	public void requestGroupMembers(String guid){
		// Like requestAddressBook, this replies to the activity, here under code 12292.
		AddressBookListRequest request = new AddressBookListRequest(12292,
				(RefreshListener) activity);
		request.type = "";
		request.ownerUserGuid = PrefUtil.getConfigValue("MOA_KEY_UserGuid");
		request.groupGuid = guid;
		request.baseOuGuid = PrefUtil.getConfigValue("MOA_KEY_OUGuid");
		request.start();
	}
	
	/**
	 * 根据人员登陆名，从数据库中获取对应的人员GUID
	 * @param LoginID 人员登陆名
	 * @return UserGuid 人员GUID
	 */
	public String getUserGuidByLoginId(String LoginID){
		// Returns "" when no user has this login name, and otherwise the first matching row's
		// guid.
		String userGuid = "";
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from MOA_User where LoginID = ?", new String[] { LoginID });
		if (cursor.moveToNext()){
			userGuid = cursor.getString(cursor.getColumnIndex("UserGuid"));
		}
		cursor.close();
		return userGuid;
	}

	/**
	 * 从数据库查询所有的人员列表
	 * 
	 * @return 人员列表
	 */
	public ArrayList getAllUsers(){
		ArrayList list = new ArrayList();
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database
				.rawQuery("select * from MOA_User", null);
		String[] columns = cursor.getColumnNames();
		while (cursor.moveToNext()){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "user");
			for (String column : columns){
				String value = cursor.getString(cursor.getColumnIndex(column));
				map.put(column, value);
			}
			// Each user costs one extra query for its department name, and a null OUGuid column
			// makes toString throw.
			String ouGuid = map.get("OUGuid").toString();
			map.put("OUName", getOuName(ouGuid));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * Unlike parseGroupList there is no type check: any parse failure returns an empty list, but a
	 * missing UserArea still throws.
	 */
	public ArrayList<MOAMyAddressBookModel> parseUserList(JsonObject obj){
		ArrayList<MOAMyAddressBookModel> mList = new ArrayList<MOAMyAddressBookModel>();
		JsonObject userArea = obj.get("UserArea").getAsJsonObject();
		try{
			mList = JsonUtil.parseList(userArea.getAsJsonArray("UserList"), MOAMyAddressBookModel.class,
					"UserInfo");
		}
		catch (Exception e){
			// 解析失败时返回空列表
		}
		return mList;
	}

	/**
	 * 根据部门ID，从数据库中查询所有该部门的子部门和子用户（包括兼职人员）
	 * 
	 * @param OUGuid
	 *            部门GUID
	 * @return 子部门和子用户的集合
	 */
	public ArrayList<HashMap<String, Object>> getOuChildren(String OUGuid){
		// Returns child departments first, in database order, then direct staff and part-time
		// staff together, sorted by OrderNumber descending.
		ArrayList<HashMap<String, Object>> ouChildList = new ArrayList<HashMap<String, Object>>();
		database = dbHelper.getWritableDatabase();
		{
			// 将本部门下的所有二级部门对象查询出来，准备渲染到页面上。
			Cursor cursor = database
					.rawQuery("select * from MOA_OU where ParentOUGuid= ?", new String[] { OUGuid });
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "ou");
				for (String column : columns){
					String value = cursor.getString(cursor.getColumnIndex(column));
					map.put(column, value);
				}
				ouChildList.add(map);
			}
			cursor.close();
		}
		
		ArrayList<HashMap<String, Object>> userChildList = new ArrayList<HashMap<String, Object>>();
		{
			//将本部门下的所有人员对象查询出来，准备渲染到页面上。
			Cursor cursor = database.rawQuery("select * from MOA_User where OUGuid = ?", new String[]{OUGuid});
			String[] userChildListColumns = cursor.getColumnNames();
			
			while (cursor.moveToNext()){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "user");
				for (String column : userChildListColumns){
					String value = cursor.getString(cursor.getColumnIndex(column));
					map.put(column, value);
				}
				String ouGuid = map.get("OUGuid").toString();
				map.put("OUName", getOuName(ouGuid));
				userChildList.add(map);
			}
			cursor.close();
		}
		
		{
			//查询出本部门，所有兼任本部门职务的人员列表，准备渲染到页面上。
			Cursor cursor = database.rawQuery("select * from MOA_PartTimeJober where OUGuid = ?", new String[]{OUGuid});
			ArrayList<String> userGuids = new ArrayList<String>();
			while (cursor.moveToNext()){
				String userGuid = cursor.getString(cursor.getColumnIndex("UserGuid"));
				userGuids.add(userGuid);
			}
			cursor.close();
			
			for (String userGuid : userGuids){
				// A user not (yet) in MOA_User gives an empty map and is left out.
				HashMap<String, Object> map = getUserByGuid(userGuid);
				if (map.isEmpty()) continue;
				// OUName is resolved from the user's own department, while OrderNumber is replaced
				// by the part-time order for this department. That lets part-timers sort among its
				// own staff.
				String ouGuid = map.get("OUGuid").toString();
				map.put("OUName", getOuName(ouGuid));
				String orderNumber = getPartTimeOrderNumber(userGuid, OUGuid);
				map.put("OrderNumber", orderNumber);
				userChildList.add(map);
			}
		}
		// The raw cast lets the String-valued maps through the sorter's declared type, because the
		// comparator only reads values as Objects.
		sortByOrderNumber((List) userChildList);
		ouChildList.addAll(userChildList);
		return ouChildList;
	}
	
	/**
	 * 清除本机的数据库（ou，user，partTimeJober）中的数据，并重新同步
	 */
	public void clearLocalData(){
		database = dbHelper.getWritableDatabase();
		// A null where-clause deletes all rows, so the pages that follow insert into empty tables.
		database.delete("MOA_OU", null, null);
		database.delete("MOA_User", null, null);
		database.delete("MOA_PartTimeJober", null, null);

		// The counters are reset before the first request so progress restarts from zero.
		pageIndex = 1;
		syncedUserCount = 0;
		totalUserCount = 0;
		requestOuList();
		if(MOABaseInfo.isWxxEnable() == 1){
			GroupListController.refreshGroups(activity);
		}
	}

	/**
	 * 根据人员GUID与部门GUID，从兼职人员表中获取其排序号，没有时返回"0"。
	 * 
	 * @param UserGuid
	 *            人员GUID
	 */
	public String getPartTimeOrderNumber(String UserGuid, String OUGuid){
		String OrderNumber = "";
		database = dbHelper.getWritableDatabase();
		// If several rows match, the loop keeps the last one's value.
		Cursor cursor = database.rawQuery("select * from MOA_PartTimeJober where UserGuid = ? and OUGuid = ?", new String[]{UserGuid, OUGuid});
		// Column index 5 relies on the MOA_PartTimeJober column order.
		while (cursor.moveToNext()){
			OrderNumber = cursor.getString(5);
		}
		if(OrderNumber.isEmpty()){
			OrderNumber = "0";
		}
		cursor.close();
		return OrderNumber;
	}
	
	/**
	 * True when MOA_User holds at least one row, which means a sync has stored users.
	 */
	public boolean hasLocalUsers(){
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from MOA_User", null);
		boolean hasUser = false;
		if(cursor.moveToNext()){
			hasUser = true;
		}
		cursor.close();
		return hasUser;
	}

	/**
	 * 根据人员ID，从数据库中获取对应的人员信息
	 * 
	 * @param UserGuid
	 *            人员GUID
	 * @return 人员信息
	 */
	public HashMap<String, Object> getUserByGuid(String UserGuid){
		// Returns an empty map when the guid is unknown, and if several rows match, later ones
		// overwrite earlier ones. OUName is left empty for callers to fill.
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database
				.rawQuery("select * from MOA_User where UserGuid = ?", new String[] { UserGuid });
		String[] columns = cursor.getColumnNames();
		HashMap<String, Object> map = new HashMap<String, Object>();
		while (cursor.moveToNext()){
			map.put("type", "user");
			for (String column : columns){
				String value = cursor.getString(cursor.getColumnIndex(column));
				map.put(column, value);
			}
			map.put("OUName", "");
		}
		cursor.close();
		return map;
	}

	/**
	 * 根据部门GUID，在数据库中获取对应的部门名称
	 * 
	 * @param OUGuid
	 *            部门GUID
	 * @return 部门名称
	 */
	public String getOuName(String OUGuid){
		// Returns "" for an unknown department, and if guids repeat, the last row wins.
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select OUName from MOA_OU where OUGuid= ?",
				new String[] { OUGuid });
		String ouName = "";
		while (cursor.moveToNext()){
			ouName = cursor.getString(0);
		}
		cursor.close();
		return ouName;
	}

	/**
	 * 搜索人员列表
	 * 
	 * @param userName
	 *            搜索关键字（姓名、拼音首字母、手机号、办公电话或短号）
	 * @return 人员列表
	 */
	public ArrayList searchUsers(String userName){
		ArrayList<HashMap<String, Object>> moaUsersModelList = new ArrayList<HashMap<String, Object>>();
		database = dbHelper.getWritableDatabase();
		// All five columns are tested with the same substring pattern, so "zs" matches initials
		// "zsf" or a phone number containing "zs". SQLite LIKE ignores ASCII case.
		Cursor cursor = database
				.rawQuery(
						"select * from MOA_User where DisplayName like ? or NamePYShou like ? or Mobile like ? or TelephoneOffice like ? or ShortMobile like ?",
						new String[] { "%" + userName + "%", "%" + userName + "%", "%" + userName + "%", "%" + userName + "%", "%" + userName + "%" });
		
		String[] columns = cursor.getColumnNames();
		while (cursor.moveToNext()){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "user");
			for (String column : columns){
				String value = cursor.getString(cursor.getColumnIndex(column));
				map.put(column, value);
			}
			String ouGuid = map.get("OUGuid").toString();
			map.put("OUName", getOuName(ouGuid));
			moaUsersModelList.add(map);
		}
		cursor.close();
		return moaUsersModelList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int requestCode, Object obj){
		// The first sync step saves the departments and then requests the part-time list. A failed
		// check broadcasts -1, and no later step runs.
		if(requestCode == 12289){
			if (MoaApiHelper.checkResponse(obj, true,
					activity)){
				JsonObject jobj = ((JsonObject) obj);
				JsonObject userArea = jobj.get("UserArea").getAsJsonObject();
				JsonArray ouList = userArea.get("OuList").getAsJsonArray();
				ArrayList<MOAOUModel> dataList = JsonUtil.parseList(ouList,
						MOAOUModel.class, "OuInfo");
				database = dbHelper.getWritableDatabase();
				saveOuList(dataList);
				requestSecondOuList();
			}
			else{
				broadcastSyncError();
			}
		}
		else if(requestCode == 12294){
			// The second step saves the part-time rows and then starts user paging at the current
			// pageIndex.
			if (MoaApiHelper.checkResponse(obj, true, activity)) {
				ArrayList<MOASecondOUModel> secondOuList = (ArrayList) MoaApiHelper.parseInfoList(obj,
                        MOASecondOUModel.class);
				Log.i("tracy", "secondOuList.size=" + secondOuList.size());
				database = dbHelper.getWritableDatabase();
				saveSecondOuList(secondOuList);
				requestUserList();
			}
			else{
				broadcastSyncError();
			}
		}
		// This is a separate if rather than else-if, but since the codes differ, only one branch
		// runs per call.
		if (requestCode == 12290){
			if (MoaApiHelper.checkResponse(obj, true,
					activity)){
				JsonObject jobj = ((JsonObject) obj);
				JsonObject userArea = jobj.get("UserArea").getAsJsonObject();
				JsonArray userList = userArea.get("UserList").getAsJsonArray();
				String UserCount = jobj.get("UserArea").getAsJsonObject().get("UserCount")
						.getAsString();

				// The total is taken once, from the first response with a non-empty count, so
				// later pages cannot change it. If it stays 0, the float division below gives
				// Infinity.
				if ((totalUserCount == 0) && (UserCount != null) && (!"".equals(UserCount))){
					totalUserCount = Long.parseLong(UserCount);
				}
				ArrayList<MOAUserModel> dataList = JsonUtil.parseList(userList,
						MOAUserModel.class, "UserInfo");
				database = dbHelper.getWritableDatabase();
				saveUserList(dataList);
				
				// A full page of 1000 may mean more rows remain. For example, 2500 users arrive as
				// 1000, 1000 and 500, giving progress 0.4, 0.8 and 1.0, and the short page starts
				// the MQTT service. With exactly 2000 users, a third request returns 0 rows and
				// ends the chain.
				if (dataList.size() == 1000){
					pageIndex++;
					requestUserList();
				}
				else{
					FrmMqttService.startService(activity);
				}
				syncedUserCount += dataList.size();
				syncProgress = ((float) syncedUserCount / (1.0f * totalUserCount));
				Log.i("tracy", "同步进度＝" + syncProgress);
				// The sync time is saved after every page, not only after the last one.
				PrefUtil.setConfigValue(
						"Key_Syn_Time",
						com.quaralia.frame.core.date.DateFormatUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				Intent localIntent = new Intent();
				localIntent.setAction("BroadCast_SynPercent_Action");
				// Receivers get a float, the fraction of users synced so far, while -1 marks a
				// failed step.
				localIntent.putExtra("Percent", syncProgress);
				activity.sendBroadcast(localIntent);
			}
			else{
				broadcastSyncError();
			}
		}
	}

	private void broadcastSyncError(){
		Intent localIntent = new Intent();
		localIntent.setAction("BroadCast_SynPercent_Action");
		localIntent.putExtra("Percent", -1.0f);
		activity.sendBroadcast(localIntent);
	}

}
