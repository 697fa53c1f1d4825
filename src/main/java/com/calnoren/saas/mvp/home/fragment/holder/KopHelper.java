/*
 * Builds a link whose token query value is the current user's cid plus the current time in
 * milliseconds, packed as JSON and RSA-encrypted with the embedded public key. getKopUrl is the
 * only public entry: it calls createKopToken, appends the cid and a source tag, logs the link with
 * the token masked, and returns it. The token steps run in a fixed order: JSON, then RSA with
 * PKCS#1 padding, then Base64 without line wraps, then URL encoding. If any token step throws, the
 * token is empty but the link is still built.
 */
package com.calnoren.saas.mvp.home.fragment.holder;

import android.util.Base64;

import com.blankj.utilcode.util.EncryptUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class KopHelper {

    private static final String ALGORITHM_RSA = "RSA";
    /**
     * Transformation shared by the Cipher calls and by EncryptUtils.encryptRSA in createKopToken;
     * PKCS#1 v1.5 padding limits one block of a 1024-bit key to 117 plain bytes.
     */
    private static final String PADDING = "RSA/ECB/PKCS1Padding";

    private static String PRIVATE_KEY = "";

    /**
     * Base64 text of an X.509 SubjectPublicKeyInfo; it is decoded again on every use, both in
     * getPublicKeyFromString and in createKopToken.
     */
    private static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCMmY3+01PiQrE/ABu15Rp8RAH4cndlnuGiXk2bZQ4836s8J90gVb0+4HnGHbXL1CiqrE41tPN6aaW1/k42WzIx3vs4L+4VB26TWmdcsZcUBeLJP4nB7gJJ5yUv3Z3uHOI9nzEVv3YcAhlGhTHEyKZQykLJ9OJNgtGXK0XRRX8sCwIDAQAB";

    /**
      * 解密
     */
    private static String decryptByPrivateStr(String encryptedData) throws Exception {
        // 获取私钥
        byte[] privateKeyBytes = Base64.decode(PRIVATE_KEY, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        // PRIVATE_KEY must hold Base64 PKCS#8 bytes, otherwise generatePrivate throws.
        PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));

        // 使用私钥解密
        Cipher cipher = Cipher.getInstance(PADDING);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Takes the Base64 text produced by encryptByPublicKeyStr and reverses both of its steps.
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));

        // 将解密后的字节数组转换为字符串
        String decryptedText = new String(decryptedBytes);
        return decryptedText;
    }

    /**
      * 加密
     */
    private static String encryptByPublicKeyStr(String orign) throws Exception {
        PublicKey publicKey = getPublicKeyFromString();
        Cipher cipher = Cipher.getInstance(PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedData = cipher.doFinal(orign.getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT inserts line breaks, unlike the NO_WRAP output used for the token in the
        // link.
        String encoded = Base64.encodeToString(encryptedData, Base64.DEFAULT);
        return encoded;
    }

    private static PublicKey getPublicKeyFromString() throws Exception {
        byte[] publicKeyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        return keyFactory.generatePublic(keySpec);
    }

    private static String createKopToken(){
        try {
            // getCid returns a boxed Long that is written as-is into the JSON.
            Long cid = AppCache.getInstance().getUser().getCid();
            // Milliseconds since the epoch, so each call produces a different token.
            long datetime = new Date().getTime();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", cid);
            jsonObject.put("datetime", datetime);
            String orign = jsonObject.toString();
            byte[] encryptedBytes = EncryptUtils.encryptRSA(
                    orign.getBytes(StandardCharsets.UTF_8),
                    Base64.decode(PUBLIC_KEY, Base64.DEFAULT),
                    1024 ,
                    PADDING);
            // NO_WRAP keeps the Base64 text on one line, and URL encoding escapes '+', '/' and '='
            // so the token survives as a query value; for example "a+b=" becomes "a%2Bb%3D".
            String encoded = URLEncoder.encode(Base64.encodeToString(encryptedBytes, Base64.NO_WRAP), "UTF-8");

            return encoded;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static String getKopUrl(){
        // The token is created before the cid is read here, so the cid is looked up twice per
        // call.
        String kopUrl = "https://portal.example/mambawebapp/#/crm/kop?token="+ createKopToken() + "&cid=" + AppCache.getInstance().getUser().getCid() + "&source=saas_android";
        // token is masked in the log
        Log.e("KOP URL==>"+kopUrl.replaceFirst("token=[^&]*", "token=***"));
        return kopUrl;
    }

}
