package com.ixsavio.chronocomp.ent;

/*
 * Poids des mesures applicables aux calculs.
 */
public final class Weight {
	/**
	 * New entries weigh 4.0, the same value the equal-weight modes use.
	 */
	private double weight = 4.0;
	
	Weight() {
		super();
	}
	
	public final double getWeight() {
		return weight;
	}
	
	public final void setWeight(double value) {
		weight = value;
	}
}
