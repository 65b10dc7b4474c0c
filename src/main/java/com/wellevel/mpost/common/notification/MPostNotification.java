package com.wellevel.mpost.common.notification;

import android.app.Notification;

/**
 * Extend Notification by
 * status field
 */
@Deprecated
public class MPostNotification extends Notification {
	
	/**
	 * types of this notification
	 */
	public static enum NotificationType {
		/**
		 * None is the value every instance starts with, per the field initializer.
		 */
		None,
		NewContentsArrived		
	}
	
	/**
	 * the notification type
	 */
	public NotificationType notificationType = NotificationType.None;

}
