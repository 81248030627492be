/*
 * Plain data holder with public, mutable fields and no behaviour.
 */
package app.analysis;

/**
 * One app recommendation of the ad slot adSlot19 (RecommendManager): caseType (s01 to s04) picks
 * the view that shows it.
 */
public class RecommendItem {
    public String caseType;
    public String title;
}
