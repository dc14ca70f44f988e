/*
 * Holds one plotted series of DataPoints with its name, color, visibility and style, and keeps the
 * points with the smallest and largest x and y. Points enter one at a time through addPoint, which
 * updates those extremes as it goes, or in bulk through addPoints and addSeries, which mark the
 * extremes dirty so the getters recompute them by a full scan. Each subclass picks, through
 * PointStyleFactory, the PointCreator that builds its points. Changes are announced as
 * property-change events named "addOne", "addSeveral" and "removeAll". Default colors come from a
 * palette shared by all graphs and handed out in turn.
 */
package com.ixsavio.chronocomp.lib.jgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.table.TableModel;

public class Graph implements Serializable {
	private GraphStyle graphStyle = GraphStyle.INHERIT;
	int pointSize = -1;
	/**
	 * These counters are static, so every graph in the program shares them: colorCursor drives
	 * nextColor and labelCount numbers unnamed graphs.
	 */
	static int colorCursor, baselineX;
	static int labelCount;
	private List dataPoints = new Vector();
	/**
	 * Extreme points; null while the graph is empty or after clear.
	 */
	private DataPoint dpMaxX, dpMinX, dpMaxY, dpMinY;
	private String name;
	private Color color;
	private TableModel model;
	private int col;
	static int baselineY, lineWidth;
	int pxOffset;
	/**
	 * While set, addPoint skips its incremental update and the extreme getters call updateExtremes
	 * before answering.
	 */
	boolean dirty; // Invalid extremes in memory
	PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	public int selectedDataPointIndex;
	private boolean visible = true;
	private GraphBounds viewRectangle;
	private int[][] viewInPixels;
	private Dimension graphDimension;
	public boolean test;
	PointCreator pointService;
	/**
	 * Created as each Graph is constructed, before any subclass constructor body runs, so
	 * subclasses can use it to pick their pointService.
	 */
	PointStyleFactory factory = this.new PointStyleFactory();
	private static List palette;
	static {
		Color[] defaultColors = new Color[] { 
			new Color(0,128,255), new Color(193,66,75), new Color(254,122,227), 
			new Color(69,180,200), new Color(184,3,252), new Color(33,133,131), 
			new Color(134,104,34), new Color(109,147,108), new Color(104,90,43), 
			new Color(248,174,22), new Color(6,200,249), new Color(251,201,106), 
			new Color(255,128,128), new Color(55,157,57), new Color(128,255,255), 
			new Color(128,0,128), new Color(209,202,197), new Color(0,255,32), 
			new Color(255,200,228), new Color(214,216,120), new Color(234,234,0), 
			new Color(177,228,204), new Color(135,158,165), new Color(117,146,1), 
			new Color(201,183,129), new Color(159,167,120), new Color(0,32,200), 
			new Color(180,32,0), new Color(128,128,128), new Color(255,255,128), 
			new Color(128,255,128), new Color(70,47,166), new Color(197,188,33), 
			new Color(44,29,103), new Color(35,100,100), new Color(171,105,216), 
			new Color(234,231,159) };
		// Holds the 37 default colors that nextColor and colorAt cycle through.
		palette = new Vector(37);
		for (int i = 0; i < 37; i++)
			{	Color c = defaultColors[i];
				palette.add(c);
			}
	}

	public static void resetColorCursor() {
		colorCursor = 0;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean b) {
		visible = b;
	}

	private Graph() {

	}

	/**
	 * A null color is replaced by the next palette color, which also advances the shared
	 * colorCursor.
	 */
	private Graph(final String name, final Color color, final TableModel model,
			final int col) {

		this.setName(name);
		if (color != null) {
			this.color = color;
		} else {
			this.color = nextColor();
		}
		this.model = null;
		this.col = 0;
	}

	public final void removeListener(final PropertyChangeListener l) {

		pcs.removePropertyChangeListener(l);
	}

	public final boolean isEmpty() {

		return (dataPoints.isEmpty());
	}

