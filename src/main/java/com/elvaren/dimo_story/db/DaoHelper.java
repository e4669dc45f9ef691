/*
 * Keeps one KJDB database handle in a static field, and every instance method delegates to it.
 * initDataBase must run before any read or write, because it is the only place the handle is
 * created. When dbversion is higher than the version stored on the device, KJDB calls the
 * listener, and updateDb adds the story columns that are missing. The add, delete and update
 * methods swallow exceptions and return false. Most query methods return null on error.
 * scanningStoryState uses these helpers to reconcile a stored story's state with the files on
 * disk.
 */
package com.elvaren.dimo_story.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

import org.kymjs.kjframe.KJDB;

/**
 * 
 * @Description sqlite数据库工具类
 */
public class DaoHelper {

	public static final String DIMO_FRAME_DB = "halin_klts.db3";
	private static KJDB mKjdb = null;
	private static DaoHelper mHelper = null;
	/**
	 * Passed to KJDB.create. Raising it makes KJDB call onUpgrade on databases created with an
	 * older version.
	 */
	private static int dbversion = 3;

	private DaoHelper() {
	}

	private static void updateDb(SQLiteDatabase db, int oldversion) {
		String Tag = "bolin";
		
		Log.e(Tag, "需要升级数据库----oldversion :" + oldversion +"  newversion : "+dbversion);
		String sqlbucket = "ALTER TABLE ";
		String tableName = "story";
		String []newtype = new String[]{
				"isserialbooks",
				"serialbooksID",
				"serialbooksiconPath", 
				"serialbooksBeforeZipPath", 
				"serialbooksAfterunZipPath", 
				"serialbookscontain", 
				"belongtobooksID", 
		};
		
		// Every upgrade adds those of the seven columns in newtype that the story table lacks,
		// whatever oldversion is. SQLite's ALTER TABLE adds one column per statement, hence the loop.
		Cursor cols = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
		// The query uses LIMIT 0, so it loads no rows and only yields the column names. Checking
		// against these names lets a repeated upgrade skip existing columns instead of failing on
		// a duplicate column.
		List<String> have = Arrays.asList(cols.getColumnNames());
		cols.close();
		for(String tmp : newtype){
			if(have.contains(tmp)){
				continue;
			}
			String sql = sqlbucket + tableName + " ADD COLUMN "+ tmp;
			/*设置默认值*/
			if(tmp.equals("isserialbooks")){
				// Only isserialbooks (default -1) and belongtobooksID (default 0) get a type and a
				// default, which existing rows take on. The other five columns are added bare, so
				// existing rows hold null in them.
				sql = sqlbucket + tableName + " ADD COLUMN "+ tmp +" TEXT  DEFAULT(-1) ";
			}
			if(tmp.equals("belongtobooksID")){
				sql = sqlbucket + tableName + " ADD COLUMN "+ tmp +" TEXT  DEFAULT(0) ";
			}
			Log.v(Tag, "sql is :  " + sql);
			db.execSQL(sql);
		}
		
	}

	public static void initDataBase(final Context context, String DB_NAME) {

		KJDB.DbUpdateListener dblisten = new KJDB.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				/*判断版本号发生变化*/
				if (newVersion > oldVersion) {
					// A downgrade or an equal version does nothing here.
					updateDb(db, oldVersion);
				}
			}
		};

		// The first call wins: later calls with another DB_NAME keep the first database.
		if (mKjdb == null) {
			mKjdb = KJDB.create(context, DB_NAME, false, dbversion, dblisten);
		}
	}

	/*转义单引号，用于拼接到查询条件中*/
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil, so the value stays inside the quoted literal of the
		// where clause. Null passes through, and concatenation then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 根据服务器返回的状态从本地库中查询
	 */
	@SuppressWarnings("unchecked")
	public int scanningStoryState(Story st, String userId) {
		int i = 0 ;
		// Returns 0 when no row matches, or when the row was deleted because its file is gone.
		// Otherwise it returns the stored state. Only EXPLODED rows (resFilePath) and DLOADED rows
		// (zipFilePath) have their file checked.
		List<Story> dbStList = (List<Story>) DaoHelper.getInstance().queryByConditions("storyId= '" + escapeSql(st.getStoryId()) + "' and userId ='"
				+ escapeSql(userId) + "'", Story.class);
		if (dbStList != null && dbStList.size() > 0) {
			Story dbSt = dbStList.get(0);
			if (dbSt != null) {
				if (dbSt.getState() == Story.EXPLODED) {
					if (!FileUtil.isFileExists(dbSt.getResFilePath())) {
						// The delete matches on storyId alone, so it removes that story's rows for
						// every userId, not just the one queried.
						delete(Story.class, "storyId = '" + escapeSql(dbSt.getStoryId()) + "'");
						return i;
					}
				} else if (dbSt.getState() == Story.DLOADED) {
					if (!FileUtil.isFileExists(dbSt.getZipFilePath())) {
						delete(Story.class, "storyId = '" + escapeSql(dbSt.getStoryId()) + "'");
						return i;
					}
				}
				return dbSt.getState();
			}
		}
		return i;
	}

	/**
	 * The instance is created on the first call and holds no state of its own. All data goes
	 * through the static mKjdb.
	 */
	public static DaoHelper getInstance() {
		if (mHelper == null) {
			mHelper = new DaoHelper();
		}
		return mHelper;
	}

	/**
	 * add, delete and update print the stack trace and return false when KJDB throws, and return
	 * true otherwise.
	 */
	public boolean add(Object object) {
		boolean b = true;
		try {
			mKjdb.save(object);
		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	public boolean delete(Class<?> clazz, String whereClause, String... whereArgs) {
		boolean b = true;
		try {
			mKjdb.deleteByWhere(clazz, whereClause, whereArgs);
		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	public boolean update(Object object, String whereClause) {
		boolean b = true;
		try {
			mKjdb.update(object, whereClause);
		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * The query methods return null when KJDB throws, so callers must check for null as well as
	 * for an empty list.
	 */
	public List<?> queryAll(Class<?> clazz) {
		List<?> list = null;
		try {
			list = mKjdb.findAll(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public Object queryById(String id, Class<?> clazz) {
		Object object = null;
		try {
			object = mKjdb.findById(id, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public List<?> queryByConditions(String whereClause, Class<?> clazz) {
		List<?> list = null;
		try {
			list = mKjdb.findAllByWhere(clazz, whereClause);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Unlike the other methods, this one catches nothing. The caller owns the returned Cursor and
	 * must close it.
	 */
	public Cursor query(Class<?> clazz, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return mKjdb.findAll(clazz, columns, selection, selectionArgs, orderBy);
	}

	public List<?> queryByConditions(String whereClause, String orderBy, Class<?> clazz) {
		List<?> list = null;
		try {
			list = mKjdb.findAllByWhere(clazz, whereClause, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<?> queryOrderBy(String orderBy, Class<?> clazz) {
		List<?> list = null;
		try {
			list = mKjdb.findAll(clazz, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
