/*
 * A key string that cannot be verified yields no package key that counts as expired, with no
 * expiry date, and KeyInfo reports no partner.
 */
package com.wm.app.b2b.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PackageKeyInfoTest
{
    @Test
    void aKeyThatCannotBeVerifiedIsRefused() throws Exception
    {
        PackageKeyInfo k = new PackageKeyInfo("ABCDE FGHIJ KLMNO PQRST UVWXY Z1234 56789");
        assertFalse(k.isPackage());
        assertTrue(k.hasExpired());
        assertNull(k.getExpireDate());
        assertFalse(KeyInfo.isPartner());
    }
}
