package com.ixsavio.chronocomp.lib.jgraph;

import java.util.List;
import java.util.Vector;

import javax.swing.table.TableModel;

/**
 * The list of the graphs of a JGraph, with their common extremes.
 */
public final class GraphList {

	public List<Graph> list = new Vector<Graph>();

	// Adds the graph, unless it is already in the list
	public final void add(final Graph g) {
		if (!list.contains(g)) {
			list.add(g);
		}
	}

	// Empties the list; the graphs themselves are left untouched
	// (the cumulative list shares them with the main list)
	public final void clear() {
		list.clear();
	}

	public final int size() {
		return list.size();
	}

	public final int getGraphCount() {
		return list.size();
	}

	public final List<Graph> getGraphs() {
		return list;
	}

	// Extremes over the non-empty graphs; infinite if there is none
	public final double getXMin() {
		double min = Double.POSITIVE_INFINITY;
		for (Graph g : list) {
			if (!g.isEmpty()) {
				min = Math.min(min, g.getMinXPoint().getX());
			}
		}
		return min;
	}

	public final double getXMax() {
		double max = Double.NEGATIVE_INFINITY;
		for (Graph g : list) {
			if (!g.isEmpty()) {
				max = Math.max(max, g.getMaxXPoint().getX());
			}
		}
		return max;
	}

	public final double getYMin() {
		double min = Double.POSITIVE_INFINITY;
		for (Graph g : list) {
			if (!g.isEmpty()) {
				min = Math.min(min, g.getMinY());
			}
		}
		return min;
	}

	public final double getYMax() {
		double max = Double.NEGATIVE_INFINITY;
		for (Graph g : list) {
			if (!g.isEmpty()) {
				max = Math.max(max, g.getMaxY());
			}
		}
		return max;
	}

	public final Graph find(final String name) {
		if (name == null) {
			return null;
		}
		for (Graph g : list) {
			if (name.equals(g.getName())) {
				return g;
			}
		}
		return null;
	}

	public final Graph matches(final TableModel model, final int col) {
		for (Graph g : list) {
			if (g.matches(model, col)) {
				return g;
			}
		}
		return null;
	}

	public final void remove(final String name) {
		Graph g = find(name);
		if (g != null) {
			list.remove(g);
		}
	}
}
