/*
 * Image viewer that, once ViewImage21's setup is done, closes the act3 statistics event with value
 * image_browser, unless the islocalopen extra is true.
 */
package com.pelvorix.android.pop.app;

import android.os.Bundle;

import com.pelvorix.android.pop.app.imageviewer.ViewImage21;
import com.pelvorix.android.statistics.EventReporter;

public class PopRemoteImageBrowser extends ViewImage21 {
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(!this.getIntent().getBooleanExtra("islocalopen", false)) {
         EventReporter statistics = EventReporter.getInstance();
         statistics.finishEventWithValue("act3", "image_browser");
      }

   }
}
