/*
 * Shows the tracks of a playlist object as rows in a RecyclerView and tells the owner about
 * clicks, selection changes and play requests through a Handler. Rows for tracks whose tags have
 * not been loaded show the file's display name and are queued on a MusicTagLoader. The loader
 * posts the tag text back through the handler and fills the row only if that row still shows the
 * same track. Selection mode keeps a list of selected positions that click, long-click, the more
 * button, selectAll, selectRange and clearSelection all edit. Each of these edits triggers a full
 * rebind. Playback state set from outside decides which row is colored as playing and whether it
 * shows a progress bar.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

import app.analysis.AppCategory;
import app.analysis.MusicTag;
import app.analysis.MusicTagLoader;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter
{
    private Context context;
    private AppCategory playlist;
    private boolean selectionMode = false;
    /**
     * Stays null until selection mode is first turned on, so isSelected, getSelectedTracks,
     * selectAll, clearSelection and selectRange need setSelectionMode(true) to have been called
     * once.
     */
    private List<Integer> selectedPositions;
    private Handler handler;
    com.pelvorix.android.ui.theme.ThemeManager themeManager;

    /**
     * playingTrack is looked up from this position in setPlaybackState, and rows compare their
     * track to it by identity.
     */
    private int playingPosition = -1;
    private MusicTag playingTrack = null;
    private boolean playing = false;
    private boolean loading = false;
    MusicTagLoader loader = null;

    private ItemTouchHelper touchHelper;

    public static class PlaylistItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        TextView duration;
        ProgressBar progressBar;
        CheckBox checkBox;
        ImageView moreButton;

        public PlaylistItemViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((PlaylistItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PlaylistAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.themeManager = ThemeManager.getInstance();
        setUpLoader();
    }

    private void setUpLoader() {
        loader = new MusicTagLoader() {
            @Override
            protected boolean shouldLoad(final LoadTask task) {
                // Loading is skipped when the task has no tag or its row is hidden or now shows
                // another track.
                return task.tag != null && isTrackBindable(task);
            }

            @Override
            protected boolean loadTagData(final LoadTask task) {
                if (shouldLoad(task)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The check is repeated inside the posted runnable because the row may
                            // have been recycled for another track between posting and running.
                            if (isTrackBindable(task)) {
                                // The holder was stored on the row view under the layout id in
                                // createItemViewHolder; the plain tag holds the bound track.
                                PlaylistItemViewHolder tag = (PlaylistItemViewHolder)task.view.getTag(R.layout.audio_playlist_item);
                                // An empty or null title falls back to the display name taken from
                                // the file path.
                                tag.title.setText((task.tag.title != null && !"".equals(task.tag.title)) ? task.tag.title : PathUtils.getDisplayName(task.tag.path));
                                tag.description.setText(getTrackSubtitle(task.tag));
                                tag.duration.setText(task.tag.getDurationText());
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        };
    }

    private String getTrackSubtitle(MusicTag tag) {
        // The subtitle is the album name, or empty without one; when the artist is null the
        // "unknown artist" string is appended. A known artist's name is not added.
        String subtitle = "";
        if (tag.album != null) {
            subtitle = tag.album;
        }
        if (tag.artist == null) {
            subtitle += context.getString(R.string.audio_player_artist_unknown);
        }
        return subtitle;
    }

    public AppCategory getPlaylist() {
        return playlist;
    }

    public void setPlaylist(AppCategory playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Only fields are updated here, with no notify call, so rows keep their old colors until they
     * are rebound.
     */
    public void setPlaybackState(int position, boolean playing, boolean loading) {
        this.playingPosition = position;
        if (this.playlist != null) {
            List<MusicTag> trackList = this.playlist.getTracks();
            // A position of -1 or one past the end of the track list clears the playing track.
            if (position != -1 && trackList.size() > position) {
                this.playingTrack = trackList.get(position);
            } else {
                this.playingTrack = null;
            }
        } else {
            this.playingTrack = null;
        }
        this.playing = playing;
        this.loading = loading;
    }

    public void setSelectionMode(boolean selectionMode) {
        // Setting the mode it already has does nothing, so no message or rebind is sent.
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            if (selectionMode) {
                if (this.selectedPositions == null) {
                    this.selectedPositions = new LinkedList<>();
                } else {
                    this.selectedPositions.clear();
                }
            } else {
                // This branch runs only when leaving selection mode, which can be entered only
                // through the branch above, so the list exists here.
                this.selectedPositions.clear();
            }
            // tell the handler that the selection mode changed
            this.handler.sendEmptyMessage(1200001);
            notifyDataSetChanged();
        }
    }

    public boolean isSelected(int pos) {
        return this.selectedPositions.contains(pos);
    }

    public List<MusicTag> getSelectedTracks() {
        LinkedList<MusicTag> result = new LinkedList<>();
        // Sorting the stored list in place puts the result in playlist order; selections made as 5
        // then 2 come back as tracks 2 and 5.
        Collections.sort(this.selectedPositions);
        for (Integer pos : this.selectedPositions) {
            result.add((MusicTag) getItem(pos));
        }
        return result;
    }

    public void selectAll() {
        this.selectedPositions.clear();
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            this.selectedPositions.add(i);
        }
        // tell the handler that the selection changed
        this.handler.sendEmptyMessage(1200002);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        this.selectedPositions.clear();
        this.handler.sendEmptyMessage(1200002);
        notifyDataSetChanged();
    }

    public void selectRange() {
        int[] bounds = getSelectionBounds();
        if (bounds != null) {
            this.selectedPositions.clear();
            // Both bounds are included; a selection of 4, 1 and 7 becomes all of 1 to 7, which is
            // seven rows.
            for(int i = bounds[0]; i <= bounds[1]; i++) {
                this.selectedPositions.add(i);
            }
            this.handler.sendEmptyMessage(1200002);
            notifyDataSetChanged();
        }
    }

    protected int[] getSelectionBounds() {
        // Null is returned when fewer than two rows are selected, and selectRange then changes
        // nothing.
        int[] pos = null;
        if (this.selectedPositions.size() >= 2) {
            int min = this.selectedPositions.get(0);
            int max = this.selectedPositions.get(0);
            for (Integer p : this.selectedPositions) {
                if (min > p) {
                    min = p;
                } else if (max < p) {
                    max = p;
                }
            }
            pos = new int[] { min, max };
        }
        return pos;
    }

    public Object getItem(int position) {
        // No playlist or an out-of-range position gives null.
        Object item = null;
        if (this.playlist != null
                && position >= 0
                && position < this.playlist.getTracks().size()) {
            item = this.playlist.getTracks().get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected boolean isTrackBindable(MusicTagLoader.LoadTask task) {
        // Every bound row carries its track as its view tag. A task is bindable only while visible
        // and while the row still holds that same track, or no track at all.
        return task.visible && (task.view.getTag() == null || task.tag == task.view.getTag());
    }

    public PlaylistItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = WrappedLayoutInflater.wrap(context).inflate(R.layout.audio_playlist_item, parent, false);
        final PlaylistItemViewHolder holder = new PlaylistItemViewHolder(convertView);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.description = (TextView) convertView.findViewById(R.id.description);
        holder.duration = (TextView) convertView.findViewById(R.id.size);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_bar);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        holder.moreButton = (ImageView) convertView.findViewById(R.id.btn_music_more);
        convertView.setTag(R.layout.audio_playlist_item, holder);
        return holder;
    }

    public void bindItemViewHolder(final PlaylistItemViewHolder holder, final int position) {
        final MusicTag tag = (MusicTag) getItem(position);
        // The track is stored on the row so that isTrackBindable can reject loader results meant
        // for a track this row no longer shows.
        holder.itemView.setTag(tag);
        holder.itemView.setVisibility(View.VISIBLE);
        TextView posText = (TextView) holder.itemView.findViewById(R.id.pos);
        // Track numbers are zero-based here; trackNumber 0 is shown as "1".
        posText.setText(String.valueOf(tag.trackNumber + 1));
        if (tag.isTagLoaded()) {
            holder.title.setText((tag.title != null && !"".equals(tag.title)) ? tag.title : PathUtils.getDisplayName(tag.path));
            holder.description.setText(getTrackSubtitle(tag));
            holder.duration.setText(tag.getDurationText());
        } else {
            holder.title.setText(PathUtils.getDisplayName(tag.path));
            holder.description.setText("");
            holder.duration.setText("");
            // The loader is given the row view as well as the track, so its result can be checked
            // against the row's current tag before it is written.
            this.loader.enqueue(position, tag, holder.itemView);
        }
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            if (isSelected(position)) {
                holder.checkBox.setChecked(true);
            } else
                holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }
        // Identity comparison means only the exact object picked in setPlaybackState is colored as
        // playing.
        if (playingTrack == tag) {
            holder.title.setTextColor(themeManager.getColor(R.color.music_play_progress_color));
            posText.setTextColor(themeManager.getColor(R.color.music_play_progress_color));
            holder.description.setTextColor(themeManager.getColor(R.color.music_play_progress_color_60));
            holder.duration.setTextColor(themeManager.getColor(R.color.white));
            if (loading) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.title.setTextColor(themeManager.getColor(R.color.white));
            posText.setTextColor(themeManager.getColor(R.color.white));
            holder.description.setTextColor(themeManager.getColor(R.color.c_99ffffff));
            holder.duration.setTextColor(themeManager.getColor(R.color.white));
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.itemView.setFocusable(true);
        // Both listeners keep the position from this bind; notifyDataSetChanged after a change
        // rebinds every row, so the stored positions are refreshed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    // In selection mode a click toggles the row; remove is given an Integer so the
                    // value is removed, not the element at that index.
                    if (selectedPositions.contains(position))
                        selectedPositions.remove(Integer.valueOf(position));
                    else
                        selectedPositions.add(position);
                    handler.sendEmptyMessage(1200002);
                    notifyDataSetChanged();
                } else {
                    // ask the handler to play this track
                    Message msg = handler.obtainMessage(1200003);
                    msg.arg1 = position;
                    // arg2 is 1 when the clicked row is already the playing position, so the owner
                    // can tell a repeat tap from a new track.
                    msg.arg2 = playingPosition == position ? 1 : 0;
                    handler.sendMessage(msg);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isSelectionMode()) {
                    view.performClick();
                    return true;
                }
                // A long click outside selection mode turns the mode on, which clears the
                // selection, and then clicks the row so it becomes the first selected row.
                setSelectionMode(true);
                view.performClick();
                return true;
            }
        });
        holder.itemView.findViewById(R.id.drag_list_item_image).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // Dragging is disabled in selection mode; returning false leaves the touch to the
                // view's other handlers.
                if (selectionMode)
                    return false;
                int action = e.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // touchHelper must have been given through setTouchHelper before the drag
                    // handle is touched.
                    touchHelper.startDrag(holder);
                }
                return false;
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isSelectionMode()) {
                    holder.itemView.performClick();
                    return;
                }
                // Outside selection mode the more button turns selection on and selects its own
                // row, the same as a long click.
                setSelectionMode(true);
                holder.itemView.performClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        // With no playlist set the list is empty.
        return this.playlist != null ? this.playlist.getTracks().size() : 0;
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }
}
