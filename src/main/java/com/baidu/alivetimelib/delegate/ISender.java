/*
 * Callback that receives the alive counters and the whole-day gap when AliveTimer reports.
 */
package com.baidu.alivetimelib.delegate;

public interface ISender {

    void report(int aliveMarkCount, int startCount, long intervalStartDays);
}
