/*
 * Music version of the device media list: shows the no-music image when empty and lists files
 * through a MusicFileListAdapter.
 */
package app.analysis;

import android.app.Activity;

import com.file.android.filemanaget.R;

public class MusicListFragment extends MediaListFragment {

  @Override protected int getEmptyImageRes() {
    return R.drawable.none_music;
  }

  @Override public FileListAdapter createAdapter(Activity activity, DlnaDevice device,
      FragmentHandler fragmentHandler) {
    return new MusicFileListAdapter(getActivity(), fragmentHandler, this.device);
  }
}
