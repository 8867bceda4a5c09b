package de.pelrozo.xconstruction.simulation;

public abstract interface IGameEventListener
{
	/**
	 * Called when the train has passed the finish line.
	 */
	abstract void onGameWon();
	/**
	 * Called when the train has stopped before the finish line.
	 */
	abstract void onGameLost();
}
