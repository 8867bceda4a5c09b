package de.pelrozo.xconstruction;

/**
 * Holds only the listener, and run() reads the listener's activity at that moment, so the activity
 * must be set by then.
 */
final class SimulationFailureTask implements Runnable {
    final SimulationEventListener listener;

    SimulationFailureTask(SimulationEventListener paramSimulationEventListener)
    {
        this.listener = paramSimulationEventListener;
    }

    /**
     * Shows the owning activity's failure result; it is posted to the UI thread.
     */
    public final void run()
    {
        this.listener.activity.showFailure();
    }
}
