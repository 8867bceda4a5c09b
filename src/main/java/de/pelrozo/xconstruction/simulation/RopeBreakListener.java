package de.pelrozo.xconstruction.simulation;

/**
 * Break listener shared by all springs of one RopeString.
 */
final class RopeBreakListener implements ISpringBreak {
	RopeString rope;
	final Simulation simulation;
	public RopeBreakListener(Simulation simulation, RopeString rope) {
		this.simulation = simulation;
		this.rope = rope;
	}
	
	/**
	 * Splits the rope at the broken spring into two ropes, each with its own
	 * listener. If no split is possible, only the limits of all springs are raised.
	 */
	@Override
	public final void onSpringBreak(Spring spring, int detachedEnd) {
		Spring[] springs = rope.springs;
		int s = 0;
		// s becomes the index of the broken spring, or the length if it is not found.
		for (int n = springs.length; s < n && springs[s] != spring; ++s);
		// detachedEnd 0 moves the split one spring earlier, so the broken spring goes to the
		// second part.
		if (detachedEnd == 0) --s;
		// A split needs at least one spring on each side; otherwise only the limits are reset.
		if (s >= 0 && s < (rope.springs.length - 1)) {
			// Both parts use inclusive bounds: 0..s and s+1..length-1.
			RopeString firstPart = new RopeString(rope.springs, 0, s);
			RopeString secondPart = new RopeString(rope.springs, s+1, -1 + rope.springs.length);
			simulation.ropeStrings.remove(rope);

			// This listener keeps the first part; the second part gets a new listener.
			rope = firstPart;
			for (Spring ropeElem : firstPart.springs) {
				ropeElem.setBreakListener(this);
				// After a split every remaining rope spring has limits reset to 10 for both
				// compression and tension.
				ropeElem.compressionLimit = 10.0f;
				ropeElem.tensionLimit = 10.0f;
			}
			RopeBreakListener listener = new RopeBreakListener(simulation, secondPart);
			for (Spring ropeElem : secondPart.springs) {
				ropeElem.setBreakListener(listener);
				ropeElem.compressionLimit = 10.0f;
				ropeElem.tensionLimit = 10.0f;
			}
			simulation.ropeStrings.add(firstPart);
			simulation.ropeStrings.add(secondPart);
		} else {
			for (Spring ropeElem : springs) {
				ropeElem.compressionLimit = 10.0f;
				ropeElem.tensionLimit = 10.0f;
			}
		}
	}
}
