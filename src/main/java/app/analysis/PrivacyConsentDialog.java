/*
 * Fluent wrapper over ConsentBuilder: with creates an instance, each setter forwards one option
 * and returns this, and show hands the builder a Callback that relays the answer to the caller's
 * listener. hasConsented reads ConsentStore directly and needs no instance.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;

import com.valvatec.checker.ui.ConsentBuilder;

/**
 * Entry point of the privacy consent step: hasConsented reads the stored answer, and with(...)
 * configures and shows the consent screen (ConsentActivity, started through ConsentBuilder).
 */
public class PrivacyConsentDialog {

    /**
     * Answer of the consent screen as ConsentActivity reports it; true means agreed or not asked.
     */
    public interface Callback {
        void onResult(boolean agreed);
    }

    /**
     * Answer handed to the caller of show; showPolicy is true when the app may go on.
     */
    public interface ConsentListener {
        void onConsentResult(boolean showPolicy);
    }

    private final ConsentBuilder builder;

    private PrivacyConsentDialog(Activity activity) {
        // Each instance owns its own ConsentBuilder for the given activity, so options do not
        // carry over between calls to with.
        builder = new ConsentBuilder(activity);
    }

    public static PrivacyConsentDialog with(Activity activity) {
        return new PrivacyConsentDialog(activity);
    }

    public static boolean hasConsented(Context context) {
        return ConsentStore.isConsented(context);
    }

    /**
     * Required consent is asked everywhere; otherwise only inside the consent region.
     */
    public PrivacyConsentDialog setRequired(boolean required) {
        // Passes the opposite to setCancelable, so required true makes the screen not cancelable.
        builder.setCancelable(!required);
        return this;
    }

    /**
     * Page opened from the consent screen's terms link.
     */
    public PrivacyConsentDialog setContentUrl(String url) {
        builder.setPrivacyUrl(url);
        return this;
    }

    public PrivacyConsentDialog setLayout(int layoutRes) {
        builder.setLayoutRes(layoutRes);
        return this;
    }

    /**
     * Answers at once when consent is already stored; else after the user agrees or backs out.
     */
    public void show(final ConsentListener listener) {
        // The Callback adapts the builder's answer to ConsentListener, and a null listener means
        // the answer is ignored.
        builder.show(new Callback() {
            @Override
            public void onResult(boolean agreed) {
                if (listener != null) {
                    listener.onConsentResult(agreed);
                }
            }
        });
    }
}
