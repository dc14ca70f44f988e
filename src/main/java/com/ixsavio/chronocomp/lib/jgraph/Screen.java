/*
 * Lays out a JGraph component's drawing area and converts between data values and pixel positions.
 * layout() builds the margins from insets, font metrics, the title, axis and legend options, and
 * fills the total, pie, graph and legend rectangles. It calls computeScale() when a property
 * changed or no scale exists yet, then derives grid counts and scale factors and re-places the
 * selected points. The conversion and label methods (computePixelPoints, toDataPoint,
 * toPixelPoint, getCursorLabels and others) all read the graph min/max and scale factors stored by
 * layout(). Their results match the current display only after a layout that ran with data
 * present.
 */
package com.ixsavio.chronocomp.lib.jgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.List;

/**
 * Holds mutable layout state for one parent JGraph, which it reads directly for options, graphs
 * and selection, and into which it writes selection fields and the static Graph sizes.
 */
class Screen implements Serializable {

    JGraph jgraph;
    
    /**
     * Screen size from the toolkit, read once at construction; only the zoom limits use it.
     */
    Dimension screenSize;
    /**
     * Area inside the outer margins, before space for axis labels and the legend is removed;
     * layout() fills it with the background colour.
     */
    private Rectangle totalRectangle = new Rectangle();

    /**
     * Plotting area left after the axis labels, the X unit and the legend have been given their
     * space; every data-to-pixel conversion is relative to it.
     */
    private Rectangle graphRectangle = new Rectangle();

    /**
     * Pixel origin of the plot: the left edge and the bottom edge of graphRectangle, so data Y
     * grows upward from defaultAxisYOrigin.
     */
    int defaultAxisXOrigin;
    int defaultAxisYOrigin;

    /**
     * Width and height are set only when a legend is shown for a non-pie style; its location is
     * set on every layout.
     */
    Rectangle legendRectangle = new Rectangle();

    Rectangle pieRectangle = new Rectangle();

    /**
     * computeScale() creates autoGridX only for XY graphs, so in chart mode it can stay null and
     * the X getters fall back to 0..1.
     */
    private Autogrid autoGridX;
    private Autogrid autoGridY;

    /**
     * Point count of the longest graph; zero means there is nothing to scale.
     */
    private int graphsMaxSize;
    private double graphXMin, graphXMax;
    private double graphYMin, graphYMax;

    /**
     * Number of grid divisions per axis; after a layout with data, ngridX is at least 1.
     */
    private int ngridX = 5, ngridY = 5;

    /**
     * Set only at the end of a complete computeScale(); cleared by invalidate() so the next layout
     * or getter recomputes.
     */
    private boolean initDone;

    /**
     * Pixels per data unit, used for data-to-pixel conversion.
     */
    private double xScaleFactor, yScaleFactor;

    /**
     * Data units per pixel, the inverse of the factors above.
     */
    private double scaleFactorX, scaleFactorY;

    /**
     * Raw data range divided by Integer.MAX_VALUE, taken from the data before any manual axis
     * limits apply.
     */
    private double scaleFactorXMax;
    private double scaleFactorYMax;
    /**
     * Integer.MAX_VALUE divided by the screen size on that axis; for a 1920-pixel-wide screen the
     * X value is about 1,118,481.
     */
    private double xMaxZoomFactor;
    private double yMaxZoomFactor;

    /**
     * Legend names longer than this are cut to this many characters plus "..." when the legend
     * width is measured.
     */
    public static int legendMaxLength = 15;

    Screen( JGraph parent ) {
        jgraph = parent;

        screenSize = jgraph.getToolkit().getScreenSize();

        // Cast to double first so the division is not integer division.
        xMaxZoomFactor = (double)Integer.MAX_VALUE / screenSize.width;
        yMaxZoomFactor = (double)Integer.MAX_VALUE / screenSize.height;
    }

    final void invalidate() {
        initDone = false;
    }

    final Rectangle getTotalRectangle() {
        return totalRectangle;
    }

    /**
     * Copy of graphRectangle grown by one pixel each way, so points on the right and bottom edges
     * count as inside; it stays null until the first layout, and until then containsGraphPoint
     * returns false.
     */
    private Rectangle graphRectangle2;

    public final boolean containsGraphPoint( Point point ) {
        if ( graphRectangle2 == null || point == null )
            return false;
        return graphRectangle2.contains( point );
    }

    final Rectangle getGraphRectangle() {
        return graphRectangle;
    }

