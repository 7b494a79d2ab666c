package com.selteza.mparivahan.utility;

/**
 * A dotted version such as "2.0.61", compared part by part as numbers ("2.0.61" &lt; "2.0.100"),
 * a missing part counting as 0 ("2.1" equals "2.1.0"). Comparing a version that is not digits
 * and dots throws NumberFormatException.
 */
public class AppVersion implements Comparable<AppVersion> {

    private final String version;

    public AppVersion(String version) {
        this.version = version;
    }

    @Override
    public int compareTo(AppVersion other) {
        String[] mine = parts(version);
        String[] theirs = parts(other.version);
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
            int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
            if (a != b) return a < b ? -1 : 1;
        }
        return 0;
    }

    public int compareWith(AppVersion other) {
        return compareTo(other);
    }

    private static String[] parts(String version) {
        if (version == null || !version.trim().matches("\\d+(\\.\\d+)*")) {
            throw new NumberFormatException("Not a version: " + version);
        }
        return version.trim().split("\\.");
    }
}
