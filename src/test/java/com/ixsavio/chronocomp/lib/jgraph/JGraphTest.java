package com.ixsavio.chronocomp.lib.jgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class JGraphTest {

	@Test
	public void paintsLineAndDotsAndComputesExtremes() {
		JGraph jg = new JGraph();
		jg.setXYGraph(true);
		jg.setBackground(Color.WHITE);
		jg.setSize(400, 300);
		jg.setSmallPointSize(); // markers of 3 pixels: drawPoints switches to XOR mode

		// the line is added first, so it is drawn last, after the dots;
		// its middle vertex lies on the middle dot
		Graph line = jg.addGraph("line", new double[] {0, 5, 10}, new double[] {0, 5, 10}, 3, Color.RED);
		Graph dots = jg.addGraph("dots", new double[] {-2, 5, 12}, new double[] {3, 5, 14}, 3, Color.BLUE);
		dots.setStyle(GraphStyle.DOT);
		jg.addGraph("empty", new double[0], new double[0], 0, Color.GREEN);
		jg.addGraph("line", new double[] {0, 5, 10}, new double[] {0, 5, 10}, 3, Color.RED); // same graph again

		GraphList list = jg.getGraphList();
		assertEquals(3, list.size());
		assertEquals(-2, list.getXMin(), 0);
		assertEquals(12, list.getXMax(), 0);
		assertEquals(0, list.getYMin(), 0);
		assertEquals(14, list.getYMax(), 0);
		assertTrue(list.find("dots") == dots);
		assertNull(list.find(null));

		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		jg.paint(g);
		g.dispose();

		Rectangle plot = jg.getPlotRectangle();
		assertTrue(plot.width > 0 && plot.height > 0);
		int[][] dp = jg.getGraphPixels(dots);
		int[][] lp = jg.getGraphPixels(line);
		// a dot off the line keeps the dots' colour
		assertEquals(Color.BLUE.getRGB(), img.getRGB(dp[0][0], dp[1][0]));
		// the line, drawn after the dots in paint mode, covers the middle dot with its exact colour
		assertEquals(lp[0][1], dp[0][1]);
		assertEquals(lp[1][1], dp[1][1]);
		assertEquals(Color.RED.getRGB(), img.getRGB(lp[0][1], lp[1][1]));
	}

	@Test
	public void styleChangesKeepTheGraphListAndEmptyBarChartPaints() {
		JGraph jg = new JGraph();
		jg.setBackground(Color.WHITE);
		jg.setSize(400, 300);
		jg.addGraph("a", new double[] {0, 1, 2}, new double[] {1, 2, 3}, 3, Color.RED);
		jg.setGraphStyle(GraphStyle.CUMUL_AREA);
		assertEquals(1, jg.getGraphList().size());
		jg.removeGraph("a");

		// a bar chart laid out before it holds any graph
		jg.setGraphStyle(GraphStyle.BAR);
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		jg.paint(g);
		g.dispose();
	}

	@Test
	public void thumbnailRepaintKeepsThePan() throws Exception {
		JGraph main = new JGraph();
		main.setBackground(Color.WHITE);
		main.setXYGraph(true);
		main.addGraph("a", new double[] {0, 100}, new double[] {0, 100}, 2, Color.RED);
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(main);
			frame.setSize(600, 500);
			frame.setVisible(true);
		});
		Thread.sleep(500);
		Thumbnail[] thumb = new Thumbnail[1];
		SwingUtilities.invokeAndWait(() -> {
			main.enableScaleOne();
			main.setXAutoScale(false);
			main.setAxisBounds(new GraphBounds(25, 25, 75, 75));
			main.paint(new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB).getGraphics()); // zoomed in
			Point c = main.getLocationOnScreen();
			thumb[0] = new Thumbnail(main, main, new Point(c.x + 300, c.y + 250));
		});
		Thread.sleep(1000); // painted: the pointer is on the view's centre
		Robot robot = new Robot();
		Point p = MouseInfo.getPointerInfo().getLocation();
		robot.mouseMove(p.x + 10, p.y + 5);
		Thread.sleep(500);
		double panned = main.xAxisMin;
		SwingUtilities.invokeAndWait(() -> thumb[0].repaint());
		Thread.sleep(1000);
		assertTrue(panned > 25);
		assertEquals(panned, main.xAxisMin, 0); // the pointer stays where it was moved to
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
