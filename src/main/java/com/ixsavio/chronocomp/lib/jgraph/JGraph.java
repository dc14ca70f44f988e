/*
 * Swing component that plots the series held in a GraphList, handing layout, coordinate conversion
 * and label text to a Screen. Setters change fields, set propertyChanged and usually repaint; axis
 * changes also raise updateScrolls, which paint consumes to resync the optional scroll bars with
 * the axis window inside the zoom-out bounds fixed by enableScaleOne. paint takes one of three
 * paths: a grid of pie charts, cumulative plots that drawGraphs builds from running sums of the
 * main list, or the plain path. The plain path first applies a finished drag selection as a zoom,
 * then draws legend, axes, clipped series, data labels, selection marks and the drag rectangle.
 * Mouse listeners fill the cursor, selection and delta labels, record the drag in static fields
 * shared by every instance, and zoom around the pointer on wheel turns, while tableChanged
 * rebuilds already bound graphs from a TableModel whose first column holds x values.
 */
package com.ixsavio.chronocomp.lib.jgraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A component for graphing data.<P>
 *
 * Multiple sets of data can be displayed on a scalable x-y axis,
 * as lines, dots, samples, bars, areas, pie charts, cumulative plots
 * or cumulative areas.<p>
 *
 * The graphs are managed by a GraphList, which is reached
 * through the JGraph interface.<p>
 */
@SuppressWarnings("unused")
public class JGraph extends JComponent implements TableModelListener {

	 final String separator       = "   ";
     final String version         = "JGraph V4.0";

     Color  axisColor            = Color.black;                  // default line axis color
     Color  valuesColor;
     Color  gridColor            = Color.lightGray;              // default line grid color
     Color  gridLabelsColor      = new Color(102,102,153);       // default grid text color
     /**
      * When true, drawAxes shifts the axis lines and ticks by the offsets from
      * Screen.getAxisOffsets; unit and axis labels follow only when unitsNearAxis is also set.
      */
     boolean axisOnOrigin;                                       // whether to display axis on origin, starting (0,0)
     GraphStyle graphStyle        = GraphStyle.LINE;             // graph style
     String legend;                                              // legend title
     boolean localized;                                          // whether float point is localized, default=false
     /**
      * A graph whose own pointSize is negative falls back to this value, and drawPoints turns 0
      * into 1; setSmallPointSize sets it to 3.
      */
     int pointSize;                                              // point size, 0 or default is 1 pixel points
     boolean printTrueColors;
     boolean showBorder;                                         // whether to display the border
     boolean showGrid;                                           // whether to display the rect grid
     boolean showLegend;                                         // whether to display showLegend, default=false
          private boolean showLegendRect = true;                 // whether to display showLegend rectangle, default=true
     boolean showValues;                                         // whether to display values on mouse point, default is true
     String title;                                               // graph title displayed at top of panel

     boolean xyGraph;                                            // whether graphed data includes both x & y points
     /**
      * Recomputed by setXYGraph; the mouse handlers read it to decide whether x and dx values
      * appear in the labels, and drawGraphs passes its negation to Graph.sum.
      */
     boolean effectiveXYGraph;                                   // effective XY graph (not in PIE and BAR)
     /**
      * When both this and yAutoScale are true, mousePressed records no drag start, so no drag
      * selection can begin; updateScrollBars also shows a full-range bar for an auto-scaled axis.
      */
     boolean xAutoScale;                                         // whether x axis is auto scaled
     boolean xAdjustScale;
     /**
      * Infinite values, the constructor and reset default, mark an axis limit as unset;
      * enableScaleOne replaces an infinite limit with the Screen's computed limit.
      */
     double  xAxisMax;                                           // max x value of axis
     double  xAxisMin;                                           // min x value of axis
     int     xNumTicks;                                          // number of ticks on axis
     String  xUnit;                                              // axis x unit label

     int     yNumTicks;                                          // number of ticks on axis
     double  yAxisMin;                                           // min y value of axis
     double  yAxisMax;                                           // max y value of axis
     boolean yAutoScale;                                         // whether y is auto scaled
     boolean yAdjustScale;
     String  yUnit;                                              // axis y unit label

     /**
      * When true, drawDataLabels boxes a label at every point, drawPieSlice tags each slice with
      * its percentage, and the LINE_DOT styles draw their points even at a one-pixel size.
      */
     boolean showDataLabels;


     boolean showXAxis = true;                                   // showXAxis default display
     boolean showYAxis = true;                                   // showYAxis default display


     private Border valuesBorder;

     private boolean xValueRound = true;
     private boolean yValueRound = true;

     /**
      * The last drag selection rectangle in data coordinates.
      */
     private static Rectangle2D dragRect;

     /**
      * Per-instance copy of the released selection in data units; the plain paint path zooms to it
      * once and then sets it to null, and otherwise converts it back to pixels to draw the
      * selection rectangle.
      */
     private Rectangle2D dragSelectionRect2D;

     /**
      * The start and end points of the mouse drag, in pixels.
      */
     static Point dragStart;
     /**
      * dragStart and dragEnd are static, so all JGraph instances share one drag; dragEnd is null
      * from the first drag event until the second, which keeps paint's dragOK false during that
      * gap.
      */
     static Point dragEnd;

     /**
      * The graph component owning the current drag.
      */
     private static JGraph dragOwner;

     /**
      * True from the first mouseDragged event until mouseReleased; while it is set, paint draws
      * the live rectangle from the pixel drag points and does not zoom.
      */
     boolean dragging;

     /**
      * Text pieces for the three value labels; the mouse handlers reset the cursor and delta
      * strings to null before each lookup so that a non-XY graph leaves the x parts null.
      */
     private String xCursorValue;
     private String yCursorValue;
     private String xCursorSelectedValue;
     private String yCursorSelectedValue;
     private String dxCursorValue;
     private String dyCursorValue;

     boolean propertyChanged;

	 /**
	  * Returns the instance on which the current drag began, or null when no drag runs or after a
	  * zoom, cancelDrag, reset or disabling of both drag directions cleared it.
	  */
	 public static JGraph getDragOwner() {
	  return dragOwner;
	 }

	  public static boolean isDragActive() {
	     return false;
	  }

	  /**
	   * Either bar may be null, and updateScrollBars then skips that axis; the bars are synced at
	   * once and later at every paint that finds updateScrolls set.
	   */
	  public final void setScrollBars(JScrollBar horizBar, JScrollBar vertBar) {
	     jScrollBarHoriz = horizBar;
	     jScrollBarVert = vertBar;
	     updateScrollBars();
	  }

	  
	  /**
	   * Maps the axis window into the zoom-out range on a scale of 0 to factor*100; e.g.
	   * xMaxZoomInFactor 10 gives max 1000, and zoom-out x 0..100 with axis x 20..40 gives mult
	   * 10, range 200, position 200, arrow step 20.
	   */
	  private void updateScrollBars() {
	      GraphBounds axisBounds = null;
	      GraphBounds zoomOutBounds = null;
	      if(this.jScrollBarHoriz != null) {            // set horiz scroll
	          // The listener is detached while values are set, because setValues fires adjustment
	          // events that would feed these values back into setAxisBounds.
	          jScrollBarHoriz.removeAdjustmentListener(jScrollBarHorizListener);
	          // An auto-scaled axis, disabled scale one or an empty graph list shows the whole
	          // bar, so dragging it has no effect (the listeners act only when scaleOneIsSet).
	          if(this.xAutoScale || this.scaleOneIsSet == false || graphList.size() == 0) {
	              jScrollBarHoriz.setValues(0, 100, 0, 100);
	          } else {
	              axisBounds = getAxisBounds();
	              zoomOutBounds = this.getZoomOutBounds();
	              // With the default factor Integer.MAX_VALUE the product exceeds the int range,
	              // and the cast then saturates at Integer.MAX_VALUE.
	              int max = (int)Math.rint(this.xMaxZoomInFactor * 100.0);
	              double mult = max / (zoomOutBounds.maxX - zoomOutBounds.minX);
	              int xrange = (int)((axisBounds.maxX - axisBounds.minX) * mult);
	              // A window narrower than one scroll unit is kept at 1 so the bar keeps a visible
	              // thumb, and the arrow step is a tenth of the window but at least 1.
	              if(xrange <= 0) xrange = 1;
	              int blockIncrem = xrange / 10;
	              if(blockIncrem <= 0) blockIncrem = 1;

	              // compute left xpos
	              int xpos = (int)((axisBounds.minX - zoomOutBounds.minX) * mult);
	              // The thumb starts at the window's left edge, measured in scroll units from the
	              // zoom-out minimum.
	              jScrollBarHoriz.setValues(xpos, xrange , 0, max);
	              // A page click moves by one whole visible window, an arrow click by a tenth of
	              // it.
	              jScrollBarHoriz.setBlockIncrement(xrange);
	              jScrollBarHoriz.setUnitIncrement(blockIncrem);
	          }
	          jScrollBarHoriz.addAdjustmentListener(jScrollBarHorizListener);
	      }

	      if(this.jScrollBarVert != null) {            // set vert scroll
	         jScrollBarVert.removeAdjustmentListener(jScrollBarVertListener);
	         if(this.yAutoScale || this.scaleOneIsSet == false || graphList.size() == 0) {
	            jScrollBarVert.setValues(0, 100, 0, 100);
	         } else {
	            // Reuses the bounds already read for the horizontal bar; they are only null when
	            // that bar is absent or showed full range.
	            if(axisBounds == null) {
	               axisBounds = getAxisBounds();
	               zoomOutBounds = getZoomOutBounds();
	            }
	            int max = (int)Math.rint(this.yMaxZoomInFactor * 100.0);
	            double mult = max / (zoomOutBounds.maxY - zoomOutBounds.minY);
	            int yrange = (int)(Math.rint((axisBounds.maxY - axisBounds.minY) * mult));
	            if(yrange <= 0) yrange = 1;
	            int blockIncrem = yrange / 10;
	            if(blockIncrem <= 0) blockIncrem = 1;

	            // the vertical scroll bar grows downwards
	            int ypos = max - (int)((axisBounds.minY - zoomOutBounds.minY) * mult) - yrange;
	            jScrollBarVert.setValues(ypos, yrange , 0, max);
	            jScrollBarVert.setBlockIncrement(yrange);
	            jScrollBarVert.setUnitIncrement(blockIncrem);
	         }
	         jScrollBarVert.addAdjustmentListener(jScrollBarVertListener);
	      }
	  }

	  /**
	   * A zero-height zoom-out range gets 1 added to its max y, so the scroll code never divides
	   * by zero height; before enableScaleOne all four limits are infinite.
	   */
	  public final GraphBounds getZoomOutBounds() {
	     double maxY = this.zoomOutMaxY == this.zoomOutMinY ? this.zoomOutMaxY + 1d : this.zoomOutMaxY;
	     return new GraphBounds(this.zoomOutMinX, this.zoomOutMinY, this.zoomOutMaxX, maxY);
	  }

	  
	  /**
	   * Captures the current axis window, with the Screen's computed limits standing in for unset
	   * infinite ones, as the outermost zoom-out area; with no graphs the limits stay as they were
	   * but the flag is still set.
	   */
	  public final void enableScaleOne() {
	      if(this.graphList.size() != 0) {
	         this.zoomOutMaxX = this.xAxisMax == Double.POSITIVE_INFINITY ? this.screen.getXMax() : this.xAxisMax;
	         this.zoomOutMinX = this.xAxisMin == Double.NEGATIVE_INFINITY ? this.screen.getXMin() : this.xAxisMin;
	         this.zoomOutMaxY = this.yAxisMax == Double.POSITIVE_INFINITY ? this.screen.getYMax() : this.yAxisMax;
	         this.zoomOutMinY = this.yAxisMin == Double.NEGATIVE_INFINITY ? this.screen.getYMin() : this.yAxisMin;
	      }

	      this.scaleOneIsSet = true;
	      // No repaint happens here; the scroll bars are resynced at the next plain-path paint.
	      this.updateScrolls = true;
	  }

	  /**
	   * Returns the zoom-out limits to infinity, so wheel zoom-out is limited by the zoom factors
	   * again and the scroll bars show full range at the next plain-path paint.
	   */
	  public final void disableScaleOne() {
	     this.zoomOutMaxX = Double.POSITIVE_INFINITY;
	     this.zoomOutMinX = Double.NEGATIVE_INFINITY;
	     this.zoomOutMaxY = Double.POSITIVE_INFINITY;
	     this.zoomOutMinY = Double.NEGATIVE_INFINITY;
	     this.scaleOneIsSet = false;
	     this.updateScrolls = true;
	  }

	  /**
	   * The label for the cursor position (x,y).
	   */
	  JLabel cursorLabel = new JLabel();

	  /**
	   * The label for the selected position (x,y).
	   */
	  JLabel selectedLabel = new JLabel();

	  /**
	   * The label for the delta (dx,dy) between the two cursors.
	   */
	  JLabel deltaLabel = new JLabel();

	  /**
	   * The title label.
	   */
	  JLabel labelTitre = new JLabel();

	  /**
	   * Enable or disable the Grid Cross Over .
	   */
	  private boolean crossOverGrid = true;

	  /**
	   * The last selected graph on which the mouse is pointing on.
	   */
	  Graph selectedGraph;

	  /**
	   * The last selected position.
	   */
	  Point selectedPoint = new Point();
	  
	  /**
	   * Size of the crosshair drawn at selectedPoint in the plain paint path; halving gives arms
	   * of 10 pixels each way.
	   */
	  private Dimension selectedPointDimension = new Dimension(20,20);

	  /**
	   * The last valid data point index in the currently selected graph.
	   */
	  int selectedDataPointIndex;

