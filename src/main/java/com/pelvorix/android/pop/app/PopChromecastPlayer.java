/*
 * Routes a file to the matching in-app player for casting. The data URI's path picks the video,
 * audio or image viewer. That viewer's intent is filled in from the incoming one and given the
 * Chromecast flag and a stream URL from PathUtils.getStreamUrl. Unsupported types show a toast,
 * and the activity always finishes, including when there is no data URI.
 */
package com.pelvorix.android.pop.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.app.imageviewer.ViewImage21;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

public class PopChromecastPlayer extends BaseActivity {
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.getIntent().getData() != null) {
         Class cls = null;
         String filePath = this.getIntent().getData().getPath();
         if(FileTypeUtils.isVideo(filePath)) {
            cls = StreamingMediaPlayer.class;
         } else if(FileTypeUtils.isAudio(filePath)) {
            cls = PopAudioPlayer.class;
         } else if(FileTypeUtils.isImage(filePath)) {
            cls = ViewImage21.class;
         }

         if(cls != null) {
            Intent intent = new Intent(this, cls);
            intent.fillIn(this.getIntent(), 3);
            intent.putExtra("Chromecast", true);
            intent.putExtra("ChromecastUrl", PathUtils.getStreamUrl(filePath, true));

            try {
               this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               e.printStackTrace();
            }
         } else {
            Toaster.showResource(this, R.string.operation_not_supported_message, 1);
         }
      }

      this.finish();
   }
}
