/*
 * Adjusts stored data for social logins. For a Facebook login it reorders the stored birthday
 * string, and for a Naver login it logs the user out. Any exception anywhere in the method is
 * swallowed, so it never fails to the caller.
 */
package com.wellevel.mpost.bugfix;

import android.content.Context;

import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.config.PreferenceStore;

public class LoginIdMigrator
{
    public void migrateLoginId(Context context)
    {
        try
        {
            PreferenceStore prefs = PreferenceStore.getInstance(context);
            if ("facebook".equals(prefs.getLoginType()))
            {
                prefs = PreferenceStore.getInstance(context);
                String bday = prefs.getUserBday();
                try
                {
                    // Only 8-character values are changed: characters 4–5 and 6–7 swap places, and
                    // the first four stay where they are.
                    if (bday.length() == 8)
                    {
                        String year = bday.substring(0, 4);
                        String month = bday.substring(4, 6);
                        String day = bday.substring(6, 8);
                        prefs.setUserBday(year + day + month);
                    }
                } catch (Exception e)
                {
                    // On failure, such as a null birthday, the value read earlier is written back
                    // unchanged.
                    prefs.setUserBday(bday);
                }
            }
            // Read again from the same store after the Facebook step.
            if ("naver".equals(prefs.getLoginType()))
            {
                DataUtil.logout(context);
            }
        } catch (Exception e)
        {
        }
    }
}
