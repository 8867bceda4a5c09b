package de.pelrozo.xconstruction.simulation;

final class SpringBreakSoundListener implements ISpringBreak {

	final Simulation simulation;
	
	private SpringBreakSoundListener(Simulation simulation) {
		this.simulation = simulation;
	}

	SpringBreakSoundListener(Simulation simulation, byte unused) {
		this(simulation);
	}
	
	@Override
	public final void onSpringBreak(Spring ropeElement, int elementIndex) {
		// Every broken spring plays the girder break sound, whichever spring it is.
		simulation.sound.playGirderBreak();
	}

}
