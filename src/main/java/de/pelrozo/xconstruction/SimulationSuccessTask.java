/*
 * When run, reads the listener's activity field and calls showSuccess, which sets finished and
 * writes the elapsed time and maximum stress.
 */
package de.pelrozo.xconstruction;

final class SimulationSuccessTask implements Runnable {
    final SimulationEventListener listener;

    SimulationSuccessTask(SimulationEventListener paramSimulationEventListener)
    {
        this.listener = paramSimulationEventListener;
    }

    /**
     * Shows the owning activity's success result.
     */
    public final void run()
    {
        this.listener.activity.showSuccess();
    }
}
