/*
 * A shared singleton that chooses which scan listeners a run gets. Import runs get the basic set
 * of eight filters. Other runs get the full set, which has the same eight followed by a
 * MediaStoreSync listener. Both sets are built with the shard flag false.
 */
package app.analysis;

public class FilterFactory {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static FilterFactory instance = new FilterFactory();

    public static FilterFactory getInstance() {
        return instance;
    }

    private FilterFactory() {
    }

    public FilterSet createFilterSet(boolean isImport) {
        // For example, createFilterSet(true) gives a BasicFilterSet, and createFilterSet(false)
        // gives a FullFilterSet.
        return isImport ? new BasicFilterSet(false) : new FullFilterSet(false);
    }

    public static class BasicFilterSet extends FilterSet {
        public BasicFilterSet(boolean isShard) {
            super(isShard);
        }

        @Override
        protected ScanEventListener[] createFilters() {
            return new ScanEventListener[]{new AudioRule(), new VideoFileFilter(), new ImageFileFilter(), new TextFileFilter(),
                    new ApkRule(), new ZipFileFilter(), new EncryptedFileFilter(), new GenericFileFilter()};
        }
    }

    public static class FullFilterSet extends FilterSet {
        public FullFilterSet(boolean isShard) {
            super(isShard);
        }

        @Override
        protected ScanEventListener[] createFilters() {
            return new ScanEventListener[]{new AudioRule(), new VideoFileFilter(), new ImageFileFilter(), new TextFileFilter(),
                    new ApkRule(), new ZipFileFilter(), new EncryptedFileFilter(), new GenericFileFilter(), new MediaStoreSync()};
        }
    }
}
