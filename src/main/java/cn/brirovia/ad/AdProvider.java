/*
 * Keeps the most recently downloaded ads in an SQLite table and exposes them as a content provider
 * under the authority cn.brirovia.ad. sURLMatcher maps the path ad to the whole table and
 * ad/<number> to one row, for query, delete and getType. The list form of insert replaces the
 * whole table in one transaction, while the single-row insert and update change nothing. The ad
 * view builds its own instance through the constructor, and onCreate covers creation by the
 * system.
 */
package cn.brirovia.ad;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class AdProvider extends ContentProvider {
	private static final String TABLE_NAME = "ad";

	private static final UriMatcher sURLMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	public static final Uri CONTENT_URI = Uri
			.parse("content://cn.brirovia.ad/ad");

	private static final int ADVERTISEMENT = 1;

	private static final int ADVERTISEMENT_ID = 2;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 1;

		private static final String DATABASE_NAME = "ad.db";

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column order _id, word, hyperlink, iconData is relied on by readers that fetch
			// columns by index 1 to 3.
			String sql = "CREATE TABLE " + TABLE_NAME + " ("
					+ "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "word"
					+ " TEXT, " + "hyperlink" + " TEXT, "
					+ "iconData" + " BLOB);";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
			// Upgrading discards every cached ad and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	private SQLiteOpenHelper mOpenHelper;

	private Context context;

	public AdProvider(Context context) {
		this.context = context;
		if (mOpenHelper == null)
			mOpenHelper = new DatabaseHelper(context);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;

		switch (sURLMatcher.match(uri)) {
		case ADVERTISEMENT:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;

		case ADVERTISEMENT_ID:
			// Segment 0 is ad, so segment 1 is the row id.
			String segment = uri.getPathSegments().get(1);
			// rejects a non-numeric id before it goes into the where clause
			Long.parseLong(segment);
			if (TextUtils.isEmpty(where)) {
				where = "_id=" + segment;
			} else {
				where = "_id=" + segment + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from uri: " + uri);
		}

		// Observers of this URI, such as cursors returned by query, are told the data changed.
		context.getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (sURLMatcher.match(uri)) {
		case ADVERTISEMENT:
			type = "vnd.android.cursor.dir/ad";
			break;

		case ADVERTISEMENT_ID:
			type = "vnd.android.cursor.item/ad";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI");
		}

		return type;
	}

	/**
	 * Replaces all rows with cvlist. The delete and the inserts share one transaction, so if an
	 * insert returns -1, the thrown SQLException is caught, endTransaction runs without success
	 * and the old rows survive. A null or empty list returns early and leaves the table as it is.
	 */
	public void insert(Uri uri, ArrayList<ContentValues> cvlist) {
		if(cvlist == null || cvlist.size() == 0)
			return;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete(TABLE_NAME, null, null);
			for (ContentValues values : cvlist) {
				long rowID = db.insert(TABLE_NAME, "", values);
				if (rowID >= 0) {
					continue;
				}
				throw new SQLException("Failed to insert row into " + uri);
			}
			db.setTransactionSuccessful();
			context.getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db != null)
				db.endTransaction();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		return null;
	}

	@Override
	public boolean onCreate() {
		context = getContext();
		if (mOpenHelper == null)
			mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int match = sURLMatcher.match(uri);
		switch (match) {
		case ADVERTISEMENT:
			qb.setTables(TABLE_NAME);
			break;

		case ADVERTISEMENT_ID:
			qb.setTables(TABLE_NAME);
			// Restricts the query to the row whose _id is the URI's second segment.
			qb.appendWhere("_id=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
		System.out.println("ret:" + ret);
		if (ret != null) {
			// Lets the cursor learn of later notifyChange calls on this URI.
			ret.setNotificationUri(context.getContentResolver(), uri);
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	static {
		// The # pattern matches only a numeric segment, so ad/abc gets NO_MATCH and the methods
		// throw IllegalArgumentException.
		sURLMatcher.addURI("cn.brirovia.ad", "ad", ADVERTISEMENT);
		sURLMatcher.addURI("cn.brirovia.ad", "ad/#", ADVERTISEMENT_ID);
	}
}
