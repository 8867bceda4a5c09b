package de.pelrozo.xconstruction.simulation;

/**
 * Simple statistics about what happened during the game
 */
public class SimulationStatistics {
	final Simulation simulation;

	/**  highest load on any spring within the structure */
    public int maxStress = 0;
    /**  amount of time the train took to pass the bridge */
    public long elapsedTime = 9999999;
    /**
     * Set when any spring of any kind is split, not only a rope.
     */
    public boolean ropeBroken = false;

	public SimulationStatistics(Simulation simulation) {
		this.simulation = simulation;
	}
};
