// Stand-in for the KJFrame library's SQLite object store: one table per class, columns from its simple fields.
package org.kymjs.kjframe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.kymjs.kjframe.database.annotate.Id;
import org.kymjs.kjframe.database.annotate.Table;
import org.kymjs.kjframe.database.annotate.Transient;

public final class KJDB {

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<Class<?>> created = Collections.synchronizedSet(new HashSet<Class<?>>());

	private KJDB(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	/** Opens (or creates) the database; a higher dbVersion calls the listener's onUpgrade. */
	public static KJDB create(Context context, String dbName, boolean isDebug, int dbVersion,
			final DbUpdateListener listener) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no listener this stub leaves the old tables as they are, unlike KJDB, which
				// drops every table when the version rises and no listener is given.
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		return new KJDB(helper.getWritableDatabase(), isDebug);
	}

	public void save(Object entity) {
		Field id = idField(entity.getClass());
		ContentValues values = values(entity, isAutoId(id, entity) ? id : null);
		long row = db.insertOrThrow(table(entity.getClass()), null, values);
		if (isAutoId(id, entity)) {
			try {
				id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) row : (Object) (int) row);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Writes every column except the key into the rows that whereClause (SQL as given) selects. */
	public void update(Object entity, String whereClause) {
		log("update " + whereClause);
		db.update(table(entity.getClass()), values(entity, idField(entity.getClass())), whereClause, null);
	}

	/** Deletes the rows that whereClause selects; each ? in it takes the next of whereArgs. */
	public void deleteByWhere(Class<?> clazz, String whereClause, String... whereArgs) {
		log("delete " + whereClause);
		db.delete(table(clazz), whereClause, whereArgs);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String whereClause) {
		return findAllByWhere(clazz, whereClause, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String whereClause, String orderBy) {
		log("select " + whereClause + " order by " + orderBy);
		return read(db.query(table(clazz), null, whereClause, null, null, null, orderBy), clazz);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = read(db.query(table(clazz), null, column(idField(clazz)) + " = ?",
				new String[] { String.valueOf(id) }, null, null, null), clazz);
		return list.isEmpty() ? null : list.get(0);
	}

	/** A raw query on the class's table; the caller closes the cursor. */
	public Cursor findAll(Class<?> clazz, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return db.query(table(clazz), columns, selection, selectionArgs, null, null, orderBy);
	}

	private void log(String msg) {
		if (debug) {
			Log.d("KJDB", msg);
		}
	}

	/** The table name, creating the table on first use. */
	private String table(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		String name = t != null ? t.name() : clazz.getName().replace('.', '_').replace('$', '_');
		if (!created.contains(clazz)) {
			Field id = idField(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			if (id != null) {
				sql.append(column(id)).append(isInteger(id.getType()) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
			}
			for (Field f : fields(clazz)) {
				if (!f.equals(id)) {
					sql.append(sql.charAt(sql.length() - 1) == '(' ? "" : ", ").append(column(f)).append(' ').append(sqlType(f.getType()));
				}
			}
			db.execSQL(sql.append(')').toString());
			created.add(clazz);
		}
		return name;
	}

	/** The stored fields: not static, not @Transient, of a simple type; superclasses included. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && f.getAnnotation(Transient.class) == null
						&& sqlType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	/** The @Id field, else a field named id or _id, else none. */
	private static Field idField(Class<?> clazz) {
		Field byName = null;
		for (Field f : fields(clazz)) {
			if (f.getAnnotation(Id.class) != null) {
				return f;
			}
			if (byName == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
				byName = f;
			}
		}
		return byName;
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : f.getName();
	}

	private static boolean isInteger(Class<?> type) {
		return type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class;
	}

	private static String sqlType(Class<?> type) {
		if (isInteger(type) || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return type == String.class || type == char.class || type == Character.class ? "TEXT" : null;
	}

	/** An integer key left at 0 or null is given by SQLite on insert. */
	private static boolean isAutoId(Field id, Object entity) {
		try {
			Object v = id == null ? null : id.get(entity);
			return id != null && isInteger(id.getType()) && (v == null || ((Number) v).longValue() == 0);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ContentValues values(Object entity, Field skip) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				if (f.equals(skip)) {
					continue;
				}
				Object v = f.get(entity);
				String col = column(f);
				if (v == null) {
					cv.putNull(col);
				} else if (v instanceof Boolean) {
					cv.put(col, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Double || v instanceof Float) {
					cv.put(col, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					cv.put(col, ((Number) v).longValue());
				} else {
					cv.put(col, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return cv;
	}

	private static <T> List<T> read(Cursor c, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = fields(clazz);
		try {
			java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(column(f));
					if (i < 0 || (c.isNull(i) && f.getType().isPrimitive())) {
						continue;
					}
					f.set(entity, c.isNull(i) ? null : cell(c, i, f.getType()));
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object cell(Cursor c, int i, Class<?> type) {
		if (type == int.class || type == Integer.class) return c.getInt(i);
		if (type == long.class || type == Long.class) return c.getLong(i);
		if (type == short.class || type == Short.class) return c.getShort(i);
		if (type == byte.class || type == Byte.class) return (byte) c.getInt(i);
		if (type == boolean.class || type == Boolean.class) return c.getInt(i) != 0;
		if (type == double.class || type == Double.class) return c.getDouble(i);
		if (type == float.class || type == Float.class) return c.getFloat(i);
		String s = c.getString(i);
		return type == String.class ? s : (Object) (s.isEmpty() ? '\0' : s.charAt(0));
	}
}
