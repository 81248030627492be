/*
 * A LockItem that also carries a description, sort order, package id and display name as public
 * mutable fields.
 */
package app.analysis;

public class ModuleEntry extends LockItem {

	public String description;
	public int sortOrder;
	public String packageId;
	public String displayName;

	public ModuleEntry(String id) {
		super(id);
	}

}
