package de.pelrozo.xconstruction;

final class SimulationUiTask implements Runnable {
    final SimulationEventListener listener;

    SimulationUiTask(SimulationEventListener paramSimulationEventListener)
    {
        this.listener = paramSimulationEventListener;
    }

    /**
     * Refreshes the simulation screen; it is posted to the UI thread.
     */
    public final void run()
    {
        this.listener.activity.updateUi();
    }
}
