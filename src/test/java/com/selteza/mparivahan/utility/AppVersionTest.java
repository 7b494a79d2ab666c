package com.selteza.mparivahan.utility;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The splash prompts for an update only when the server's version is newer than the build's. */
public class AppVersionTest {

    /**
     * Newer means compareTo is strictly positive; an equal version gives 0 and no prompt.
     */
    private static boolean newer(String server, String build) {
        return new AppVersion(server).compareTo(new AppVersion(build)) > 0;
    }

    @Test
    public void newerServerVersionPrompts() {
        assertTrue(newer("2.0.62", "2.0.61"));
        assertTrue(newer("2.1", "2.0.61"));
        assertTrue(newer("10.0.0", "2.0.61"));
    }

    @Test
    public void partsCompareAsNumbersNotText() {
        assertTrue(newer("2.0.100", "2.0.61"));
        assertFalse(newer("2.0.9", "2.0.61"));
    }

    @Test
    public void sameOrOlderVersionDoesNotPrompt() {
        assertFalse(newer("2.0.61", "2.0.61"));
        assertFalse(newer("2.0.61.0", "2.0.61"));
        assertFalse(newer("1.9.99", "2.0.61"));
    }

    @Test(expected = NumberFormatException.class)
    public void emptyVersionCannotBeCompared() {
        newer("", "2.0.61");
    }
}
