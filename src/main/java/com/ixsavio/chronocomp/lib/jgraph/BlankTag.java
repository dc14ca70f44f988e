/*
 * A final type whose toString always returns an empty string.
 */
package com.ixsavio.chronocomp.lib.jgraph;

public final class BlankTag {
    @Override
    public final String toString() {
        return "";
    }
}
