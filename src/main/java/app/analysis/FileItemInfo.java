package app.analysis;

import app.analysis.BatchDbWriter.FlushListener;

/**
 * Item bound to one file record and to the listener stored as its option; scanState starts at 0.
 */
public class FileItemInfo extends ItemInfo {
    private int scanState = 0;
    private FlushListener option;
    private BaseFileRecord fileEntity;

    public FileItemInfo() {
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
