package com.cynovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesComeBackAndAreNotStoredInPlainText() {
        SecurePreferences preferences = new SecurePreferences(context, "secure");
        preferences.putString("token", "secret-token");
        preferences.putInt("count", 42);
        preferences.putLong("time", 1234567890123L);

        assertEquals("secret-token", preferences.getString("token", null));
        assertEquals(42, preferences.getInt("count", 0));
        assertEquals(1234567890123L, preferences.getLong("time", 0));
        // The same file, read without decryption, must contain neither the key nor the value in
        // plain text.
        String raw = context.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(raw.contains("token"));
        assertFalse(raw.contains("secret-token"));

        preferences.remove("token");
        assertNull(preferences.getString("token", null));
        assertEquals("fallback", preferences.getString("missing", "fallback"));
    }

    @Test
    public void aValueStoredUnderAnotherKeyDoesNotDecrypt() {
        // The third argument selects the key that values are stored under.
        new SecurePreferences(context, "secure", "0123456789abcdef").putString("token", "secret-token");

        // The result is null, not "fallback": the entry exists but cannot be read under another
        // key.
        assertNull(new SecurePreferences(context, "secure", "fedcba9876543210").getString("token", "fallback"));
    }
}
