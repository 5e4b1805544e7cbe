package com.quaralia.frame.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.frame.core.app.AppUtil;

/**
 * The app's one SQLite database ("moa.db"), opened over the application context. onCreate makes
 * every table the app uses. Column order matters where callers read by index (e.g.
 * MOA_PartTimeJober column 5 is User_OrderNumber; MOA_Webinfo_Category is filled by a
 * four-value INSERT), so columns are listed in the order the code writes them.
 */
public class DbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "moa.db";
	/**
	 * Raising this calls onUpgrade, which changes nothing. Tables added to onCreate would then
	 * reach only new installs.
	 */
	public static final int DB_VERSION = 1;

	private static DbHelper instance;

	private final Context context;

	/** The helper over the current application context (a new one when the application changed). */
	public static synchronized DbHelper getInstance() {
		Context appContext = AppUtil.getApplicationContext();
		// Compared by identity, so a different application context gets a new helper over the same
		// file.
		if (instance == null || instance.context != appContext) {
			instance = new DbHelper(appContext);
		}
		return instance;
	}

	private DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Runs only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// OA tables: the address book (org units, users, part-time postings) and the web info
		// categories.
		db.execSQL("CREATE TABLE MOA_OU (OUGuid TEXT, OUName TEXT, ParentOUGuid TEXT, HasChildOu TEXT,"
				+ " HasChildUser TEXT, OrderNum TEXT, NamePYShou TEXT, Mark TEXT)");
		// Every column is TEXT, so sorting by OrderNumber puts "10" before "9" unless it is cast.
		db.execSQL("CREATE TABLE MOA_User (UserGuid TEXT, LoginID TEXT, DisplayName TEXT, OUGuid TEXT,"
				+ " OrderNumber TEXT, Title TEXT, TelephoneOffice TEXT, TelephoneHome TEXT, Mobile TEXT,"
				+ " Email TEXT, Sex TEXT, Fax TEXT, PostalAddress TEXT, PostalCode TEXT, PhotoUrl TEXT,"
				+ " Description TEXT, ShortMobile TEXT, QQNumber TEXT, NTXExtNumber TEXT, NamePYShou TEXT,"
				+ " SequenceId TEXT, Mark TEXT)");
		db.execSQL("CREATE TABLE MOA_PartTimeJober (OUGuid TEXT, OrderNumber TEXT, Tel TEXT, Title TEXT,"
				+ " UserGuid TEXT, User_OrderNumber TEXT)");
		db.execSQL("CREATE TABLE MOA_Webinfo_Category (CategoryGuid TEXT, CategoryName TEXT,"
				+ " ParentCategoryGuid TEXT, IsTongzhiGongGao TEXT)");
		// None of the OA tables has a key or unique index, so inserting the same row twice keeps
		// both.
		db.execSQL("CREATE INDEX IX_MOA_OU_OUGuid ON MOA_OU (OUGuid)");
		db.execSQL("CREATE INDEX IX_MOA_OU_ParentOUGuid ON MOA_OU (ParentOUGuid)");
		db.execSQL("CREATE INDEX IX_MOA_User_UserGuid ON MOA_User (UserGuid)");
		db.execSQL("CREATE INDEX IX_MOA_User_OUGuid ON MOA_User (OUGuid)");
		db.execSQL("CREATE INDEX IX_MOA_PartTimeJober_OUGuid ON MOA_PartTimeJober (OUGuid)");

		// IM tables
		// IM_Message: the messages of the user Owner; SessionId is the other side of a one-to-one
		// chat, or the group or room id. IM_RecentChat: the conversations in the recent-chat list.
		// IM_Group / IM_GroupMember: the user's groups (Type 1) and rooms (Type 2), their members.
		db.execSQL("CREATE TABLE IM_Message (Id INTEGER PRIMARY KEY AUTOINCREMENT, Owner TEXT,"
				+ " SessionId TEXT, MsgId TEXT, Sender TEXT, Receiver TEXT, Content TEXT, SendTime TEXT,"
				+ " ChatType TEXT, MsgType TEXT, IsSend TEXT, IsShow TEXT, FileState TEXT, FileSize TEXT,"
				+ " Duration TEXT)");
		// The column order also lets lookups by Owner alone, or by Owner and ChatType, use this
		// index.
		db.execSQL("CREATE INDEX IX_IM_Message_Session ON IM_Message (Owner, ChatType, SessionId)");
		db.execSQL("CREATE INDEX IX_IM_Message_MsgId ON IM_Message (MsgId)");
		// One row per conversation. A plain INSERT of an existing one fails on the key.
		db.execSQL("CREATE TABLE IM_RecentChat (Owner TEXT, SessionId TEXT, ChatType TEXT,"
				+ " PRIMARY KEY (Owner, SessionId, ChatType))");
		// Type is part of the key, so a group and a room with the same id are separate rows.
		db.execSQL("CREATE TABLE IM_Group (Owner TEXT, GroupId TEXT, GroupName TEXT, Type TEXT,"
				+ " PRIMARY KEY (Owner, GroupId, Type))");
		// Owner is not in this key, so members are stored once per group and type for all users on
		// the device.
		db.execSQL("CREATE TABLE IM_GroupMember (GroupId TEXT, Type TEXT, MemberId TEXT, Name TEXT,"
				+ " IsManager TEXT, PRIMARY KEY (GroupId, Type, MemberId))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only version so far.
	}
}
