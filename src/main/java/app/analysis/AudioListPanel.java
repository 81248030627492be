/*
 * Shows the audio player's menu items in a list panel, keeping all item data in an
 * AudioListPresenter built on the hosting PopAudioPlayer activity. initPresenter creates and
 * initializes the presenter, initLayout resets it, and refresh and selectItem push the presenter's
 * current item list into the panel.
 */
package app.analysis;

import android.app.Activity;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.file.android.filemanaget.R;

import java.util.Map;

/**
 * 主播放器的音频列表
 */
public class AudioListPanel extends BaseListPanel {

    private PopAudioPlayer player;
    private AudioListPresenter presenter;

    public AudioListPanel(Activity activity, boolean darkTheme,LinearLayout actionBarContainer) {
        super(activity, darkTheme);
        initLayout();
    }

    protected void initLayout()
    {
        // Dereferences presenter, so initPresenter must already have run before initLayout is
        // called.
        resetPresenter();
        setTextColor(R.color.white);
    }

    public void refresh() {
        showItems(presenter.getItemList());
    }

    @Override
    protected void initPresenter() {
        // The context is cast below, so any other context type is rejected before the presenter is
        // built.
        if (!(context instanceof PopAudioPlayer)) {
            throw new IllegalArgumentException("Need PopAudioPlayer as the first argument");
        }

        player = (PopAudioPlayer) context;

        // 创建 Presenter
        presenter = new AudioListPresenter(player);
        presenter.init();
    }

    @Override
    protected Map<String, ActionMenuItem> getItems() {
        return presenter.getItemMap();
    }

    private void resetPresenter()
    {
        presenter.reset();
    }

    public void selectItem(int index)
    {
        presenter.selectItem(index);
        refresh();
    }
}
