/*
 * Checks the AES helpers, which use values kept in shared preferences: encryption gives the same
 * text on each call and decrypts with the stored key, and a saved user password is stored
 * encrypted yet read back as plain text.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrptoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginPasswordIsEncryptedWithTheStoredKeyAndIv() {
        String sent = Crpto.encryptAES("pa55word", context);

        assertNotNull(sent);
        assertNotEquals("pa55word", sent);
        // Encrypting twice gives the same text, so the result depends only on the input and the
        // stored values.
        assertEquals(sent, Crpto.encryptAES("pa55word", context));
        String key = ZyoSharePrefence.getStringValue(context, "SP_CRPTO_KEY");
        assertEquals("pa55word", Crpto.decryptAES(key, sent, context));
    }

    @Test
    public void storedPasswordIsEncryptedAndReadBack() {
        ZyoSharePrefence.saveUserPassword(context, "pa55word");

        // Read raw from the preferences to show the stored value differs from the password.
        String stored = ZyoSharePrefence.getSharedPreferences(context).getString("USER_PWD", null);
        assertNotNull(stored);
        assertNotEquals("pa55word", stored);
        assertEquals("pa55word", ZyoSharePrefence.getUserPassword(context));
    }
}
