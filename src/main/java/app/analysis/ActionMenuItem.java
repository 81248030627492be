/*
 * Backs a custom bottom-menu button with a MenuItem that stores its title, icon, visibility,
 * enabled state, listener, callback and handler. Once a View is attached through setView, the
 * chainable with* methods also push title, icon, color, visibility and enabled changes into that
 * view's TextView with id button_menu_bottom. The MenuItem setters for title, icon, intent,
 * visibility, enabled state and click listener delegate to those with* methods. Calls made before
 * a view is attached only update the fields. Clicks and actions reach outside code through
 * performClick, notifyCallback and invokeHandler, each of which forwards to whatever listener,
 * callback or handler is stored.
 */
package app.analysis;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.file.android.filemanaget.R;

public class ActionMenuItem implements MenuItem {

	/**
	 * Button view that this item drives; it is null until setView is called, and while it is null
	 * the with* methods only record values.
	 */
	private View view;

	/**
	 * Title as a resource id, set only by the (int, int) constructor; getTitle does not resolve it
	 * and returns only the text title, which stays null in that case.
	 */
	private int titleResId;
	private CharSequence title;

	/**
	 * Mutated whenever it is assigned, so the alpha changes made by withEnabled stay on this
	 * item's drawable instead of the state it shares with other drawables from the same resource.
	 */
	private android.graphics.drawable.Drawable icon;

	/**
	 * Group key from the constructor, read through getGroupKey; the MenuItem getGroupId does not
	 * use it and reports 0.
	 */
	private int groupKey;
	private int itemId;

	private Intent intent;

	private boolean checkable;

	private boolean visible = true;

	private boolean enabled = true;

	private ActionCallback2 callback;

	private OnMenuItemClickListener clickListener;

	private ActionHandler actionHandler;

	public static interface MenuTag {

	}

	public static class DefaultMenuTag implements MenuTag {

	}

	public static final MenuTag DEFAULT_TAG = new DefaultMenuTag();

	/**
	 * The value -1 makes withTitle and withTextColor leave the TextView's existing color alone;
	 * withEnabled applies this field without that check.
	 */
	private int textColor = Color.rgb(232, 232, 232);

	private boolean keepOpen = false;
	private int progress = 0;

	/**
	 * Package-visible tag, defaulting to the single shared DEFAULT_TAG instance, so it is non-null
	 * until code in this package replaces it.
	 */
	MenuTag tag = DEFAULT_TAG;

	@Override
	public MenuItem setAlphabeticShortcut(char arg0) {
		return withAlphabeticShortcut(arg0);
	}

	@Override
	public MenuItem setCheckable(boolean arg0) {
		return withCheckable(arg0);
	}

	@Override
	public MenuItem setChecked(boolean arg0) {
		return withChecked(arg0);
	}

	@Override
	public MenuItem setEnabled(boolean arg0) {
		return withEnabled(arg0);
	}

	@Override
	public MenuItem setIcon(int arg0) {
		return withIconResId(arg0);
	}

	@Override
	public MenuItem setIcon(Drawable arg0) {
		return withIcon(arg0);
	}

	@Override
	public MenuItem setIntent(Intent arg0) {
		return withIntent(arg0);
	}

	@Override
	public MenuItem setNumericShortcut(char arg0) {
		return withNumericShortcut(arg0);
	}

