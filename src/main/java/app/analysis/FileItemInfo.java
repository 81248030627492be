package app.analysis;

import app.analysis.BatchDbWriter.FlushListener;

/**
 * Item bound to one file record and to the listener stored as its option; scanState starts at 0
 * and is 1 once the scan of the item's path has finished. A file event also carries its action
 * (1 created, 2 changed, 3 deleted) and its FileObserver mask.
 */
public class FileItemInfo extends ItemInfo {
    private int scanState = 0;
    private FlushListener option;
    private BaseFileRecord fileEntity;
    private int action;
    private int eventType;

    public FileItemInfo() {
    }

    public FileItemInfo(int action, int eventType, BaseFileRecord fileEntity) {
        super(0, 1, fileEntity.getPath());
        this.action = action;
        this.eventType = eventType;
        this.fileEntity = fileEntity;
    }

    public final int getAction() {
        return action;
    }

    public final int getEventType() {
        return eventType;
    }

    public final boolean isFinished() {
        return scanState == 1;
    }

    /**
     * The path whose scan has finished.
     */
    public final String getScanPath() {
        return getPath();
    }

    public FileItemInfo(int categoryId, int type, String path) {
        super(categoryId, type, path);
    }

    public final BaseFileRecord getFileEntity() {
        return fileEntity;
    }

    public final void setFileEntity(BaseFileRecord fileEntity) {
        this.fileEntity = fileEntity;
    }

    public final void setScanState(int scanState) {
        this.scanState = scanState;
    }

    public final FlushListener getOption() {
        return option;
    }

    public final void setOption(FlushListener option) {
        this.option = option;
    }
}
