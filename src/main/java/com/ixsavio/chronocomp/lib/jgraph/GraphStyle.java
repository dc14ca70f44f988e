package com.ixsavio.chronocomp.lib.jgraph;

/**
 * Drawing style of a JGraph, or of a single Graph (INHERIT: the JGraph style).
 */
public enum GraphStyle {

	INHERIT,

	LINE,

	LINE_DOT,

	LINE_DOT_RECTANGLE,

	LINE_DOT_LOSANGE,

	DOT,

	DOT_RECTANGLE,

	DOT_LOSANGE,

	SAMPLE,

	LINE_SAMPLE,

	HOLD,

	HOLD_SAMPLE,

	BAR,

	AREA,

	PIE,

	CUMUL,

	CUMUL_AREA;

	/** Whether the graphs are stacked (CUMUL and CUMUL_AREA). */
	public final boolean isCumulative() {
		return this == CUMUL || this == CUMUL_AREA;
	}
}
