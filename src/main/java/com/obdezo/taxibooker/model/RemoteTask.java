/*
 * Base class for an asynchronous request that tracks a result, an error message and a
 * RemoteTaskState, and tells registered IRemoteTask listeners about each state change. Subclasses
 * override remoteTaskRequest and call remoteTaskStart. They then finish with setRemoteTaskResult
 * or setRemoteTaskError, each of which sets the state and notifies listeners.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.interfaces.IRemoteTask;

import java.util.ArrayList;
import java.util.Iterator;

public class RemoteTask
{
    private Object _RemoteTaskResult;
    private String _RemoteTaskError;
    /**
     * Guarded by the instance lock; add ignores a listener that is already present, so each
     * listener is called once per change.
     */
    private ArrayList<IRemoteTask> _RemoteTaskListeners = new ArrayList<IRemoteTask>(0);
    private RemoteTaskState _RemoteTaskState = RemoteTaskState.Reset;

    public void addRemoteTaskListener(IRemoteTask listener)
    {
        synchronized (this)
        {
            if (!_RemoteTaskListeners.contains(listener))
            {
                _RemoteTaskListeners.add(listener);
            }
        }
    }

    public void removeRemoteTaskListener(IRemoteTask listener)
    {
        synchronized (this)
        {
            if (_RemoteTaskListeners.contains(listener))
            {
                _RemoteTaskListeners.remove(listener);
            }
        }
    }

    /**
     * The state is set before the lock is taken, and listeners run on the caller's thread while
     * the lock is held. Looping over a copy lets a listener add or remove listeners during its
     * callback without disturbing the loop.
     */
    public void remoteTaskStateChangedTo(RemoteTaskState newState)
    {
        _RemoteTaskState = newState;
        synchronized (this)
        {
            Iterator<IRemoteTask> RemoteTaskIterator = new ArrayList<IRemoteTask>(_RemoteTaskListeners).iterator();
            while (RemoteTaskIterator.hasNext())
            {
                RemoteTaskIterator.next().OnRemoteTask(this, newState);
            }
        }
    }

    public void remoteTaskRequest()
    {
        return;
    }

    public void setRemoteTaskResult(Object value)
    {
        _RemoteTaskResult = value;
        remoteTaskStateChangedTo(RemoteTaskState.Finished);
    }


    public void setRemoteTaskError(String value)
    {
        _RemoteTaskError = value;
        remoteTaskStateChangedTo(RemoteTaskState.Errored);
    }

    /**
     * Clears only the result; the error message remains until the next remoteTaskStart.
     */
    public void remoteTaskReset()
    {
        _RemoteTaskResult = null;
        remoteTaskStateChangedTo(RemoteTaskState.Reset);
    }

    public void remoteTaskStart()
    {
        _RemoteTaskError = null;
        remoteTaskStateChangedTo(RemoteTaskState.Started);
    }

    public Object remoteTaskResult()
    {
        return _RemoteTaskResult;
    }

    public String remoteTaskError()
    {
        return _RemoteTaskError;
    }

    public RemoteTaskState remoteTaskState()
    {
        return _RemoteTaskState;
    }
}
