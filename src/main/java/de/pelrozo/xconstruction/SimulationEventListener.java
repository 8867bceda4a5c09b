package de.pelrozo.xconstruction;

import de.pelrozo.xconstruction.simulation.IGameEventListener;

final class SimulationEventListener implements IGameEventListener {
    final SimulationAct activity;

    SimulationEventListener(SimulationAct paramSimulationActivity)
    {
        this.activity = paramSimulationActivity;
    }

    @Override
    public final void onGameWon()
    {
        // The result shows one second after the train has passed, on the view's thread.
        this.activity.simulationView.postDelayed(
            new SimulationSuccessTask(this), 1000L);
    }

    @Override
    public final void onGameLost()
    {
        // Game end may be reported off the UI thread, so the UI update is posted to it.
        this.activity.runOnUiThread(new SimulationFailureTask(this));
    }

}
