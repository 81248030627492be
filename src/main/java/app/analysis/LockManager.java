/*
 * Keeps a process-wide registry of LockItem objects whose lockable flags are read from and written
 * to a SQLite lock table through LockDatabaseHelper. add loads an item's stored flag before
 * registering it, isLocked answers by name from the registered list, and LockItem.setLockable
 * calls save to write changes back. The list is a CopyOnWriteArrayList, so iterating it does not
 * fail while items are being added from another thread.
 */
package app.analysis;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvorix.android.statistics.EventReporter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LockManager
{
	private static LockManager instance = null;

	public static synchronized LockManager getInstance()
	{
		if (instance == null)
		{
			instance = new LockManager();
		}
		return instance;
	}

	private final LockDatabaseHelper dbHelper;

	private LockManager()
	{
		dbHelper = LockDatabaseHelper.getInstance();
	}

	private List<LockItem> items = new CopyOnWriteArrayList<LockItem>();

	private String[] columns = new String[]
	{ "locked" };

	public List<LockItem> getItems()
	{
		return items;
	}

	/**
	 * Linear search by exact name that returns the first match or null, so with duplicate names
	 * the item added earliest wins.
	 */
	public LockItem findByName(String name)
	{
		LockItem item = null;
		for (LockItem aItem : items)
		{
			if (aItem.getName().equals(name))
			{
				item = aItem;
				break;
			}
		}
		return item;
	}

	/**
	 * Empty or unregistered names count as unlocked. A registered item counts as locked only when
	 * it is both enabled and isLocked, and premium status makes isLocked false.
	 */
	public boolean isLocked(String name)
	{
		boolean locked = false;
		if (TextUtils.isEmpty(name))
			return false;

		LockItem item = findByName(name);
		if(item==null){
			return false;
		}
		locked = item.getEnabled() && item.isLocked();
		return locked;
	}

	/**
	 * When the database cannot be opened, loadState returns null and the item is dropped rather
	 * than registered.
	 */
	public void add(LockItem item)
	{
		LockItem stateItem = loadState(item);
		if (stateItem != null)
		{
			items.add(stateItem);
		}
	}

	private LockItem loadState(LockItem item)
	{
		String name = item.getName();
		SQLiteDatabase db = null;

		try
		{
			db = dbHelper.getDatabase();
		} catch (Exception e)
		{
			EventReporter.getInstance().logException("lockdb", e);
			return null;
		}

		if (db == null)
			return null;

		// The name is escaped as an SQL string literal before it goes into the WHERE clause.
		String condition = "lockname" + " = "
				+ DatabaseUtils.sqlEscapeString(name);
		Cursor cursor = dbHelper.query("lock", columns, condition);
		if (0 != cursor.getCount())
		{
			if (cursor.moveToFirst())
			{
				do
				{
					int index = cursor
							.getColumnIndex("locked");
					int locked = cursor.getInt(index);
					// Passing false stops applyLockable from saving the value just read. With no
					// matching row the item keeps its constructor flags, and with several rows the
					// last one read wins.
					item.applyLockable(1 == locked, false);

				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		dbHelper.close();
		return item;
	}

	public void save(LockItem item)
	{
		if (dbHelper.getDatabase() == null)
			return;
		dbHelper.save(item);
		dbHelper.close();
	}

}
