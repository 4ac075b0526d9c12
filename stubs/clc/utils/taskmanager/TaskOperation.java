// Stand-in for clc.utils (task manager library, not served): the value a task hands to the next one in its chain.
package clc.utils.taskmanager;

public class TaskOperation {
}
