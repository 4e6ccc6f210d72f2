/*
 * Builds an RSA public key from the server's Base64 modulus and exponent and encrypts text with
 * it. rsaParameters pulls the two Base64 strings from the XML. getPublicKeyFromXml turns them into
 * a key. encryptWithRSA returns the ciphertext as single-line Base64.
 */
package com.cyroto.shiqi.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * RSA加密：服务器以 &lt;RSAKeyValue&gt;&lt;Modulus&gt;..&lt;/Modulus&gt;&lt;Exponent&gt;..&lt;/Exponent&gt;&lt;/RSAKeyValue&gt;
 * (Base64) 给出公钥，密码用它加密后以Base64提交
 */
public class RSAUtils {

    /**
     * @return 键 "modulus"、"exponent"（Base64文本）；解析不出时为null
     */
    public static HashMap<String, String> rsaParameters(String xml) {
        if (xml == null) {
            return null;
        }
        // Reluctant matching takes the first element's content, and DOTALL lets the value span
        // line breaks.
        Matcher modulus = Pattern.compile("<Modulus>(.*?)</Modulus>", Pattern.DOTALL).matcher(xml);
        Matcher exponent = Pattern.compile("<Exponent>(.*?)</Exponent>", Pattern.DOTALL).matcher(xml);
        // If either tag is missing, the result is null.
        if (!modulus.find() || !exponent.find()) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("modulus", modulus.group(1).trim());
        map.put("exponent", exponent.group(1).trim());
        return map;
    }

    public static PublicKey getPublicKeyFromXml(String modulus, String exponent) throws Exception {
        // Signum 1 reads the decoded bytes as an unsigned big-endian number, so a leading byte of
        // 0x80 or more does not become negative.
        BigInteger m = new BigInteger(1, Base64.decode(modulus, Base64.DEFAULT));
        BigInteger e = new BigInteger(1, Base64.decode(exponent, Base64.DEFAULT));
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(m, e));
    }

    public static String encryptWithRSA(String text, RSAPublicKey publicKey) throws Exception {
        // PKCS#1 v1.5 padding limits the plaintext to the key's byte length minus 11, e.g. 245
        // UTF-8 bytes for a 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps the Base64 on one line with no newlines.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
