// Stand-in for the Facebook SDK's com.facebook.AccessToken: type only; no token is ever issued.
package com.facebook;

public class AccessToken {
}
