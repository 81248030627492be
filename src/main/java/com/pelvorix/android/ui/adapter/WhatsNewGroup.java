/*
 * Pairs a title resource id with an icon resource id for one group.
 */
package com.pelvorix.android.ui.adapter;

public class WhatsNewGroup {
    public int titleRes;
    public int iconRes;

    public WhatsNewGroup(int t, int i) {
        titleRes = t;
        iconRes = i;
    }
}
