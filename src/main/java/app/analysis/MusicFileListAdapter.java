/*
 * Binds rows the way MusicListAdapter does, then lets VideoFileListAdapter.castOnTap attach the
 * tap that sends the row's item to the DLNA device given at construction.
 */
package app.analysis;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

/**
 * This phone's music, listed for a DLNA device: a tap plays the song there.
 */
public class MusicFileListAdapter extends MusicListAdapter {
    private final DlnaDevice device;

    public MusicFileListAdapter(Activity activity, Handler handler, DlnaDevice device) {
        super(activity, handler);
        this.device = device;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VideoFileListAdapter.castOnTap(holder, device, getItem(position));
    }
}
