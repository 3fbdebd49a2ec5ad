/*
 * Static Android helpers: one hashes the signing certificates of the installed app package, the
 * other scales density-independent pixels to screen pixels.
 */
package com.garvonix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidUtils {
    static public String getApplicationSignature(Context mAppContext) {
        String SignatureCode = null;
        try {
            PackageInfo packageInfo = mAppContext.getPackageManager().getPackageInfo(
                    mAppContext.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;

            // Each signature is SHA-1 hashed and Base64 encoded, but each pass overwrites the
            // result, so only the last signature's hash is returned. The result is null when the
            // package lookup or the digest lookup throws.
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                SignatureCode = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return SignatureCode;
    }

    public static float convertDpToPixel(float dp, Resources resources) {
        // For example, 0.5 dp at density 3 gives 1.5 px.
        return dp * resources.getDisplayMetrics().density;
    }
}
