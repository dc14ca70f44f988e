/*
 * A popup panel that shows a miniature of a main graph: every series in it, plus a rectangle
 * marking the main graph's current zoom. Moving the pointer over the panel drags that rectangle
 * and pans the main graph's axis bounds to match, clamped to its zoom-out bounds. A right click or
 * leaving the panel restores the starting bounds and hides the popup. An inner graph is laid out
 * once so that paint can read pixel positions from it; it is then hidden, and paint and the motion
 * handler draw by hand. They share the fields x, y, rectWidth, rectHeight and first.
 */
package com.ixsavio.chronocomp.lib.jgraph;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class Thumbnail extends JPanel {
    Popup popup;
    /**
     * The main graph's axis bounds when the popup opened; null when the main graph had no series,
     * in which case moves never pan.
     */
    GraphBounds zoomRectOnStart;
    /**
     * The main graph's zoom-out bounds; panning never leaves them.
     */
    GraphBounds initRect;
    JGraph jGraphMain;
    String rectName = "rect"; 
    Rectangle graphRectangleInPixel;
    /**
     * Offset from the panel edge to the inner graph, set on the first paint and applied to both
     * axes.
     */
    int margin = 8;
    Rectangle clipRect;
    BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[] {1}, 0);    
    double scaleX, scaleY;
    boolean started;
    double dragStartX, dragStartY;
    double x, y, rectWidth, rectHeight;
    /**
     * Stays true until the first pointer move; until then paint places the rectangle from its
     * pixels and moves the pointer onto it.
     */
    boolean first = true;
    
    public Thumbnail(Component referenceComp, JGraph jGraphMain, Point ctr) {
        Dimension d = jGraphMain.getSize();
        // Keeps the main graph's aspect ratio at a width of 161, for example 800x400 gives
        // 161*400/800 = 80; a zero width gives a square.
        int height = (d.width == 0) ? 161 : ((161 * d.height) / d.width);
        initialize(referenceComp, jGraphMain, ctr, new Dimension(161, height));
    }

    public Thumbnail(Component referenceComp, JGraph jGraphMain, Point ctr, Dimension dim) {
        initialize(referenceComp, jGraphMain, ctr, dim);
    }

    private void initialize(Component referenceComp, JGraph jGraphMain, Point ctr, Dimension dim) {
        this.jGraphMain = jGraphMain;
        setPreferredSize(dim);
        Thumbnail thumbnail = this;

        jGraph1 = new JGraph();
        thumbnail.setBorder(BorderFactory.createTitledBorder(""));
        this.setName("Form"); 
        
        this.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent ev) {
                if (zoomRectOnStart != null && ev.getButton() == MouseEvent.BUTTON3) jGraphMain.setAxisBounds(zoomRectOnStart);
                hidePopup();
            
            }

            @Override
            public final void mouseExited(MouseEvent ev) {
                hidePopup();
                if (zoomRectOnStart != null) jGraphMain.setAxisBounds(zoomRectOnStart);
            }
        });

        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public final void mouseMoved(MouseEvent ev) {
                // the thumbnail is drawn by paint() only once the inner graph has been hidden
                if (jGraph1.isVisible()) return;
                if (!started) {
                    // Only the first move after opening pauses 20 ms.
                    try { Thread.sleep(20); } catch (InterruptedException ex) {}
                    started = true;
                }
                
                Graphics2D g = (Graphics2D)thumbnail.getGraphics(); 
                g.translate(margin, margin);
                g.setClip(clipRect);                
                g.setColor(Color.BLUE);
                // In XOR mode, drawing the same outline twice erases it, so the draw below removes
                // the rectangle at its old position.
                g.setXORMode(thumbnail.getBackground());

                Rectangle2D.Double rect = new Rectangle2D.Double(x, y, rectWidth, rectHeight);

                g.setStroke(stroke);
                g.draw(rect);
               
                // Centres the rectangle on the pointer, in coordinates relative to the plot area.
                x = ev.getX() - margin - rectWidth / 2;
                y = ev.getY() - margin - rectHeight / 2;

                if (zoomRectOnStart != null) {
                    GraphBounds zm = zoomRectOnStart;
                    // Data units per pixel; for example, a zoom-out width of 100 over a plot 200
                    // px wide gives 0.5.
                    double scaleX = initRect.getWidth() / graphRectangleInPixel.width;
                    double scaleY = initRect.getHeight() / graphRectangleInPixel.height;

                    // Measured from where the rectangle sat at opening, so each move shifts the
                    // start bounds by the total offset instead of adding up steps.
                    double dx = (x - dragStartX) * scaleX;
                    double dy = (y - dragStartY) * scaleY;

                    if (first) {
                        dx = dy = 0;
                        first = false;
                    }

                    double startX = zm.minX + dx;
                    // Subtracted because pixel y grows downward while data y grows upward.
                    double startY = zm.minY - dy;

                    double width = zm.getWidth();
                    double height = zm.getHeight();

                    double endX = startX + width;
                    double endY = startY + height;

                    // Keeps the width while pushing the view back inside the zoom-out bounds, and
                    // snaps the outline to the matching plot edge.
                    if (startX < initRect.minX) {
                	startX = initRect.minX;
                	endX = startX + width;
                	x = 0;
                    } else if (endX > initRect.maxX) {
                	endX = initRect.maxX;
                	startX = endX - width;
                	x = graphRectangleInPixel.width - rectWidth;
                    }

                    if (startY < initRect.minY) {
                	startY = initRect.minY;
                	endY = startY + height;
                	// The lowest data Y lies at the bottom of the plot, so the outline goes to the
                	// bottom row.
                	y = graphRectangleInPixel.height - rectHeight;
                    } else if (endY > initRect.maxY) {
                	endY = initRect.maxY;
                	startY = endY - height;
                	y = 0;
                    }

                    GraphBounds newBounds = new GraphBounds(startX, startY, endX, endY);

                    jGraphMain.setAxisBounds(newBounds);
                }
                
                // Draws the outline at its new position; only this draw stays visible.
                rect = new Rectangle2D.Double(x, y, rectWidth, rectHeight);
                g.draw(rect);
                g.dispose();
            }

        });
    
        jGraph1.setXAutoScale(false);            
        jGraph1.setXYGraph(true);                
        jGraph1.removeMargin();
        jGraph1.setName("jGraph1");
        jGraph1.hideBorder();
        jGraph1.setGridVisible(false);
        jGraph1.hideLegendRect();
        jGraph1.hideValues();
        jGraph1.setXAxisVisible(false);
        jGraph1.setYAxisVisible(false);                
        jGraph1.setGraphStyle(GraphStyle.DOT);
        jGraph1.setWheelZoomEnabled(false);
        
        GroupLayout layout = new GroupLayout(thumbnail);
        thumbnail.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jGraph1, javax.swing.GroupLayout.DEFAULT_SIZE, 241, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jGraph1, javax.swing.GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
        );
        
         this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
                 
        initRect = jGraphMain.getZoomOutBounds();

        jGraph1.setAxisBounds(initRect);

        // Adds the main graph's own Graph objects, so the miniature draws the same series.
        for (Graph g : jGraphMain.graphList.list) {
            jGraph1.graphList.add(g);
        }

        if (jGraphMain.graphList.getGraphCount() > 0) {
            zoomRectOnStart = jGraphMain.getAxisBounds();

            GraphBounds zm = zoomRectOnStart;
            // Five corner points that close the outline of the starting zoom as a polyline.
            double[] x = new double[] { zm.minX, zm.maxX, zm.maxX, zm.minX, zm.minX };
            double[] y = new double[] { zm.minY, zm.minY, zm.maxY, zm.maxY, zm.minY };

            jGraph1.addGraph(rectName, x, y, x.length, Color.LIGHT_GRAY).setStyle(GraphStyle.LINE);
        }

        PopupFactory pf = new PopupFactory();

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screen = tk.getScreenSize();

        // Centres the popup on ctr, moving it left or up when it would run past the right or
        // bottom of the screen.
        int x = ctr.x - dim.width / 2;
        int y = ctr.y - dim.height / 2;

        if (x + dim.width > screen.width) x = screen.width - dim.width;
        if (y + dim.height > screen.height) y = screen.height - dim.height;

        popup = pf.getPopup(referenceComp, this, x, y);
        popup.show();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // Only the first paint runs this: it measures the laid-out inner graph and then hides it,
        // so later paints use these saved values.
        if (jGraph1.isVisible()) {  
            margin = (getWidth() - jGraph1.getWidth()) / 2;
                        
            graphRectangleInPixel = jGraph1.getPlotRectangle();
            
            // Moves the clip one pixel in from the top-left so series never paint over the frame
            // line drawn below.
            clipRect = graphRectangleInPixel.getBounds();
            clipRect.x++;
            clipRect.y++;
            clipRect.width--;
            clipRect.height--;

            jGraph1.setVisible(false);
        }

        g.translate(margin, margin);        
        g.setColor(Color.BLACK);
        
        Rectangle r = jGraph1.getPlotRectangle();
        g.drawRect(r.x, r.y, r.width, r.height);
        g.setClip(clipRect);
      
        List<Graph> graphs = jGraph1.graphList.getGraphs();
          
        // Walks the series in reverse order of the list.
        for (int j = graphs.size()-1; j >= 0; j--) {
            Graph graph = graphs.get(j);
            int[][] pixs = jGraph1.getGraphPixels(graph);
            g.setColor(graph.getColor());
                        
            // pixs[0] holds X pixels and pixs[1] Y pixels of the five outline corners: corners 0
            // to 1 give the width; corner 0 (bottom) minus corner 2 (top) gives the height.
            if (rectName.equals(graph.getName())) {
                rectWidth = (pixs[0][1] - pixs[0][0]);
                rectHeight = (pixs[1][0] - pixs[1][2]);
                
                if (first) { // until the first move: a repaint while panning keeps the pan and the pointer
                    x = pixs[0][0];
                    dragStartX = x;
                    
                    y = pixs[1][2];
                    dragStartY = y;
                    
                    // Moves the screen pointer to the rectangle's centre, matching the centring on
                    // each move, so the first move starts from the rectangle; if a Robot cannot be
                    // created the pointer stays put.
                    try {
                        Robot robot = new Robot();
                        Point pt = getLocationOnScreen();
                        robot.mouseMove(pt.x + (int)Math.rint(margin + x + rectWidth / 2), pt.y + (int)Math.rint(margin + y + rectHeight / 2));
                    } catch (AWTException ex) {
                    }
                }

                Rectangle2D.Double rect = new Rectangle2D.Double(x, y, rectWidth, rectHeight);
                
                ((Graphics2D)g).draw(rect); 
            } 
            else {
                // Any other series is drawn as a polyline through its pixel points.
                g.drawPolyline(pixs[0], pixs[1], pixs[0].length);
            }
        } // end for
    }

    /**
     * Used only for layout and for working out pixel positions; it stays hidden after the first
     * paint.
     */
    JGraph jGraph1;

    final void hidePopup() {
        if (popup != null) { popup.hide(); }
    }
}
