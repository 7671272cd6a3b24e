/*
 * Subclasses the igexin SDK's PushService and adds nothing, giving that service a class in the
 * app's own package.
 */
package com.welrirel.zhijianjxc.service;

public class PushService extends com.igexin.sdk.PushService {
}
