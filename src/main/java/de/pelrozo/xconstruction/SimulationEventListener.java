package de.pelrozo.xconstruction;

import de.pelrozo.xconstruction.simulation.IGameEventListener;

final class SimulationEventListener implements IGameEventListener {
    final SimulationAct activity;

    private SimulationEventListener(SimulationAct paramSimulationActivity)
    {
        this.activity = paramSimulationActivity;
    }

    // The byte argument is ignored; it only selects this package-visible constructor.
    SimulationEventListener(SimulationAct paramSimulationActivity, byte ignored)
    {
        this(paramSimulationActivity);
    }

    @Override
    public final void onGameStart()
    {
        // The first tick runs one second after the game starts, on the view's thread.
        this.activity.simulationView.postDelayed(
            new SimulationTickTask(this), 1000L);
    }

    @Override
    public final void onGameEnd()
    {
        // Game end may be reported off the UI thread, so the UI update is posted to it.
        this.activity.runOnUiThread(new SimulationUiTask(this));
    }

}
