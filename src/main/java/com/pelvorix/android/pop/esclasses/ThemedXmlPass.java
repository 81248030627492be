/*
 * Walks a resource XML from start to end and hands each start tag to a TagHandler, with the parser
 * standing on that tag, together with the current ThemeManager. The Opener decides how the id is
 * opened, so one walk serves layouts and other XML alike. Any exception, whether from opening,
 * parsing or a handler, ends the walk silently, and tags already handled keep their changes.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.pelvorix.android.ui.theme.ThemeManager;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a resource XML again, after the framework inflated it, to give what it made the current
 * theme's resources: each start tag goes to a handler. Does nothing with the default theme; an
 * XML that cannot be read again keeps the app's resources.
 */
final class ThemedXmlPass {

    /**
     * Namespace of android: attributes, for handlers that look them up on the parser by namespace.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Opens the XML of a resource id, e.g. Resources::getXml or Resources::getLayout.
     */
    interface Opener {
        XmlResourceParser open(Resources resources, int resId);
    }

    interface TagHandler {
        void onStartTag(ThemeManager theme, XmlResourceParser parser);
    }

    private ThemedXmlPass() {
    }

    static void run(Context context, int resId, Opener opener, TagHandler handler) {
        ThemeManager theme = ThemeManager.getInstance();
        // Checked before the parser is opened, so the default theme costs no XML read.
        if (theme.isDefaultTheme()) {
            return;
        }
        XmlResourceParser parser = null;
        try {
            parser = opener.open(context.getResources(), resId);
            int event;
            // Only START_TAG events reach the handler; text, end tags and the rest are skipped,
            // and END_DOCUMENT ends the loop.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                handler.onStartTag(theme, parser);
            }
        } catch (Exception e) {
            // An XML that cannot be read again keeps the app's resources.
        } finally {
            // Closed on every path, also after an exception; when open itself failed there is
            // nothing to close.
            if (parser != null) {
                parser.close();
            }
        }
    }
}
