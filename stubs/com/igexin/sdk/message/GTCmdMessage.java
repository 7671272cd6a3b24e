/*
 * Stand-in for the push service's SDK command result (see com.igexin.sdk.PushManager); the
 * stand-in sends none.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
