/*
 * An abstract 2-D point stored as float coordinates that orders itself by x alone, with two
 * concrete kinds: a plain point and a point carrying a color. Both constructors reject a point
 * whose x or y is NaN by throwing IllegalArgumentException.
 */
package com.ixsavio.chronocomp.lib.jgraph;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.Serializable;

public abstract class DataPoint extends Point2D.Float
		implements Serializable, Comparable
	{	public DataPoint () {}

		/**
		 * Plain points have no color of their own, so this returns null unless a subclass
		 * overrides it.
		 */
		public Color getColor () {return (null);}

		public final int compareX (DataPoint p)
			{	int i;

				if (p == null)
					throw new IllegalArgumentException();
				if (x == p.x)
					i = 0;
				else if (x > p.x)
					i = 1;
				else
					i = -1;
				return (i);
			}

		public final int compareY (DataPoint p)
			{	int i;

				if (p == null)
					throw new IllegalArgumentException();
				if (y == p.y)
					i = 0;
				else if (y > p.y)
					i = 1;
				else
					i = -1;
				return (i);
			}

		/**
		 * Ordering uses only x, so two points with the same x compare as equal whatever their y
		 * values are.
		 */
		@Override
		public int compareTo (Object o)
			{	return (compareX ((DataPoint)o));}

		/**
		 * Only NaN is rejected; infinite coordinates pass this check.
		 */
		final void checkFinite ()
			{	java.lang.Float f1, f2;

				f1 = x;
				f2 = y;
				if (f1.isNaN () || f2.isNaN ())
					throw new IllegalArgumentException();
			}
		
		public static class Colored extends DataPoint
			{	private Color col;

				public Colored (double x, double y, Color col)
					{	setLocation (x, y);
						this.col = col;
						checkFinite ();
					}

				/**
				 * A point built with a null color takes the next palette color on first call and
				 * keeps it afterwards.
				 */
				@Override
				public final Color getColor ()
					{	if (col != null)
							return col;
						else
							{	if (col == null)
									col = Graph.nextColor ();
								return col;
							}
					}
			}
	
		public static class Simple extends DataPoint
			{	public Simple (double x, double y)
					{	setLocation (x, y);
						checkFinite ();
					}
			}
	}
