/*
 * AppCategoryView is the app-manager page: the list of apps or APKs for one category path, with a
 * bar above it holding a category selector and a storage-analysis button. setupView wires the bar
 * and must run first, because loadFile writes the chosen category name into the label it looks up.
 * loadFile works out the view type and a numeric category code from the path, logs the code, then
 * lets the base page load the list. Picking an entry in the drop-down popup relabels the bar, logs
 * the list position and opens that category's path as the new folder.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisItemFilter;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.CategoryMapper;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.recycler.CategoryListAdapter;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.ViewUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.NamedFileEntry;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;
import app.analysis.DirectoryState;
import app.analysis.LoadResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCategoryView extends BaseViewPage {
   /**
    * Created on the first click of the selector and reused for every later click, so the list
    * adapter is built only once.
    */
   private PopupWindow categoryPopup;
   /**
    * Label text kept across loads so setupView can restore it; while null, setupView shows the
    * user-apps label.
    */
   private String categoryName;
   private TextView categoryLabel;
   private ImageView arrowIcon;

   public AppCategoryView(Activity ac, DirectoryState entry, PageConfig config) {
      super(ac, entry, config);
   }

   /** The page has its own bar over the list: the category selector and the storage button. */
   @Override
   protected int getLayoutId() {
      return R.layout.app_category_page;
   }

   /**
    * Checks the path in a fixed order: app updates first, then user apps or user packages, then
    * APKs, system, game, media, uncategorized, and any other categorized path. The first match
    * decides the code. For example, an APK path that is not a user app or user package gets the
    * all-APK label and code 3.
    */
   @Override
   protected void loadFile(FileSystemEntry file, TypedMap config) {
      int category;
      if(PathUtils.isAppUpdate(file.getPath())) {
         // The view type is only changed when it differs, so reloading the same kind of path does
         // not reset it.
         if(this.getViewType() != 7) {
            this.setViewType(7);
         }

         // categoryLabel is assigned only in setupView, so that must have run before an update
         // path is loaded.
         this.categoryName = this.getString(R.string.app_manager_category_update);
         this.categoryLabel.setText(this.categoryName);
         category = 1;
      } else {
         // For paths other than app updates, the view type comes from the category mapper rather
         // than a fixed value.
         int type = CategoryMapper.getCategoryId(this.context, file.getPath());
         if(this.getViewType() != type) {
            this.setViewType(type);
         }

         // A user app or user package path takes this branch before any APK or system check, so
         // such a path always gets code 2.
         if(!PathUtils.isUserApp(file.getPath()) && !PathUtils.isUserPackage(file.getPath())) {
            if(PathUtils.isApkPath(file.getPath())) {
               this.categoryName = this.getString(R.string.app_manager_category_all_apk);
               this.categoryLabel.setText(this.categoryName);
               category = 3;
            } else if(PathUtils.isSystemApp(file.getPath())) {
               this.categoryName = this.getString(R.string.app_manager_category_system);
               this.categoryLabel.setText(this.categoryName);
               category = 4;
            } else if(PathUtils.isGameApp(file.getPath())) {
               category = 5;
            } else if(PathUtils.isMediaApp(file.getPath())) {
               category = 6;
            } else if(!PathUtils.isCategorizedApp(file.getPath())) {
               category = 0;
            } else {
               category = 7;
            }
         } else {
            this.categoryName = this.getString(R.string.app_manager_category_user);
            this.categoryLabel.setText(this.categoryName);
            category = 2;
         }
      }

      // The code is logged before the base class starts loading the list.
      this.reportCategory(category);
      super.loadFile(file, config);
   }

   /**
    * Sends the category code under the key "alpst" in an "app_lb" event. If building the JSON
    * fails, the event is skipped without notice.
    */
   private void reportCategory(int category) {
      JSONObject message = new JSONObject();

      try {
         message.put("alpst", category);
         EventReporter.getInstance().logEventDirect("app_lb", message);
      } catch (JSONException e) {
         ;
      }

   }

   @Override
   protected void onResultLoaded(LoadResult result, List<FileSystemEntry> fileList) {
      super.onResultLoaded(result, fileList);
      // Extra empty-state messages apply only to the update list. A network error takes priority
      // over an empty result, and the count is read after the base class has taken in the result.
      if(PathUtils.isAppUpdate(this.currentFile.getPath())) {
         if(result.networkError) {
            this.showEmptyMessage(R.string.upgrade_net_error);
         } else if(this.getFileCount() == 0) {
            this.showEmptyMessage(R.string.app_update_notfound);
         }
      }

   }

   @Override
   public void onListUpdated(List<FileSystemEntry> entries) {
      // The adapter is notified again once the base class has handled the new entries.
      super.onListUpdated(entries);
      this.notifyAdapterChanged();
   }

   @Override
   public void notifyAdapterChanged() {
      super.notifyAdapterChanged();
   }

   @Override
   public void onConfigurationChanged(Configuration config) {
      super.onConfigurationChanged(config);
   }

   @Override
   public void onStartPage() {
      super.onStartPage();
   }

   @Override
   public void setViewType(int newType) {
      super.setViewType(newType);
   }

   @Override
   public void setupView() {
      View pageView = this.getContentView();
      // Does nothing when the page has no content view yet.
      if(pageView != null) {
         pageView.setVisibility(0);
         ((HorizontalScrollView)pageView.findViewById(R.id.scrollView)).setVisibility(8);
         LinearLayout allCatgory = (LinearLayout)this.findView(R.id.ll_app_catgory);
         LinearLayout arrowContainer = (LinearLayout)this.findView(R.id.ll_app_catgory_content);
         this.categoryLabel = (TextView)pageView.findViewById(R.id.tv_app_catgory);
         this.arrowIcon = (ImageView)this.findView(R.id.iv_icon_down_arrow);
         // An arrow turned 180 degrees marks the popup as closed; onCategoryClicked turns it to 0
         // and the dismiss listener turns it back.
         ViewCompat.setRotation(this.arrowIcon, 180.0F);
         allCatgory.setVisibility(0);
         arrowContainer.setFocusable(true);
         arrowContainer.setBackgroundResource(R.drawable.background_content_grid);
         // Restores the last chosen category after the view is rebuilt.
         if(this.categoryName != null) {
            this.categoryLabel.setText(this.categoryName);
         } else {
            this.categoryLabel.setText(this.context.getString(R.string.app_manager_category_user));
         }

         arrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               AppCategoryView.this.onCategoryClicked(view);
            }
         });
         ViewUtils.findViewById(pageView, R.id.addressbar_analyse).setVisibility(8);
         LinearLayout analyse = (LinearLayout)ViewUtils.findViewById(pageView, R.id.address_bar_analysis_btn);
         analyse.setVisibility(0);
         ImageView aiv = (ImageView)ViewUtils.findViewById(pageView, R.id.analysis_storage_icon);
         TextView atv = (TextView)ViewUtils.findViewById(pageView, R.id.analysis_storage_size);
         // The storage size is shown through the current activity when it is a
         // FileExplorerActivity, and through the shared instance otherwise.
         if(this.context instanceof FileExplorerActivity) {
            ViewUtils.showStorageInfo((FileExplorerActivity)this.context, atv, aiv, AppContext.getStorageSize());
         } else {
            ViewUtils.showStorageInfo(FileExplorerActivity.getInstance(), atv, aiv, AppContext.getStorageSize());
         }

         analyse.setFocusable(true);
         analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The analysis of the current path starts before the click is logged. A failure in
               // logging is printed and ignored, so it cannot stop the analysis.
               AnalysisCtrl.getInstance().analyze(AppCategoryView.this.currentPath, (AnalysisItemFilter)null);

               try {
                  JSONObject message = new JSONObject();
                  message.put("category", "app");
                  EventReporter.getInstance().logEventDirect("analyze_address_click", message);
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }
         });
         // The analysis button is hidden on an APK path and shown on any other path.
         if(this.currentPath != null && PathUtils.isApkPath(this.currentPath)) {
            analyse.setVisibility(8);
         } else {
            analyse.setVisibility(0);
         }

      }
   }

   private void onCategoryClicked(View v) {
      // On the first click showCategoryPopup builds and shows the popup; later clicks only show it
      // again below the selector.
      if(this.categoryPopup == null) {
         this.showCategoryPopup(v);
      } else {
         this.categoryPopup.showAsDropDown(v);
      }

      ViewCompat.setRotation(this.arrowIcon, 0.0F);
   }

   private void showCategoryPopup(View v) {
      // The popup is 200 dp wide, converted to pixels, and wraps its content in height (-2).
      // Touches outside it are allowed, so it can close without a selection.
      View view = LayoutInflater.from(this.context).inflate(R.layout.app_catgory_pop, null);
      CategoryListAdapter mAdapter = new CategoryListAdapter(this.context);
      ListView lsv = (ListView)view.findViewById(R.id.listview);
      lsv.setAdapter(mAdapter);
      this.categoryPopup = new PopupWindow(view, DensityUtils.dipToPx(this.context, 200.0F), -2);
      this.categoryPopup.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.toolbar_edit_more_bg));
      this.categoryPopup.setOutsideTouchable(true);
      this.categoryPopup.setAnimationStyle(16973826);
      this.categoryPopup.update();
      this.categoryPopup.setTouchable(true);
      this.categoryPopup.setFocusable(true);
      this.categoryPopup.showAsDropDown(v);
      lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CategoryListAdapter.CategoryItem item = (CategoryListAdapter.CategoryItem)parent.getAdapter().getItem(position);
            // The popup is dismissed on every selection. The page only reloads when the chosen
            // path differs from the current one, so picking the current category changes nothing
            // else.
            AppCategoryView.this.categoryPopup.dismiss();
            if(!item.path.equals(AppCategoryView.this.currentPath)) {
               FileSystemEntry categorizedApp = new NamedFileEntry(item.path);
               AppCategoryView.this.categoryName = item.label;
               AppCategoryView.this.categoryLabel.setText(AppCategoryView.this.categoryName);
               // The position is the index of the item within the popup's list.
               AppCategoryView.this.reportCategoryPosition(position);
               AppCategoryView.this.openFolder(categorizedApp);
            }
         }
      });
      this.categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
         @Override
         public void onDismiss() {
            ViewCompat.setRotation(AppCategoryView.this.arrowIcon, 180.0F);
         }
      });
   }

   /**
    * Uses the same "app_lb" event as reportCategory, but puts the value under the key "alpcp" so
    * list positions can be told apart from category codes.
    */
   private void reportCategoryPosition(int position) {
      JSONObject message = new JSONObject();

      try {
         message.put("alpcp", position);
         EventReporter.getInstance().logEventDirect("app_lb", message);
      } catch (JSONException e) {
         ;
      }

   }
}
