/*
 * Lists the four kinds of point a graph can be set to create.
 */
package com.ixsavio.chronocomp.lib.jgraph;

import java.io.Serializable;

public enum DataPointStyle implements Serializable {

	SIMPLE,

	COLORED,

	LABELED,

	COLORED_LABELED;
}
