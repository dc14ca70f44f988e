package com.ixsavio.chronocomp.lib.jgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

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
}
