/*
 * Sends logged-in Facebook or Naver users to SetUserInfoActivity when their stored email, name,
 * gender or birthday is missing, or when the email fails a format check. redirectIfUserInfoMissing
 * returns true only when it has started that activity. For other login types, and when the user is
 * logged out, it does nothing.
 */
package com.wellevel.mpost.bugfix;

import android.content.Context;
import android.content.Intent;

import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.setting.SetUserInfoActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoChecker
{
    public boolean redirectIfUserInfoMissing(Context context)
    {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        if (prefs.isLoginStatus())
        {
            if ("facebook".equals(prefs.getLoginType()) || "naver".equals(prefs.getLoginType()))
            {
                String email = prefs.getUserEmail();
                String name = prefs.getUserName();
                String gender = prefs.getUserSex();
                String birthday = prefs.getUserBday();

                if ("".equals(email) ||
                        !isValidEmail(email) ||
                        name == null || "".equals(name) ||
                        gender == null || "".equals(gender) ||
                        birthday == null || "".equals(birthday))
                {
                    // CLEAR_TOP removes the activities above an existing SetUserInfoActivity; the
                    // UserInfoUpdate extra is set to true on this intent.
                    Intent c_intent = new Intent(context, SetUserInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    c_intent.putExtra("UserInfoUpdate", true);
                    context.startActivity(c_intent);
                    return true;
                } else
                    return false;
            } else
                return false;
        } else
            return false;
    }

    public boolean isValidEmail(String email)
    {
        Pattern pattern;
        pattern = Pattern.compile("^[\\w\\-]([\\.\\w\\-]*[\\w])?@([\\w\\-]+\\.)+[a-zA-Z]{2,9}$", Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(email);
        // matches() tests the whole string, so leading or trailing spaces make it fail.
        return m.matches();
    }
}
