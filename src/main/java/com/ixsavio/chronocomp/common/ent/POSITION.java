/*
 * Position labels whose getName and toString give the constant name reversed, e.g. H21 gives 12H.
 */
package com.ixsavio.chronocomp.common.ent;

public enum POSITION
{
	HF,
	HC,
	H3,
	H6,
	H9,
	H21;

	private final String	name;

	private POSITION()
	{
		final StringBuilder sb = new StringBuilder(name());
		sb.reverse();
		name = sb.toString();
	}

	public final String getName()
	{
		return name;
	}

	@Override
	public final String toString()
	{
		return name;
	}
}
