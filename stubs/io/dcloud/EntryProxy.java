/*
 * Stand-in for the hybrid web runtime's proxy (see PandoraEntryActivity): it takes the system
 * events the app passes on; the stand-in runtime handles none of them.
 */
package io.dcloud;

import android.app.Activity;

import io.dcloud.common.DHInterface.ISysEventListener;

public class EntryProxy {

    public static EntryProxy init(Activity activity) {
        return new EntryProxy();
    }

    /** Returns whether the runtime handled the event. */
    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        return false;
    }
}