    /**
     * Leaves initDone false when there are no graphs or every graph is empty, so the getters keep
     * retrying and layout() skips the scale factors.
     */
    private void computeScale() {
        if ( jgraph.graphList.getGraphCount() <= 0 )
            return;

        GraphList list = jgraph.graphList;
        int maxSize = 0, s = list.getGraphCount();
        for ( int i = 0; i < s; i++ )
            maxSize = Math.max( maxSize, list.list.get( i ).size( ));
        graphsMaxSize = maxSize;

        if ( graphsMaxSize == 0 )
            return;

        if ( jgraph.effectiveXYGraph ) {
            double xmax = jgraph.graphList.getXMax( );
            double xmin = jgraph.graphList.getXMin( );

            // Uses the full data range even if manual limits replace xmin/xmax below.
            scaleFactorXMax = ( xmax - xmin ) / Integer.MAX_VALUE;

            // A manual limit applies only when it is set to a finite value; the infinite defaults
            // keep the data bound.
            if ( !jgraph.xAutoScale ) {
                if ( jgraph.xAxisMax != Double.POSITIVE_INFINITY )
                    xmax = jgraph.xAxisMax;
                if ( jgraph.xAxisMin != Double.NEGATIVE_INFINITY )
                    xmin = jgraph.xAxisMin;
            }

            // An empty or inverted range is widened to one unit, e.g. xmin = xmax = 3 gives 3..4,
            // which avoids division by zero in the scale factors.
            if ( xmax <= xmin )
                xmax = xmin + 1;

            // An existing Autogrid is reconfigured rather than replaced; the last argument is true
            // when either auto scale or adjust scale is on. The grid's min and max, not the
            // inputs, become the displayed range.
            if ( autoGridX == null )
                autoGridX = new Autogrid( xmin, xmax, jgraph.xNumTicks,
                        jgraph.xAutoScale | jgraph.xAdjustScale );
            else
                autoGridX.configure( xmin, xmax, jgraph.xNumTicks,
                        jgraph.xAutoScale | jgraph.xAdjustScale );
            graphXMin = autoGridX.min;
            graphXMax = autoGridX.max;
        }

        double ymin = jgraph.graphList.getYMin( );
        double ymax = jgraph.graphList.getYMax( );

        scaleFactorYMax = ( ymax - ymin ) / Integer.MAX_VALUE;

        // In auto scale, styles other than line, dot, pie and hold (such as bars) get a range that
        // always contains zero, e.g. data 5..20 becomes 0..20 and -8..-2 becomes -8..0.
        if ( jgraph.yAutoScale ) {
            if ( jgraph.graphStyle != GraphStyle.LINE
                    && jgraph.graphStyle != GraphStyle.DOT
                    && jgraph.graphStyle != GraphStyle.PIE
                    && jgraph.graphStyle != GraphStyle.HOLD ) {
                if ( ymin > 0 )
                    ymin = 0;
                if ( ymax < 0 )
                    ymax = 0;
            }
        } else {
            if ( jgraph.yAxisMin != Double.NEGATIVE_INFINITY )
                ymin = jgraph.yAxisMin;
            if ( jgraph.yAxisMax != Double.POSITIVE_INFINITY )
                ymax = jgraph.yAxisMax;
        }

        if ( ymax <= ymin )
            ymax = ymin + 1;

        if ( autoGridY == null )
            autoGridY = new Autogrid( ymin, ymax, jgraph.yNumTicks,
                    jgraph.yAutoScale | jgraph.yAdjustScale );
        else
            autoGridY.configure( ymin, ymax, jgraph.yNumTicks,
                    jgraph.yAutoScale | jgraph.yAdjustScale );
        graphYMin = autoGridY.min;
        graphYMax = autoGridY.max;

        initDone = true;
    }

