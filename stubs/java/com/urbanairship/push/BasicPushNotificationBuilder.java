/* Stand-in for the Urban Airship SDK's BasicPushNotificationBuilder (com.urbanairship.push): a plain replacement; the stand-in posts no notifications, so it holds nothing. */
package com.urbanairship.push;

/**
 * Empty here, while the SDK's builder makes the status-bar notification for each push.
 */
public class BasicPushNotificationBuilder
{
}
