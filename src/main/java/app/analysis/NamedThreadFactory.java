/*
 * Creates threads named prefix-1, prefix-2 and so on, each one priority step below normal.
 */
package app.analysis;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private AtomicInteger threadCounter;
    private String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        // Numbering starts at 1, and the atomic counter gives each concurrent newThread call a
        // different number.
        this.threadCounter = new AtomicInteger(1);
        this.namePrefix = namePrefix + "-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, this.namePrefix + this.threadCounter.getAndIncrement());
        // NORM_PRIORITY - 1 is 4.
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        return thread;
    }
}
