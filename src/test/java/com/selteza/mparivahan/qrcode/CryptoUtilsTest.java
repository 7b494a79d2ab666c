/*
 * Checks that CryptoUtils round-trips text under a key string, and that decrypt returns null
 * instead of throwing on a wrong key, on input that is not Base64, or on a null key.
 */
package com.selteza.mparivahan.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CryptoUtilsTest {

    private static final String PLAIN = "{\"doc_number\":\"DL0420110012345\",\"doc_type\":\"2\"}";

    @Test
    public void roundTrip() {
        String first = CryptoUtils.encrypt(PLAIN, "key one");
        // Two encryptions of the same text differ, so tests must compare decrypted text and never
        // ciphertext.
        assertNotEquals(first, CryptoUtils.encrypt(PLAIN, "key one"));
        assertEquals(PLAIN, CryptoUtils.decrypt(first, "key one"));
    }

    @Test
    public void wrongKeyOrBadInputGivesNull() {
        assertNull(CryptoUtils.decrypt(CryptoUtils.encrypt(PLAIN, "key one"), "key two"));
        assertNull(CryptoUtils.decrypt("not base64 !", "key one"));
        assertNull(CryptoUtils.decrypt(CryptoUtils.encrypt(PLAIN, "key one"), null));
    }
}
