/*
 * InflatedView is an abstract base for view controllers: it builds or finds a root view from the
 * subclass's layout id and keeps the context and a wrapped inflater. Subclasses look up child
 * views with findView, which searches only below that root. getLayoutId is called from inside the
 * constructor, before subclass fields are set, so it has to return a value that does not depend on
 * them.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;

public abstract class InflatedView {
   protected OnResultListener listener;
   public final Context context;
   protected final LayoutInflater inflater;
   protected final View rootView;

   public InflatedView(Context context) {
      this(context, null, true);
   }

   /**
    * When extractRoot is true and parent is non-null, inflate attaches the layout to parent and
    * returns parent itself as the root. When extractRoot is false, parent must be non-null.
    */
   public InflatedView(Context context, ViewGroup parent, boolean extractRoot) {
      this.context = context;
      this.inflater = WrappedLayoutInflater.wrap(this.getContext());
      // Either inflate the layout into the parent, or reuse an already present view with the layout's id
      if(extractRoot) {
         this.rootView = this.inflater.inflate(this.getLayoutId(), parent);
      } else {
         View rootView = parent.findViewById(this.getLayoutId());
         if(rootView == null) {
            // If no child has the layout's id, parent itself becomes the root.
            rootView = parent;
         }

         this.rootView = rootView;
      }

   }

   protected <T extends View> T findView(int id) {
      return this.rootView.findViewById(id);
   }

   protected String getString(int resId) {
      return this.context.getString(resId);
   }

   protected CharSequence getText(int resId) {
      return this.context.getText(resId);
   }

   public View getRootView() {
      return this.rootView;
   }

   /**
    * Any exception from starting the activity is ignored, so the caller gets no sign that it
    * failed.
    */
   public void startActivitySafely(Intent intent) {
      try {
         this.context.startActivity(intent);
      } catch (Exception e) {
         ;
      }

   }

   public void setOnResultListener(OnResultListener listener) {
      this.listener = listener;
   }

   public Context getContext() {
      return this.context;
   }

   /**
    * Returns null when the context is not an Activity, for example an application context.
    */
   public Activity getActivity() {
      Context context = this.context;
      if(context instanceof Activity) {
         return (Activity)context;
      }
      return null;
   }

   protected abstract int getLayoutId();

   public interface OnResultListener {
      void onResult(Object value);
   }
}
