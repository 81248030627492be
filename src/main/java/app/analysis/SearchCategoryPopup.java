/*
 * Shows a drop-down PopupWindow for picking a search category from six fixed keys: "all", "image",
 * "music", "video", "apk" and "document". It also has an advanced button. setupContent inflates
 * the layout, sizes the window from the parent view's bounds, and fills maps keyed by category:
 * row view to key, key to icon view, and key to normal, checked and click drawable ids. The
 * selected key shows its checked drawable. Picking a row swaps the icons, dismisses the popup and
 * calls onCategorySelected, which, like onAdvancedClick, is an empty hook here. The parent view
 * must be set before setupContent runs.
 */
package app.analysis;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

import java.util.HashMap;
import java.util.Map;

public class SearchCategoryPopup extends PopupWindow implements View.OnKeyListener {

    private Context context;
    private View contentView;
    private View anchorView;
    private View parentView;
    private View separatorView;
    private LinearLayout advancedButton;
    private Rect anchorRect;
    /**
     * Must always be one of the six keys, because the click listener looks it up in the maps
     * without null checks.
     */
    private String selectedCategory = "all";
    private Map<View, String> viewCategories = new HashMap<>();
    private Map<String, ImageView> categoryIcons = new HashMap<>();
    private Map<String, Integer> normalIconIds = new HashMap<>();
    private Map<String, Integer> checkedIconIds = new HashMap<>();
    private Map<String, Integer> clickIconIds = new HashMap<>();

    /**
     * Pixel margin taken off the window width and split as half on each side in showDropDown.
     */
    private int marginOffset = 6;

    public SearchCategoryPopup(Context context, View parentView, View anchorView, String selectedCategory) {
        super(context);
        this.context = context;
        // Anchor and parent are stored first because setupContent measures parentView.
        setAnchor(anchorView);
        setParentView(parentView);
        setupContent();

        // A null selection leaves the default "all" in place.
        if(selectedCategory!=null)
            setCategory(selectedCategory);
    }