    /**
     * Must run with the Graphics and font that will draw the labels, because every margin comes
     * from its metrics. The steps run in order: outer margins, scale, outer rectangles, label and
     * legend space, plot rectangle, scale factors, selection points.
     */
    final void layout( final Graphics g ) {
        
        Dimension d = jgraph.getSize();
        // One pixel is taken off each dimension so the simple border drawn at
        // (0,0,d.width,d.height) stays inside the component.
        d.width--;
        d.height--;

        Insets insets = jgraph.getInsets();

        FontMetrics fm = g.getFontMetrics( g.getFont( ));

        boolean drawSimpleBorder = false;
        if ( jgraph.showBorder && jgraph.getBorder( ) == null )
            drawSimpleBorder = true;

        int margin = jgraph.getMargin( );
        if ( drawSimpleBorder )
            margin++;

        int lineHeight = fm.getHeight( );
        // Reserves one text line above the plot when the Y axis is shown, instead of the plain
        // margin.
        int topMargin = ( jgraph.showYAxis ? lineHeight : margin );

        topMargin += insets.top;
        int bottomMargin = margin + insets.bottom;
        int leftMargin = margin + insets.left;
        int rightMargin = margin + insets.right;

        int titreMinMargin = 1;
        rightMargin += jgraph.extraMarginRight;
        topMargin += jgraph.extraMarginTop;

        // The change flag is cleared before the scale is recomputed; without a change the scale is
        // rebuilt only if it was never completed.
        if ( jgraph.propertyChanged ) {
            jgraph.propertyChanged = false;
            computeScale( );
        } else if ( !initDone ) {
            computeScale( );
        }

        if ( jgraph.showYAxis && jgraph.graphStyle != GraphStyle.PIE ) {
            if ( jgraph.yUnit != null && jgraph.yUnit.length( ) != 0 )
                topMargin += 3;
        }

        if ( jgraph.title != null ) {
            if ( jgraph.title.length( ) != 0 ) {
                jgraph.labelTitre.setVisible( true );
                topMargin += jgraph.labelTitre.getHeight( );
                titreMinMargin += jgraph.labelTitre.getHeight( );
                // Centres the title label horizontally at the top; its height also pushes down the
                // button panel through titreMinMargin.
                jgraph.labelTitre.setLocation( ( d.width
                        - jgraph.labelTitre.getWidth( ))
                        / 2, 0 );
            } else {
                jgraph.labelTitre.setVisible( false );
            }
        }

        if ( jgraph.showValues && jgraph.graphStyle != GraphStyle.PIE )
            topMargin += lineHeight;

        // Sizes are clamped to at least 1 so a component smaller than its margins still yields a
        // valid rectangle.
        totalRectangle.setLocation( leftMargin, topMargin );
        int w = d.width - leftMargin - rightMargin;
        int h = d.height - topMargin - bottomMargin;
        totalRectangle.width = ( w > 0 ) ? w : 1;
        totalRectangle.height = ( h > 0 ) ? h : 1;

        // The pie rectangle has the same bounds as totalRectangle.
        pieRectangle.setLocation( leftMargin, topMargin );
        pieRectangle.width = ( w > 0 ) ? w : 1;
        h = d.height - topMargin - bottomMargin;
        pieRectangle.height = ( h > 0 ) ? h : 1;

        Font theFont = jgraph.cursorLabel.getFont( );
        FontMetrics fm2 = jgraph.getFontMetrics( theFont );

        int boutonsHeight = fm2.getHeight( );
        int boutonsWidth = 10;
        w = d.width;
        // The button panel starts 10 pixels from the left, just below the title, and is one text
        // line tall in the cursor label's font.
        jgraph.jPanel.setBounds( boutonsWidth, titreMinMargin, d.width
                - boutonsWidth, boutonsHeight );

        // The bottom margin is replaced, not added to, by one text line for X labels when there
        // are numeric X values or chart labels.
        if ( jgraph.showXAxis
                && ( jgraph.effectiveXYGraph || jgraph.xChartLabels != null ) )
            bottomMargin = lineHeight + insets.bottom;

        if ( jgraph.showYAxis && jgraph.graphStyle != GraphStyle.PIE ) {
            // Widens the left margin by the width of the grid's widest Y label plus 2 pixels.
            if ( autoGridY != null )
                leftMargin += fm.stringWidth( autoGridY.maxFormat ) + 2;
        }

        int xUnitWidth = 0;

        if ( jgraph.showXAxis ) {
            if ( jgraph.xUnit != null && jgraph.xUnit.length( ) != 0 ) {
                xUnitWidth = fm.stringWidth( jgraph.xUnit ) + 4;
            }

            // Space on the right is the larger of the X unit text plus 4 and the widest X label,
            // so the last X label is not clipped.
            if ( jgraph.graphStyle != GraphStyle.PIE && autoGridX != null )
                xUnitWidth = Math.max( xUnitWidth, fm
                        .stringWidth( autoGridX.maxFormat ));
        }

        int legendMargin = 0;
        int dxLegend = 0;
        // Legend width is one line height for the colour swatch plus the widest name or legend
        // title; height is one line per graph plus a quarter line, e.g. a line height of 16 with 3
        // graphs gives 48 + 4 = 52.
        if ( jgraph.showLegend && jgraph.graphStyle != GraphStyle.PIE ) {
            int legendTitleWidth = 0;
            dxLegend = 8;

            if ( jgraph.legend != null ) {
                legendTitleWidth = fm.stringWidth( jgraph.legend );
                if ( legendTitleWidth != 0 ) {
                    legendMargin = lineHeight;
                }
            }
            List list = jgraph.graphList.list;
            int s = list.size( );
            int nameWidth;
            String name;
            for ( int i = 0; i < s; i++ ) {
                name = ((Graph)list.get( i )).getName( );
                if ( name.length( ) > legendMaxLength ) {
                    name = name.substring( 0, legendMaxLength ) + "...";
                }
                nameWidth = fm.stringWidth( name );
                legendTitleWidth = Math.max( legendTitleWidth, nameWidth );
            }
            int legendWidth = lineHeight + legendTitleWidth;
            legendRectangle.width = legendWidth;
            legendRectangle.height = lineHeight * s + lineHeight / 4;
            // Legend and X unit share the right-hand column, so only the larger width is reserved.
            xUnitWidth = Math.max( xUnitWidth, legendWidth );
        }

        // The plot rectangle is what remains after the margins, the 8-pixel legend gap and the
        // right column; 5 more pixels are removed at the bottom for X tick marks.
        w = d.width - leftMargin - rightMargin - ( dxLegend + xUnitWidth );
        h = d.height - topMargin - bottomMargin
                - ( jgraph.showXAxis ? 5 : 0 );
        graphRectangle.width = w > 0 ? w : 1;
        graphRectangle.height = h > 0 ? h : 1;
        graphRectangle.setLocation( leftMargin, topMargin );

        legendRectangle.setLocation( leftMargin + graphRectangle.width
                + dxLegend, topMargin + legendMargin );

        // Scale factors are updated only when computeScale() completed with data; otherwise the
        // previous values stay in place.
        if ( initDone && graphsMaxSize != 0 ) {
            if ( jgraph.effectiveXYGraph ) {
                ngridX = autoGridX.ngrid;
            } else {
                // In chart mode, bars get one division per point, while other styles use n - 1
                // divisions so the first and last points sit on the edges: 6 points give 6
                // divisions for bars and 5 for lines. With X set to 0..ngridX, xScaleFactor
                // becomes pixels per division.
                if ( jgraph.graphStyle == GraphStyle.BAR )
                    ngridX = graphsMaxSize;
                else
                    ngridX = graphsMaxSize - 1;
                graphXMin = 0;
                graphXMax = ngridX;
            }
            if ( ngridX <= 0 )
                ngridX = 1;

            // Example: a 400-pixel-wide plot over 0..10 gives xScaleFactor 40 and scaleFactorX
            // 0.025.
            xScaleFactor = graphRectangle.width / ( graphXMax - graphXMin );
            scaleFactorX = ( graphXMax - graphXMin ) / graphRectangle.width;

            if ( autoGridY != null )
                ngridY = autoGridY.ngrid;
            else
                ngridY = jgraph.yNumTicks;
            // Example: a 200-pixel-high plot over -50..50 gives yScaleFactor 2.
            yScaleFactor = graphRectangle.height / ( graphYMax - graphYMin );
            scaleFactorY = ( graphYMax - graphYMin ) / graphRectangle.height;
        }

        defaultAxisXOrigin = graphRectangle.x;
        defaultAxisYOrigin = graphRectangle.y + graphRectangle.height;

        if ( jgraph.graphStyle != GraphStyle.PIE ) {
            Color currentColor = g.getColor( );
            g.setColor( jgraph.getBackground( ) );
            g.fillRect( totalRectangle.x, totalRectangle.y,
                    totalRectangle.width, totalRectangle.height );
            g.setColor( currentColor );

            // Divisions are recomputed from the final plot width, so bar widths and selection
            // positions follow resizing.
            double divisionWidth = ((double)graphRectangle.width) / ngridX;

            // Bars take 80% of a division shared among all graphs, e.g. a 50-pixel division with 2
            // graphs gives 40 / 2 = 20 pixels per bar.
            if ( jgraph.graphStyle == GraphStyle.BAR )
                Graph.lineWidth = (int)( 0.8 * divisionWidth )
                        / Math.max( 1, jgraph.graphList.list.size( ));
            else
                Graph.lineWidth = 1;

            DataPoint dp;

            // The selected point's pixel position is recomputed here because the plot may have
            // moved or been rescaled; in chart mode it uses the index times the division width,
            // without the bar offset.
            if ( jgraph.selectedGraph != null ) {
                dp = ((DataPoint)jgraph.selectedGraph.getDataPoints( ).get(
                        jgraph.selectedDataPointIndex ));

                if ( !jgraph.effectiveXYGraph )
                    jgraph.selectedPoint.x = (int)Math
                            .rint( defaultAxisXOrigin + jgraph.selectedDataPointIndex
                                    * divisionWidth );
                else
                    jgraph.selectedPoint.x = (int)Math
                            .rint( defaultAxisXOrigin + xScaleFactor
                                    * ( dp.getX( ) - graphXMin ));

                jgraph.selectedPoint.y = (int)Math.rint( defaultAxisYOrigin
                        - yScaleFactor * ( dp.getY( ) - graphYMin ));
            }

            // Same placement for the marked point, which keeps its own graph and index.
            if ( jgraph.selectedMarkGraph != null ) {
                dp = ((DataPoint)jgraph.selectedMarkGraph.getDataPoints( ).get(
                        jgraph.selectedMarkDataPointIndex ));

                if ( !jgraph.effectiveXYGraph ) {
                    jgraph.selectedMarkPoint.x = (int)Math
                            .rint( defaultAxisXOrigin + jgraph.selectedMarkDataPointIndex
                                    * divisionWidth );
                } else
                    jgraph.selectedMarkPoint.x = (int)Math
                            .rint( defaultAxisXOrigin + xScaleFactor
                                    * ( dp.getX( ) - graphXMin ));

                jgraph.selectedMarkPoint.y = (int)Math
                        .rint( defaultAxisYOrigin - yScaleFactor
                                * ( dp.getY( ) - graphYMin ));
            }

        }
        
        // Taken after graphRectangle has its final bounds.
        graphRectangle2 = graphRectangle.getBounds();
        graphRectangle2.width++;
        graphRectangle2.height++;
        
        // A plain one-pixel border is drawn only when a border is requested and no Swing border is
        // set.
        if ( drawSimpleBorder ) {
            g.drawRect( 0, 0, d.width, d.height );
        }
    }