	  /**
	   * The last valid data point made from the selectedDataPointIndex.
	   */
	  DataPoint selectedDataPoint;
	  
	  /**
	   * A second marker drawn as a diamond at selectedMarkPoint in the plain paint path; reset
	   * clears it.
	   */
	  Graph selectedMarkGraph;
	  Point selectedMarkPoint = new Point();
	  /**
	   * The diamond spans 10 by 10 pixels, 5 each way from the marked point.
	   */
	  private Dimension selectedMarkPointDimension = new Dimension(10,10);
	  
	  int selectedMarkDataPointIndex;   

	  /**
	   * With only x enabled, a drag's y is pinned to the plot top on press and to the bottom while
	   * moving, so the band spans the full height; the y flag mirrors this for x.
	   */
	  private boolean xDragSelectionEnable = true;

	  private boolean yDragSelectionEnable = true;

	  /**
	   * Enable zooming on the dragged selection area.
	   */
	  private boolean dragSelectionZoomEnable = true;

	  /**
	   *  Set the filled property to selection area.
	   */
	  private boolean dragSelectionFilled;

	  /**
	   * Set the color of selection area.
	   */
	  private Color dragSelectionColor = Color.LIGHT_GRAY;

	  /**
	   * Whether the drag selection zooms even when no data point lies inside it.
	   * Default is false.
	   */
	  private boolean dragSelectionOutside;

	  /**
	   *  Enable or disable the Wheel zooming  .
	   */
	  private boolean wheelZoomEnable = true;

	  /**
	   * The X Max Zoom in factor for zooming. Default is MAX_INT
	   */
	  private int xMaxZoomInFactor = Integer.MAX_VALUE;

	  /**
	   * The Y Max Zoom in factor for zooming. Default is MAX_INT
	   */
	  private int yMaxZoomInFactor = Integer.MAX_VALUE;

	  /**
	   * The X Max Zoom out factor for zooming. Default is 10
	   */
	  private int xMaxZoomOutFactor = 10;

	  /**
	   * The Y Max Zoom out factor for zooming. Default is 10
	   */
	  private int yMaxZoomOutFactor = 10;

	  /**
	   * Whether the zoom out bounds are set.
	   */
	  private boolean scaleOneIsSet;

	  /**
	   * The X Max Zoom out limit :  the maximum value of the zoomed out area for X.
	   */
	  private double zoomOutMaxX = Double.POSITIVE_INFINITY;

	  /**
	   * The X Min Zoom out limit :  the minimum  value of the zoomed out area for X
	   */
	  private double zoomOutMinX = Double.NEGATIVE_INFINITY;

	  /**
	   * The Y Max Zoom out limit :  the maximum value of the zoomed out area  for Y
	   */
	  private double zoomOutMaxY = Double.POSITIVE_INFINITY;

	  /**
	   * The Y Min Zoom out limit  :  the minimum  value of the zoomed out area for Y
	   */
	  private double zoomOutMinY = Double.NEGATIVE_INFINITY;

	  /**
	   * The vertical scrollbar.
	   */
	  JScrollBar jScrollBarVert;

	  /**
	   * The horizontal scrollbar.
	   */
	  JScrollBar jScrollBarHoriz;

	  /**
	   * The panel holding the value labels.
	   */
	  JPanel jPanel = new JPanel();
	  /**
	   * The GraphList object, see GraphList class definition.
	   */
	  GraphList mainGraphList = new GraphList();
	  /**
	   * Normally the same list as mainGraphList; drawGraphs points it at the cumulative list, and
	   * setGraphStyle points it back, so readers see summed values while a cumulative style is
	   * painted.
	   */
	  GraphList graphList = mainGraphList;
	  /**
	   * Null means the running sums must be rebuilt at the next cumulative paint;
	   * clearCumulGraphList clears and nulls it whenever data, style or XY mode changes.
	   */
	  GraphList cumulGraphList = null;


	   /**
	    * The screen object, see Screen class definition
	    */
	   private Screen screen = new Screen(this);

	  /**
	   * The x chart labels.
	   */
	   String[] xChartLabels;
	   /**
	    * Only takes effect with axisOnOrigin; then the unit texts and the x tick labels move with
	    * the shifted axes instead of staying at the plot edges.
	    */
	   private boolean unitsNearAxis;

	  /**
	   * Chooses which Graph subclass getOrCreateGraph builds; in PIE style any non-labeled choice
	   * is replaced by COLORED_LABELED.
	   */
	  private DataPointStyle dataPointStyle = DataPointStyle.COLORED_LABELED;

	  /**
	   * Only the plain paint path consumes this flag, so pie and cumulative paints leave it set.
	   */
	  private boolean updateScrolls; /// flag to notify we need to synchronize the scroll bars from values.


	    /**
	     * Turns a vertical bar position back into an axis window, inverting updateScrollBars: max
	     * 1000, zoom-out y 0..50, value 600 and visible 200 give minY = (1000 - 600 - 200) / 20 =
	     * 10.
	     */
	    AdjustmentListener jScrollBarVertListener = new AdjustmentListener() {
	       @Override
	       public final void adjustmentValueChanged(AdjustmentEvent event) {
	          if( JGraph.this.scaleOneIsSet) { // zoomed in, we need to move the graph, set new bounds
	             GraphBounds axisBounds = getAxisBounds();

	             GraphBounds zoomOutBounds = JGraph.this.getZoomOutBounds();

	              double mult = JGraph.this.jScrollBarVert.getMaximum() / (zoomOutBounds.maxY - zoomOutBounds.minY);
	              double minY = zoomOutBounds.minY + ((JGraph.this.jScrollBarVert.getMaximum() - event.getValue() - JGraph.this.jScrollBarVert.getVisibleAmount()) / mult);

	             // Keeping the current height makes scrolling pan the view rather than change the
	             // zoom.
	             double val = axisBounds.getHeight();
	             axisBounds.minY = minY;
	             axisBounds.maxY = minY + val;
	             // setAxisBounds ends in setYAxisMax, which raises updateScrolls and repaints, so
	             // the bars are resynced with their listeners detached.
	             JGraph.this.setAxisBounds(axisBounds);
	          }
	       }
	    };


	    /**
	     * Inverse of the horizontal mapping: zoom-out x 0..100 with max 1000 gives mult 10, so
	     * value 200 yields minX 20, and the previous width is kept.
	     */
	    AdjustmentListener jScrollBarHorizListener = new AdjustmentListener() {
	       @Override
	       public final void adjustmentValueChanged(AdjustmentEvent event) {
	          if(JGraph.this.scaleOneIsSet) { // zoomed in, we need to move the graph, set new bounds
	             GraphBounds axisBounds = getAxisBounds();

	             GraphBounds zoomOutBounds = JGraph.this.getZoomOutBounds();

	              double mult = JGraph.this.jScrollBarHoriz.getMaximum() / (zoomOutBounds.maxX - zoomOutBounds.minX);

	              double minX = zoomOutBounds.minX + (event.getValue() / mult);

	              double val = axisBounds.getWidth();
	              axisBounds.minX = minX;
	              axisBounds.maxX = minX + val;

	              JGraph.this.setAxisBounds(axisBounds);
	          }
	       }
	    };


	  /**
	   * Frame margin reported by getMargin; removeMargin sets it to 0.
	   */
	  private int margin = 5;

	  int extraMarginRight;

	  int extraMarginTop;

	  private static boolean needsReset;

	   /**
	    * Used by the three value labels and set on the Graphics at the start of every paint.
	    */
	   Font smallFont = new Font("Dialog", Font.PLAIN, 10);

	  /**
	   * The random color for each pie chart slices.
	   */
	  private boolean randomPieColors;

