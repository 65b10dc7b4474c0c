/*
 * Verifies the app's signing certificate against a fixed allow-list and provides two password
 * helpers: a format check and an SHA-512 hex digest. Signature checking relies on the static
 * tampered flag across calls. A failed check sets the flag and schedules a relaunch of
 * MainActivity. The next call that sees the flag clears it and finishes the activity it was given
 * instead of checking again. The password helpers work on char arrays and do not touch that flag.
 */
package com.wellevel.mpost.bugfix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class AppIntegrity
{
    /**
     * Certificates in the hex text form returned by Signature.toCharsString; a match must be
     * exact, character for character.
     */
    private static String[] validSignatures = {
            "308201dd30820146020101300d06092a864886f70d010105050030373116301406035504030c0d416e64726f69642044656275673110300e060355040a0c07416e64726f6964310b3009060355040613025553301e170d3137303831363135303431335a170d3437303830393135303431335a30373116301406035504030c0d416e64726f69642044656275673110300e060355040a0c07416e64726f6964310b300906035504061302555330819f300d06092a864886f70d010101050003818d003081890281810089ed2ac57b3fca1f67733d92967a9f5b9e63c564b060a276d21327032c2c22505514a81c695c2032f03676862c8811f2573d4a045d18d92076e96ec5e8ab28c848ac54f5c381d34f6c539d9cfc31e78e6262f2267b68221a6f39a81e15112a98268b041af57889918daf9cfbeeb58ad3a2a1d6523d9a5ceedcffc7eaa68eca3b0203010001300d06092a864886f70d0101050500038181004a4749385e4141a40a9d04b56d905028e2dc6f8f77e190c09be29f9db322b283ab14ce2dbd3f0daea6d6c9eb1328b8cbd64b3921a98c8728837612e9a901d1e444d1694455fa833f31aabeb12552ae51cfd48fb1845f70dbaea840753e9c5f29c34f42fd71896bbec9508b7630b2bbaa847536bb83d5ced1f4c8b20980d67e82",
            "30820251308201baa00302010202044cf3a49d300d06092a864886f70d0101050500306c3110300e06035504061307556e6b6e6f776e3110300e06035504081307556e6b6e6f776e3110300e06035504071307556e6b6e6f776e3110300e060355040a1307556e6b6e6f776e3110300e060355040b1307556e6b6e6f776e3110300e06035504031307556e6b6e6f776e3020170d3130313132393133303332355a180f33303130303430313133303332355a306c3110300e06035504061307556e6b6e6f776e3110300e06035504081307556e6b6e6f776e3110300e06035504071307556e6b6e6f776e3110300e060355040a1307556e6b6e6f776e3110300e060355040b1307556e6b6e6f776e3110300e06035504031307556e6b6e6f776e30819f300d06092a864886f70d010101050003818d00308189028181008cceb9c9bf3218258838f41cf85c6bfb48b7137b54b78bf9715a3fbd70bec0c08edcc8162723d1b438e8092dcf14f9bd1d1a19c21bd019713f3aed00f0450600cf1dfa7a7e2f91f6857e48a1a8a943c98f6c1411efb635856fd1a5ea70100c03f403c4d24588fcee622baa8aad04b1e4fbc969626ccbc390b80908ae1c33419f0203010001300d06092a864886f70d0101050500038181007d164a9512f4632b95e1af0bb86737368955cec451c81823af893850b41ccebef5090132dd2e12b3399b3b761812bd3301f338607e21eb54201c356dcb206ca04db955563ed6cfec5c85f15c6cb2a935aff9200a9d05ef0c56affbd938b1d966cb80dfca45721bb9ab608065dec1adfefb32b69b7ad6d228627f064609b346fc"
    };

    /**
     * Set when a check fails and cleared by the next checkSignature call, which then finishes its
     * activity.
     */
    public static boolean tampered = false;

    /**
     * Must run on a thread with a Looper, normally the main thread, because a failure posts to a
     * Handler created on the calling thread.
     */
    public static void checkSignature(final Activity activity)
    {
        if (tampered)
        {
            tampered = false;
            activity.finish();
            return;
        }

        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signer's certificate is compared.
            String signature = packageInfo.signatures[0].toCharsString();

            boolean validSignature = false;
            for (String validSignature1 : validSignatures)
            {
                if (validSignature1.equals(signature))
                {
                    validSignature = true;
                }
            }
            if (!validSignature)
            {
                // A mismatch is routed into the same catch block as a missing package, so both
                // cases get the same handling.
                throw new PackageManager.NameNotFoundException();
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            tampered = true;
            // Relaunch the main activity after a random delay
            int delay = (2 + new Random(System.currentTimeMillis()).nextInt(32)) * 1000;
            // nextInt(32) yields 0 to 31, so the delay is 2 to 33 seconds; for example, a draw of
            // 5 gives (2 + 5) * 1000 = 7000 ms.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and
                    // removes the activities above it, rather than stacking a new instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            }, delay);
        }
    }

    /**
     * Accepts 6 to 16 characters, all ASCII letters, digits or punctuation, with at least one
     * letter and one digit; a space or tab fails. For example, "abc123" passes, "abcdef" fails for
     * lacking a digit, and "ab 123" fails because of the space.
     */
    public static boolean isValidPassword(char[] password)
    {
        StringBuilder sb = new StringBuilder();
        for(char ascii: password)
            sb.append(ascii);

        boolean isValidPwd = sb.toString() != null &&
                !(sb.toString().matches(".*(\\p{Blank}){1,}.*"))      &&
                (sb.toString().matches(".*(\\p{Alpha}){1,}.*"))        &&
                (sb.toString().matches(".*(\\p{Digit}){1,}.*"))        &&
                sb.toString().matches("[\\p{Alpha}\\p{Digit}\\p{Punct}]{6,16}");

        // Replaces the builder's contents with a single character so the password text is no
        // longer held in it.
        sb.replace(0,sb.length(),"0"); // overwrite the buffered password

        return isValidPwd;
    }

    /**
     * Hashes the password with SHA-512 and returns the digest as hex through Crypto.toHexString.
     * An empty array returns an empty string without hashing.
     */
    public static String sha512Hex(char[] password) throws NoSuchAlgorithmException
    {
        if (password.length == 0)
            return "";

        byte[] passwordBytes = new byte[password.length];
        int i = 0;
        for (char c : password)
            passwordBytes[i++] = (byte) c;

        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(passwordBytes);
        byte[] sha512 = md.digest();

        return Crypto.toHexString(sha512);
    }

    /**
     * Clears the stored telephone number, then calls migrateUserEmail on the same store. Unlike
     * the other methods in the class, it needs an instance.
     */
    public void resetUserData(Context context)
    {
        PreferenceStore.getInstance(context).setTelephoneNo("");
        PreferenceStore.getInstance(context).migrateUserEmail();
    }
}
