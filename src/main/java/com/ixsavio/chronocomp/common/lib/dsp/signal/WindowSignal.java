/*
 * Marker subtype of Signal used by the window classes; it declares nothing new.
 */
package com.ixsavio.chronocomp.common.lib.dsp.signal;

public interface WindowSignal extends Signal{

}
