package app.task;

/**
 * execute moves PENDING to RUNNING once; cancel sets CANCELLED.
 */
public enum TaskStatus {
    PENDING,    // Task created
    RUNNING,    // Task executing
    FINISHED,   // Task completed execution
    CANCELLED,  // Task cancelled
    ERROR       // Error occurred during execution
}
