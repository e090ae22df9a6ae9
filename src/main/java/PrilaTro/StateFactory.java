/*
 * Yields at most two states: primary then secondary when the options ask for primary first,
 * otherwise secondary alone, and then null to end the sequence.
 */
package PrilaTro;

class StateFactory extends StateSequence<StateOptions> {
	private boolean usePrimary;

	protected StateFactory(StateOptions options) {
		super(options);
		// Read once at construction, so later option changes do not affect the order.
		this.usePrimary = options.isPrimaryFirst();
	}

	@Override
	protected State<StateOptions> next(State<StateOptions> state)
			throws Exception {
		// Picks the first state.
		if (state == null) {
			return usePrimary ? new PrimaryState() : new SecondaryState();
		}

		// Moves from the primary state to the secondary one.
		if (state instanceof PrimaryState) {
			return new SecondaryState();
		}

		return null;
	}
}
