/*
 * Listens for package install and package add broadcasts and, when the installed package is
 * com.wellevel.messagecloud, starts registration for com.wellevel.mpost through
 * RegistrationManager using the application context.
 */
package com.wellevel.mpost.receiver.bcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellevel.mpost.register.RegistrationManager;

public class BCPInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_INSTALL_PACKAGE)
				|| action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The package name is the scheme-specific part of the data URI, so
			// "package:com.wellevel.messagecloud" yields "com.wellevel.messagecloud".
			final String packageName = intent.getData()
					.getSchemeSpecificPart();

			// Only the installation of com.wellevel.messagecloud triggers registration; every other
			// package install or add is ignored.
			if (packageName.equals("com.wellevel.messagecloud"))
				RegistrationManager.create(context.getApplicationContext(),
						"com.wellevel.mpost", false);
		}
	}
}
