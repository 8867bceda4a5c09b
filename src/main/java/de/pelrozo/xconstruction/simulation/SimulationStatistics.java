package de.pelrozo.xconstruction.simulation;

/**
 * Simple statistics about what happened during the game
 */
public class SimulationStatistics {
	/**
	 * Set once by the constructor and never reassigned; the numbers below describe this run.
	 */
	final Simulation simulation;

	/**  highest load on any spring within the structure */
    public int maxStress = 0;
    /**  amount of time the train took to pass the bridge */
    public long elapsedTime = 9999999;
    /**  set when any spring of any kind is split */
    public boolean springBroken = false;

	public SimulationStatistics(Simulation simulation) {
		this.simulation = simulation;
	}
}
