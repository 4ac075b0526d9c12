/*
 * Holds a manager and a task, so running this Runnable on any thread calls
 * TaskManager.execute(manager, task).
 */
package unnamed;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;

public class TaskRunnable implements Runnable {
    public final TaskManager manager;
    public final Task task;

    public TaskRunnable(TaskManager manager, Task task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        TaskManager.execute(manager, task);
    }
}