	/**
	 * Rescans every point for each extreme. With no points the loop never runs and the previous
	 * extreme fields are left as they were.
	 */
	private void updateExtremes()
	{ double minX, maxX, minY, maxY;
	  int n;
	  DataPoint p;

		minX = Double.POSITIVE_INFINITY;
		maxX = Double.NEGATIVE_INFINITY;
		minY = Double.POSITIVE_INFINITY;
		maxY = Double.NEGATIVE_INFINITY;
		n = dataPoints.size();
		for (int i = 0; i < n; i++)
			{	p = (DataPoint)dataPoints.get(i);
				double a = p.getX();
				double b = p.getY();
				if (a < minX)
					{	minX = a;
						dpMinX = p;
					}
				if (a > maxX)
					{	maxX = a;
						dpMaxX = p;
					}
				if (b < minY)
					{	minY = b;
						dpMinY = p;
					}
				if (b > maxY)
					{	maxY = b;
						dpMaxY = p;
					}
			}
	}

	/**
	 * The first point becomes all four extremes. Later points are compared with the current ones
	 * only while the extremes are valid; when dirty, the full rescan will pick the new point up
	 * later.
	 */
	private void addPoint(final DataPoint p) {

		if (dataPoints.isEmpty()) {
			dpMinY = p;
			dpMaxY = p;
			dpMinX = p;
			dpMaxX = p;
		} else if (!dirty) {
			if (p.compareX(dpMaxX) > 0) {
				dpMaxX = p;
			}
			if (p.compareX(dpMinX) < 0) {
				dpMinX = p;
			}

			if (p.compareY(dpMaxY) > 0) {
				dpMaxY = p;
			}
			if (p.compareY(dpMinY) < 0) {
				dpMinY = p;
			}
		}

		// Dropped whenever the point set changes.
		viewInPixels = null;
		dataPoints.add(p);
		pcs.firePropertyChange("addOne", null, p);
	}

	/**
	 * Creators throw IllegalArgumentException for a NaN coordinate, so such points are skipped
	 * silently instead of aborting the whole batch.
	 */
	private static void addPointTo(final PointCreator creator,
			final List list, final double x, final double y) {

		try {
			list.add(creator.create(x, y));
		} catch (final IllegalArgumentException e) {
			// Points with an irregular location are skipped
		}
	}

	/**
	 * n is clipped to the shorter array: with 5 x values, 3 y values and n = 10, only 3 points are
	 * tried.
	 */
	public final void addPoints(
			final double[] x, final double[] y, int n)
	{	int i;
		if (n > x.length) n = x.length;
		if (n > y.length) n = y.length;
		for (i = 0; i < n; i++)
			addPointTo(pointService, dataPoints, 0 + x[i], 0 + y[i]);
		dirty = true;
		viewInPixels = null;
		pcs.firePropertyChange("addSeveral", null, null);
	}

	/**
	 * Builds points from y[start] onward at evenly spaced x values. For example, start = 2, length
	 * = 3 and y.length = 4 clip last to 4, giving (xleft, yshift + y[2]) and (xleft + increment,
	 * yshift + y[3]).
	 */
	public final void addSeries
		(int start, double xleft, double increment, double yshift, double y[], int length)
	{ int i, last;

		if ((last = start + length) > y.length)
			last = y.length;
		for (i = 0; start < last; start++, i++)
			addPointTo(pointService, dataPoints,
					(0 + xleft) + i * increment, (0 + yshift) + y[start]);
		dirty = true;
		viewInPixels = null;
		pcs.firePropertyChange("addSeveral", null, null);
	}

	/**
	 * Fires one "removeAll" event after emptying the list and resetting the extremes.
	 */
	public final void clear() {
		dataPoints.clear();
		dpMinY = null;
		dpMaxY = null;
		dpMinX = null;
		dpMaxX = null;
		dirty = true;
		viewInPixels = null;
		pcs.firePropertyChange("removeAll", null, null);
	}

	public final String getName() {

		return (name);
	}

	public final int size() {

		return (dataPoints.size());
	}

	/**
	 * A null or blank name becomes the next value of the shared counter, so the first such graph
	 * is named "1".
	 */
	public final void setName(String name2) {

		if (name2 == null || name2.trim().length() == 0) {
			name2 = ++labelCount + "";
		}
		this.name = name2;
	}

	public final boolean matches(final TableModel model, final int col) {

		if (model == this.model && this.col == col) {
			return true;
		} else {
			return false;
		}
	}

	public final GraphStyle getStyle() {
		return graphStyle;
	}

	public final void setStyle(final GraphStyle style) {
		this.graphStyle = style;
	}

