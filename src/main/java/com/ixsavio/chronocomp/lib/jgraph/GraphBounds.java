/*
 * A mutable rectangle in graph data coordinates, given by its minimum and maximum X and Y. Width
 * and height are derived from it rather than stored, so they always match the current fields.
 * Equality compares all four bounds exactly as doubles, and clone builds a fresh instance with the
 * same four values.
 */
package com.ixsavio.chronocomp.lib.jgraph;

public final class GraphBounds {
    
    /**
     * Public and mutable, so any holder of a shared instance can change bounds that other code is
     * also reading.
     */
    public double minX, minY, maxX, maxY;
    
    public GraphBounds(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        
        if (this.maxX <= minX) {
                            
        }        
    } 

    /**
     * Not checked for order: if maxX is below minX the width comes out negative.
     */
    public final double getWidth() { return maxX - minX; }
    public final double getHeight() { return maxY - minY; }

    @Override
    public final boolean equals(Object o) {
        if (o == this) { return true; } 
        
        if (o instanceof com.ixsavio.chronocomp.lib.jgraph.GraphBounds) {
            GraphBounds b = (GraphBounds)o;
            // Exact double comparison, so bounds that differ only by rounding are not equal.
            if (b.minX != minX || b.maxX != maxX || b.minY != minY || b.maxY != maxY) return false;
            return true;
        }
        
        return false;
    }

    @Override
    public final String toString() {
        return getClass().getName() + "[minX=" + minX + ", maxX=" + maxX + ", minY=" + minY + ", maxY=" + maxY + "]";
    }

    @Override
    public final Object clone() {
        // Builds a new object through the constructor rather than through super.clone().
        return new GraphBounds(this.minX, this.minY, this.maxX, this.maxY);
    }
}
