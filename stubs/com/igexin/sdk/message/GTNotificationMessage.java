/*
 * Stand-in for the push service's SDK notification message (see com.igexin.sdk.PushManager); the
 * stand-in shows no notifications.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
