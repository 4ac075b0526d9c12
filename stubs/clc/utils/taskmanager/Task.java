// Stand-in for clc.utils (task manager library, not served): one step of a TaskManager chain.
package clc.utils.taskmanager;

public abstract class Task {
    public enum RunningStatus { WORK_THREAD, UI_THREAD }

    private final RunningStatus status;

    public Task(RunningStatus status) {
        this.status = status;
    }

    public RunningStatus getRunningStatus() {
        return status;
    }

    public abstract TaskOperation onExecute(TaskOperation preTaskOperation);
}
