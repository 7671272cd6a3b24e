/*
 * Stand-in for the hybrid web runtime's settings (see io.dcloud.PandoraEntryActivity): the status
 * bar colour, -111111 until one is set.
 */
package io.dcloud.common.util;

public class BaseInfo {

    public static int mDeStatusBarBackground = -111111;
}
