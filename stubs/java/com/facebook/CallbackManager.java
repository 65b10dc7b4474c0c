// Stand-in for the Facebook SDK's com.facebook.CallbackManager. Factory.create() returns a manager whose
// onActivityResult handles nothing and returns false (login results never come back through an activity).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
