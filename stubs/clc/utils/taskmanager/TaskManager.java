// Stand-in for clc.utils (task manager library, not served): queues chained tasks and runs them in order,
// WORK_THREAD tasks on the manager's own worker thread, UI_THREAD tasks on the main looper.
package clc.utils.taskmanager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private final String name;
    private final List<Task> pending = new ArrayList<>();
    private ExecutorService worker;

    public TaskManager(String name) {
        this.name = name;
    }

    public TaskManager next(Task task) {
        synchronized (pending) {
            if (task != null) pending.add(task);
        }
        return this;
    }

    public void removeTask(Task task) {
        synchronized (pending) {
            pending.remove(task);
        }
    }

    public void execute() {
        final List<Task> chain;
        synchronized (pending) {
            if (pending.isEmpty()) return;
            chain = new ArrayList<>(pending);
            pending.clear();
        }
        worker().execute(() -> {
            TaskOperation op = null;
            for (Task task : chain) op = run(task, op);
        });
    }

    public static void execute(TaskManager manager, Task task) {
        manager.next(task).execute();
    }

    private synchronized ExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "TaskManager-" + name);
                t.setDaemon(true);
                return t;
            });
        }
        return worker;
    }

    private static TaskOperation run(final Task task, final TaskOperation op) {
        if (task.getRunningStatus() == Task.RunningStatus.UI_THREAD) {
            new Handler(Looper.getMainLooper()).post(() -> task.onExecute(op));
            return null;
        }
        try {
            return task.onExecute(op);
        } catch (RuntimeException e) {
            android.util.Log.e("TaskManager", "task failed", e);
            return null;
        }
    }
}
