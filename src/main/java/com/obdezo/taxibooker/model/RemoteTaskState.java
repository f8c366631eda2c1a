/*
 * The four states a RemoteTask reports to its listeners; Reset is the initial one.
 */
package com.obdezo.taxibooker.model;

public enum RemoteTaskState
{
    Reset,
    Started,
    Finished,
    Errored
}