    /**
     * Offsets from the plot's left edge, one per grid line, with xpos[0] = 0. Since xScaleFactor
     * times the range equals the plot width, dx is width / ngridX: 400 pixels and 5 divisions give
     * 0, 80, 160, 240, 320, 400. Rounding is applied to the absolute position before the origin is
     * subtracted.
     */
    final int[] computeGridXPositions() {
        int[] xpos = new int[ngridX + 1];
        double dx = xScaleFactor * ( graphXMax - graphXMin ) / ngridX;
        int s = xpos.length;
        for ( int i = 1; i < s; i++ )
            xpos[i] = (int)Math.rint( defaultAxisXOrigin + i * dx )
                    - defaultAxisXOrigin;
        return xpos;
    }

    /**
     * Offsets upward from the bottom edge; here rounding is applied after the origin cancels out,
     * so each entry is rint(i * dy).
     */
    final int[] computeGridYPositions() {
        int[] ypos = new int[ngridY + 1];
        double dy = yScaleFactor * ( graphYMax - graphYMin ) / ngridY;
        int i, s = ypos.length;
        for ( i = 1; i < s; i++ )
            ypos[i] = (int)Math.rint( defaultAxisYOrigin + i * dy
                    - defaultAxisYOrigin );
        return ypos;
    }

