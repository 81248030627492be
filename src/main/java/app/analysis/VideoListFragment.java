/*
 * Video version of the device media list: shows the no-video image when empty and lists files
 * through a VideoFileListAdapter.
 */
package app.analysis;

import android.app.Activity;

import com.file.android.filemanaget.R;

public class VideoListFragment extends MediaListFragment {

  @Override protected int getEmptyImageRes() {
    return R.drawable.none_video;
  }

  @Override public FileListAdapter createAdapter(Activity activity, DlnaDevice device,
      FragmentHandler fragmentHandler) {
    return new VideoFileListAdapter(getActivity(), fragmentHandler, this.device);
  }
}
