/*
 * Mirrors one folder_table row: a backup type and the folder path to copy.
 */
package app.analysis;

public class FolderRecord {
	public int type;
	public String path;

	@Override
	public String toString() {
		return "folder_type: " + type + ";folder_path: " + path;
	}
}
