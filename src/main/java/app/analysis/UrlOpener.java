/*
 * Sends a link string to the right opener: in-app page paths go to the FileExplorerActivity,
 * intent URIs are parsed, and everything else becomes an ACTION_VIEW intent. Every failure returns
 * false instead of throwing.
 */
package app.analysis;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * Opens a link from a card in the app that handles it.
 */
public class UrlOpener {

    /**
     * Opens the url: "page@<path>" opens the path in the main window, "intent:" links are parsed as intents, anything else ("http", "market", app
     * schemes) is viewed. A url with no scheme is taken as "http://". Nothing happens when no app
     * takes it.
     *
     * @return true when an activity was started
     */
    public static boolean open(String url, Activity activity) {
        if (TextUtils.isEmpty(url) || activity == null) {
            return false;
        }
        // Taken only when the activity is a FileExplorerActivity; otherwise a "page@" url falls
        // through to the generic path below.
        if (url.startsWith("page@") && activity instanceof FileExplorerActivity) {
            // A page of the main window, such as "page@log://".
            ((FileExplorerActivity) activity).openPath(url.substring("page@".length()));
            return true;
        }
        try {
            Intent intent;
            if (url.startsWith("intent:") || url.startsWith("#Intent;")) {
                // Adding BROWSABLE and clearing the component and selector makes the parsed intent
                // resolve like a link, by action, data and category, rather than by a component
                // named inside the url.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                Uri uri = Uri.parse(url);
                if (uri.getScheme() == null) {
                    uri = Uri.parse("http://" + url);
                }
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
