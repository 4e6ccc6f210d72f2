/*
 * Generates an RSA key pair and writes its public half in the XML form that RSAUtils parses. It
 * then checks that text encrypted through RSAUtils decrypts with the private key under PKCS#1 v1.5
 * padding. It also checks that a reply without the key element parses to null.
 */
package com.cyroto.shiqi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSAUtilsTest {

    /**
     * BigInteger.toByteArray adds a leading zero byte when the top bit is set, to keep the value
     * positive. That byte is dropped so the Base64 holds only the unsigned magnitude. For example,
     * a 2048-bit modulus gives 257 bytes, trimmed to 256.
     */
    private static String base64(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes[0] == 0) {
            bytes = java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Test
    public void passwordEncryptedWithTheServersXmlKeyDecryptsWithItsPrivateKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        String xml = "<RSAKeyValue><Modulus>" + base64(pub.getModulus()) + "</Modulus><Exponent>"
                + base64(pub.getPublicExponent()) + "</Exponent></RSAKeyValue>";

        HashMap<String, String> map = RSAUtils.rsaParameters(xml);
        // The parsed map uses the lower-case keys modulus and exponent.
        RSAPublicKey key = (RSAPublicKey) RSAUtils.getPublicKeyFromXml(map.get("modulus"), map.get("exponent"));
        String encrypted = RSAUtils.encryptWithRSA("密码pass123", key);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Decoding with Base64.DEFAULT also accepts wrapped lines, so the check holds whatever
        // line style encryptWithRSA writes; the Chinese characters also test UTF-8 handling.
        assertEquals("密码pass123", new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8"));
        assertNull(RSAUtils.rsaParameters("<html>error</html>"));
    }
}
