package app.analysis;

/**
 * Premium state as the note editor sees it: PremiumManager reports every change of the premium
 * state here.
 */
public class PremiumTracker {

    private static volatile boolean premium;

    /**
     * Records the new premium state.
     */
    public static void report(boolean isPremium) {
        premium = isPremium;
    }
}
