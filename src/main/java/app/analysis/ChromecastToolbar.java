/*
 * Builds a floating bottom panel for a player connected to Chromecast, offering disconnect plus
 * either cast playback or local playback. updateMenu rebuilds the item list from the player's
 * current mode and shows the panel. Item clicks report to an optional PlaybackListener: onStart
 * for casting, and onStop for returning to local playback or disconnecting. Until
 * setPlaybackListener is called, the cast item does nothing, while the other two items still hide
 * the panel, and disconnect still disconnects.
 */
package app.analysis;

import android.view.MenuItem;

import com.pelvorix.android.pop.app.PlaybackListener;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.chromecast.ChromeCastManager;
import com.file.android.filemanaget.R;

/**
 * 手机和Chromecast连接的情况下，用户切换到Chromecast模式播放时，用于显示的底部工具条
 */
public class ChromecastToolbar {

    private PopAudioPlayer audioPlayer;

    private ChromeCastManager chromeCastManager = ChromeCastManager.getInstance();

    private FloatingPanel toolbar;
    private ExtraEditPanel toolbarMenuItem;
    private ActionMenuItem castMenuItem;
    private ActionMenuItem localPlayMenuItem;
    private ActionMenuItem disconnectMenuItem;
    private PlaybackListener playbackListener = null;

    public ChromecastToolbar(PopAudioPlayer context) {
        this.audioPlayer = context;
        initMenus();
    }

    private void initMenus() {
        toolbar = new FloatingPanel(audioPlayer, true, true);
        toolbarMenuItem = new ExtraEditPanel(audioPlayer, true);
        // The edit panel serves as both the show callback and the content view. Menu items are
        // added only later, in updateMenu.
        toolbar.setShowCallback(toolbarMenuItem);
        toolbar.setContent(toolbarMenuItem.getView());
        // Returning true marks the click as consumed. Unlike the other two items, this one leaves
        // the toolbar showing.
        castMenuItem = new ActionMenuItem(audioPlayer.getResources().getDrawable(R.drawable.toolbar_chromecast_connected), audioPlayer.getString(R.string.chromecast_play)).withClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (playbackListener != null) {
                    playbackListener.onStart();
                }
                return true;
            }
        });
        localPlayMenuItem = new ActionMenuItem(audioPlayer.getResources().getDrawable(R.drawable.toolbar_play), audioPlayer.getString(R.string.chromecast_local_play)).withClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (playbackListener != null) {
                    playbackListener.onStop();
                }
                hideToolbar();
                return true;
            }
        });
        disconnectMenuItem = new ActionMenuItem(audioPlayer.getResources().getDrawable(R.drawable.toolbar_chromecast), audioPlayer.getString(R.string.chromecast_disconnect)).withClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Disconnect is requested before the listener's onStop and before hiding.
                chromeCastManager.disconnect();
                if (playbackListener != null) {
                    playbackListener.onStop();
                }
                hideToolbar();
                return true;
            }
        });
    }

    public boolean isToolbarShowing() {
        return toolbar != null && toolbar.isShowing();
    }

    public void updateMenu() {
        BottomToolbarMenu bottomToolbarMenu = toolbarMenuItem.getMenu();

        // Clearing first keeps repeated calls from stacking items. Disconnect always comes first.
        // When playing locally, the cast item is offered; otherwise, the local-play item is
        // offered.
        bottomToolbarMenu.clearItems();
        bottomToolbarMenu.addItemView(disconnectMenuItem);
        if (audioPlayer.isPlayingLocally()) {
            bottomToolbarMenu.addItemView(castMenuItem);
        } else {
            bottomToolbarMenu.addItemView(localPlayMenuItem);
        }
        if (toolbar != null) {
            toolbar.show();
        }
    }

    public void hideToolbar() {
        if (toolbar != null && toolbar.isShowing()) {
            toolbar.dismiss();
        }
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }
}