    public void setCategory(String cat) {
        // The old key's normal icon is restored; keys with no registered drawable are skipped by
        // the null check on id.
        if(selectedCategory!=null) {
            Integer id = normalIconIds.get(selectedCategory);
            if(id!=null)
                categoryIcons.get(selectedCategory).setImageDrawable(ThemeManager.getInstance().getDrawable(id));
        }

        // Example: setCategory("music") while "all" is selected resets the all icon to normal and
        // gives music its checked icon; null selects "all".
        selectedCategory = cat==null? "all":cat;
        Integer id = checkedIconIds.get(selectedCategory);
        if(id!=null)
            categoryIcons.get(selectedCategory).setImageDrawable(ThemeManager.getInstance().getDrawable(id));

    }
    private void setupContent() {
        // Zero modes make the window use the sizes given to setWidth and setHeight.
        setWindowLayoutMode(0, 0);
        // Caches parentView's window bounds in anchorRect. Example: a parent 720 px wide gives a
        // window width of 720 - 6 = 714.
        getAnchorRect(parentView);
        setWidth(anchorRect.right - anchorRect.left - marginOffset);
        setAnimationStyle(R.style.Animation_longclick_menu);

        View layout = WrappedLayoutInflater.wrap(context).inflate(R.layout.search_category, null);
        this.contentView = layout.findViewById(R.id.content_mutiwindow);
        // Measured without limits to get its natural height before it is shown; that height
        // becomes the window height.
        this.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setHeight(this.contentView.getMeasuredHeight());
        setContentView(layout);
        // A background drawable lets PopupWindow dismiss on outside touches and the back key on
        // older platform versions.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blank));

        ImageView imgBgLeft = (ImageView) this.contentView.findViewById(R.id.muti_window_bg_left);
        ImageView imgBgMid =(ImageView) this.contentView.findViewById(R.id.muti_window_bg_middle);
        ImageView imgBgRight = (ImageView) this.contentView.findViewById(R.id.muti_window_bg_right);
        imgBgLeft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_category_bg_left));
        imgBgMid.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_category_bg_middle));
        imgBgRight.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_category_bg_right));
        // Pins the content to the top of its RelativeLayout parent.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)this.contentView.getLayoutParams();
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // One listener serves all six rows, and viewCategories turns the clicked row into its key.
        // The icons are swapped before dismissing, and the hook receives the new key.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryIcons.get(selectedCategory).setImageDrawable(ThemeManager.getInstance().getDrawable(normalIconIds.get(selectedCategory)));

                selectedCategory = viewCategories.get(view);
                categoryIcons.get(selectedCategory).setImageDrawable(ThemeManager.getInstance().getDrawable(checkedIconIds.get(selectedCategory)));

                dismiss();
                onCategorySelected(selectedCategory);
            }
        };

        LinearLayout searchCategoryAll = (LinearLayout) contentView.findViewById(R.id.search_category_all_container);
        searchCategoryAll.setOnClickListener(listener);
        viewCategories.put(searchCategoryAll, "all");
        categoryIcons.put("all", (ImageView) searchCategoryAll.findViewById(R.id.search_category_all));
        normalIconIds.put("all", R.drawable.search_category_all);
        checkedIconIds.put("all", R.drawable.search_category_all_click);
				 // The click ids match the checked ids; getClickIcon reads them.
				 clickIconIds.put("all", R.drawable.search_category_all_click);

        LinearLayout searchCategoryImage = (LinearLayout) contentView.findViewById(R.id.search_category_image_container);
        searchCategoryImage.setOnClickListener(listener);
        viewCategories.put(searchCategoryImage, "image");
        categoryIcons.put("image", (ImageView) searchCategoryImage.findViewById(R.id.search_category_image));
        normalIconIds.put("image", R.drawable.search_category_image);
        checkedIconIds.put("image", R.drawable.search_category_image_click);
				 clickIconIds.put("image", R.drawable.search_category_image_click);

        LinearLayout searchCategoryMusic = (LinearLayout) contentView.findViewById(R.id.search_category_music_container);
        searchCategoryMusic.setOnClickListener(listener);
        viewCategories.put(searchCategoryMusic, "music");
        categoryIcons.put("music", (ImageView) searchCategoryMusic.findViewById(R.id.search_category_music));
        normalIconIds.put("music", R.drawable.search_category_music);
        checkedIconIds.put("music", R.drawable.search_category_music_click);
				 clickIconIds.put("music", R.drawable.search_category_music_click);

        LinearLayout searchCategoryVideo = (LinearLayout) contentView.findViewById(R.id.search_category_video_container);
        searchCategoryVideo.setOnClickListener(listener);
        viewCategories.put(searchCategoryVideo, "video");
        categoryIcons.put("video", (ImageView) searchCategoryVideo.findViewById(R.id.search_category_video));
        normalIconIds.put("video", R.drawable.search_category_video);
        checkedIconIds.put("video", R.drawable.search_category_video_click);
				 clickIconIds.put("video", R.drawable.search_category_video_click);

        LinearLayout searchCategoryApk = (LinearLayout) contentView.findViewById(R.id.search_category_apk_container);
        searchCategoryApk.setOnClickListener(listener);
        viewCategories.put(searchCategoryApk, "apk");
        categoryIcons.put("apk", (ImageView) searchCategoryApk.findViewById(R.id.search_category_apk));
        normalIconIds.put("apk", R.drawable.search_category_apk);
        checkedIconIds.put("apk", R.drawable.search_category_apk_click);
				 clickIconIds.put("apk", R.drawable.search_category_apk_click);

        LinearLayout searchCategoryDocument = (LinearLayout) contentView.findViewById(R.id.search_category_book_container);
        searchCategoryDocument.setOnClickListener(listener);
        viewCategories.put(searchCategoryDocument, "document");
        categoryIcons.put("document", (ImageView) searchCategoryDocument.findViewById(R.id.search_category_book));
        normalIconIds.put("document", R.drawable.search_category_book);
        checkedIconIds.put("document", R.drawable.search_category_book_click);
				 clickIconIds.put("document", R.drawable.search_category_book_click);

        // Separator whose visibility setSeparatorVisibility controls.
        separatorView=this.contentView.findViewById(R.id.search_separator);

        advancedButton = (LinearLayout) this.contentView.findViewById(R.id.search_advanced);
        // Closes the popup before handing control to onAdvancedClick.
        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View graphNodeTextView) {
                dismiss();
                onAdvancedClick();
            }
        });

        // Focusable so the popup receives key events and outside taps while open.
        setFocusable(true);
    }


    private void setAnchor(View anchor) {
        anchorView = anchor;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    /**
     * The first call wins: later calls return the cached rectangle even if the view moved or a
     * different view is passed. Example: location (0, 100) with a measured size of 720x80 gives
     * Rect(0, 100, 720, 180).
     */
    private Rect getAnchorRect(View anchor) {
        if (anchorRect != null) {
            return anchorRect;
        }

        anchorRect = new Rect();

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        anchorRect = new Rect(
             location[0],
             location[1],
             location[0] + anchor.getMeasuredWidth(),
             location[1] + anchor.getMeasuredHeight());

        return anchorRect;
    }

    /**
     * Example: anchor at x 300 and parent at x 20 give xOffset 280. An anchor width of 90 gives
     * offset 60 + 280 = 340. A middle drawable 40 wide gives half 20, so the left piece is 340 -
     * 20 - 3 = 317 px, which centres the middle piece two-thirds of the way across the anchor. The
     * popup opens 277 px left of the anchor, 3 px inside the parent's left edge, and 12 px below.
     */
    public void showDropDown() {

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int xOffset = location[0];
        parentView.getLocationInWindow(location);
        xOffset -= location[0];

        int offset = anchorView.getWidth() * 2 / 3 + xOffset;

        int midDrawableWidth = context.getResources().getDrawable(R.drawable.search_category_bg_middle).getIntrinsicWidth();
        midDrawableWidth = midDrawableWidth/2;

        ImageView imgLeft = (ImageView) this.contentView.findViewById(R.id.muti_window_bg_left);
        ViewGroup.LayoutParams vp = imgLeft.getLayoutParams();
        // Changes the existing params in place; the new width takes effect when the popup is laid
        // out on showing.
        vp.width = offset - midDrawableWidth- marginOffset / 2;

        showAsDropDown(anchorView, -(xOffset-marginOffset/2), 12);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Back closes the popup and consumes the key; every other key passes through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }

        return false;
    }

    /**
     * The category must be null or one of the six keys; the click drawable is returned tinted
     * white.
     */
    public Drawable getClickIcon(String category){
        if(category==null)
            category = "all";
        return ThemeManager.getInstance().getTintedDrawable(clickIconIds.get(category), R.color.white);
    }

    /**
     * Re-measures so the window height follows the button's visibility; the new height applies the
     * next time the popup is shown.
     */
    public void setAdvancedVisibility(int visibility) {
        advancedButton.setVisibility(visibility);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setHeight(contentView.getMeasuredHeight());
    }

    /**
     * The title and the search_category view are shown or hidden together, and the height is
     * re-measured.
     */
    public void setTitleVisibility(int visibility) {
        contentView.findViewById(R.id.title).setVisibility(visibility);
				contentView.findViewById(R.id.search_category).setVisibility(visibility);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setHeight(contentView.getMeasuredHeight());
    }

    public void setSeparatorVisibility(int visibility) {
        separatorView.setVisibility(visibility);
    }

    /**
     * Hook called after dismiss with the newly selected key; it does nothing here.
     */
    protected void onCategorySelected(String category) {

    }

    /**
     * Hook called after dismiss when the advanced button is tapped; it does nothing here.
     */
    protected void onAdvancedClick() {

    }

}
