package com.ixsavio.chronocomp.lib.jgraph;

import java.io.Serializable;

/**
 * Class for generating automatic axis grid subdivisions;
 * operations should be performed in the following sequence:
 * <ol>
 * 	<li> instantiate with parameters </li>
 * 	<li> invoke reset method </li>
 * 	<li> invoke formatIndex method to format the current graduation </li>
 * 	<li> possibly read maxFormat to get longest label </li>
 * 	<li> invoke advance method to move to next graduation </li>
 * 	<li> return to 3. (used as an Iterator)</li>
 * </ol>
 * with adjust = false the range is divided evenly into the desired
 * amount of grid lines, even if it results in ticks not falling
 * on figures ending in zeroes.
 */

class Autogrid implements Serializable
{	double kmin, kmax, delta, min, max;
	int ngrid, pow10, intPart;
	double mantissa, factor, index;
	String maxFormat; // Longest label of the grid
	boolean adjust;

	Autogrid (double MIN, double MAX, int NGRID, boolean ADJUST)
		{configure (MIN, MAX, NGRID, ADJUST);
		}
	
	public final void configure(double MIN, double MAX, int NGRID, 
	   boolean ADJUST)
		{	double d, m;

			// A zero grid count or an empty or inverted range throws before any field changes.
			if (NGRID == 0 || MIN >= MAX)
				{	System.out.println(toString () + ": Invalid args (" + MIN + "," + MAX + "," + NGRID + ")");					
					throw new IllegalArgumentException();
				}
			adjust = ADJUST;
			// Without adjust, factor is 1 when the range splits into NGRID whole-number steps,
			// else 10 so each grid line spans ten finer steps: 0..1 over 4 gives factor 10 and
			// delta 0.025.
			if (!adjust)
				{	d = MIN + (int)(Math.rint ((MAX - MIN) / NGRID))
						* NGRID;
					if (Math.abs (MAX - d) < 1e-3 * Math.abs (Math.max (MAX, d)))
						factor = 1;
					else
						factor = 10;
				}
			else
				factor = 1;
			delta = (MAX - MIN) / (int)(NGRID * factor);
			// Decade of the step: delta 0.025 gives pow10 -2 and mantissa 2.5.
			pow10 = (int)Math.floor (Math.log (Math.abs (delta)) / Math.log (10));
			d = Math.pow (10, pow10);

			// Find mantissa and re-adjust steps to nice numbers
			m = delta / d;
			// Snap the step to 1, 2, 2.5 or 5 per decade; 2.5 is held as 25 one decade lower so
			// labels stay integer digit strings.
			if (adjust)
				{	if (m < 1.5)
						intPart = 1;
					else if (m < 2.25)
						intPart = 2;
					else if (m < 3.75)
						{	intPart = 25;
							pow10--;
							d /= 10;
						}
					else if (m < 7.5)
						intPart = 5;
					else
						{	intPart = 1;
							pow10++;
							d *= 10;
						}
					delta = intPart * d;
					kmin = Math.floor (MIN / delta);
					kmax = Math.ceil (MAX / delta);
				}
			else
				{	mantissa = Math.ceil (m * 100) / 100.0;
					delta = mantissa * d;
					kmin = MIN / delta;
					kmax = MAX / delta;
				}
			min = delta * kmin;
			max = delta * kmax;
			// Set number of grids
			ngrid = (int)((kmax - kmin + factor / 2.0) / factor);

			// Find longest label
			index = kmin;
			maxFormat = formatIndex ();
			int l = maxFormat.length ();
			String s;
			index = kmax;
			if ((s = formatIndex ()).length () > l)
				maxFormat = s;
			reset ();
		}

	// Formats the graduation at the current index
	final public String formatIndex ()
		{	String s;

			if (adjust)
				{	int i;

					i = intPart * (int)index;
					int j = i;
					if (i < 0)
						i = -i;
					StringBuilder label = new StringBuilder(i + "");
					if (i != 0)
						{	if (pow10 > 0)
								{	for (int y = 0; y < pow10; y++)
										label.append('0');
								}
							else if (pow10 < 0)
								{	int pad = -pow10 - label.length() + 1;
									// just shift the decimal separator
									if (pad > 0)
										while (pad-- != 0)
											label.insert (0, '0');
									label.insert (label.length()+pow10, '.');
								}
							if (j < 0)
								label.insert (0, '-');
							else
								label.insert (0, ' ');
						} else
						label.insert (0, ' ');
					s = label.toString();
					if (s.length () > 22)
						s = Double.parseDouble (s) + "";
				} else
				s = formatValue (index * delta, 1);
			return s;
		}

	// Formats d with extradigits more digits than the grid step
	final public String formatValue (double d, int extradigits)
		{	String s;

			// If the value in units of 10^(pow10 - extradigits) does not fit an int, the raw
			// double is printed.
			if (!(d / Math.pow (10, pow10 - extradigits) > Integer.MAX_VALUE)
					&& !(d / Math.pow (10, pow10 - extradigits)
						< Integer.MIN_VALUE))
				{	int i = (int)Math.rint (d / Math.pow (10, pow10
						- extradigits));
					if (d < 0)
						i = -i;
					StringBuilder label = new StringBuilder();
					label.append(i);
					if (d != 0)
						{	int pad = pow10 - extradigits;
							if (pad > 0)
								{	if (i != 0)
										{	for (int j = 0; j < pad; j++)
												label.append('0');
										}
									else
										d = 0;
								} else if (pad < 0)
								{	pad = -pad - label.length() + 1;
									if (pad > 0)
										while (pad-- != 0)
											label.insert (0, '0');
									label.insert(label.length()+pow10
												- extradigits, '.');
								}
							if (d < 0)
								label.insert (0, '-');
							else
								label.insert (0, ' ');
						} else
						label.insert (0, ' ');
					s = label.toString();
					if (s.length() > 22)
						s = Double.parseDouble (s) + "";
				} else
				s = d + "";
			return s;
		}

	/**
	 * With factor 10, one call moves a whole grid line.
	 */
	final public void advance ()
		{	index += factor;
		}

	final public void reset ()
		{	index = kmin;
		}
}
