/*
 * Collects the scanned entries that a subclass accepts into a concurrent queue, while atomic
 * counters track their number and total bytes. finish copies the queue into the current snapshot
 * list, and snapshot scans that list for the two best entries by the comparator, taking its count
 * and byte total from the live counters. removeItems drops entries from both the queue and the
 * snapshot list. Subclasses supply the filter through accepts and can react through onAdded.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 分析用的Item列表
 * 看函数
 * public Snapshot snapshot(int max)
 */
public abstract class ItemCache {
    /**
     * Every accepted entry, appended by addItem and removed by removeItems; finish copies it into
     * current.files.
     */
    private final ConcurrentLinkedQueue<BaseEntry> items;
    /**
     * Kept in step with each add and each successful remove, so snapshot never has to walk the
     * queue.
     */
    private final AtomicInteger itemCount;
    private final AtomicLong totalSize;
    /**
     * Holds the list copied at the last finish; it is empty before the first finish, and entries
     * added since then are not snapshot candidates.
     */
    private final Snapshot current;

    public ItemCache() {
        items = new ConcurrentLinkedQueue<>();
        itemCount = new AtomicInteger(0);
        totalSize = new AtomicLong(0);
        current = new Snapshot();
        current.files = new ArrayList<>();
    }

    /**
     * 一个分组结束了
     */
    public void finish() {
        AppLog.logInfo(getClass().getSimpleName(), "finish!");
        synchronized (this) {
            // Replacing the list under the lock keeps removeItems, which also synchronizes on
            // this, from editing it mid-swap.
            current.files = new ArrayList<>(items);
        }
    }

    /**
     * 用于处理一批扫描的结果
     *
     * @param input 扫描结果
     */
    public void addResult(final AnalysisInput input) {
        for (final LocalFileEntry item : input.getItems()) {
            // An interrupt ends the batch early; entries already added stay counted, and the
            // interrupt flag is left set.
            if (Thread.currentThread().isInterrupted()) {
                AppLog.logError(getClass().getSimpleName(), "收到线程中断！！");
                return;
            }
            if (accepts(item)) {
                addItem(item);
                onAdded(item);
            }
        }
    }

    private void addItem(final BaseEntry item) {
        items.add(item);
        itemCount.incrementAndGet();
        totalSize.addAndGet(item.getSize());
    }

    /**
     * 移除一部分Item
     */
    public boolean removeItems(final List<BaseEntry> items) {
        // The parameter shadows the field, hence this.items below.
        synchronized (this) {
            for (BaseEntry item : items) {
                current.files.remove(item);
                // Counters change only when the entry was really in the queue, so unknown or
                // repeated entries leave them untouched.
                if (this.items.remove(item)) {
                    itemCount.decrementAndGet();
                    totalSize.addAndGet(-item.getSize());
                }
            }
        }
        return true;
    }

    /**
     * 获取扫描到的文件的快照（最多包含排序最靠前的两个文件）
     *
     * @param max 小于等于0时返回空快照
     * @return 一个快照
     */
    public Snapshot snapshot(final int max) {
        // Any positive max yields up to two files; the value does not otherwise limit the result.
        if (max <= 0) {
            return new Snapshot();
        }
        final int size = current.files.size();
        if (0 == size) {
            return new Snapshot();
        }
        final int allowed = (size == 1) ? 1 : 2;
        final List<BaseEntry> aFewFiles = new ArrayList<>(allowed);
        if (allowed > 1) {
            Comparator<BaseEntry> comparator = getComparator();
            BaseEntry top;
            BaseEntry sub;
            // sub ends up as the best entry and top as the runner-up; on ties the earlier
            // candidate is kept.
            top = current.files.get(0);
            sub = current.files.get(1);
            if (comparator.compare(sub, top) >= 0) {
                BaseEntry tmpTop = top;
                top = sub;
                sub = tmpTop;
            }
            // With sizes 10, 30, 20, 40 the pair starts as sub=30 and top=10, becomes top=20, then
            // sub=40 and top=30, giving [40, 30].
            for (int i = 2; i < size; i++) {
                if (comparator.compare(current.files.get(i), sub) < 0) {
                    top = sub;
                    sub = current.files.get(i);
                } else if (comparator.compare(current.files.get(i), top) < 0) {
                    top = current.files.get(i);
                }
            }
            aFewFiles.add(sub);
            aFewFiles.add(top);
        } else {
            aFewFiles.add(current.files.get(0));
        }
        // The count and byte total cover every accepted item, not only the files returned.
        return new Snapshot(aFewFiles, itemCount.get(), totalSize.get());
    }

    /**
     * 比较器
     * 默认大文件优先
     *
     * @return 比较器
     */
    protected Comparator<BaseEntry> getComparator() {
        return new Comparator<BaseEntry>() {
            @Override
            public int compare(BaseEntry lhs, BaseEntry rhs) {
                return compareBySize(lhs, rhs);
            }

            public int compareBySize(BaseEntry lhs, BaseEntry rhs) {
                final long lsize = lhs.getSize();
                final long rsize = rhs.getSize();
                // Negative means lhs is larger, so larger sizes come first; only the sign of the
                // long difference is returned, which avoids narrowing it to int.
                final long diff = rsize - lsize;
                if (diff == 0) {
                    return 0;
                }
                return (diff < 0) ? -1 : 1;
            }
        };
    }

    /**
     * 这个Cache是否接受这个Item
     *
     * @param item Item
     * @return 是否接受
     */
    protected abstract boolean accepts(BaseEntry item);

    public void setPaths(final List<String> folderPaths) {

    }

    public void reset() {

    }

    /**
     * 增加一项之后会调用
     *
     * @param fileFItem item
     */
    protected void onAdded(final BaseEntry fileFItem) {

    }

    /**
     * count and totalBytes are fixed at creation, while files stays assignable so that finish can
     * swap in a new list.
     */
    public static class Snapshot {
        public final int count;
        public final long totalBytes;
        public List<BaseEntry> files;

        public Snapshot() {
            this(Collections.<BaseEntry>emptyList(), 0, 0);
        }

        public Snapshot(final List<BaseEntry> list, final int count, final long bytes) {
            this.files = list;
            this.count = count;
            this.totalBytes = bytes;
        }


    }
}
