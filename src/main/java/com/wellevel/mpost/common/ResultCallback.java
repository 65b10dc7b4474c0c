/*
 * Single-method callback receiving a string code; DialogHelper's button handlers always pass "".
 */
package com.wellevel.mpost.common;

public interface ResultCallback {
	void onResult(String code);
}
