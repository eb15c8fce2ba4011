package com.soldanix.zapbuddy.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiConfigTest {

    @Test
    public void withoutKeysEncryptAndDecryptReturnTheirFailureValue() {
        EmojiConfig config = EmojiConfig.getInstance();
        assertEquals("", config.decrypt("bm90IGEgc2VjcmV0IGF0IGFsbA=="));
        assertEquals("", config.decrypt(""));
        assertEquals("", config.encrypt("hello"));
    }

    @Test
    public void encryptorRoundTripsWithTheDerivedKey() throws Exception {
        String key = Encryptor.sha256Hex("test seed", 32);
        assertEquals(32, key.length());
        assertEquals(64, Encryptor.sha256Hex("test seed", 100).length());
        String iv = "0123456789abcdef";

        String cipherText = new Encryptor().encrypt("héllo {\"a\":1}", key, iv);
        assertNotEquals("héllo {\"a\":1}", cipherText.trim());
        assertEquals("héllo {\"a\":1}", new Encryptor().decrypt(cipherText, key, iv));
    }
}
