/*
 * Stand-in for the hybrid web runtime's system event listener (see io.dcloud.PandoraEntryActivity):
 * the event types the app passes on.
 */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

    enum SysEventType {
        onCreateOptionMenu
    }
}
