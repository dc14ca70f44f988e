/*
 * Holds one Weight per POSITION, indexed by the enum ordinal, plus a free-text label. Every entry
 * is created up front with the Weight default of 4.0, so getEntry never returns null.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.ent.POSITION;

/**
 * Poids de toutes les mesures, pour un mode donné.
 */
public final class WeightSet {
	private String label = "";
	
	private Weight[] weightEntries;
	
	WeightSet() {
		super();
		weightEntries = new Weight[POSITION.values().length];
		for (POSITION position : POSITION.values()) {
			weightEntries[position.ordinal()] = new Weight();
		}
	}
	
	public final Weight getEntry(POSITION position) {
		return weightEntries[position.ordinal()];
	}
	
	public final String getLabel() {
		return label;
	}
	
	public final void setLabel(String value) {
		label = value;
	}
}