	/**
	 * Returns negative infinity when there is no maximum point, so an empty graph never raises a
	 * max taken over several graphs.
	 */
	public final double getMaxY() {

		if (dirty) {
			updateExtremes();
		}
		double maxY = Double.NEGATIVE_INFINITY;
		if (dpMaxY != null) {
			maxY = dpMaxY.getY();
		}
		return maxY;
	}

	public final double getMinY() {

		if (dirty) {
			updateExtremes();
		}
		double minY = Double.POSITIVE_INFINITY;
		if (dpMinY != null) {
			minY = dpMinY.getY();
		}
		return minY;
	}

	public final DataPoint getMaxXPoint() {

		if (dirty) {
			updateExtremes();
		}
		return dpMaxX;
	}

	public final DataPoint getMinXPoint() {

		if (dirty) {
			updateExtremes();
		}
		return dpMinX;
	}

	public final DataPoint getMaxYPoint() {

		if (dirty) {
			updateExtremes();
		}
		return dpMaxY;
	}

	public final DataPoint getMinYPoint() {

		if (dirty) {
			updateExtremes();
		}
		return dpMinY;
	}

	/**
	 * Out-of-range indexes yield 0 instead of throwing, which lets sum walk past the end of the
	 * shorter graph.
	 */
	public final double getX2(final int i) {

		double x = 0;
		if (i >= 0 && i < dataPoints.size()) {
			final Object obj = dataPoints.get(i);
			final DataPoint p = (DataPoint) obj;
			x = p.getX();
		}
		return x;
	}

	public final double getY2(final int i) {

		double y = 0;
		if (i >= 0 && i < dataPoints.size()) {
			final Object obj = dataPoints.get(i);
			final DataPoint p = (DataPoint) obj;
			y = p.getY();
		}
		return y;
	}

	// Linear interpolation of y at x; 0 outside the x range
	private double interpolate(double x) {
		int n = dataPoints.size();
		DataPoint p;
		// The scan starts from the first stored point and walks the points in list order,
		// returning at the first one whose x passes the target. Example: points (0,0) and (2,4) at
		// x = 1 give 0 + (4 - 0) * (1 - 0) / (2 - 0) = 2.
		double xa = getX2(0), ya = getY2(0), a, b;
		if (x == xa)
			return (ya);
		DataPoint minX = getMinXPoint();
		// With no points both bounds are infinite, so any finite x falls through to the final
		// return of 0.
		if (!(x < (minX != null ? minX.getX() : Double.POSITIVE_INFINITY))) {
			DataPoint maxX = getMaxXPoint();
			if (!(x > (maxX != null ? maxX.getX() : Double.NEGATIVE_INFINITY))) {
				for (int i = 1; i < n; i++) {
					p = (DataPoint) dataPoints.get(i);
					a = p.getX();
					b = p.getY();
					if (a == x)
						return (b);
					else if (a > x)
						return (ya + (b - ya) * (x - xa) / (a - xa));
					xa = a;
					ya = b;
				}
				return (ya);
			}
		}
		return (0);
	}

	/**
	 * Builds a new graph whose points are created by this graph's pointService. Without seriesOnly
	 * the result has one point for each distinct x of either graph, with y equal to the sum of
	 * both graphs' interpolated values there.
	 */
	public final Graph sum(final Graph g, final boolean seriesOnly)
		{	int i;
			Graph gr = new Graph();
			if (!seriesOnly)
				{	DataPoint p;
					double x, y;
					// The TreeSet orders by DataPoint.compareTo, that is by x only, so a point
					// whose x is already present is not added and every x appears once in
					// ascending order.
					Set pointSet = new TreeSet();
					for (i = 0, x = dataPoints.size(); i < x; i++)
						pointSet.add(dataPoints.get(i));
					for (i = 0, x = g.dataPoints.size(); i < x; i++)
						pointSet.add(g.dataPoints.get(i));
					for (Iterator j = pointSet.iterator(); j.hasNext();)
						{	p = (DataPoint) j.next();
							x = p.getX();
							y = interpolate(x) + g.interpolate(x);
							gr.addPoint(pointService.create(x, y));
						}
					pointSet.clear();
				} else
				// Sum point by point, using the index as x
				{	double y;
					// Indexes past the end of the shorter graph add 0 through getY2; for example
					// sizes 3 and 5 give 5 points, the last two taken from the longer graph alone.
					int max = Math.max(dataPoints.size(),
								g.dataPoints.size());
					for (i = 0; i < max; i++)
						{	y = getY2(i) + g.getY2(i);
							gr.addPoint(pointService.create(i, y));
						}
				}
			return (gr);
		}

