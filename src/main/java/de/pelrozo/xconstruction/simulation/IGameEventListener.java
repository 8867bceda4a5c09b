package de.pelrozo.xconstruction.simulation;

public abstract interface IGameEventListener
{
	/**
	 * Called when a game starts.
	 */
	abstract void onGameStart();
	/**
	 * Called when a game ends.
	 */
	abstract void onGameEnd();
}
