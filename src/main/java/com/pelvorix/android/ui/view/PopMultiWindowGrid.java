/*
 * Shows one window of the file explorer's multi-window list as a grid cell, with its snapshot, its
 * title, a check mark when it is the current window, and a remove button. The owner calls
 * setPosition and setHandler, then bindView, which reads the window list and snapshot from
 * FileExplorerActivity's shared instance. User actions reach the owner's handler as messages, with
 * what set to 1 for select or 2 for remove and arg1 set to the cell position.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;
import app.analysis.WindowItem;

public class PopMultiWindowGrid extends LinearLayout {
   private Context context;
   private TextView titleView;
   private ImageView imageView;
   private ImageView checkView;
   private ImageView removeView;
   /**
    * This is the index into the multi-window list; bindView reads this field rather than its own
    * argument, so setPosition must be called first.
    */
   private int position;
   /**
    * Receives the select and remove messages; while it is null, sendAction drops them.
    */
   private Handler handler;

   public PopMultiWindowGrid(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      this.initViews();
   }

   private void initViews() {
      // The layout is inflated with a null parent and then added as this layout's only child.
      View view = WrappedLayoutInflater.wrap(this.context).inflate(R.layout.grid_muti_window, (ViewGroup)null);
      this.addView(view);
      this.imageView = (ImageView)view.findViewById(R.id.image_grid_muti_window);
      this.titleView = (TextView)view.findViewById(R.id.text_grid_muti_window);
      this.checkView = (ImageView)view.findViewById(R.id.iv_window_check);
      ThemeManager.getInstance().hasCustomTheme();

      this.removeView = (ImageView)view.findViewById(R.id.grid_remove_muti_window);
      this.removeView.setFocusable(true);
      this.imageView.setFocusable(true);
      this.imageView.setOnFocusChangeListener(new OnFocusChangeListener() {
         public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus gives the same dimmed look that pressing gives in bindView's touch
            // listener, and losing focus removes it.
            if(hasFocus) {
               // Darken and desaturate the snapshot while focused
               ColorMatrix matrix = new ColorMatrix();
               // Saturation 0.2 keeps a fifth of the colour. Entries 4, 9 and 14 are the red,
               // green and blue offsets of the 4x5 matrix, so -77 darkens each channel: 200
               // becomes 123, and anything at or below 77 becomes 0.
               matrix.setSaturation((float)0.2);
               float[] mat = matrix.getArray();
               float c = -77.0F;
               mat[14] = c;
               mat[9] = c;
               mat[4] = c;
               matrix.set(mat);
               ColorFilter filter = new ColorMatrixColorFilter(matrix);
               PopMultiWindowGrid.this.imageView.setColorFilter(filter);
            } else {
               PopMultiWindowGrid.this.imageView.clearColorFilter();
            }

         }
      });
   }

   public void setPosition(int pos) {
      this.position = pos;
   }

   public void setHandler(Handler handler) {
      this.handler = handler;
   }

   public void bindView(int position) {
      FileExplorerActivity activity = FileExplorerActivity.getInstance();
      int items = activity.getMultiWindowManager().getCount();
      // Cells past the end of the list are left untouched; for example, position 4 is skipped when
      // only 4 windows exist.
      if(this.position >= items) {
         return;
      }

      WindowItem winItem = activity.getMultiWindowManager().getItem(this.position);
      if(activity != null) {
         Bitmap snapshot = activity.getWindowSnapshot(this.position);
         if(snapshot != null) {
            this.imageView.setImageBitmap(snapshot);
         }
      }

      this.titleView.setText(winItem.getTitle(this.context));
      int padding = DensityUtils.dpToPx(this.context, 6.0F);
      // Both branches set the same 6 dp padding; only the check mark differs, VISIBLE (0) for the
      // current window and GONE (8) for any other.
      if(this.position != activity.getMultiWindowManager().getCurrentIndex()) {
         this.imageView.setPadding(padding, padding, padding, padding);
         this.checkView.setVisibility(8);
      } else {
         this.imageView.setPadding(padding, padding, padding, padding);
         this.checkView.setVisibility(0);
      }

      this.imageView.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            PopMultiWindowGrid.this.sendAction(1, PopMultiWindowGrid.this.position);
         }
      });
      // ACTION_DOWN (0) dims the snapshot, while ACTION_UP (1) and ACTION_CANCEL (3) restore it.
      // Returning false every time leaves the event to the click listener, which sends action 1.
      this.imageView.setOnTouchListener(new OnTouchListener() {
         public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
            case 0:
               ColorMatrix matrix = new ColorMatrix();
               matrix.setSaturation((float)0.2);
               float[] mat = matrix.getArray();
               float c = -77.0F;
               mat[14] = c;
               mat[9] = c;
               mat[4] = c;
               matrix.set(mat);
               ColorFilter filter = new ColorMatrixColorFilter(matrix);
               PopMultiWindowGrid.this.imageView.setColorFilter(filter);
               break;
            case 1:
            case 3:
               PopMultiWindowGrid.this.imageView.clearColorFilter();
               break;
            case 2:
               return false;
            default:
               return false;
            }

            return false;
         }
      });
      // Remove is offered only when another window would remain and this window's path is not the
      // home page marker; otherwise the button is INVISIBLE (4) and keeps its space.
      if(activity.getMultiWindowManager().getCount() > 1 && !winItem.getPath().equals("#home_page#")) {
         this.removeView.setVisibility(0);
         this.removeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               PopMultiWindowGrid.this.setVisibility(4);
               // Shrinks the cell to nothing about its own centre over 300 ms, since pivot type 1
               // is RELATIVE_TO_SELF. Action 2 is sent only when the animation ends.
               ScaleAnimation animation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 1, (float)0.5, 1, (float)0.5);
               animation.setDuration(300L);
               PopMultiWindowGrid.this.setAnimation(animation);
               animation.setAnimationListener(new Animation.AnimationListener() {
                  public void onAnimationStart(Animation animation) {
                  }

                  public void onAnimationRepeat(Animation animation) {
                  }

                  public void onAnimationEnd(Animation animation) {
                     PopMultiWindowGrid.this.sendAction(2, PopMultiWindowGrid.this.position);
                  }
               });
               animation.start();
            }
         });
      } else {
         this.removeView.setVisibility(4);
      }

   }

   /**
    * A new Message carries the action in what and the position in arg1; nothing is sent while no
    * handler is set.
    */
   private void sendAction(int action, int position) {
      Message msg = new Message();
      msg.what = action;
      msg.arg1 = position;
      if(this.handler != null) {
         this.handler.sendMessage(msg);
      }

   }
}
