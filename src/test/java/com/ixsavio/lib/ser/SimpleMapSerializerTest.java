package com.ixsavio.lib.ser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.ixsavio.chronocomp.common.processor.Calibre;

public class SimpleMapSerializerTest {

	/** The demo file's map: signal, beat times, scalars and the calibre as a nested map. */
	@Test
	public void demoShapedMapSurvivesTheRoundTrip() throws Exception {
		Calibre calibre = new Calibre();
		calibre.setBeatsPerHour(18000);
		calibre.setLiftAngle(52);
		short[] signal = {0, 1200, -1200, 32767, -32768};
		float[] beats = {0.1f, 0.3f, 0.5f};
		Map map = new HashMap();
		map.put("s", 8000f);
		map.put("d", signal);
		map.put("t", beats);
		map.put("c", MapWrapper.toMap(calibre));

		Map back = SimpleMapSerializer.deserialize(SimpleMapSerializer.serialize(map, 0));

		assertEquals(8000f, (Float) back.get("s"), 0f);
		assertArrayEquals(signal, (short[]) back.get("d"));
		assertArrayEquals(beats, (float[]) back.get("t"), 0f);
		Calibre c = (Calibre) MapWrapper.fromMap((Map) back.get("c"), Calibre.class);
		assertEquals(18000.0, c.getBeatsPerHour(), 0);
		assertEquals(52.0, c.getLiftAngle(), 0);
		assertNull(c.getCleaned());
	}

	/** Damaged bytes are refused with an IOException ("Corrupted data"), not returned as a map. */
	@Test
	public void damagedDataIsRefused() throws Exception {
		Map map = new HashMap();
		map.put("d", new short[] {1, 2, 3, 4});
		map.put("k", "licence");
		byte[] plain = SimpleMapSerializer.serialize(map, 0);
		byte[] checked = SimpleMapSerializer.serialize(map, 0x01); // with checksum
		checked[checked.length - 1] ^= 0x01;

		for (byte[] bad : new byte[][] {Arrays.copyOf(plain, plain.length - 3), checked}) {
			try {
				SimpleMapSerializer.deserialize(bad);
				fail("damaged data accepted");
			} catch (Exception e) {
				assertTrue(e.toString(), e instanceof IOException);
			}
		}
	}

	static class Measure {
		double rate;
	}

	static class Session extends Measure {
		Calibre[] calibres;
		Date[] dates;
		Set tags;
	}

	/** A bean's inherited field, arrays of objects and of dates, and set of mixed elements survive toMap, the bytes and fromMap. */
	@Test
	public void beanWithInheritedFieldAndArraysSurvivesTheRoundTrip() throws Exception {
		Calibre calibre = new Calibre();
		calibre.setLiftAngle(52);
		Session session = new Session();
		session.rate = 5;
		session.calibres = new Calibre[] {calibre};
		session.dates = new Date[] {new Date(1000)};
		session.tags = new LinkedHashSet(Arrays.asList("b", null, 1));

		Map back = SimpleMapSerializer.deserialize(SimpleMapSerializer.serialize(MapWrapper.toMap(session), 0));
		Session s = (Session) MapWrapper.fromMap(back, Session.class);

		assertEquals(5.0, s.rate, 0);
		assertEquals(52.0, s.calibres[0].getLiftAngle(), 0);
		assertArrayEquals(session.dates, s.dates);
		assertEquals(new ArrayList(session.tags), new ArrayList(s.tags));
	}

	/** An empty array of maps, and a set of mixed elements (a map, a null) in its order, then the entries after them. */
	@Test
	public void emptyArrayAndMixedSetSurviveTheRoundTrip() throws Exception {
		Set set = new LinkedHashSet(Arrays.asList("b", null, new HashMap(), "a"));
		Map map = new HashMap();
		map.put("none", new Map[0]);
		map.put("set", set);
		map.put("name", "watch");

		Map back = SimpleMapSerializer.deserialize(SimpleMapSerializer.serialize(map, 0));

		assertEquals(0, ((Object[]) back.get("none")).length);
		assertEquals(new ArrayList(set), new ArrayList((Set) back.get("set")));
		assertEquals("watch", back.get("name"));
	}

	/** With references (option 0x10), rows repeated in an array and an array repeated in the map are read back. */
	@Test
	public void repeatedRowsAndArraysAreReadWithReferences() throws Exception {
		int[] row = {1, 2};
		int[][] grid = {row, row};
		Map[] maps = {new HashMap()};
		Map map = new HashMap();
		map.put("grid", grid);
		map.put("same", grid);
		map.put("rows", new Map[][] {maps, maps});

		Map back = SimpleMapSerializer.deserialize(SimpleMapSerializer.serialize(map, 0x10));

		assertArrayEquals(grid, (int[][]) back.get("grid"));
		assertArrayEquals(grid, (int[][]) back.get("same"));
		assertEquals(1, ((Object[][]) back.get("rows"))[1].length);
	}

	/** Distinct objects are told apart by identity: among 300000 calibres, some share an identity hash code. */
	@Test
	public void manyDistinctObjectsSurviveTheRoundTrip() throws Exception {
		Session session = new Session();
		session.calibres = new Calibre[300000];
		for (int i = 0; i < session.calibres.length; i++) {
			session.calibres[i] = new Calibre();
			session.calibres[i].setLiftAngle(i);
		}

		Map back = SimpleMapSerializer.deserialize(SimpleMapSerializer.serialize(MapWrapper.toMap(session), 0));
		Session s = (Session) MapWrapper.fromMap(back, Session.class);

		for (int i = 0; i < s.calibres.length; i++) {
			assertEquals(i, s.calibres[i].getLiftAngle(), 0);
		}
	}
}
