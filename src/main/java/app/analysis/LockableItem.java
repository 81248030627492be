/*
 * Base for named items that carry enabled and lockable flags and an optional password. isLocked
 * reports the lockable flag, except that premium status from PremiumManager makes every item
 * unlocked, while getLockable always returns the raw flag.
 */
package app.analysis;

public abstract class LockableItem
{

	private String password;
	private String name;

	private boolean enabled;
	private boolean lockable;

	public LockableItem(String name, boolean enabled, boolean lockable)
	{
		this.name = name;
		this.enabled = enabled;
		this.lockable = lockable;
	}

	public boolean isLocked()
	{
		if (PremiumManager.getInstance().isPremium())
		{
			return false;
		}
		return lockable;
	}

	public boolean getLockable()
	{
		return lockable;
	}
	
	public void setLockable(boolean value)
	{
		lockable = value;
	}

	public boolean getEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean value)
	{
		enabled = value;
	}

	public String getName()
	{
		return name;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

}
