package app.analysis;

/**
 * The listeners a scan feeds its events to, made once by createFilters; each event goes to every
 * one of them in order. A shard set serves a part of a scan.
 */
public abstract class FilterSet implements ScanEventListener {
    protected final boolean isShard;
    private ScanEventListener[] filters;

    protected FilterSet(boolean isShard) {
        this.isShard = isShard;
    }

    protected abstract ScanEventListener[] createFilters();

    private synchronized ScanEventListener[] filters() {
        if (filters == null) {
            filters = createFilters();
        }
        return filters;
    }

    @Override
    public void onIdleChanged(boolean isIdle) {
        for (ScanEventListener filter : filters()) {
            filter.onIdleChanged(isIdle);
        }
    }

    @Override
    public void onPathChanged(IdLabelEntry idLabelEntry) {
        for (ScanEventListener filter : filters()) {
            filter.onPathChanged(idLabelEntry);
        }
    }

    @Override
    public void onBatchChanged(ScanItemInfo scanItemInfo) {
        for (ScanEventListener filter : filters()) {
            filter.onBatchChanged(scanItemInfo);
        }
    }

    @Override
    public void onFileEvent(FileItemInfo fileItemInfo) {
        for (ScanEventListener filter : filters()) {
            filter.onFileEvent(fileItemInfo);
        }
    }
}