    /**
     * The X and Y getters compute the scale lazily and fall back to a 0..1 range when no grid
     * exists.
     */
    final double getXMax() {
        if ( !initDone )
            computeScale( );

        if ( autoGridX != null )
            return autoGridX.max;
        return 1;
    }

    final double getXMin() {
        if ( !initDone )
            computeScale( );

        if ( autoGridX != null )
            return autoGridX.min;
        return 0;
    }

    final double getYMax() {
        if ( !initDone )
            computeScale( );

        if ( autoGridY != null )
            return autoGridY.max;
        return 1;
    }

    final double getYMin() {
        if ( !initDone )
            computeScale( );

        if ( autoGridY != null )
            return autoGridY.min;
        return 0;
    }

    /**
     * In XY mode, builds ngridX + 1 labels by walking the grid from its start. In chart mode, it
     * returns the caller's xChartLabels array itself, or an empty array.
     */
    final String[] getXLabels() {
        String[] list = new String[ngridX + 1];

        if ( jgraph.effectiveXYGraph ) {
            if ( autoGridX == null )
                return new String[0];

            autoGridX.reset( );

            for ( int i = 0; i <= ngridX; i++ ) {
                list[i] = autoGridX.formatIndex( );
                autoGridX.advance( );
            }
        } else {
            if ( jgraph.xChartLabels != null )
                return jgraph.xChartLabels;
            else
                list = new String[0];
        }

        return list;
    }

