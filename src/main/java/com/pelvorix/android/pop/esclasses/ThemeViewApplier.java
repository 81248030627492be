/*
 * Matches layout XML elements to the inflated views by android:id. apply opens the layout through
 * ThemedXmlPass and finds each element's view under root. applyToView then reads the element's
 * background, src, textColor and textColorHint references and asks ThemeManager for the themed
 * values. isColor and isPlainColor look at the resource type in the app's own resources to decide
 * whether a reference is set as a color, set as a drawable or left alone.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.ui.theme.ThemeManager;

import app.analysis.SceneHost;

import static com.pelvorix.android.pop.esclasses.ThemedXmlPass.ANDROID_NS;

/**
 * Gives views inflated from a layout the colors and drawables of the current theme: it reads the
 * layout again and, for each element with an id, sets the theme's version of the background,
 * image and text colors that the element names by reference. Does nothing with the default
 * theme, whose resources the views already have.
 */
public class ThemeViewApplier {

    private final Context context;

    public ThemeViewApplier(SceneHost host) {
        // The host's context is taken once here and used for every resource type lookup.
        this.context = host.getHostContext();
    }

    /**
     * Applies the theme to the views under root that come from layout layoutResId.
     */
    public void apply(int layoutResId, View root) {
        // A null root or a layout id of 0 leaves the views as they were inflated.
        if (root == null || layoutResId == 0) {
            return;
        }
        ThemedXmlPass.run(context, layoutResId, Resources::getLayout, (theme, parser) -> {
            int id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
            // findViewById returns the first match, so when the same id occurs twice under root,
            // only that first view is themed.
            View view = id != 0 ? root.findViewById(id) : null;
            if (view != null) {
                applyToView(theme, parser, view);
            }
        });
    }

    private void applyToView(ThemeManager theme, XmlResourceParser parser, View view) {
        int background = parser.getAttributeResourceValue(ANDROID_NS, "background", 0);
        if (background != 0) {
            // A color background is set as a color; anything else, such as a shape or selector
            // drawable, goes through getDrawable.
            if (isColor(background)) {
                view.setBackgroundColor(theme.getColor(background));
            } else {
                view.setBackgroundDrawable(theme.getDrawable(background));
            }
        }
        int src = parser.getAttributeResourceValue(ANDROID_NS, "src", 0);
        // src is applied only to ImageViews, and a color given as src is left as it was inflated.
        if (src != 0 && view instanceof ImageView && !isColor(src)) {
            ((ImageView) view).setImageDrawable(theme.getDrawable(src));
        }
        if (view instanceof TextView) {
            int textColor = parser.getAttributeResourceValue(ANDROID_NS, "textColor", 0);
            // Stateful color selectors are skipped so the view keeps its state colors; only
            // single-value colors are replaced.
            if (textColor != 0 && isPlainColor(textColor)) {
                ((TextView) view).setTextColor(theme.getColor(textColor));
            }
            int hintColor = parser.getAttributeResourceValue(ANDROID_NS, "textColorHint", 0);
            if (hintColor != 0 && isPlainColor(hintColor)) {
                ((TextView) view).setHintTextColor(theme.getColor(hintColor));
            }
        }
    }

    private boolean isColor(int resId) {
        try {
            // An id that does not resolve counts as not a color instead of throwing.
            return "color".equals(context.getResources().getResourceTypeName(resId));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * A color resource with one value; color selectors keep the app's states.
     */
    private boolean isPlainColor(int resId) {
        if (!isColor(resId)) {
            return false;
        }
        try {
            ColorStateList colors = context.getResources().getColorStateList(resId);
            // A null list is treated as a plain color.
            return colors == null || !colors.isStateful();
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
