// Stand-in for the Umeng feedback SDK's NotificationType: how new replies would be announced.
package com.umeng.fb;

/**
 * Only the notification bar value.
 */
public enum NotificationType {
	NotificationBar
}
