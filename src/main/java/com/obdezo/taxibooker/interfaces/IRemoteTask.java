/*
 * Receives a RemoteTask together with the RemoteTaskState it has moved into.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.RemoteTask;
import com.obdezo.taxibooker.model.RemoteTaskState;

public interface IRemoteTask {
    void OnRemoteTask(RemoteTask task, RemoteTaskState newState);
}