	public final Color getColor() {

		if (color == null) {
			color = nextColor();
		}
		return (color);
	}

	public final void setColor(final Color c) {

		color = c;
	}

	public final List getDataPoints() {

		return (dataPoints);
	}

	public final void showPoints() {

		pointSize = 1;
	}

	static interface PointCreator
		{	public DataPoint create(double x, double y);
		}

	/**
	 * Maps each DataPointStyle to one PointCreator instance. The colored creator is bound to this
	 * graph so that it reads the graph's current color.
	 */
	final class PointStyleFactory
		{	private PointCreator simpleService, coloredService,
					labeledService, coloredLabeledService;
			private Graph graph;
			
			PointStyleFactory()
				{	graph = Graph.this;
					simpleService = new SimplePointFactory();
					coloredService = graph.new ColoredPointFactory();
					labeledService = new LabeledPointFactory();
					coloredLabeledService = new ColoredLabeledPointFactory();
				}

			final PointCreator getService(DataPointStyle style) {
				// Switching on a null style throws NullPointerException; the final return null is
				// reached only for a style not listed.
				switch (style) {
				case SIMPLE:
					return simpleService;
				case COLORED:
					return coloredService;
				case LABELED:
					return labeledService;
				case COLORED_LABELED:
					return coloredLabeledService;
				}
				return (null);
		}}

	final class SimplePointFactory implements PointCreator
		{	public final DataPoint create (double x, double y)
				{	return (new DataPoint.Simple (x, y)); }
		}

	final class ColoredPointFactory implements PointCreator
		{	private Graph graph;
			
			ColoredPointFactory()
				{	graph = Graph.this; }

			/**
			 * The graph's color is read at each call, so points made after setColor take the new
			 * color, and a null color leaves the point to take a palette color lazily.
			 */
			public final DataPoint create (double x, double y)
				{	return (new DataPoint.Colored (x, y, graph.color)); }
		}

	final class LabeledPointFactory implements PointCreator
		{	public final DataPoint create (double x, double y)
				{	return (new DataPoint.Simple (x, y)); }
		}

	final class ColoredLabeledPointFactory implements PointCreator
		{	public final DataPoint create (double x, double y)
				{	return (new DataPoint.Simple (x, y)); }
		}
		
	/**
	 * Advances the shared cursor and wraps it with modulo, so a cursor value of 37 yields the
	 * first color again.
	 */
	static Color nextColor() {

		return ((Color) palette.get(colorCursor++ % palette.size()));
	}

	static Color colorAt(final int i) {

		return ((Color) palette.get(i % palette.size()));
	}

	Graph(final String title, final Color color) {

		this(title, color, null, 0);
	}

	/**
	 * The public constructor forwards to a private one with a dummy byte. After the Graph
	 * constructor has run, that one sets pointService to the SIMPLE creator, and the three sibling
	 * classes below do the same with their own style.
	 */
	static class SimpleDataPoint extends Graph
		{	SimpleDataPoint (final String title, final Color color)
				{	this (title, color, (byte) 0); }

			private SimpleDataPoint (final String title,
				final Color color, byte b_dummy)
				{	super(title, color);
					pointService = factory.getService(DataPointStyle.SIMPLE);
				}
		}

	static class ColoredDataPoint extends Graph
		{	ColoredDataPoint (final String title, final Color color)
			{	this (title, color, (byte) 0); }

			private ColoredDataPoint (final String title,
				final Color color, byte b_dummy)
				{	super(title, color);
					pointService = factory.getService(DataPointStyle.COLORED);
				}
		}

	static class LabeledDataPoint extends Graph
		{	LabeledDataPoint (final String title, final Color color)
				{	this (title, color, (byte) 0); }

			private LabeledDataPoint (final String title,
				final Color color, byte b_dummy)
				{	super(title, color);
					pointService = factory.getService(DataPointStyle.LABELED);
				}
		}

	static class ColoredLabeledDataPoint extends Graph
		{	ColoredLabeledDataPoint (final String title, final Color color)
				{	this (title, color, (byte) 0); }
	
			private ColoredLabeledDataPoint (final String title,
				final Color color, byte b_dummy)
				{	super(title, color);
					pointService = factory.getService(DataPointStyle.COLORED_LABELED);
				}
		}

}
