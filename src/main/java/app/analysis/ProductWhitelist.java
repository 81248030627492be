/*
 * Annotation whose constant holds the local product ids BillingManager accepts; the Arrays.asList
 * list has a fixed size.
 */
package app.analysis;

import java.util.Arrays;
import java.util.List;

public @interface ProductWhitelist {
    List<String> skus = Arrays.asList(new String[] {
            "autobackup",
    });
}
