/*
 * One transfer history row, as written to and read from file_transfer_lists by TransferDbHelper.
 */
package app.analysis;

public class TransferRecord {
    /**
     * Neither insertRecord nor the readers touch id, so records read back keep 0.
     */
    public long id;
    public String filePath;
    public int fileType;
    public long transferTime;
    public String transferUserName;
    public int transferFlag;//是否传输成功
    public String timesFlag;//分组标记，记录按该值分组
    public String displayName;


    @Override
    public String toString() {
        return "InfoFileTransferDb{" +
                "id=" + id +
                ", filePath='" + filePath + '\'' +
                ", fileType=" + fileType +
                ", transferTime=" + transferTime +
                ", transferUserName='" + transferUserName + '\'' +
                ", transferFlag=" + transferFlag +
                ", timesFlag='" + timesFlag + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Equality is object identity, so two records with the same fields are not equal.
        return super.equals(o);
    }
}