	  /**
	   * A dashed stroke for the selection rectangle drawing on graphics
	   */
	  private static final BasicStroke dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, new float[] {1f}, 0.0f);

	  /**
	   * Motion handler: moving updates the cursor and delta labels from the nearest values, and
	   * dragging tracks the selection rectangle and repaints only the area it touches.
	   */
	  private MouseMotionAdapter mouseMotionAdapter = new MouseMotionAdapter() {
	         // Mouse motion : set the value labels using the nearest values and show them.
		     @Override
		     public final void mouseMoved(MouseEvent mouseEvent) {
	            Point point = mouseEvent.getPoint();
	            // No values are shown for PIE style, with showValues off, or with no graphs.
	            if(JGraph.this.showValues && JGraph.this.graphStyle != GraphStyle.PIE && !JGraph.this.graphList.list.isEmpty()) {
	                   // Cleared first so a non-XY graph, which never fills the x parts, shows
	                   // only y.
	                   JGraph.this.yCursorValue = null;
	                   JGraph.this.xCursorValue = null;
	                   JGraph.this.dyCursorValue = null;
	                   JGraph.this.dxCursorValue = null;
	                   String[] values;
		               if(JGraph.this.screen.containsGraphPoint(point) && !JGraph.this.graphList.list.isEmpty()) {
		            	   // getCursorLabels returns x, y, dx and dy texts at indexes 0 to 3; the
		            	   // click handler passes true here instead of false.
		            	   values = JGraph.this.screen.getCursorLabels(point, false);
	                		
		                   // Both texts empty means no value was found, and the labels keep their
		                   // previous state.
		                   if(values[0].length() != 0 || values[1].length() != 0) {
		                       JGraph.this.yCursorValue = values[1];
		                       JGraph.this.dyCursorValue = values[3];
		                       if(JGraph.this.effectiveXYGraph) {
		                           JGraph.this.xCursorValue = values[0];
		                           JGraph.this.dxCursorValue = values[2];
		                       }

		                       // Without an x value the label shows three spaces and the y text.
		                       if(JGraph.this.xCursorValue == null) {
		                           JGraph.this.cursorLabel.setText("   " + JGraph.this.yCursorValue);
		                       } else
		                       {
		                           JGraph.this.cursorLabel.setText(JGraph.this.xCursorValue + "   " + JGraph.this.yCursorValue);
		                       }

		                       JGraph.this.cursorLabel.setVisible(true);
		                       // The delta label appears only when a delta text is non-empty; it
		                       // is not hidden otherwise.
		                       if(values[2].length() != 0 || values[3].length() != 0) {
		                           if(JGraph.this.dxCursorValue == null) {
		                               JGraph.this.deltaLabel.setText("   " + JGraph.this.dyCursorValue);
		                           } else
		                           {
		                               JGraph.this.deltaLabel.setText(JGraph.this.dxCursorValue + "   " + JGraph.this.dyCursorValue);
		                           }

		                           JGraph.this.deltaLabel.setVisible(true);
		                       }
		                   }
	               } else
	               {
	                   // Outside the plot rectangle both labels are hidden.
	                   JGraph.this.cursorLabel.setVisible(false);
	                   JGraph.this.deltaLabel.setVisible(false);
	               }

	            }
	         }

	         // Dragging: draw the selection rectangle into the graphics
	         @Override
	         public final void mouseDragged(MouseEvent mouseEvent) {
	            // Only drags whose source is this component count, and only when at least one drag
	            // direction is enabled.
	            if ( (JGraph.this.xDragSelectionEnable  || JGraph.this.yDragSelectionEnable) && mouseEvent.getSource() == JGraph.this) {
	               if (!JGraph.this.graphList.list.isEmpty()){
	                     Rectangle graphRectangle = JGraph.this.screen.getGraphRectangle();
	                     Point point = mouseEvent.getPoint();
	                     // 1st time dragging?
	                     if (!JGraph.this.dragging) {
	                           // First drag event: clears dragEnd so no rectangle is drawn until
	                           // the next event, and makes this instance the owner of the shared
	                           // drag.
	                           JGraph.this.dragging = true;
	                           if (JGraph.this.xDragSelectionEnable && !JGraph.this.yDragSelectionEnable)
	                               point.y = graphRectangle.y;
	                           else if (!JGraph.this.xDragSelectionEnable && JGraph.this.yDragSelectionEnable)
	                               point.x = graphRectangle.x;

	                           JGraph.dragEnd = null;

	                           JGraph previousOwner = JGraph.getDragOwner();

	                           JGraph.dragOwner = JGraph.this;

	                           if (previousOwner != null) {
	                              JGraph.isDragActive();
	                           }
	                     } else {
	                           // dragging is still in action
	                           if (!JGraph.this.screen.containsGraphPoint(JGraph.dragStart)) {
	                                 // A drag that began outside the plot rectangle loses its
	                                 // owner, so no rectangle is repainted while the mouse moves.
	                                 JGraph.dragOwner = null;
	                           } else {
	                                 // compute drag display area
	                                 Point oldPoint = JGraph.dragEnd;

	                                 // Clamps x into the plot; with only y selection enabled x is
	                                 // forced to the right edge, which with the start pinned left
	                                 // makes the band span the full width.
	                                 if (point.x < graphRectangle.x) {
	                                       point.x = graphRectangle.x;
	                                 } else if ( JGraph.this.yDragSelectionEnable && !JGraph.this.xDragSelectionEnable
	                                         || point.x > graphRectangle.x + graphRectangle.width) {
	                                       point.x = graphRectangle.x + graphRectangle.width;
	                                 }

	                                 // Same clamp for y; with only x selection enabled y goes to
	                                 // the bottom edge, matching the start pinned to the top.
	                                 if (point.y < graphRectangle.y) {
	                                       point.y = graphRectangle.y;
	                                 } else if (JGraph.this.xDragSelectionEnable && !JGraph.this.yDragSelectionEnable
	                                         || point.y > graphRectangle.y + graphRectangle.height) {
	                                       point.y = graphRectangle.y + graphRectangle.height;
	                                 }
	                                 JGraph.dragEnd = point;
	                                 if (JGraph.getDragOwner() != null) {
	                                       // The rectangle is padded by one pixel on every side so
	                                       // the outline's edge pixels are repainted too.
	                                       int width = Math.abs(JGraph.dragStart.x - JGraph.dragEnd.x) + 2;
	                                       int height = Math.abs(JGraph.dragStart.y - JGraph.dragEnd.y) + 2;
	                                       int left = Math.min(JGraph.dragStart.x, JGraph.dragEnd.x) - 1;
	                                       int top = Math.min(JGraph.dragStart.y, JGraph.dragEnd.y) - 1;
	                                       Rectangle newRect = new Rectangle(left, top, width, height);
	                                       // The union with the previous rectangle makes the
	                                       // repaint erase the old outline when the selection
	                                       // shrinks.
	                                       if (oldPoint != null) {
	                                             width = Math.abs(JGraph.dragStart.x - oldPoint.x) + 2;
	                                             height = Math.abs(JGraph.dragStart.y - oldPoint.y) + 2;
	                                             left = Math.min(JGraph.dragStart.x, oldPoint.x) - 1;
	                                             top = Math.min(JGraph.dragStart.y, oldPoint.y) - 1;
	                                             Rectangle oldRect = new Rectangle(left, top, width, height);
	                                             newRect = newRect.union(oldRect);
	                                       }
	                                       // remove previous drawing
	                                       Dimension ownerSize = JGraph.getDragOwner().getSize();
	                                       // The repaint area is clipped to the owner's own size.
	                                       Rectangle repaintArea = newRect.intersection(new Rectangle(ownerSize));
	                                       JGraph.getDragOwner().repaint(repaintArea);
	                                       // Pauses the event thread 10 ms per drag event; any
	                                       // exception from the sleep is ignored.
	                                       try {
	                                             Thread.sleep(10L);
	                                       } catch(Exception e) {
	                                       }
	                                 }
	                           }
	                     }
	               }
	            }
	         }
	      };



	  /**
	   * Button, wheel and pointer handler: release ends a drag as a data rectangle, clicks cancel
	   * or select, press records the drag start, and wheel turns zoom.
	   */
	  private MouseAdapter mouseAdapter = new MouseAdapter() {
	         // Mouse released: stop dragging, compute selection rect2D in data coordinates
	         @Override
	         public final void mouseReleased(MouseEvent mouseEvent) {
	            // A release finishes a drag only if mousePressed stored a start, which it skips
	            // when both axes auto scale.
	            if (JGraph.this.dragging && JGraph.dragStart != null ) {
	               Point point = mouseEvent.getPoint();
	               Rectangle graphRectangle = JGraph.this.screen.getGraphRectangle();
	               // Applies the same clamping as mouseDragged so the final rectangle matches the
	               // one drawn.
	               if(point.x < graphRectangle.x) {
	                  point.x = graphRectangle.x;
	               } else if (JGraph.this.yDragSelectionEnable && !JGraph.this.xDragSelectionEnable
		                         || point.x > graphRectangle.x + graphRectangle.width) {
	                  point.x = graphRectangle.x + graphRectangle.width;
	               }

	               if(point.y < graphRectangle.y) {
	                  point.y = graphRectangle.y;
	               } else if(JGraph.this.xDragSelectionEnable && !JGraph.this.yDragSelectionEnable
		                         || point.y > graphRectangle.y + graphRectangle.height) {
	                  point.y = graphRectangle.y + graphRectangle.height;
	               }

	               JGraph.dragEnd = point;
	               // The data rectangle keeps the top (largest) y in its y field; paint derives
	               // the bottom as y minus height.
	               JGraph.dragRect = JGraph.this.screen.toDataRectangle(JGraph.dragStart, JGraph.dragEnd);

	               // The static copy is shared by all instances, while paint reads this
	               // per-instance copy.
	               JGraph.this.dragSelectionRect2D = JGraph.dragRect;
	               JGraph.this.dragging = false;
	               // updateScrolls asks the next paint to resync the bars after it applies the
	               // zoom.
	               if(JGraph.this.xDragSelectionEnable || JGraph.this.yDragSelectionEnable) {
	                  JGraph.this.updateScrolls = true;  // ask for update at next paint operation
	                  JGraph.this.repaint();
	               }

	            }
	         }

	         // Mouse clicked: the right button cancels the zoom, the left button selects the nearest values
	         @Override
	         public final void mouseClicked(MouseEvent mouseEvent) {
	             int modifiers;
	             // getModifiers must equal the mask exactly, so clicks with modifier keys held
	             // down do neither action.
	             if ((modifiers = mouseEvent.getModifiers()) == MouseEvent.BUTTON3_MASK) { // right button, cancel zoom
	                 // Right click clears the selection and the stored drag rectangle but leaves
	                 // the axis window as it is.
	                 JGraph.this.cancelDrag();
	                 return ;
	             }
	             if(modifiers == MouseEvent.BUTTON1_MASK) {
	                  String[] values;
	                  Point point = mouseEvent.getPoint();

	                  if(JGraph.this.showValues && JGraph.this.graphStyle != GraphStyle.PIE && !JGraph.this.graphList.list.isEmpty()) {
	                    if(JGraph.this.screen.containsGraphPoint(point)&& !JGraph.this.graphList.list.isEmpty()) {
	                        // The true flag is the selecting variant of the lookup used by
	                        // mouseMoved.
	                        values = JGraph.this.screen.getCursorLabels(point, true);
	                        if(values[0].length() != 0 || values[1].length() != 0) {
	                            // Non-XY graphs show an empty x part in the selection and delta
	                            // labels.
	                            JGraph.this.xCursorSelectedValue = JGraph.this.effectiveXYGraph ? values[0] : "";
	                            JGraph.this.yCursorSelectedValue = values[1];
	                            JGraph.this.dxCursorValue = JGraph.this.effectiveXYGraph ? values[2] : "";
	                            JGraph.this.dyCursorValue = values[3];
	                            JGraph.this.selectedLabel.setText(JGraph.this.xCursorSelectedValue + "   " + JGraph.this.yCursorSelectedValue);
	                            JGraph.this.selectedLabel.setVisible(true);
	                            JGraph.this.deltaLabel.setText(JGraph.this.dxCursorValue + "   " + JGraph.this.dyCursorValue);
	                            JGraph.this.deltaLabel.setVisible(true);
	                            // Repaints so paint draws the selection marks.
	                            JGraph.this.repaint();
	                        }
	                    }
	                  }

	               }
	            }

	         // Mouse pressed : store the starting point of the drag
	         @Override
	         public final void mousePressed(MouseEvent mouseEvent) {
	            Point point = mouseEvent.getPoint();

	            Rectangle graphRectangle = JGraph.this.screen.getGraphRectangle();
	            // With x not auto scaled and only x selection enabled, the start is pinned to the
	            // plot top; the mirrored case pins it to the left edge.
	            if(!JGraph.this.xAutoScale && JGraph.this.xDragSelectionEnable && !JGraph.this.yDragSelectionEnable) {
	               point.y = graphRectangle.y;
	            } else if(!JGraph.this.yAutoScale && !JGraph.this.xDragSelectionEnable && JGraph.this.yDragSelectionEnable)
	            {
	               point.x = graphRectangle.x;
	            }

	            // no drag when both axes are auto scaled
	            if(JGraph.this.xAutoScale && JGraph.this.yAutoScale) {
	               // A null start blocks both mouseReleased and paint's dragOK.
	               JGraph.dragStart = null;
	            } else {
	               JGraph.dragStart = point;
	            }
	         }

	         // Mouse entered : change cursor shape
	         @Override
	         public final void mouseEntered(MouseEvent mouseEvent) {
	            // The crosshair cursor is set only when showValues is on and only if it is not set
	            // already.
	            if(JGraph.this.showValues && JGraph.this.getCursor().getType() != Cursor.CROSSHAIR_CURSOR) {
	               JGraph.this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	            }
	         }

	         // Mouse exited : clear the cursor values and reset the cursor
	         @Override
	         public final void mouseExited(MouseEvent mouseEvent) {
	            // Leaving the component clears the cursor strings, hides all three labels, drops
	            // the selection and restores the default cursor.
	            JGraph.this.yCursorValue = null;
	            JGraph.this.xCursorValue = null;
	            JGraph.this.dyCursorValue = null;
	            JGraph.this.dxCursorValue = null;
	            JGraph.this.cursorLabel.setVisible(false);
	            JGraph.this.selectedLabel.setVisible(false);
	            JGraph.this.deltaLabel.setVisible(false);
	            JGraph.this.clearSelection();
	            JGraph.this.setCursor(Cursor.getDefaultCursor());
	         }

	         // Mouse wheel : zoom in or out around the cursor
	         @Override
	         public final void mouseWheelMoved(MouseWheelEvent mouseEvent) {
	            // Wheel turns inside a non-empty plot refresh the value labels like mouseMoved,
	            // then zoom around the pointer; the zoom runs even when showValues is off.
	            if(JGraph.this.wheelZoomEnable) {
	               Point mousePoint = mouseEvent.getPoint();
	               if(JGraph.this.screen.containsGraphPoint(mousePoint) && !JGraph.this.graphList.list.isEmpty()) {
	                  if(JGraph.this.showValues && JGraph.this.graphStyle != GraphStyle.PIE && !JGraph.this.graphList.list.isEmpty()) {
	                     String[] values;
	                     JGraph.this.yCursorValue = null;
	                     JGraph.this.xCursorValue = null;
	                     JGraph.this.dyCursorValue = null;
	                     JGraph.this.dxCursorValue = null;
	                     if(JGraph.this.screen.containsGraphPoint(mousePoint) && !JGraph.this.graphList.list.isEmpty()) {
	                         values = JGraph.this.screen.getCursorLabels(mousePoint, false);

	                         if(values[0].length() != 0 || values[1].length() != 0) {
	                             JGraph.this.yCursorValue = values[1];
	                             JGraph.this.dyCursorValue = values[3];
	                             if(JGraph.this.effectiveXYGraph) {
	                                 JGraph.this.xCursorValue = values[0];
	                                 JGraph.this.dxCursorValue = values[2];
	                             }

	                             if(JGraph.this.xCursorValue == null) {
	                                 JGraph.this.cursorLabel.setText("   " + JGraph.this.yCursorValue);
	                             } else
	                             {
	                                 JGraph.this.cursorLabel.setText(JGraph.this.xCursorValue + "   " + JGraph.this.yCursorValue);
	                             }

	                             JGraph.this.cursorLabel.setVisible(true);
	                             if(values[2].length() != 0 || values[3].length() != 0) {
	                                 if(JGraph.this.dxCursorValue == null) {
	                                     JGraph.this.deltaLabel.setText("   " + JGraph.this.dyCursorValue);
	                                 } else
	                                 {
	                                     JGraph.this.deltaLabel.setText(JGraph.this.dxCursorValue + "   " + JGraph.this.dyCursorValue);
	                                 }
	                                 JGraph.this.deltaLabel.setVisible(true);
	                             }
	                         }
	                     } else
	                      {
	                         JGraph.this.cursorLabel.setVisible(false);
	                         JGraph.this.deltaLabel.setVisible(false);
	                     }
	                  }
	                  // After the cursor labels, the selection label is refreshed from
	                  // Screen.getSelectedLabels using the same index layout.
	                  if(JGraph.this.showValues && JGraph.this.graphStyle != GraphStyle.PIE && !JGraph.this.graphList.list.isEmpty()) {
	                        String[] values = JGraph.this.screen.getSelectedLabels();
	                        if(values[0].length() != 0 || values[1].length() != 0) {
	                           JGraph.this.xCursorSelectedValue = JGraph.this.effectiveXYGraph ? values[0] : "";
	                           JGraph.this.yCursorSelectedValue = values[1];
	                           JGraph.this.dxCursorValue = JGraph.this.effectiveXYGraph ? values[2] : "";
	                           JGraph.this.dyCursorValue = values[3];
	                           JGraph.this.selectedLabel.setText(JGraph.this.xCursorSelectedValue + "   " + JGraph.this.yCursorSelectedValue);
	                           JGraph.this.selectedLabel.setVisible(true);
	                           if(values[2].length() != 0 || values[3].length() != 0) {
	                              JGraph.this.deltaLabel.setText(JGraph.this.dxCursorValue + "   " + JGraph.this.dyCursorValue);
	                              JGraph.this.deltaLabel.setVisible(true);
	                           }
	                        }
	                  }

	                  //  WheelZoom
	                     Point2D doublePoint = JGraph.this.screen.toDataPoint(mousePoint);
	                     // The pointer in data units is the fixed point of the zoom.
	                     double mouseX = doublePoint.getX();
	                     double mouseY = doublePoint.getY();
	                     double newXMax = JGraph.this.screen.getXMax();
	                     double newXMin = JGraph.this.screen.getXMin();
	                     double newYMax = JGraph.this.screen.getYMax();
	                     double newYMin = JGraph.this.screen.getYMin();
	                     // Rotation is clamped to -4..4, so one event changes a span by at most 40
	                     // percent.
	                     int wheelRotation = mouseEvent.getWheelRotation();
	                     if(wheelRotation > 4) {
	                        wheelRotation = 4;
	                     } else if(wheelRotation < -4) {
	                        wheelRotation = -4;
	                     }

	                     // positive rotation shrinks the bounds around the cursor, negative expands them
	                     double mult = 0.1 * (wheelRotation);

	                     // Each bound moves toward the pointer by mult of its distance: x 0..100,
	                     // pointer 40, rotation 1 gives 4..94, keeping the pointer at 40 percent;
	                     // rotation -2 gives -8..112.
	                     double newXmax = newXMax - mult * (newXMax - mouseX);
	                     double newXmin = newXMin + mult * (mouseX - newXMin);
	                     double newYmax = newYMax - mult * (newYMax - mouseY);
	                     double newYmin = newYMin + mult * (mouseY - newYMin);
	                     // Ratio of the data span to the new span, e.g. data 0..100 viewed as
	                     // 4..94 gives 100 / 90 = 1.11.
	                     double zoomedXLinearSize = (JGraph.this.graphList.getXMax() - JGraph.this.graphList.getXMin()) / (newXmax -newXmin);
	                     double zoomedYLinearSize = (JGraph.this.graphList.getYMax() - JGraph.this.graphList.getYMin()) / (newYmax -newYmin);
	                     // Zoom-in caps come from the Screen, lowered to xMaxZoomInFactor and
	                     // yMaxZoomInFactor.
	                     double maxzoom = JGraph.this.screen.getXMaxZoomFactor();
	                     double maxyzoom = JGraph.this.screen.getYMaxZoomFactor();
	                     if(wheelRotation > 0) {  // zoom in
	                        // reached ?
	                        if(maxzoom > JGraph.this.xMaxZoomInFactor) {
	                           maxzoom = JGraph.this.xMaxZoomInFactor;
	                        }
	                        if(maxyzoom > JGraph.this.yMaxZoomInFactor) {
	                           maxyzoom = JGraph.this.yMaxZoomInFactor;
	                        }
	                        // Past the cap the old axis fields, possibly infinite, are kept for
	                        // that axis, so the step is ignored rather than shortened.
	                        if(zoomedXLinearSize > maxzoom) {
	                           newXmax = JGraph.this.xAxisMax;
	                           newXmin = JGraph.this.xAxisMin;
	                        }
	                        if(zoomedYLinearSize > maxyzoom) {
	                           newYmax = JGraph.this.yAxisMax;
	                           newYmin = JGraph.this.yAxisMin;
	                        }
	                     } else {
	                        // reached ?
	                        if(maxzoom > JGraph.this.xMaxZoomOutFactor) {
	                           // Zoom-out caps are the Screen's factors lowered to the zoom-out
	                           // factors, 10 by default.
	                           maxzoom = JGraph.this.xMaxZoomOutFactor;
	                        }
	                        if(maxyzoom > JGraph.this.yMaxZoomOutFactor) {
	                           maxyzoom = JGraph.this.yMaxZoomOutFactor;
	                        }
	                        // With scale one on, each bound is clipped to the zoom-out limits on
	                        // its own, so the view can get narrower on one side.
	                        if(JGraph.this.scaleOneIsSet) {
	                           if(newXmax > JGraph.this.zoomOutMaxX) {
	                              newXmax = JGraph.this.zoomOutMaxX;
	                           }
	                           if (newXmin < JGraph.this.zoomOutMinX) {
	                              newXmin = JGraph.this.zoomOutMinX;
	                           }
	                           if(newYmax > JGraph.this.zoomOutMaxY) {
	                              newYmax = JGraph.this.zoomOutMaxY;
	                           }
	                           if (newYmin < JGraph.this.zoomOutMinY) {
	                              newYmin = JGraph.this.zoomOutMinY;
	                           }
	                        } else {
	                           // Otherwise a step is refused when the view would exceed the data
	                           // span by more than the cap, e.g. cap 10 forbids a ratio below 0.1.
	                           if(zoomedXLinearSize < 1.0 /  maxzoom) {
	                              newXmax = JGraph.this.xAxisMax;
	                              newXmin = JGraph.this.xAxisMin;
	                           }
	                           if(zoomedYLinearSize < 1.0 / maxyzoom) {
	                              newYmax = JGraph.this.yAxisMax;
	                              newYmin = JGraph.this.yAxisMin;
	                           }
	                        }
	                     }
	                     // All four limits are written even when unchanged, and the repaint lays
	                     // out with them.
	                     JGraph.this.xAxisMax = newXmax;
	                     JGraph.this.xAxisMin = newXmin;
	                     JGraph.this.yAxisMax = newYmax;
	                     JGraph.this.yAxisMin = newYmin;

	                     JGraph.this.propertyChanged = true; // repaint
	                     JGraph.this.updateScrolls = true;
	                     JGraph.this.repaint();
	               }
	            }
	         }
	      };



	   /**
	    * Creates a graph component.
	    */
	   public JGraph() {
	      super();

	      // One row of three cells holds the cursor, selection and delta labels.
	      this.jPanel.setLayout(new GridLayout(1, 3	));
	      this.xAutoScale = true; // default auto scale
	      this.xAxisMin = Double.NEGATIVE_INFINITY; // default axis
	      this.xAxisMax = Double.POSITIVE_INFINITY;
	      this.yAxisMin = Double.NEGATIVE_INFINITY; // default axis
	      this.yAxisMax = Double.POSITIVE_INFINITY;
	      this.showGrid = true;
	      this.showBorder = true;
	      this.showValues = true;
	      this.xNumTicks = 5;
	      this.yNumTicks = 5;
	      // Initial size before any layout manager resizes the component.
	      this.setSize(123, 108);
	      this.cursorLabel.setFont(this.smallFont);
	      this.selectedLabel.setFont(this.smallFont);
	      this.deltaLabel.setFont(this.smallFont);

	      this.jPanel.add(this.cursorLabel); //->display X, Y values
	      this.jPanel.add(this.selectedLabel);
	      this.jPanel.add(this.deltaLabel);
	      this.add(this.labelTitre);
	      this.add(this.jPanel);

	      // title label font
	      this.labelTitre.setFont(new Font("Dialog", Font.BOLD, 14));

	      // The value labels stay hidden until mouse activity fills them.
	      this.cursorLabel.setVisible(false);
	      this.selectedLabel.setVisible(false);
	      this.deltaLabel.setVisible(false);
	      try {

	         // mouseAdapter overrides both button and wheel methods, so it is registered as both
	         // listeners.
	         this.addMouseMotionListener(mouseMotionAdapter);
	         this.addMouseWheelListener(mouseAdapter);
	         this.addMouseListener(mouseAdapter);
	      } catch(Exception e) {

	         e.printStackTrace();
	      }
	   }


	   /**
	    * Clear the selected graph.
	    * Set the selected graph to null and hide the selection labels.
	    */
	   private void clearSelection() {
	      // Hides the selection and delta labels but leaves the cursor label visible.
	      this.selectedGraph = null;
	      this.selectedLabel.setVisible(false);
	      this.deltaLabel.setVisible(false);
	      this.repaint();
	   }

	   /**
	    * Returns an int[2][n] representing the n points of 'graph',
	    * where int[0][] is the array of x coordinates,
	    * and int[1][] is the array of y coordinates,
	    * in the pixel coordinate system of this component.
	    */
	   public final int[][] getGraphPixels(Graph graph) {
	       // Delegates to Screen with false, where paint passes true; the result is in this
	       // component's pixel space.
	       return this.screen.computePixelPoints(graph, false);
	   }

	   @Override
	   public void tableChanged(TableModelEvent event) {
	            // Rebuilds graphs from a TableModel: column 0 holds x values, and each later
	            // column replaces the points of the graph that mainGraphList.matches binds to it.
	            Object source = null;
	            if( (source = event.getSource()) instanceof TableModel) {
	              TableModel model = (TableModel)source;
	              int col = model.getColumnCount();
	              int rows = model.getRowCount();
	              // An empty model changes no graph, but the repaint below still happens.
	              if(rows != 0 && col != 0) { // at least one column (for the x values)
	                  double val = 0;
	                  double[] x_points = new double[rows];
	                  // Counts non-empty cells per column, so empty cells compact the arrays: x
	                  // 1,2,3 with y 5,"",7 gives x [1,2,3], y [5,7] and points (1,5),(2,7).
	                  int[] indices = new int[col];
	                  for(int col_index = 0; col_index < col; col_index++) {
	                      double y_points[] = new double[rows];
	                      for(int row_index = 0; row_index < rows; row_index++) {
	                          Object valobj;
	                          if((valobj = model.getValueAt(row_index, col_index)) != null) {
	                              try {
	                                  if(valobj instanceof String) {
	                                      if(((String)valobj).length() == 0) {
	                                          // An empty string is marked with Double.MAX_VALUE,
	                                          // so a cell holding that exact value is skipped as
	                                          // well.
	                                          val = Double.MAX_VALUE;
	                                      } else {
	                                          // Unlocalized text goes through Double parsing;
	                                          // localized text through the default locale's
	                                          // NumberFormat.
	                                          if(this.localized == false) {
	                                              val = (new Double((String)valobj)).doubleValue();
	                                          } else {
	                                              val = ((DecimalFormat)NumberFormat.getNumberInstance()).parse((String)valobj).doubleValue();
	                                          }
	                                      }
	                                  } else if(valobj instanceof Double) {
	                                      val = (Double)valobj;
	                                  } else if(valobj instanceof Integer) {
	                                      val = ((Integer)valobj).intValue();
	                                  } else if(valobj instanceof Long) {
	                                      val = ((Long)valobj).longValue();
	                                  }
	                              } catch(Exception e) {
	                                  // A string that fails to parse is logged and stored as 0.
	                                  System.out.println("Warning: non numeric value: " + valobj);
	                                  val = 0;
	                              }
	                              if(val != Double.MAX_VALUE) { // empty cells are skipped
	                                  // Column 0 is handled first in the loop, so the x array is
	                                  // full before any y column is paired with it.
	                                  if(col_index == 0) {
	                                      x_points[indices[0]++] = val;
	                                  } else {
	                                      y_points[indices[col_index]++] = val;
	                                  }
	                              }
	                          }
	                      }
	                      if ( col_index > 0) { // not the x column
	                          // Only as many points as both the x column and this y column hold
	                          // are used.
	                          int number_max = Math.min(indices[0], indices[col_index]);
	                          Graph graph;
	                          // Columns with no bound graph are read but ignored.
	                          if((graph = this.mainGraphList.matches(model, col_index)) != null) {
	                              graph.clear();
	                              graph.addPoints(x_points, y_points, number_max);
	                          }
	                      }
	                  }
	              }
	           }

	            // These flags and the repaint apply even when the event source is not a
	            // TableModel.
	            this.propertyChanged = true;
	            this.updateScrolls = true;
	            this.repaint();
	    }

	   /**
	    * Set the point size to 3 pixels.
	    */
	   public final void setSmallPointSize() {
	      // drawPoints then draws XOR shapes 3 pixels wide centred one pixel from each point.
	      this.pointSize = 3;
	      this.propertyChanged = true;
	      this.repaint();
	   }

	   /**
	    * Set the number of x axis ticks to 6.
	    */
	   public final void setXTicksFew() {
	      this.xNumTicks = 6;
	      this.propertyChanged = true;
	      this.repaint();
	   }

	   /**
	    * Set the number of y axis ticks to 2.
	    */
	   public final void setYTicksFew() {
	      this.yNumTicks = 2;
	      this.propertyChanged = true;
	      this.repaint();
	   }

	   /**
	    * Set grid display.
	    */
	   public final void setGridVisible(boolean showGrid) {
	      this.showGrid = showGrid;
	      this.propertyChanged = true;
	      this.repaint();
	   }

	   /**
	    * Set border hidden.
	    */
	   public final void hideBorder() {
	      this.showBorder = false;
	      this.propertyChanged = true;
	      this.repaint();
	   }

	   /**
	    * Set values labels hidden on cursor position x , y
	    */
	   public final void hideValues() {
	      this.showValues = false;
	      this.propertyChanged = true;
	      this.repaint();
	   }

	   /**
	    * Set the graph style.
	    * @param graphStyle the graph style, ignored if null.
	    */
	   public final void setGraphStyle(GraphStyle graphStyle) {
	      // A null style is ignored and nothing is repainted.
	      if(graphStyle != null) {
	         this.graphStyle = graphStyle;
	         // Recomputes effectiveXYGraph, which depends on the style being PIE or BAR.
	         setXYGraph(this.xyGraph);

	         selectedGraph = null; // clear selection

	         clearCumulGraphList();

	         if ( graphStyle == GraphStyle.CUMUL_AREA)
	        	 graphList = mainGraphList; // the cumulative list is built at the next paint
	         else
	        	 graphList = mainGraphList;
	         
	         propertyChanged = true;
	         repaint();
	      }
	   }

	   private void clearCumulGraphList() {
	      if(cumulGraphList != null) {
	         cumulGraphList.clear();
	         cumulGraphList = null;
	      }
	   }

	   /**
	    * Set graph title displayed at top of panel.
	    * @param title the title to display
	    */
	   public final void setTitle(String title) {
	      // The title label is resized to the text's width and font height; a null title keeps the
	      // previous size, and no repaint is asked for here.
	      this.title = title;
	      this.propertyChanged = true;
	      this.labelTitre.setText(title);
	      if(title != null) {
	         FontMetrics fontMetrics = this.labelTitre.getFontMetrics(this.labelTitre.getFont());
	         this.labelTitre.setSize(fontMetrics.stringWidth(title), fontMetrics.getHeight());
	      }
	   }

	   /**
	    * Set whether the graphed data has both x and y values.
	    */
	   public final void setXYGraph(boolean xyGraph) {
	      this.xyGraph = xyGraph;
	      // PIE and BAR never use x values, whatever xyGraph says.
	      this.effectiveXYGraph = this.graphStyle != GraphStyle.PIE && this.graphStyle != GraphStyle.BAR ? xyGraph : false;
	      // The cumulative sums depend on this flag, so they are rebuilt at the next paint.
	      clearCumulGraphList();
	      this.propertyChanged = true;
	      this.repaint();
	   }
	   /**
	    * Set x axis range display to auto scale.
	    */
	   public final void setXAutoScale(boolean xAutoScale) {
	      this.xAutoScale = xAutoScale;
	      this.propertyChanged = true;
	      this.repaint();
	   }

	   /**
	    * Set y axis range display to auto scale.
	    */
	   public final void setYAutoScale(boolean yAutoScale) {
	      this.yAutoScale = yAutoScale;
	      this.propertyChanged = true;
	      this.repaint();
	   }

	   /**
	    * Axis limit setters also raise updateScrolls; passing an infinite value makes the limit
	    * unset again, as after construction.
	    */
	   public final void setXAxisMin(double xAxisMin) {
	      this.xAxisMin = xAxisMin;
	      this.propertyChanged = true;
	      this.updateScrolls = true;
	      this.repaint();
	   }

	   public final double getXAxisMin() {
	      return this.xAxisMin;
	   }

	   public final void setXAxisMax(double xAxisMax) {
	      this.xAxisMax = xAxisMax;
	      this.propertyChanged = true;
	      this.updateScrolls = true;
	      this.repaint();
	   }

	   public final double getXAxisMax() {
	      return this.xAxisMax;
	   }

	   public final void setYAxisMin(double yAxisMin) {
	      this.yAxisMin = yAxisMin;
	      this.propertyChanged = true;
	      this.updateScrolls = true;
	      this.repaint();
	   }

	   public final double getYAxisMin() {
	      return this.yAxisMin;
	   }

	   public final void setYAxisMax(double yAxisMax) {
	      this.yAxisMax = yAxisMax;
	      this.propertyChanged = true;
	      this.updateScrolls = true;
	      this.repaint();
	   }

	   public final double getYAxisMax() {
	      return this.yAxisMax;
	   }

	   /**
	    * Sets both limits with a single repaint; the order of the two values is not checked.
	    */
	   public final void setXAxisRange(double xAxisMin, double xAxisMax) {
	      this.xAxisMin = xAxisMin;
	      this.xAxisMax = xAxisMax;
	      this.propertyChanged = true;
	      this.updateScrolls = true;
	      this.repaint();
	   }

	   public final void setYAxisRange(double yAxisMin, double yAxisMax) {
	      this.yAxisMin = yAxisMin;
	      this.yAxisMax = yAxisMax;
	      this.propertyChanged = true;
	      this.updateScrolls = true;
	      this.repaint();
	   }

	   private void drawLegend(Graphics graphics) {
	      // No legend is drawn for PIE style.
	      if(this.showLegend && this.graphStyle != GraphStyle.PIE) {
	         List<Graph> graphs = this.graphList.getGraphs();
	         int count = graphs.size();
	         if(count != 0) {
	            FontMetrics fmetrics = graphics.getFontMetrics();
	            Rectangle legendRect = this.screen.legendRectangle;
	            // The box height is scaled by the ratio of the getGraphs count to the list size.
	            int graphH = legendRect.height * count / this.graphList.size();
	            if(this.showLegendRect) {
	               graphics.drawRect(legendRect.x, legendRect.y, legendRect.width, graphH);
	            }

	            if(this.legend != null) {
	               graphics.drawString(this.legend, legendRect.x + (legendRect.width - fmetrics.stringWidth(this.legend)) / 2, legendRect.y - 5);
	            }

	            int fontHeight = fmetrics.getHeight();
	            // The colour mark is a quarter of the font height, at least 4 pixels.
	            int mark_diameter = fontHeight / 4;
	            if(mark_diameter < 4) mark_diameter = 4;
	            int lineStep = graphH / count;
	            // The first name's baseline sits two thirds of a font height below the box top,
	            // and its mark a third of a font height above that baseline.
	            int mark_etc_height = legendRect.y + 2 * fontHeight / 3;
	            int mark_x = legendRect.x + mark_diameter / 2 + 2;

	            for (Graph g:graphs) {
	               graphics.setColor(g.getColor());
	               graphics.fillOval(mark_x, mark_etc_height - fontHeight / 3, mark_diameter, mark_diameter);
	               graphics.setColor(Color.black);
	               String name;
	               // Names longer than Screen.legendMaxLength are cut and end with "...".
	               if((name = g.getName()).length() > Screen.legendMaxLength) {
	                  name = name.substring(0, Screen.legendMaxLength) + "...";
	               }

	               graphics.drawString(name, mark_x + 5, mark_etc_height);
	               mark_etc_height += lineStep;
	            }
	         }
	      }
	   }

	   public final Rectangle getPlotRectangle() {
	      // Delegates to Screen for the plot area in pixels.
	      return this.screen.getGraphRectangle();
	   }

	   private void drawAxes(Graphics graphics) {
	        // Draws grid first, then ticks, labels, axis lines and unit texts, so the axes lie on
	        // top of the grid; PIE and empty lists draw nothing.
	        if(this.graphList.size() != 0 && this.graphStyle != GraphStyle.PIE) {
	            Rectangle graphRect = this.screen.getGraphRectangle();
	            Rectangle totalRect = this.screen.getTotalRectangle();
	            int xpos = graphRect.x;
	            int yp = graphRect.y + graphRect.height;
	            int[] gridX = this.screen.computeGridXPositions();
	            int[] gridY = this.screen.computeGridYPositions();
	            // pos holds the x and y pixel shifts used when axes sit on the origin.
	            int[] pos = this.screen.getAxisOffsets();
	            int xoff = 0;
	            int yoff = 0;
	            int unit_x_off = 0; // offset for units
	            int unit_y_off = 0; // offset for units

	            if(this.axisOnOrigin == true) {
	                xoff = pos[0];
	                yoff = pos[1];
	                // the units follow the axis when they are near it
	                if(unitsNearAxis==true) {
	                    unit_x_off = xoff;
	                    unit_y_off = yoff;
	                }
	            }

	            if(this.graphList.size() == 0) {
	                return;
	            }

	            // With crossOverGrid the grid lines run 2 pixels beyond the plot on each side.
	            int overflow = crossOverGrid ? 2 : 0;
	            if(this.showGrid) {
	                graphics.setColor(this.gridColor);
	                // draw the vertical grid
	                int ylim = graphRect.y - overflow;
	                int ylim2 = yp + overflow;
	                // Grid x offsets count from the plot's left edge, y offsets upward from its
	                // bottom, hence yp - gy.
	                for(int gx : gridX) {
	                    int x = xpos + gx;
	                    graphics.drawLine(x, ylim, x, ylim2);
	                }

	                // draw the horizontal grid
	                int xstart = xpos - overflow;
	                int xlim = xpos + graphRect.width + overflow;
	                for(int gy : gridY) {
	                    int y = yp - gy;
	                    graphics.drawLine(xstart, y, xlim, y);
	                }
	            }

	            // draw the axis ticks for showXAxis
	            if(this.showXAxis) {
	                graphics.setColor(this.axisColor);
	                // Ticks follow the possibly shifted x axis.
	                int yaxis = yoff + yp;
	                for(int gx : gridX) {
	                    int x = xpos + gx;
	                    graphics.drawLine(x, yaxis - 2, x, yaxis + 2);
	                }
	            }

	            // draw the axis labels for showXAxis
	            if(this.showXAxis) {
	                String[] vallabels = this.screen.getXLabels();
	                int fontHeight = graphics.getFontMetrics().getHeight();
	                graphics.setColor(this.gridLabelsColor);
	                // Labels use unit_y_off, not yoff, so with axis on origin but units not near
	                // the axis the ticks move and the labels stay at the bottom.
	                int ylabel = unit_y_off + yp + fontHeight - 4;
	                for(int ti = 0, len = vallabels.length; ti < len; ti++) {
	                    graphics.drawString(vallabels[ti], xpos + gridX[ti], ylabel);
	                }
	            }

	            // draw the axis ticks and labels for showYAxis
	            if(this.showYAxis) {
	                String[] ylabels = this.screen.getYLabels();
	                // Y labels start at the total rectangle's left edge, shifted only by
	                // unit_x_off.
	                int xlabel = unit_x_off + totalRect.x;
	                int xaxis_left = xoff + xpos - 2;
	                int xaxis_right = xoff + xpos + 2;

	                for(int ti = 0, len = ylabels.length; ti < len; ti++) {
	                    graphics.setColor(this.axisColor);
	                    int yaxis = yp - gridY[ti];
	                    graphics.drawLine(xaxis_left, yaxis, xaxis_right, yaxis);
	                    graphics.setColor(this.gridLabelsColor);
	                    graphics.drawString(ylabels[ti], xlabel, yaxis - 1);
	                }
	            }

	            // draw the axis lines
	            graphics.setColor(this.axisColor);
	            if(this.showYAxis) {
	                // Axis lines extend 3 pixels past the plot at each end.
	                graphics.drawLine(xoff + xpos, graphRect.y - 3, xoff + xpos, graphRect.y + graphRect.height + 3);
	            }
	            if(this.showXAxis) {
	                graphics.drawLine(graphRect.x - 3, yoff + yp, graphRect.x + graphRect.width + 3, yoff + yp);
	            }

	            graphics.setColor(Color.black);

	            graphics.setColor(this.gridLabelsColor);

	            // Y unit at the top of the y axis
	            if(this.showYAxis && this.yUnit != null && this.yUnit.length() != 0) {
	                // The y unit is written above the plot's top edge, the x unit past its right
	                // end.
	                graphics.drawString(this.yUnit, unit_x_off + xpos + 2, graphRect.y - 3);
	            }

	            // X unit at the right of the x axis
	            if(this.showXAxis && this.xUnit != null && this.xUnit.length() != 0) {
	                graphics.drawString(this.xUnit, xpos + graphRect.width + 3, unit_y_off + yp - 2);
	            }

	            graphics.setColor(Color.black);
	        }

	   }

	   /**
	    * Draws one pie from the graph at index in graphList; a bad index throws, and a null graph
	    * or zero sum of y values draws nothing.
	    */
	   private void drawPieSlice(Graphics graphics, int index, Rectangle rect, int startAngle, int labelSpace) {
	      Graph graph;
	      List<DataPoint> points;
	      int count;
	      double sum = 0.0D;
	      GraphList graphs = this.graphList;
	      if(index < 0 || index >= graphs.list.size()) {
	         throw new IllegalArgumentException();
	      } else if((graph = graphs.list.get(index)) == null) {
	         // no graph at this index
	         return;
	      } else {
	         points = graph.getDataPoints();
	         count = points.size();

	         int i;
	         for(i = 0; i < count; ++i) {
	            sum += (points.get(i)).getY();
	         }

	         if(sum == 0.0D) {
	            return;
	         } else {
	            for(i = 0; i < count; ++i) {
	               DataPoint point = (points.get(i));
	               // share of the slice in tenths
	               double share = 10.0D * point.getY() / sum;
	               int angle = (int)Math.rint(share * 36.0);
	               // The last slice takes whatever angle is left, so rounding never leaves a gap
	               // or overlap at the end.
	               if(i == count - 1) {
	                  angle = 360 - startAngle;
	               }

	               if(this.randomPieColors) {
	                  // Random colours offset the palette index by count*(index+1) so different
	                  // pies start from different colours.
	                  graphics.setColor(Graph.colorAt(count * (index + 1) + i));
	               } else {
	                  graphics.setColor(Graph.colorAt(i));
	               }

	               graphics.fillArc(rect.x, rect.y, rect.width, rect.height - labelSpace, startAngle, angle);
	               if(this.showDataLabels) {
	                  int radius = rect.width / 2;
	                  // percentage with one decimal
	                  String label = java.lang.Double.toString(Math.rint(share * 100D) / 10D);
	                  int labelWidth = graphics.getFontMetrics().stringWidth(label) + 2;
	                  int labelHeight = 2 * graphics.getFontMetrics().getHeight() / 3;
	                  int middleAngle = startAngle + angle / 2;  // in degrees
	                  int dx = 0;
	                  int dy = 0;
	                  // middleAngle is in degrees and Math.cos and Math.sin take radians, so it is
	                  // scaled by pi/180; radius+1 puts the anchor just outside the rim.
	                  dx += (int)(Math.cos(middleAngle * 0.017453292519943295D) * (radius + 1));
	                  dy += (int)(Math.sin(middleAngle * 0.017453292519943295D) * (radius + 1));
	                  // The left half moves the box left by its width and the lower half moves it
	                  // down by its height, so boxes sit outside the pie; angles up to 90 need no
	                  // shift.
	                  if(middleAngle > 90 && middleAngle <= 180) {
	                     dx -= labelWidth;
	                  } else if(middleAngle > 180 && middleAngle <= 270) {
	                     dx -= labelWidth;
	                     dy -= labelHeight;
	                  } else if(middleAngle > 270 && middleAngle <= 360) {
	                     dy -= labelHeight;
	                  }

	                  // The centre is radius from the rect's corner on both axes, since paint
	                  // passes a square of slice_dim for the pie itself.
	                  int labelX = radius + rect.x + dx;
	                  int labelY = radius + rect.y - dy;

	                  // The box is filled with the background, framed in black, then the text is
	                  // written in the point's colour.
	                  graphics.setColor(this.getBackground());
	                  graphics.fillRect(labelX, labelY - labelHeight, labelWidth, labelHeight);
	                  graphics.setColor(Color.black);
	                  graphics.drawRect(labelX, labelY - labelHeight, labelWidth, labelHeight);
	                  graphics.setColor(point.getColor());
	                  graphics.drawString(label, labelX + 2, labelY - 1);
	               }

	               startAngle += angle;
	            }

	            graphics.setColor(Color.black);
	            graphics.drawOval(rect.x, rect.y, rect.width, rect.height - labelSpace);
	            // The graph name is centred under the pie at the rect's bottom, inside the label
	            // space.
	            graphics.drawString(graph.getName(), (rect.width - graphics.getFontMetrics().stringWidth(graph.getName())) / 2 + rect.x, rect.y + rect.height);
	         }
	      }
	   }

	   /**
	    * Remove all graphs and reset the axis bounds.
	    */
	   public final void reset() {
	      // Drops drag ownership, all graphs, the cumulative list, selections and the zoom-out
	      // limits, and returns every axis limit to unset.
	      if(this == JGraph.dragOwner) {
	         JGraph.dragOwner = null;
	      }

	      this.dragSelectionRect2D = null;
	      this.mainGraphList.clear();
	      this.clearCumulGraphList();
	      // colorCursor is static on Graph, so resetting it affects colour picking for every
	      // JGraph instance.
	      Graph.colorCursor = 0;
	      this.selectedMarkGraph = null;
	      this.clearSelection();
	      this.cursorLabel.setVisible(false);
	      this.updateScrolls = true;
	      this.xAxisMin = Double.NEGATIVE_INFINITY;
	      this.xAxisMax = Double.POSITIVE_INFINITY;
	      this.yAxisMin = Double.NEGATIVE_INFINITY;
	      this.yAxisMax = Double.POSITIVE_INFINITY;
	      // The Screen is invalidated so the next layout does not reuse stale sizes.
	      this.screen.invalidate();
	      this.disableScaleOne();
	      this.repaint();
	   }

	   /**
	    * Remove the graph with the given name.
	    */
	   public final void removeGraph(String name) {
	      // No repaint is asked for; the removal shows at the next paint.
	      this.mainGraphList.remove(name);
	      this.clearCumulGraphList();
	      this.propertyChanged = true;
	      this.clearSelection();
	      // Removing the last graph restarts colour picking and drops drag ownership.
	      if (this.mainGraphList.list.isEmpty()) {
	         Graph.colorCursor = 0;
	         if (this == dragOwner) {
	            dragOwner = null;
	         }
	      }
	   }

	   /**
	    * Returns the preferred size of this component for the layout objects.
	    */
	   @Override
	   public Dimension getPreferredSize() {
	      // A fixed 100 by 100 size, whatever the content.
	      return new Dimension(100, 100);
	   }

	    /**
	     * Add a graph
	     * @param label
	     * @param graphInterpolation as in addSeries(...)
	     * @param xOrigin as in addSeries(...)
	     * @param increment as in addSeries(...)
	     * @param xFinal as in addSeries(...)
	     * @param values as in addSeries(...)
	     * @param numPoints  as in addSeries(...)
	     * @param newColor the color of the graph
	     * @return the instance of new or updated graph
	     */
	   public final Graph addGraph(String label, int graphInterpolation, double xOrigin, double increment, double xFinal, double[] values, int numPoints, Color newColor) {
          // A null values array throws IllegalArgumentException; numPoints is lowered to the array
          // length.
          if(values!=null) {
                numPoints = Math.min(numPoints, values.length);
                return this.addGraphInternal(label, graphInterpolation, xOrigin, increment, xFinal, values, numPoints, newColor);
            }
          throw new IllegalArgumentException();
   }

	  /**
	     * Add a graph of y values spaced by the given x increment.
	     * @param label  name of graph
	     * @param increment the x increment between two values
	     * @param rawYArray  array of y values
	     * @return the instance of new or updated graph
	     */
	   public final Graph addGraph(String label, double increment, double[] rawYArray) {
	   		// Uses every value, interpolation 0, x origin 0, x final 0 and no colour.
	   		int length = rawYArray != null ? rawYArray.length : 0;
	        if (rawYArray!=null) {
	        	int numPoints = Math.min(length, rawYArray.length);
	        	
	            return this.addGraphInternal(label, 0, 0d, increment, 0d, rawYArray, numPoints, null);
	        }
	        throw new IllegalArgumentException();
	    }

	   
	   /**
	    * Adds a graph to the graph panel, whose x and y arrays are
	    * 'xPoints' and 'yPoints' if 'xPoints' is not null,
	    * or whose x values are the y values otherwise.
	    */

	   public final Graph addGraph(String label, double[] xPoints, double[] yPoints) {
	        if (yPoints!=null) {
	            // Uses all yPoints and no colour; the overload below lowers the count to the
	            // shorter array.
	            return addGraph(label, xPoints, yPoints, yPoints.length, null);
	        }
	        throw new IllegalArgumentException();
	    }

	    /**
	     * Returns the new graph that has been added,
	     * with at most 'numPoints' points and the color 'newColor'.
	     */
	   public final Graph addGraph(String label, double[] xPoints, double[] yPoints, int numPoints, Color newColor) {
	        if (yPoints!=null) {
	            int xl = yPoints.length;
	            // With no x array the y values also serve as x, so points lie at (y, y).
	            if(xPoints == null){
	                xPoints = yPoints;
	            } else{
	        		xl = Math.min(xPoints.length, xl);
	            }
	            numPoints = Math.min(numPoints, xl);
	            return addGraphInternal(label, xPoints, yPoints, numPoints, newColor);
	        }
	        throw new IllegalArgumentException();
	    }


	   /**
	     * Returns the graph that has been added, given graphInterpolation flag, xOrigin and increment.
	     *
	     * @param graphInterpolation whether the graph curve is interpolated
	     * @param xOrigin x point of the first graph point data
	     * @param increment x point increment between two graph points
	     * @param xFinal x point of last graph point data
	     * @param yPoints  the y values of the graph
	     * @param numPoints the number of y values
	     * @param newColor the color of the graph
	     * @return the instance of new or updated graph
	     */

	   private Graph addGraphInternal(String label, int graphInterpolation, double xOrigin, double increment, double xFinal, double[] yPoints, int numPoints, Color newColor){
       // Creates or empties the graph, fills it, then attaches it; the order matters because
       // attachGraph adds it after its points exist.
       Graph graph;
       (graph = this.getOrCreateGraph(label, newColor)).addSeries(graphInterpolation, xOrigin, increment, xFinal, yPoints, numPoints);
       return this.attachGraph(graph);
    }


	   /**
	     * Returns the graph that has been added,
	     * where 'graph' is the new or the existing graph if 'label' is a name of
	     * an existing graph in this JGraph object.
	     */
	   private Graph addGraphInternal(String label, double[] xPoints, double[] yPoints, int numPoints, Color newColor){
	        Graph graph;
	        (graph = this.getOrCreateGraph(label, newColor)).addPoints(xPoints, yPoints, numPoints);
	        return this.attachGraph(graph);
	    }

	   /**
	    * Returns a fresh graph, or the existing one with the same label emptied; newColor only
	    * applies to a fresh graph.
	    */
	   private Graph getOrCreateGraph(String label, Color newColor){

	      if(JGraph.needsReset) {
	         needsReset = true;
	         reset();
	      }

	      Graph graph;
	      if ((graph = this.mainGraphList.find(label)) == null) {
	            boolean hasLabels;
	            // pie data point is autocolored and labeled by default
	            DataPointStyle myDataPointStyle = dataPointStyle;
	            // PIE style forces a labeled subclass, e.g. SIMPLE becomes COLORED_LABELED.
	            hasLabels = this.graphStyle == GraphStyle.PIE;
	            if(hasLabels && myDataPointStyle != DataPointStyle.LABELED
	                  && myDataPointStyle != DataPointStyle.COLORED_LABELED) {
	               myDataPointStyle = DataPointStyle.COLORED_LABELED;
	            }
	            switch(myDataPointStyle) {
	               case SIMPLE :
	            	  graph = new Graph.SimpleDataPoint(label, newColor);
	                  break;
	               case COLORED:
	            	  graph = new Graph.ColoredDataPoint(label, newColor);
	                  break;
	               case LABELED:
	            	  graph = new Graph.LabeledDataPoint(label, newColor);
	                  break;
	               case COLORED_LABELED:
	            	  graph = new Graph.ColoredLabeledDataPoint(label, newColor);
	                  break;
	            }
	        } else { // replace an existing graph
	            graph.clear();
	            // Replacing the selected graph clears the selection so no crosshair points at
	            // removed data.
	            if ( graph == selectedGraph ) {
	               this.selectedGraph = null;
	               clearSelection();
	            }
	        }
	        return graph;
	    }


	    private Graph attachGraph(Graph graph) {
	        this.mainGraphList.add(graph);                                   // add it to list, AFTER its points have been added
	        // Any new or changed graph invalidates the running sums.
	        this.clearCumulGraphList();                                   // the cumulative list is recreated at next paint
	        this.propertyChanged = true;
	        this.updateScrolls = true;
	        this.repaint();
	        return graph;
	    }

	   /**
	    * Returns the graph list.
	    */
	   public final GraphList getGraphList() {
	      return this.graphList;
	   }


	   /**
	    * Draws the cumulative graphs.
	    */
	   private void drawGraphs(Graphics graphics) {

	      // Paints CUMUL and CUMUL_AREA: graph k of the cumulative list is the sum of main graphs
	      // 0..k, named and coloured like main graph k.
	      Graph graph = null;

	      if (cumulGraphList == null) { // first time use
	          // Once built, graphList points at the cumulative list, so legend, labels and
	          // getGraphList see the sums.
	          cumulGraphList = graphList =  new GraphList();

	          List<Graph> mainList = this.mainGraphList.list;
	          int size = mainList.size();
	          int index = 0;
	          while(index < size) {
	             Graph other = (mainList.get(index));
	             if(index == 0) {
	            	 cumulGraphList.add(other);
	                 graph = other;
	             } else {
		                 // Each sum builds on the previous cumulative graph, not on the raw one,
		                 // which makes the values running totals.
		                 graph = other.sum(graph, ! this.effectiveXYGraph);
		                 graph.setName(other.getName());
		                 graph.setColor(other.getColor());
	            	 cumulGraphList.add(graph);
	             }
	             index++;
	          }
	       }

	      List<Graph> cumulList = graphList.list;
	      propertyChanged = true;

	      screen.layout(graphics);
	      Color selectedColor = null;
	      // CUMUL draws axes under the curves, CUMUL_AREA over the filled areas so ticks stay
	      // visible.
	      if(graphStyle == GraphStyle.CUMUL) {
	          this.drawAxes(graphics);
	      }

	      int size = cumulList.size();

	      for(int index1 = 0; index1 < size; ++index1) {
	         // Drawn from the last (largest total) to the first, so smaller areas are painted over
	         // larger ones and stay visible.
	         Graph cumulGraph = (cumulList.get(size - 1 - index1));

	        if(cumulGraph.size() != 0) {
	       	  int[][] data = screen.computePixelPoints(cumulGraph, true);
	       	  int[] xCoords = data[0]; // xcoords
	       	  int[] yCoords = data[1]; // ycoords

	             graphics.setColor(cumulGraph.getColor());
	            if (this.graphStyle == GraphStyle.CUMUL_AREA) {
	               // The area fill uses every returned vertex, the polyline only the graph's size
	               // in points.
	               graphics.fillPolygon(xCoords, yCoords, xCoords.length);
	            } else {
	               graphics.drawPolyline(xCoords, yCoords, cumulGraph.size());
	            }

	            if(selectedGraph == cumulGraph) {
	               selectedColor = cumulGraph.getColor();
	            }

	         }
	      }


	      // repaint the ticking
	      if(graphStyle == GraphStyle.CUMUL_AREA) {
	          this.drawAxes(graphics);
	      }

	      this.drawLegend(graphics);
	      this.drawDataLabels(graphics);
	      // The selection cross uses XOR against the background with 10 pixel arms, so it shows
	      // over filled areas.
	      if(selectedColor != null) {
	         graphics.setColor(selectedColor);
	         int px = selectedPoint.x;
	         graphics.setXORMode(JGraph.this.getBackground());
	         graphics.drawLine(px - 10, selectedPoint.y, px + 10, selectedPoint.y);
	         graphics.drawLine(px, selectedPoint.y - 10, px, selectedPoint.y + 10);
	         graphics.setPaintMode();
	      }
	   }

	   private void drawPoints(Graphics graphics, Graph graph, int[] xs, int[] ys, int count, int shape) {
	      int size;
	      // A negative graph point size falls back to the component's, and 0 counts as 1.
	      if((size = graph.pointSize) < 0) {
	         size = this.pointSize;
	      }

	      if(size == 0) {
	         size = 1;
	      }

	      int half;
	      int i;
	      // Size 1 draws one-pixel lines; larger sizes draw XOR shapes, with codes 0 circle, 1
	      // square, 2 diamond and any other code drawing nothing.
	      if(size == 1) {
	         for(i = 0; i < count; ++i) {
	            graphics.drawLine(xs[i], ys[i], xs[i], ys[i]);
	         }
	      } else {
	         half = size / 2;
	         graphics.setXORMode(this.getBackground());
	         switch(shape) {
	         case 0: // circle
	            for(i = 0; i < count; ++i) {
	               graphics.fillOval(xs[i] - half, ys[i] - half, size, size);
	            }
	            break;
	         case 1: // rectangle
	            for(i = 0; i < count; ++i) {
	               graphics.fillRect(xs[i] - half, ys[i] - half, size, size);
	            }
	            break;
	         case 2: // losange
	            // Diamond right and top arms use (size+1)/2, left uses size/2: size 5 spans x-2 to
	            // x+3 and y-3 to y+3.
	            int upper = (size + 1) / 2;
	            for(i = 0; i < count; ++i) {
	                graphics.fillPolygon(new int[] {xs[i], xs[i] + upper, xs[i], xs[i] - half},
	                         new int[] {ys[i] + upper, ys[i], ys[i] - upper, ys[i]}, 4);
	            }
	            break;
	         default:
	            break;
	         }
	         graphics.setPaintMode();
	      }
	   }



	   @Override
	   public void paint(Graphics graphics)
	   {
	      // Paint dispatches on style: a grid of pies, cumulative plots, or the plain path with
	      // drag zoom.
	      super.paint(graphics);

	      graphics.setFont(this.smallFont);

	      if(this.graphStyle == GraphStyle.PIE) { // PIE

	             this.screen.layout(graphics);
	             int counter;
	             // Layout runs even with no graphs, then nothing is drawn.
	             if((counter = this.graphList.size()) <= 0) {
	                 return; // no data
	             }

	             Rectangle pieRect = this.screen.pieRectangle;
	             int g_width = pieRect.width;
	             int g_height = pieRect.height;
	             // Each pie reserves a font height plus 10 pixels below it for its name.
	             int space = graphics.getFontMetrics().getHeight() + 10; // 10 for label margin
	             // Pies are drawn only when the pie area is at least 50 pixels both ways.
	             if(g_width >= 50 && g_height >= 50) {
	                 // compute the grid of pies
	                 int tableau_x = 1;
	                 int tableau_y = 1;
	                 // Sizes a grid for several pies, e.g. 5 pies in 400x200: mult 2, x =
	                 // ceil(sqrt(5/2 as int)) = 2, y = 1, then growth gives 3 columns by 2 rows.
	                 if(counter > 1) {
	                     int x, y; // in charts = width, height
	                     double width = Math.max(g_width, g_height);
	                     double height = Math.min(g_width, g_height);
	                     int mult = (int)Math.ceil(width/height);
	                     x = (int)Math.ceil(Math.sqrt(counter/mult));
	                     y = x/mult;
	                     if(y*x < counter) {
	                         while(y*x < counter) {
	                             // Grows whichever dimension has the larger cells until every pie
	                             // fits.
	                             if((width/x) > (height/y)) {
	                                 x++;
	                             } else {
	                                 y++;
	                             }
	                         }
	                     } else if(y*x > counter) {
	                         // optimize the grid
	                         if(x > 1 && (x -1) * y >= counter ) {
	                             // Drops one column when the others still hold every pie, else one
	                             // row if that fits; at most one is removed.
	                             x--;
	                         } else if(y > 1 && x * (y-1) >= counter){
	                             y--;
	                         }
	                     }
	                     // x counted along the longer side, so a tall area swaps columns and rows.
	                     if(g_width > g_height) {
	                         tableau_x = x;
	                         tableau_y = y;
	                     } else {
	                         tableau_x = y;
	                         tableau_y = x;
	                     }
	                 }
	                 // Margins of 25 pixels surround each pie: 400x200 with 3x2 and space 23 gives
	                 // min(100, 39) = 39.
	                 int slice_dim = Math.min((g_width - (tableau_x + 1) * 25) /tableau_x,
	                                          (g_height - (tableau_y + 1) * 25 - tableau_y * space) /tableau_y); // fixed margin = 25
	                 // Pies smaller than 25 pixels are not drawn at all.
	                 if(slice_dim >= 25) {
	                     int sliceHeight = slice_dim + space;
	                     // Leftover space is split evenly into gaps: (400 - 3*39) / 4 = 70.
	                     int xGap =  (g_width - tableau_x * slice_dim) / (tableau_x + 1);
	                     int yGap =  (g_height - tableau_y * sliceHeight) / (tableau_y + 1);
	                     int xStep =  xGap + slice_dim; // dimension of data display including margin
	                     int yStep =  yGap + sliceHeight;
	                     int number = 0;
	                     Rectangle rect = new Rectangle(slice_dim, sliceHeight); // our rect for each area to compute
	                     for(int row = 0; row < tableau_y; row++) {
	                         for(int column = 0; column < tableau_x; column++) {
	                             rect.setLocation(pieRect.x + xGap + xStep * column,  pieRect.y + yGap + yStep * row);
	                             // space: text at bottom of each pie
	                             this.drawPieSlice(graphics, number, rect, 0, space);
	                             number++;
	                             if(number >= counter) {
	                                 return;
	                             }
	                         }
	                     }
	                 }
	                 return;
	             } else {
	                 return;
	             }

	      } else if(this.graphStyle.isCumulative()) {

	         // Cumulative styles paint only through drawGraphs, so the drag zoom and scroll sync
	         // below do not run for them.
	         drawGraphs(graphics);

	      } else {

	          // non Cumulative
	         boolean dragOK = (this.xDragSelectionEnable || this.yDragSelectionEnable) && dragStart !=null && JGraph.dragEnd != null;

	             // dragOK stays true after a release because dragStart and dragEnd remain set; the
	             // zoom below acts only while dragSelectionRect2D is set, and it is cleared after
	             // one use.
	             List<Graph> list = this.graphList.list;

	         if(dragOK && ! dragging && dragSelectionZoomEnable) {
	              // zoom on the drag selection
	                 this.propertyChanged = true; // Re-layout ourself
	                 Rectangle2D dblrect = this.dragSelectionRect2D;
	                 if(dblrect != null) {
	                        // Unless dragSelectionOutside is set, the zoom happens only if some
	                        // data point lies inside the selection.
	                        boolean selectedInData = this.dragSelectionOutside;
	                        if(! this.dragSelectionOutside) { // search a point inside the selection
	                            double minX = dblrect.getX();
	                            double maxX = minX + dblrect.getWidth();
	                            // The rectangle's y field is the top, so the bottom is y minus
	                            // height.
	                            double maxY = dblrect.getY();
	                            double minY = maxY - dblrect.getHeight();

	                            for(Graph graph : list) {
	                                int count = graph.size();
	                                for(int index = 0; index < count; index++) {
	                                    // Scans every point with getX2 and getY2 and stops at the
	                                    // first one inside.
	                                    double px = graph.getX2(index);
	                                    double py = graph.getY2(index);
	                                    if(minX <= px && px <= maxX && minY <= py && py <= maxY) {
	                                        selectedInData = true;
	                                        break;
	                                    }
	                                }

	                                if(selectedInData) {
	                                    break;
	                                }
	                            }
	                        }

	                        if(selectedInData) {
	                            double maxX = dblrect.getMaxX();
	                            double minX = dblrect.getMinX();
	                            if(maxX > minX) {
	                                // zoom is the data span over the selection span; below the cap
	                                // the selection becomes the axis window directly.
	                                double zoom = (graphList.getXMax()-graphList.getXMin()) /(maxX - minX);
	                                double maxZoom = this.screen.getXMaxZoomFactor();

	                                if(maxZoom > this.xMaxZoomInFactor) { // max zoom reached ?
	                                    maxZoom = this.xMaxZoomInFactor;
	                                }

	                                if(zoom < maxZoom) {
	                                    this.xAxisMax = maxX;
	                                    this.xAxisMin = minX;
	                                } else {
	                                    // Over the cap the window widens symmetrically to exactly
	                                    // the cap: data 0..100, selection 40..41, cap 10 gives
	                                    // 35.5..45.5.
	                                    double newMax = (maxX + minX + (maxX - minX) * zoom / maxZoom) / 2D;
	                                    double newMin = maxX + minX - newMax;
	                                    // The widened window is then shifted, keeping its width,
	                                    // to stay within the zoom-out limits, which are infinite
	                                    // when scale one is off.
	                                    if(newMax > zoomOutMaxX){
	                                       double range = newMax - newMin;
	                                       newMax = zoomOutMaxX;
	                                       newMin = newMax - range;
	                                    } else if(newMin < zoomOutMinX){
	                                       double range = newMax - newMin;
	                                       newMin = zoomOutMinX;
	                                       newMax = newMin + range;
	                                    }
	                                    this.xAxisMax = newMax;
	                                    this.xAxisMin = newMin;
	                                    System.out.println("Overflow X : " + zoom);
	                                }
	                            }

	                            // Y uses the same rule, again with the y field as the top of the
	                            // selection.
	                            double maxY = dblrect.getY();
	                            double minY = maxY - dblrect.getHeight();
	                            if(maxY > minY) {
	                                double zoom = (graphList.getYMax() - graphList.getYMin()) / (maxY - minY);
	                                double maxZoom = this.screen.getYMaxZoomFactor();
	                                if(maxZoom > this.yMaxZoomInFactor) {
	                                    maxZoom = this.yMaxZoomInFactor;
	                                }

	                                if(zoom < maxZoom) {
	                                    this.yAxisMax = maxY;
	                                    this.yAxisMin = minY;
	                                } else {
	                                    double newMax = (maxY + minY + (maxY - minY) * zoom / maxZoom) / 2D;
	                                    double newMin = maxY + minY - newMax;
	                                    if(newMax > this.zoomOutMaxY) {
	                                        double range = newMax - newMin;
	                                        newMax = this.zoomOutMaxY;
	                                        newMin = newMax - range;
	                                    } else if(newMin < this.zoomOutMinY) {
	                                        double range = newMax - newMin;
	                                        newMin = this.zoomOutMinY;
	                                        newMax = newMin + range;
	                                    }

	                                    this.yAxisMax = newMax;
	                                    this.yAxisMin = newMin;
	                                    System.out.println("Overflow Y : " + zoom);
	                                }
	                            }
	                        }

	                        // Clears owner and both rectangle copies so the zoom applies once.
	                        dragOwner = null;
	                        dragRect = null;
	                        this.dragSelectionRect2D = null;
	                    }
	                 }

	                 // Layout runs after the zoom so the new axis limits are used for drawing.
	                 this.screen.layout(graphics);
	                 this.drawLegend(graphics);
	                 // AREA draws axes after the fills so ticks stay visible; other styles draw
	                 // them first.
	                 if (this.graphStyle != GraphStyle.AREA) {
	                    this.drawAxes(graphics);
	                 }

	                 // Clips to the plot rectangle so curves never spill into margins; the old
	                 // clip is restored afterwards.
	                 Shape clip = graphics.getClip();
	                 graphics.setClip(this.screen.getGraphRectangle());

	                 int size = list.size();
	                 for(int index = 0; index < size; index++) {

	                    // Drawn last to first, so the first graph ends on top.
	                    Graph graph = list.get(size - 1 - index);
	                    if(graph.isVisible() && graph.size() != 0) {
	                     int[][] data = screen.computePixelPoints(graph, true);

	                     int[] g_x = data[0];
	                     int[] g_y = data[1];

	                     graphics.setColor(graph.getColor());
	                     // The last two pixel entries are left out of points and lines; only AREA
	                     // fills with all of them.
	                     int count = g_y.length - 2; // number of drawn points

	                     // INHERIT uses the component's style.
	                     GraphStyle subStyle = graph.getStyle();
	                     if(subStyle == GraphStyle.INHERIT) {
	                         subStyle = this.graphStyle;
	                     }

	                     int shape = 0; // circle
	                     // Cases fall through on purpose: each extra variant adds one to shape,
	                     // and case bodies use continue to skip the closing polyline or break to
	                     // reach it.
	                     switch(subStyle) {
	                           case LINE_DOT_LOSANGE:
	                              shape++;
	                           case LINE_DOT_RECTANGLE:
	                              shape++;
	                           case LINE_DOT:
	                           {
	                              int pointSize;
	                              if((pointSize = graph.pointSize) < 0) {
	                                    pointSize = this.pointSize;
	                              }
	                              // LINE_DOT variants draw their points only when larger than one
	                              // pixel or when data labels are on, then break to draw the line.
	                              if(pointSize > 1 || this.showDataLabels) {
	                                 drawPoints(graphics, graph, g_x, g_y, count, shape);
	                              }
	                              break;
	                           }
	                           // LINE just breaks to draw the polyline below.
	                           case LINE:
	                              break;
	                           case DOT_LOSANGE:
	                              shape++;
	                           case DOT_RECTANGLE:
	                              shape++;
	                           // DOT variants draw points only, without a line.
	                           case DOT:
	                              drawPoints(graphics, graph, g_x, g_y, count, shape);
	                              continue;
	                           case LINE_SAMPLE:
	                              // LINE_SAMPLE draws the line and then falls through to the
	                              // stems.
	                              graphics.drawPolyline(g_x, g_y, count);
	                           case HOLD_SAMPLE:
	                           case SAMPLE:
	                           {
	                              // Stems go from each point to Graph.baselineY; SAMPLE and
	                              // LINE_SAMPLE stop here while HOLD_SAMPLE falls through to the
	                              // steps.
	                              int baseline = Graph.baselineY;
	                              for(int i = 0; i < count; i++) {
	                                 graphics.drawLine(g_x[i], g_y[i], g_x[i], baseline);
	                              }
	                              if(subStyle != GraphStyle.HOLD_SAMPLE) {
	                                 continue;
	                              }
	                           }
	                           case HOLD:
	                           {
	                              int[] stepX = new int[3];
	                              int[] stepY = new int[3];
	                              // Steps go across then down: points (0,10) and (5,20) give the
	                              // path (0,10), (5,10), (5,20).
	                              for(int i = 0; i < count - 1; i++) {
	                                 stepX[0] = g_x[i];
	                                 stepY[0] = g_y[i];
	                                 stepX[1] = g_x[i + 1];
	                                 stepY[1] = g_y[i];
	                                 stepX[2] = g_x[i + 1];
	                                 stepY[2] = g_y[i + 1];
	                                 graphics.drawPolyline(stepX, stepY, 3);
	                              }
	                              continue;
	                           }
	                           case BAR:
	                           {
	                              int barWidth = Graph.lineWidth;
	                              int baseline = Graph.baselineY;
	                              for(int i = 0; i < count; i++) {
	                                 // Pixel y grows downward, so a point at or above the baseline
	                                 // is a value above it; negative bars start one pixel below
	                                 // the baseline.
	                                 if(baseline >= g_y[i]) {
	                                    graphics.fillRect(g_x[i], g_y[i], barWidth, baseline - g_y[i]);
	                                 } else { // negative value
	                                    graphics.fillRect(g_x[i], baseline + 1, barWidth, g_y[i] - baseline);
	                                 }
	                              }
	                              continue;
	                           }
	                           // AREA fills the polygon using every returned vertex.
	                           case AREA:
	                              graphics.fillPolygon(g_x, g_y, g_x.length);
	                              continue;
	                           // Any other style draws nothing for this graph.
	                           default:
	                              continue;
	                     }
	                     // Reached only by LINE and the LINE_DOT variants through break.
	                     graphics.drawPolyline(g_x, g_y, count);
	                  }
	                 }

	                 // Data labels are drawn inside the clip, over the curves.
	                 this.drawDataLabels(graphics);

	                 graphics.setClip(clip);

	                 if(this.graphStyle == GraphStyle.AREA) {
	                     this.drawAxes(graphics);
	                 }

	                 Graph selected;
	                 Graph markGraph;
	              // The selection cross is drawn only while its point lies in the plot; BAR moves
	              // it to the bar's centre, and BAR and AREA draw in XOR so it shows over fills.
	              if((selected = JGraph.this.selectedGraph) != null && JGraph.this.screen.containsGraphPoint(JGraph.this.selectedPoint)) {
	                  boolean xorMode = JGraph.this.graphStyle == GraphStyle.BAR || JGraph.this.graphStyle == GraphStyle.AREA;

	                  int px = JGraph.this.selectedPoint.x;
	                  if(JGraph.this.graphStyle == GraphStyle.BAR) {
	                      px += selected.pxOffset + Graph.lineWidth/2;
	                  }
	                  graphics.setColor(selected.getColor());
	                  if(xorMode) {
	                        graphics.setXORMode(JGraph.this.getBackground());
	                  }
	                  int py =  JGraph.this.selectedPoint.y;
	                  int halfWidth = JGraph.this.selectedPointDimension.width / 2;
	                  int halfHeight = JGraph.this.selectedPointDimension.height / 2;
	                  graphics.drawLine(px - halfWidth, py, px + halfWidth, py);
	                  graphics.drawLine(px, py - halfHeight, px, py + halfHeight);
	                  if(xorMode) {
	                        graphics.setPaintMode();
	                  }
	              }

	              // The mark is a diamond through four lines, with the same BAR shift and XOR rule
	              // as the cross.
	              if((markGraph = JGraph.this.selectedMarkGraph) != null && JGraph.this.screen.containsGraphPoint(JGraph.this.selectedMarkPoint)) {
	                  boolean xorMode = JGraph.this.graphStyle == GraphStyle.BAR || JGraph.this.graphStyle == GraphStyle.AREA;

	                  int px = JGraph.this.selectedMarkPoint.x;
	                  if(JGraph.this.graphStyle == GraphStyle.BAR) {
	                      px += markGraph.pxOffset + Graph.lineWidth/2;
	                  }
	                  graphics.setColor(markGraph.getColor());
	                  if (xorMode) {
	                        graphics.setXORMode(JGraph.this.getBackground());
	                  }

	                  int py = JGraph.this.selectedMarkPoint.y;

	                  int halfWidth = JGraph.this.selectedMarkPointDimension.width / 2;
	                  int halfHeight = JGraph.this.selectedMarkPointDimension.height / 2;
	                  graphics.drawLine(px - halfWidth, py, px, py + halfHeight);
	                  graphics.drawLine(px, py + halfHeight, px + halfWidth, py);
	                  graphics.drawLine(px + halfWidth, py, px, py - halfHeight);
	                  graphics.drawLine(px , py - halfHeight, px - halfWidth, py);
	                  if(xorMode) {
	                        graphics.setPaintMode();
	                  }
	              }

	            // While dragging the rectangle comes from the pixel drag points; after release it
	            // comes from the data rectangle, which a zoom has already cleared, so it shows
	            // only when zooming is off.
	            if(dragOK) { // draw the selection rectangle
	                  Graphics2D g2d = (Graphics2D)graphics;
	                  Rectangle2D selectionRect = null;

	                  if(dragging) { // drag still on
	                        // The delta label is hidden during a drag.
	                        deltaLabel.setVisible(false);
	                        int w = dragStart.x - JGraph.dragEnd.x;
	                        int h = dragStart.y - JGraph.dragEnd.y;
	                        if(w < 0) {
	                            w = -w;
	                        }

	                        if(h < 0) {
	                            h = -h;
	                        }

	                        int minX = Math.min(dragStart.x, JGraph.dragEnd.x);
	                        int minY = Math.min(dragStart.y, JGraph.dragEnd.y);

	                        selectionRect = new java.awt.geom.Rectangle2D.Double(minX, minY, w, h);
	                    } else {
	                        Rectangle2D dblrect;
	                        if((dblrect = this.dragSelectionRect2D) != null) { // from data coordinates convert to screen
	                            selectionRect = this.screen.toPixelRectangle(dblrect);
	                        }
	                    }

	                    if(selectionRect != null) {
	                        g2d.setColor(this.dragSelectionColor);
	                        // XOR against the background; unfilled selections use the one-pixel
	                        // dashed stroke.
	                        g2d.setXORMode(JGraph.this.getBackground());
	                        if(JGraph.this.dragSelectionFilled) {
	                            g2d.fill(selectionRect);
	                        } else {
	                            g2d.setStroke(JGraph.dashedStroke);
	                            g2d.draw(selectionRect);
	                        }
	                    }

	                    graphics.setPaintMode();
	                }

	                // Scroll bars resync once per flagged change and only here.
	                if(this.updateScrolls) {
	                    this.updateScrollBars();
	                    this.updateScrolls = false;
	                }
	            }
	         }


	   /**
	    * Draws a boxed label at every point of every graph, last graph first, using the second
	    * entry of Screen.getDataPointLabels.
	    */
	   private void drawDataLabels(Graphics graphics) {
	      if(this.showDataLabels) {
	         List<Graph> graphs = this.graphList.list;
	         Color background = this.getBackground();
	         FontMetrics fontMetrics = graphics.getFontMetrics();
	         // Box height is two thirds of the font height, above the point.
	         int labelHeight = 2 * fontMetrics.getHeight() / 3;
	         boolean cumulative = this.graphStyle.isCumulative();
	         int count = graphs.size();

	         for(int i = 0; i < count; ++i) {
	            Graph graph;
	            List<DataPoint> points = (graph = graphs.get(count - 1 - i)).getDataPoints();
	            Color graphColor = graph.getColor();

	            int pointCount = graph.size();

	            for(int j = 0; j < pointCount; ++j) {
	               DataPoint point = (points.get(j));
	               Color c = point.getColor();
	               Point pixel = this.screen.toPixelPoint(point);
	               int x = pixel.x;
	               int y = pixel.y;
	               String label = this.screen.getDataPointLabels(point)[1];
	               graphics.setColor(background);
	               graphics.fillRect(x, y - labelHeight, fontMetrics.stringWidth(label), labelHeight);
	               // Non-cumulative labels use the point's own colour when it has one, else the
	               // graph colour; cumulative labels always use the graph colour.
	               if(!cumulative) {
	                  graphics.setColor(c == null ? graphColor : c);
	               } else {
	                  graphics.setColor(graphColor);
	               }

	               graphics.drawRect(x, y - labelHeight, fontMetrics.stringWidth(label), labelHeight);
	               graphics.drawString(label, x, y - 1);
	            }

	         }

	      }
	   }

	   /**
	    * Set axis on origin. Origin is (0,0).
	    */
	   public final void setAxisOnOrigin() {
	      // Sets origin axes on; nothing in this class turns them off.
	      this.axisOnOrigin = true;
	      this.propertyChanged = true;
	      this.repaint();

	   }

	   /**
	    * Set x unit string displayed within graph.
	    */
	   public final void setXUnit(String xUnit) {
	      // Unit setters repaint but do not raise propertyChanged.
	      this.xUnit = xUnit;
	      this.repaint();
	   }

	   /**
	    * Set y unit string displayed within graph.
	    */
	   public final void setYUnit(String yUnit) {
	      this.yUnit = yUnit;
	      this.repaint();
	   }

	   /**
	    * Clears the selection and the stored rectangle and drops ownership; axis limits and the
	    * static drag points stay as they are.
	    */
	   public final void cancelDrag() {
	      this.clearSelection();
	      dragOwner = null;
	      this.dragSelectionRect2D = null;
	   }

	   public final GraphBounds getAxisBounds() {
	      // Reads the Screen's current limits, so the result holds real numbers even when the axis
	      // fields are unset.
	      return new GraphBounds(screen.getXMin(), screen.getYMin(), screen.getXMax(), screen.getYMax());
	   }

	   /**
	    * Three limits are set directly and the fourth through setYAxisMax, which raises the flags
	    * and repaints once.
	    */
	   public final void setAxisBounds(GraphBounds bounds) {
			xAxisMin = bounds.minX;
			yAxisMin = bounds.minY;
			xAxisMax = bounds.maxX;
			setYAxisMax(bounds.maxY);

	   }

	   /**
	    * Undo all the zoom and restore the max zoom out boundaries.
	    */
	   public final void restoreScaleOneView() {

	      // Without scale one it does nothing; with it the axis window returns to the stored
	      // zoom-out limits.
	      if( this.scaleOneIsSet) {
	         this.xAxisMax = this.zoomOutMaxX;
	         this.xAxisMin = this.zoomOutMinX;
	         this.yAxisMax = this.zoomOutMaxY;
	         this.yAxisMin = this.zoomOutMinY;
	         this.propertyChanged = true;
	         this.updateScrolls = true;
	         this.repaint();
	      }
	   }

	   /**
	    * Enable the dragged Zoom on the X Axis.
	    */
	   public final void setXDragSelectionEnabled(boolean xDragSelectionEnable) {
	      this.xDragSelectionEnable = xDragSelectionEnable;
	      // Disabling both directions drops any drag ownership.
	      if (!xDragSelectionEnable && !this.yDragSelectionEnable) {
	         dragOwner = null;
	      }

	   }

	   /**
	    * Enable the dragged Zoom on the Y Axis.
	    */
	   public final void setYDragSelectionEnabled(boolean yDragSelectionEnable) {
	      this.yDragSelectionEnable = yDragSelectionEnable;
	      if (!this.xDragSelectionEnable && !yDragSelectionEnable) {
	         dragOwner = null;
	      }

	   }

	   /**
	    * Axis visibility setters repaint without raising propertyChanged.
	    */
	   public final void setXAxisVisible(boolean xAxisVisible) {
	      this.showXAxis = xAxisVisible;
	      this.repaint();
	   }

	   public final void setYAxisVisible(boolean yAxisVisible) {
	      this.showYAxis = yAxisVisible;
	      this.repaint();
	   }

	   public final void hideLegendRect() {
	      // No repaint; the legend changes at the next paint.
	      this.showLegendRect = false;
	   }

	   /**
	    * Set the drag selection rectangle filled.
	    * Default is dotted line.
	    */
	   public final void setDragSelectionFilled() {
	      // No repaint; the next drawn selection is filled.
	      this.dragSelectionFilled = true;
	   }

	   /**
	    * Set the Wheel zooming enabled/disabled.
	    */
	   public final void setWheelZoomEnabled(boolean wheelZoomEnable) {
	      // Wheel events are ignored entirely while disabled, including label refresh.
	      this.wheelZoomEnable = wheelZoomEnable;
	   }

	   /**
	    *  @return the frame margin
	    */
	   public final int getMargin() {
	      return this.margin;
	   }

	   /**
	    * Remove the main Frame margin.
	    */
	   public final void removeMargin() {
	      // No repaint; the change shows when the margin is next read.
	      this.margin = 0;
	   }

	   /**
	    * Set the Max Zoom In factor on the X axis.
	    */
	   public final void setXMaxZoomInFactor(int xMaxZoomInFactor) {
	      // Caps both the drag and wheel zoom-in, and times 100 sets the scroll bar maximum; e.g.
	      // 10 gives a maximum of 1000.
	      this.xMaxZoomInFactor = xMaxZoomInFactor;
	   }

	   /**
	    * Set the Max Zoom In factor on the Y axis.
	    */
	   public final void setYMaxZoomInFactor(int yMaxZoomInFactor) {
	      this.yMaxZoomInFactor = yMaxZoomInFactor;
	   }

	   /**
	    * Set the Max Zoom out factor on the X axis to 1.
	    */
	   public final void setXMaxZoomOutToOne() {
	      // With scale one off, a cap of 1 stops wheel zoom-out beyond the full data span.
	      this.xMaxZoomOutFactor = 1;
	   }

	   /**
	    * Set the Max Zoom out factor on the Y axis to 1.
	    */
	   public final void setYMaxZoomOutToOne() {
	      this.yMaxZoomOutFactor = 1;
	   }

	   /**
	    * Disable the drag zoom selection.
	    */
	   public final void disableDragSelectionZoom() {
	      // After this the drag rectangle is still drawn but the axis window never changes.
	      this.dragSelectionZoomEnable = false;
	   }

	   /**
	    *  Check if x values are rounded (default is true)
	    */
	   public final boolean isXValueRound() {
	      return this.xValueRound;
	   }

	   /**
	    *  Disable the round x values.
	    *  Default is round.
	    */
	   public final void disableXValueRound() {
	      // This class only reports the flag through isXValueRound and does not read it while
	      // drawing.
	      this.xValueRound = false;
	   }

	   /**
	    *  Check if y values are rounded (default is true)
	    */
	   public final boolean isYValueRound() {
	      return this.yValueRound;
	   }

	   /**
	    *  Disable the round y values.
	    *  Default is round.
	    */
	   public final void disableYValueRound() {
	      this.yValueRound = false;
	   }
}
