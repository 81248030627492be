/*
 * A named feature lock whose locked state is stored in the lock database through LockManager.
 * setLockable saves the item at once. applyLockable with false changes only the in-memory flag,
 * which lets LockManager load stored state without writing it straight back. Two items count as
 * equal when their names match.
 */
package app.analysis;

import android.content.ContentValues;

public class LockItem extends LockableItem
{
	public int level;
	public boolean persistent;
	public boolean enabled2;

	/**
	 * Both flags start true, so a new item counts as locked for non-premium users until stored
	 * state says otherwise.
	 */
	public LockItem(String name)
	{
		super(name, true, true);
	}
	
	public LockItem(String name, boolean lockable, boolean enable, int level)
	{
		super(name, true, true);
		this.enabled2 = lockable;
		this.level = level;
		this.persistent = enable;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == null)
			return false;
		
		if(object instanceof LockItem)
		{
			LockItem another = (LockItem)object;
			return this.getName().equals(another.getName());
		}
		
		return false;
	}

	/**
	 * Row values for the lock table: the name, plus 1 or 0 from isLocked. For premium users
	 * isLocked gives 0 whatever the lockable flag is, so saving then stores 0.
	 */
	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("lockname", getName());
		values.put("locked", isLocked() ? 1 : 0);
		return values;
	}

	@Override
	public void setEnabled(boolean value)
	{
		applyEnabled(value, true);
	}

	public void applyEnabled(boolean value, boolean persistent)
	{
		super.setEnabled(value);
	}

	@Override
	public void setLockable(boolean value)
	{
		applyLockable(value, true);
	}

	public void applyLockable(boolean value, boolean persistent)
	{
		super.setLockable(value);
		if (persistent)
			persist();
	}

	public void persist()
	{
		LockManager.getInstance().save(this);
	}

	/** Whether the feature this item locks is open to the user. */
	public boolean isUnlocked()
	{
		return !isLocked();
	}
}