    /**
     * Builds ngridY + 1 labels by walking the Y grid from its start; the result is empty when no Y
     * grid exists.
     */
    final String[] getYLabels() {
        String[] list = new String[ngridY + 1];

        if ( autoGridY == null )
            return new String[0];

        autoGridY.reset( );

        if ( jgraph.yNumTicks == 2 && ngridY == 1 ) {
            autoGridY.reset( );
        }

        for ( int i = 0; i <= ngridY; i++ ) {
            list[i] = autoGridY.formatIndex( );
            autoGridY.advance( );
        }

        return list;
    }

    /**
     * Returns four strings: cursor X, cursor Y, X distance and Y distance, each empty when it
     * cannot be computed. With attract set, it also moves the JGraph selection to the nearest
     * visible point.
     */
    final String[] getCursorLabels( final java.awt.Point point,
            final boolean attract ) {
        String[] list = new String[4];

        list[0] = list[1] = list[2] = list[3] = "";

        if ( jgraph.graphList.getGraphCount( ) == 0 )
            return list;


        // Inverts the pixel mapping, e.g. plot x = 50, cursor x = 130, xScaleFactor 40 and
        // graphXMin 0 give 2.0; Y is measured down from the top, so it starts at graphYMax.
        double xvalue = graphXMin + ( point.x - graphRectangle.x )
                / xScaleFactor;
        double yvalue = graphYMax - ( point.y - graphRectangle.y )
                / yScaleFactor;

        // values shown for the cursor; replaced by the nearest point when attracting
        double xshown = xvalue, yshown = yvalue;

        double xd = 0, yd = 0;

        // Nearest point by squared pixel distance over every point of every visible graph. In
        // chart mode, X is the index, and for bars it is shifted by (1 + i) / s of a division,
        // e.g. with 2 graphs by 0.5 and 1.0.
        if ( attract ) {

            double minvalue = Double.MAX_VALUE;
            double x, y, x2, y2;
            List graphs = jgraph.graphList.list;
            int nbPoints, i, j;
            Graph g, nearestGraph = null;
            int nearestIndex = 0;
            double xfact = xScaleFactor;
            double yfact = yScaleFactor;

            boolean xygraph = jgraph.effectiveXYGraph;
            boolean usepxoffset = jgraph.graphStyle == GraphStyle.BAR;
            int s = jgraph.graphList.getGraphCount( );

            for ( i = 0; i < s; i++ ) {
                g = (Graph)graphs.get( i );
                
                if ( g.isVisible( ) ) {
                    nbPoints = g.size( );
                    for ( j = 0; j < nbPoints; j++ ) {
                        if ( xygraph )
                            x = g.getX2( j );
                        else {
                            x = j;
                            if ( usepxoffset )
                                x += ( 1.0 + i ) / s;
                        }
                        y = g.getY2( j );
                        x2 = xfact * ( xvalue - x );
                        y2 = yfact * ( yvalue - y );
                        y2 = x2 * x2 + y2 * y2;

                        // The strict comparison keeps the first point found when distances tie.
                        if ( y2 < minvalue ) {
                            minvalue = y2;
                            nearestGraph = g;
                            nearestIndex = j;
                        }
                    }
                }
            }
            

            // The selection is overwritten even when no visible point exists, which clears it to
            // null.
            jgraph.selectedGraph = nearestGraph;
            jgraph.selectedDataPointIndex = nearestIndex;
            if ( nearestGraph != null ) {
                DataPoint nearestPoint = (DataPoint)nearestGraph.getDataPoints( ).get( nearestIndex );
                xshown = nearestPoint.getX();
                yshown = nearestPoint.getY();
            }
        }

        // the distance is measured from the cursor position itself
        if ( jgraph.selectedGraph != null ) {
            DataPoint selectedPoint = (DataPoint)jgraph.selectedGraph.getDataPoints( ).get(
                    jgraph.selectedDataPointIndex );

            // Without attract, the distance is taken to the earlier selection, not to a newly
            // found point.
            xd = xvalue - selectedPoint.getX( );
            yd = yvalue - selectedPoint.getY( );
        }

        if ( autoGridX != null ) {
            // When attracting with unrounded X values, the raw value is shown as a float string;
            // otherwise the grid formatter is used.
            String x = attract && !jgraph.isXValueRound( )
                    ? ( "" + (float)xshown )
                    : autoGridX.formatValue( xshown, 2 );
            list[0] = x;

            if ( jgraph.selectedGraph != null ) {
                x = jgraph.isXValueRound( ) ? autoGridX.formatValue( xd, 2 )
                        : "" + (float)xd;
                list[2] = x;
            }
        }

        if ( autoGridY != null ) {
            String y = attract && !jgraph.isYValueRound( )
                    ? ( "" + (float)yshown )
                    : autoGridY.formatValue( yshown, 2 );
            list[1] = y;

            if ( jgraph.selectedGraph != null ) {
                y = jgraph.isYValueRound( ) ? autoGridY.formatValue( yd, 2 )
                        : "" + (float)yd;
                list[3] = y;
            }
        }

        return list;
    }

