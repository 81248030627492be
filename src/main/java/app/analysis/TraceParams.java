/*
 * Holds the parameters of one purchase request. The Builder writes straight into a single
 * TraceParams it creates up front. Several of its setters are aliases that forward to one field's
 * setter, so the last value written to a field wins, whichever alias wrote it. Fields left unset
 * keep Java defaults: null for references, 0 for source and prorationMode.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.statistics.TraceRoute;

/**
 * One purchase request: the activity that starts the store flow, the product (sku) and its type
 * ("inapp" or "subs"), where the request came from, a payload, and the route the user took. Built
 * with newBuilder().
 */
public class TraceParams {
    private Activity activity;
    private String sku;
    private String skuType;
    private String oldSku;
    /**
     * Stays 0 unless setKeyAndLevel is called, and is only ever set together with oldSku.
     */
    private int prorationMode;
    private int source;
    private String payload;
    private TraceRoute route;

    /**
     * Private so that instances come only from newBuilder.
     */
    private TraceParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Activity getActivity() {
        return activity;
    }

    /** The product id. */
    public String getLabel() {
        return sku;
    }

    /** The product type, "inapp" or "subs". */
    public String getExtra() {
        return skuType;
    }

    /** A product this purchase replaces, or null. */
    public String getKey() {
        return oldSku;
    }

    /** How the replaced product is settled, used with getKey. */
    public int getLevel() {
        return prorationMode;
    }

    /** The screen the request came from (such as 11 the premium splash, 20 an unlock dialog). */
    public int getType() {
        return source;
    }

    public TraceRoute getRoute() {
        return route;
    }

    public static class Builder {
        /**
         * Created along with the builder, so every setter mutates this one object.
         */
        private final TraceParams params = new TraceParams();

        public Builder setActivity(Activity activity) {
            params.activity = activity;
            return this;
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        /** Same as setSku. */
        public Builder setSkuId(String sku) {
            return setSku(sku);
        }

        /** Same as setSku. */
        public Builder setLabel(String sku) {
            return setSku(sku);
        }

        public Builder setSkuType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public Builder setSource(int source) {
            params.source = source;
            return this;
        }

        /** Same as setSource. */
        public Builder setFrom(int source) {
            return setSource(source);
        }

        /** Same as setSource. */
        public Builder setType(int source) {
            return setSource(source);
        }

        /** The product this purchase replaces, and how it is settled (see getKey, getLevel). */
        public Builder setKeyAndLevel(String oldSku, int prorationMode) {
            params.oldSku = oldSku;
            params.prorationMode = prorationMode;
            return this;
        }

        public Builder setPayload(String payload) {
            params.payload = payload;
            return this;
        }

        /** Same as setPayload. */
        public Builder setTag(String payload) {
            return setPayload(payload);
        }

        /** Same as setSkuType, as getExtra reads it. */
        public Builder setExtra(String skuType) {
            return setSkuType(skuType);
        }

        public Builder setRoute(TraceRoute route) {
            params.route = route;
            return this;
        }

        /** Same as setRoute. */
        public Builder setTraceRoute(TraceRoute route) {
            return setRoute(route);
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called on this builder
         * after build still change the returned object; use one builder per request.
         */
        public TraceParams build() {
            return params;
        }
    }
}
