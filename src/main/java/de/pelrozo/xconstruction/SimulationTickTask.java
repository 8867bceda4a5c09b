package de.pelrozo.xconstruction;

final class SimulationTickTask implements Runnable {
    final SimulationEventListener listener;

    SimulationTickTask(SimulationEventListener paramSimulationEventListener)
    {
        this.listener = paramSimulationEventListener;
    }

    /**
     * Performs one simulation tick on the owning activity.
     */
    public final void run()
    {
        this.listener.activity.tick();
    }
}