    /**
     * Returns the selected point's X and Y in slots 0 and 1; slots 2 and 3 are always empty, and
     * all four are empty without a selection.
     */
    final String[] getSelectedLabels() {
        String[] list = new String[4];

        String x, y;
        list[0] = "";
        list[1] = "";
        list[2] = "";
        list[3] = "";

        Graph g;
        DataPoint dp;

        if ( ( g = jgraph.selectedGraph ) != null ) {
            dp = (DataPoint)g.getDataPoints( ).get( jgraph.selectedDataPointIndex );

            double xvalue = dp.getX( );
            double yvalue = dp.getY( );

            if ( autoGridX != null ) {
                x = autoGridX.formatValue( xvalue, 2 );
                list[0] = x;
            }

            if ( autoGridY != null ) {
                y = autoGridY.formatValue( yvalue, 2 );
                list[1] = y;
            }
        }

        return list;
    }

    /**
     * The formatter receives 2 when auto or adjust scale is on for that axis and 0 otherwise.
     */
    final String[] getDataPointLabels( DataPoint dp ) {
        String[] list = new String[2];
        list[0] = "";
        list[1] = "";

        if ( autoGridX != null ) {
            list[0] = autoGridX.formatValue( dp.getX( ),
                    jgraph.xAdjustScale | jgraph.xAutoScale ? 2 : 0 );
        }

        list[1] = autoGridY.formatValue( dp.getY( ),
                jgraph.yAdjustScale | jgraph.yAutoScale ? 2 : 0 );

        return list;
    }

    /**
     * Returns {xs, ys} in pixels. With thefill, it adds two points on the Y baseline under the
     * last and first points, so the polygon closes down to the axis. As side effects, it sets
     * g.pxOffset and the static Graph baselines.
     */
    final int[][] computePixelPoints( Graph g, boolean thefill ) {
        int nbPoints = g.size( );
        if ( nbPoints == 0 )
            return new int[2][0];

        int length = nbPoints;
        if ( thefill && nbPoints > 0 )
            length += 2;

        int[][] pt = new int[2][length];

        if ( nbPoints != 0 ) {

            double divisionWidth = ( (double)graphRectangle.width ) / ngridX;

            if ( jgraph.graphStyle == GraphStyle.BAR ) {
                // Bars start 10% into the division plus 1 pixel, and each later graph shifts by
                // one bar width, e.g. a 50-pixel division with 20-pixel bars puts graph 0 at 6 and
                // graph 1 at 26.
                int position = jgraph.graphList.list.indexOf( g );
                g.pxOffset = (int)( 0.1 * divisionWidth ) + 1
                        + position * Graph.lineWidth;
            } else
                g.pxOffset = 0;

            List dpt = g.getDataPoints( );

            DataPoint p;

            for ( int i = 0; i < nbPoints; i++ ) {
                p = (DataPoint)dpt.get( i );

                if ( !jgraph.effectiveXYGraph )
                    pt[0][i] = (int)Math.rint( defaultAxisXOrigin + i
                            * divisionWidth + g.pxOffset );

                else
                    pt[0][i] = (int)Math.rint( defaultAxisXOrigin + xScaleFactor
                            * ( p.getX( ) - graphXMin ));

                pt[1][i] = (int)Math.rint( defaultAxisYOrigin - yScaleFactor
                        * ( p.getY( ) - graphYMin ));
            }

            // baselineY is the pixel of Y = 0: with graphYMin -50 and yScaleFactor 2, it lies 100
            // pixels above the bottom, and with graphYMin 0 it lies on the bottom edge.
            Graph.baselineX =  (int)Math.rint( defaultAxisXOrigin + xScaleFactor * ( graphXMin ));
            Graph.baselineY =  (int)Math.rint( defaultAxisYOrigin + yScaleFactor * ( graphYMin ));

            if ( thefill ) {
                pt[0][nbPoints] = pt[0][nbPoints - 1];
                pt[0][nbPoints + 1] = pt[0][0];
                pt[1][nbPoints] = pt[1][nbPoints + 1] = Graph.baselineY;
                
            }

        }

        return pt;
    }

