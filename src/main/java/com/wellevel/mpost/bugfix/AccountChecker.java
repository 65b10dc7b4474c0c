/*
 * Checks sign-up input before an account is created and, separately, detects one fixed stored user
 * index and logs that session out. Both methods are static and keep no state. The sign-up check
 * reports failure through a dialog whose confirm button closes the calling activity.
 */
package com.wellevel.mpost.bugfix;

import android.app.Activity;
import android.content.Context;

import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.config.PreferenceStore;

public class AccountChecker
{
    /**
     * Returns true only when all six values are non-null and non-empty. Otherwise it shows the
     * dialog and returns false at once; the activity closes later, when the user confirms.
     */
    public static boolean validateSignupFields(final Activity activity, String userId, String userPwNew, String userName, String userBday, String gender, String userTel)
    {
        boolean isValidated = false;
        if (userId != null &&
                userPwNew != null &&
                userName != null &&
                userBday != null &&
                gender != null &&
                userTel != null &&
                !"".equals(userId) &&
                !"".equals(userPwNew) &&
                !"".equals(userName) &&
                !"".equals(userBday) &&
                !"".equals(gender) &&
                !"".equals(userTel))
        {
            isValidated = true;
        } else
        {
            DialogHelper dialogHelper = new DialogHelper(activity);
            dialogHelper.setContentText("계정 생성 필수 정보가 없어서 가입을 진행할 수 없습니다.");
            dialogHelper.setConfirmButton("", new ResultCallback()
            {
                @Override
                public void onResult(String result)
                {
                    // Skips finishing when the caller passed a null activity.
                    if (activity != null)
                    {
                        activity.finish();
                    }
                }
            });
            dialogHelper.show();
        }

        return isValidated;
    }

    /**
     * Compares the stored user index with one fixed value; on a match the user is logged out and
     * true is returned. Any exception from the store or the logout is swallowed, and the result is
     * then false.
     */
    public static boolean isSpecialUser(Context context)
    {
        PreferenceStore store = PreferenceStore.getInstance(context);
        try
        {
            if ("1000004859".equals(store.getUserIdx()))
            {
                DataUtil.logout(context);
                return true;
            }
        } catch (Exception e)
        {
        }
        return false;
    }
}
