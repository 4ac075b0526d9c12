/*
 * Deletes a file by path as a Task, so the deletion runs under a TaskManager with the
 * RunningStatus it is given. The manager reference is stored but never read.
 */
package com.normezo.watch.transport.httpsupport.client;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import java.io.File;

/** The client's transport manager; only its type is used (by its DeleteFileTask). */
public class TransportManager {

    /**
     * Task that deletes the file at the given path.
     */
    public static class DeleteFileTask extends Task
    {
        public final String path;
        public final TransportManager manager;

        public DeleteFileTask(TransportManager manager, Task.RunningStatus status, String path)
        {
            super(status);
            this.manager = manager;
            // The path is used as given, so a relative path resolves against the process's working
            // directory.
            this.path = path;
        }

        public TaskOperation onExecute(TaskOperation operation)
        {
            // The result of delete is not checked, so a missing or undeletable file leaves no trace.
            new File(this.path).delete();
            return null;
        }
    }
}