    /**
     * Offsets from the origin to the zero lines, used only when zero lies strictly inside the
     * plot, e.g. graphXMin -5 with xScaleFactor 40 gives zx = 200 if the width exceeds 200. zy is
     * negative because up is negative in pixels.
     */
    final int[] getAxisOffsets() {
        int zx = 0;
        int zy = 0;
        int s;

        s = -(int)Math.rint( xScaleFactor * graphXMin );
        if ( s > 0 && s < graphRectangle.width )
            zx = s;

        s = -(int)Math.rint( yScaleFactor * graphYMin );
        if ( s > 0 && s < graphRectangle.height )
            zy = -s;

        return new int[] { zx, zy };
    }

    /**
     * Same inverse mapping as getCursorLabels, without rounding or attraction.
     */
    final java.awt.geom.Point2D toDataPoint( java.awt.Point cursor ) {

        return new java.awt.geom.Point2D.Double( graphXMin + ( cursor.x - graphRectangle.x )
                / xScaleFactor, graphYMax - ( cursor.y - graphRectangle.y )
                / yScaleFactor );
    }

    /**
     * The origin is the data-space top-left corner: the smaller pixel Y maps to the larger data Y.
     * Width and height are always non-negative data spans.
     */
    final java.awt.geom.Rectangle2D toDataRectangle( java.awt.Point start,
            java.awt.Point end ) {
        return new java.awt.geom.Rectangle2D.Double( graphXMin + ( Math.min( start.x, end.x ) - graphRectangle.x )
                / xScaleFactor, graphYMax - ( Math.min( start.y, end.y ) - graphRectangle.y )
                / yScaleFactor, Math.abs( start.x - end.x ) / xScaleFactor,
                Math.abs( start.y - end.y ) / yScaleFactor );
    }

    /**
     * Inverse of toDataRectangle: the rectangle's Y is read as its top (largest) data value, and
     * each coordinate is rounded to whole pixels.
     */
    final java.awt.geom.Rectangle2D toPixelRectangle( java.awt.geom.Rectangle2D dataRect ) {
        return new java.awt.geom.Rectangle2D.Double( (int)Math.rint( ( dataRect.getX( ) - graphXMin )
                * xScaleFactor ) + graphRectangle.x, -(int)Math.rint( ( dataRect.getY( ) - graphYMax )
                * yScaleFactor ) + graphRectangle.y, (int)Math.rint( dataRect
                .getWidth( ) * xScaleFactor ), (int)Math.rint( dataRect
                .getHeight( ) * yScaleFactor ) );
    }
    
    /**
     * Rounds each axis separately, so converting back with toDataPoint can differ by up to one
     * pixel's worth of data.
     */
    final java.awt.Point toPixelPoint( java.awt.geom.Point2D dataPoint ) {
        return new java.awt.Point( (int)Math.rint( ( dataPoint.getX( ) - graphXMin )
                * xScaleFactor ) + graphRectangle.x, -(int)Math.rint( ( dataPoint.getY( ) - graphYMax )
                * yScaleFactor ) + graphRectangle.y);
    }

    /**
     * Fixed at construction from the screen width; resizing the component does not change it.
     */
    public final double getXMaxZoomFactor( ) {
        return xMaxZoomFactor;
    }

    public final double getYMaxZoomFactor( ) {
        return yMaxZoomFactor;
    }

}
