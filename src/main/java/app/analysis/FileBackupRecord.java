/*
 * Mirrors one file_backup_table row: loadBackupRecords reads rows into it and saveBackupRecord
 * writes every field except id.
 */
package app.analysis;

public class FileBackupRecord {
	public int id = 0; // row id in file_backup_table
	public String fullPath = null;
	public long upTime = 0;
	public String hash = null;
	public String dest = null;

	@Override
	public String toString() {
		return "id: " + id + "full_path: " + fullPath + "upTime: " + upTime + "hash: " + hash + "dest: " + dest;
	}
}
