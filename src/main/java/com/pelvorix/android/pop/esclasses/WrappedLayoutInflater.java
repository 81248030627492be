/*
 * Wraps a LayoutInflater so that every inflation is delegated to the original and, when the
 * context is a SceneHost and a non-default theme is active, ThemeViewApplier then themes the
 * result using the layout id.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.ui.theme.ThemeManager;

import app.analysis.SceneHost;

public class WrappedLayoutInflater extends LayoutInflater {

    private LayoutInflater wrappedInflater;

    public WrappedLayoutInflater(LayoutInflater inflaterImpl, Context newContext) {
        super(inflaterImpl, newContext);
        wrappedInflater = inflaterImpl;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // Cloning rewraps the inner clone so theming follows the new context.
        return new WrappedLayoutInflater(wrappedInflater.cloneInContext(newContext), newContext);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true and a root given, this is the root, which is then themed.
        View view = wrappedInflater.inflate(resource, root, attachToRoot);
        Context context = getContext();
        if ((context instanceof  SceneHost) && !ThemeManager.getInstance().isDefaultTheme()) {
            new ThemeViewApplier((SceneHost)context).apply(resource, view);
        }
        return view;
    }

    public static WrappedLayoutInflater wrap(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // An inflater that is already wrapped is returned as is, so views are not themed twice.
        if (layoutInflater instanceof WrappedLayoutInflater) {
            return (WrappedLayoutInflater) layoutInflater;
        }
        return new WrappedLayoutInflater(layoutInflater, context);
    }
}