	@Override
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener arg0) {
		return withClickListener(arg0);
	}

	@Override
	public MenuItem setShortcut(char arg0, char arg1) {
		return withShortcut(arg0, arg1);
	}

	@Override
	public MenuItem setTitle(int arg0) {
		return withTitleResId(arg0);
	}

	@Override
	public MenuItem setTitle(CharSequence arg0) {
		return withTitle(arg0);
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence arg0) {
		return withTitleCondensed(arg0);
	}

	@Override
	public MenuItem setVisible(boolean arg0) {
		return withVisible(arg0);
	}

	public ActionMenuItem(int groupKey, int titleResId) {
		this.groupKey = groupKey;
		this.titleResId = titleResId;
	}

	public ActionMenuItem(int groupKey, String title) {
		this.groupKey = groupKey;
		this.title = title;
	}

	/**
	 * Icon-first constructor: groupKey stays 0, and the icon is mutated as withIcon does.
	 */
	public ActionMenuItem(Drawable icon, String title) {
		this.icon = icon;
		if (this.icon != null) {
			this.icon.mutate();
		}
		this.title = title;
	}

	@Override
	public int getItemId() {
		return itemId;
	}

	public ActionMenuItem withItemId(int itemId) {
		this.itemId = itemId;
		return this;
	}

	/**
	 * Stores the title and, when a view is attached, writes it to the button, or writes an empty
	 * string when the AppSettings menu-text option is off so that only the icon shows. Any failure
	 * while touching the view is printed and swallowed, and the stored title stays set.
	 */
	public ActionMenuItem withTitle(CharSequence title) {
		this.title = title;
		if (view != null) {
			try {
				boolean showText = AppSettings.getInstance().isMenuTextShown();

				TextView textView = (TextView) view.findViewById(R.id.button_menu_bottom);
				textView.setText(showText ? this.title : "");
				if (this.textColor != -1) {
					textView.setTextColor(this.textColor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public ActionMenuItem withTitleResId(int titleResId) {
		throw new IllegalArgumentException("Method is abandoned ! ");
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	public int getTitleResId() {
		return titleResId;
	}

	/**
	 * When text is shown the icon sits above the label; when text is hidden it sits to the left of
	 * the empty label. setCompoundDrawables draws with the drawable's own bounds, so an icon with
	 * no bounds set may not appear.
	 */
	public ActionMenuItem withIcon(Drawable icon) {
		this.icon = icon;
		if (this.icon != null) {
			this.icon.mutate();
		}

		if (view != null) {
			try {
				TextView textView = (TextView) view.findViewById(R.id.button_menu_bottom);
				textView.setCompoundDrawablePadding(0);

				boolean showText = AppSettings.getInstance().isMenuTextShown();
				if (showText) {
					textView.setCompoundDrawables(null, this.icon, null, null);
				} else {
					textView.setCompoundDrawables(this.icon, null, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return this;
	}

	public ActionMenuItem withIconResId(int iconResId) {
		throw new IllegalArgumentException("Method is abandoned ! ");
	}

	public int getGroupKey() {
		return groupKey;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	public ActionMenuItem withIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	@Override
	public Intent getIntent() {
		return intent;
	}

	public ActionMenuItem withCheckable(boolean checkable) {
		this.checkable = checkable;
		return this;
	}

	@Override
	public boolean isCheckable() {
		return this.checkable;
	}

	/**
	 * Hides the view with GONE, so the button gives up its space, whereas setView uses INVISIBLE
	 * for a hidden item, which keeps that space.
	 */
	public ActionMenuItem withVisible(boolean isVisible) {
		this.visible = isVisible;
		if (view != null)
			view.setVisibility(this.visible ? View.VISIBLE : View.GONE);
		return this;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * A disabled item draws its icon at alpha 120 of 255 and its label in gray; enabling restores
	 * alpha 255 and textColor. These view and alpha changes happen only when a view is attached,
	 * and any exception is dropped without being printed.
	 */
	public ActionMenuItem withEnabled(boolean enabled) {
		this.enabled = enabled;
		if (view != null)
			try {
				view.setEnabled(enabled);

				if (enabled) {
					if (icon != null)
						icon.setAlpha(255);
					((TextView) view.findViewById(R.id.button_menu_bottom)).setTextColor(this.textColor);
				} else {
					if (icon != null)
						icon.setAlpha(120);
					((TextView) view.findViewById(R.id.button_menu_bottom)).setTextColor(Color.GRAY);
				}

			} catch (Exception e) {
			}
		return this;

	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	public ActionMenuItem withClickListener(OnMenuItemClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	public OnMenuItemClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * Callback that receives the item itself; notifyCallback calls it, and does nothing when no
	 * callback is set.
	 */
	public static interface ActionCallback2 {
		public void call(ActionMenuItem actionMenuItem);
	}

	public void setCallback(ActionCallback2 callback) {
		this.callback = callback;
	}

	public ActionCallback2 getCallback() {
		return callback;
	}

	public void notifyCallback() {
		if (callback != null)
			callback.call(this);
	}

	/**
	 * Lets code outside a real Menu fire the click listener; the boolean the listener returns is
	 * discarded.
	 */
	public void performClick() {
		if (clickListener != null) {
			clickListener.onMenuItemClick(this);
		}
	}

	/**
	 * Applies only visibility to the new view; title, icon, color and enabled state reach it only
	 * through later with* calls.
	 */
	public void setView(View view) {
		this.view = view;
		if (view != null)
			this.view.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
	}

	public View getView() {
		return view;
	}

	/**
	 * With no view attached, the lookup throws inside the try and the exception is ignored, so the
	 * color is only stored for later withTitle or withEnabled calls.
	 */
	public ActionMenuItem withTextColor(int color) {
		this.textColor = color;
		try {
			TextView textView = (TextView) view.findViewById(R.id.button_menu_bottom);
			if (textColor != -1) {
				textView.setTextColor(textColor);
			}
		} catch (Exception e) {

		}

		return this;
	}

	/**
	 * Handler that decides whether a FastAction is handled.
	 */
	public interface ActionHandler {
		public boolean handle(FastAction fastAction);
	}

	public ActionMenuItem withActionHandler(ActionHandler actionHandler) {
		this.actionHandler = actionHandler;
		return this;
	}

	/**
	 * Returns true when no handler is set; otherwise returns the handler's answer for the given
	 * action.
	 */
	public boolean invokeHandler(FastAction fastAction) {
		if (actionHandler == null)
			return true;
		return actionHandler.handle(fastAction);
	}

	public int getProgress() {
		return progress;
	}

	public void setKeepOpen(boolean b) {
		this.keepOpen = b;
	}

	public ActionMenuItem withNumericShortcut(char numericShortcut) {
		return this;
	}

	public ActionMenuItem withShortcut(char numericShortcut, char alphaShortcut) {
		return this;
	}

	public ActionMenuItem withAlphabeticShortcut(char alphaShortcut) {
		return this;
	}

	public ActionMenuItem withTitleCondensed(CharSequence condensedTitle) {
		return null;
	}

	public ActionMenuItem withChecked(boolean isChecked) {
		return this;
	}

	/**
	 * The remaining MenuItem members keep no state: they return fixed values (false, 0 or null)
	 * whatever setters were called before.
	 */
	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@TargetApi(14)
	@Override
	public android.view.ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public int getGroupId() {
		return 0;
	}

	@Override
	public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public char getNumericShortcut() {
		return 0;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public CharSequence getTitleCondensed() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@TargetApi(14)
	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return null;
	}

	@Override
	public MenuItem setActionView(int resId) {
		return null;
	}

	@Override
	public MenuItem setActionView(View view) {
		return null;
	}

	@TargetApi(14)
	@Override
	public MenuItem setOnActionExpandListener(android.view.MenuItem.OnActionExpandListener listener) {
		return null;
	}

	@Override
	public void setShowAsAction(int actionEnum) {
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		return null;
	}
}
