package unnamed;

/**
 * Marks the constructor of a task call; it carries nothing.
 */
public final class TaskCallMarker {
}
