/*
 * Sorts an array of ScanFilterConfig path rules by their prefix flag. Prefix rules go to an
 * ordered list and the rest to a set of exact paths, so every rule lands in exactly one of the two
 * results.
 */
package app.analysis;

import com.pelvorix.android.pop.utils.ScanFilterConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits path rules into the prefixes and the exact paths they name.
 */
public class PathSets {

    public static List<String> prefixesOf(ScanFilterConfig.PathRule[] rules) {
        List<String> prefixes = new ArrayList<>();
        for (ScanFilterConfig.PathRule rule : rules) {
            if (rule.prefix) {
                prefixes.add(rule.path);
            }
        }
        return prefixes;
    }

    public static Set<String> exactPathsOf(ScanFilterConfig.PathRule[] rules) {
        // A HashSet drops repeated exact paths and keeps no order, unlike the prefix list.
        Set<String> paths = new HashSet<>();
        for (ScanFilterConfig.PathRule rule : rules) {
            if (!rule.prefix) {
                paths.add(rule.path);
            }
        }
        return paths;
    }
}
