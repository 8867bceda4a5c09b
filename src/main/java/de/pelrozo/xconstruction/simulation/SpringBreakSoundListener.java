/*
 * Reacts to any spring break only by playing the girder-break sound through the simulation's
 * Sound; the spring and detached end are unused.
 */
package de.pelrozo.xconstruction.simulation;

final class SpringBreakSoundListener implements ISpringBreak {

	final Simulation simulation;
	
	SpringBreakSoundListener(Simulation simulation) {
		this.simulation = simulation;
	}
	
	@Override
	public final void onSpringBreak(Spring spring, int detachedEnd) {
		simulation.sound.playGirderBreak();
	}

}
