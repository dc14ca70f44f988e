/*
 * Converts a tree of maps, lists, sets, collections, strings, boxed numbers, dates and arrays into
 * a compact tagged byte format and back. serialize writes an option byte, reserves a 16-byte
 * header when a checksum or XOR encoding is requested, and lets writeValue emit each value as a
 * type byte, a writeSize length where needed and a payload, recursing through maps and
 * collections. The finished buffer is then digested, XORed and gzipped as the options say.
 * deserialize undoes those steps in reverse order and rebuilds the tree through readNamedValue,
 * readEntries and readPrimitive, which share a ReadState cursor and fill Container objects that
 * unwrap into plain collections. Repeated objects are linked by the offset of their first type
 * byte: the writer maps objects to offsets by identity, and the reader maps offsets back to
 * objects.
 */
package com.ixsavio.lib.ser;

import com.ixsavio.lib.util.BitSet;
import com.ixsavio.lib.util.ByteArrayBuilder;
import com.ixsavio.lib.util.Charsets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/*
 * Type byte layout: the low five bits hold the type id, 0x40 marks an array,
 * 0x20 an array of primitives and 0x80 an empty container.
 */
public final class SimpleMapSerializer
{
	/**
	 * Type byte for null, also used as the per-element null marker inside boxed and String arrays;
	 * writers put 0x00 before each present boxed element so the reader's flag test never confuses
	 * the two.
	 */
	private static final byte WRITE_NULL = 0x01;
	
	// Sizes take one to five bytes, the leading bits of the first byte tell how many
	private static void writeSize(final ByteArrayBuilder io, final int size)
	{
		// Each branch sets a different marker bit in the first byte: 0x80 for one byte, 0x40 for
		// two, 0x20 for three, 0x10 for four, and 0x08 followed by four full bytes for five.
		// Example: 300 becomes 0x41 0x2C and 5 becomes 0x85. Callers pass array lengths and
		// collection sizes, which are never negative.
		if(size < 128)
			io.write(((byte)(size + 128)));
		else if(size < 16384)
		{
			io.write(((byte)(0x40 | (size >> 8))));
			io.write(((byte)size));
		}
		else if(size < 2097152)
		{
			io.write(((byte)(0x20 | (size >> 16))));
			io.write(((byte)(size >> 8)));
			io.write(((byte)size));
		}
		else if(size < 268435456)
		{
			io.write(((byte)(0x10 | (size >> 24))));
			io.write(((byte)(size >> 16)));
			io.write(((byte)(size >> 8)));
			io.write(((byte)size));
		}
		else
		{
			io.write(((byte)0x08));
			io.write(((byte)(size >> 24)));
			io.write(((byte)(size >> 16)));
			io.write(((byte)(size >> 8)));
			io.write(((byte)size));
		}
	}
	
	/**
	 * Decodes a writeSize prefix at context.position and moves the cursor past it. The highest
	 * marker bit of the first byte picks the width, and each wider branch also needs enough bytes
	 * left; for 0x41 0x2C it computes (0x01 << 8) | 0x2C = 300. A first byte with no marker bit,
	 * or too few bytes, leaves size at -1 and raises IllegalArgumentException, which deserialize
	 * reports as corrupted data.
	 */
	private static int readSize(final byte[] data, final ReadState context)
	{
		final int availableBytes = data.length - context.position;
		int p = context.position;
		byte k;
		int size = -1;
		
		if(availableBytes > 0)
		{
			k = data[p++];
			
			if((k & 0x80) == 0x80)
				size = k & 0x7F;
			else if(availableBytes > 1 && (k & 0x40) == 0x40)
			{
				size = ((k & 0x3F) << 8) | (data[p++] & 0xFF);
			}
			else if(availableBytes > 2 && (k & 0x20) == 0x20)
			{
				// Later bytes are masked so a byte such as 0xC8 adds 0xC800 rather than a
				// sign-extended negative int.
				size = ((k & 0x1F) << 16)
					| ((data[p++] << 8) & 0xFF00)
					| (data[p++] & 0xFF);
			}
			else if(availableBytes > 3 && (k & 0x10) == 0x10)
			{
				size = ((k & 0x0F) << 24)
					| ((data[p++] << 16) & 0xFF0000)
					| ((data[p++] << 8) & 0xFF00)
					| (data[p++] & 0xFF);
			}
			else if(availableBytes > 4 && (k & 0x08) == 0x08)
			{
				// In the five-byte form the marker byte carries no value bits; the next four hold
				// the whole int.
				size = (data[p++] << 24)
					| ((data[p++] << 16) & 0xFF0000)
					| ((data[p++] << 8) & 0xFF00)
					| (data[p++] & 0xFF);
			}
		}
		
		if(size < 0)
			throw new IllegalArgumentException("Invalid size");
		
		// The cursor moves only on success, so callers take context.position afterwards instead of
		// advancing their own counter.
		context.position = p;
		
		return size;
	}
	
	/**
	 * Tracks each object by identity against the output offset where its type byte is about to be
	 * written. The first time, it records io.size() and returns false so the caller writes the
	 * object in full; a later time, it throws when option bit 0x10 is clear, or else writes type
	 * 31 plus the four-byte recorded offset and returns true. Offsets include the option byte and
	 * any header, matching the positions the reader uses in the uncompressed buffer.
	 */
	private static boolean writeReference(final Map refs, final ByteArrayBuilder io,
		final Object obj, final int options) throws IOException
	{
		final Integer ref = (Integer)refs.get(obj);
		
		if(ref != null)
		{
			if((options & 0x10) == 0)
				throw new IOException("Serialization failed : recursion not supported"
					+ " (multiple references to an object of " + obj.getClass() + ")");
		}
		else
			refs.put(obj, io.size());
		
		if(ref != null)
		{
			io.write(((byte)31));
			io.write(SerialUtils.toBytes(ref.intValue()));
		}
		
		return ref != null;
	}
	
	/**
	 * Writes one value as a type byte and payload, recursing into maps and collections with the
	 * shared refs map. The loop exists only so the generic-array branch can swap obj for a
	 * SpecialArray and continue, re-entering the dispatch as type 17; every other branch ends in
	 * break. Null becomes WRITE_NULL; an unsupported class becomes WRITE_NULL under option 0x08
	 * and an IOException otherwise.
	 */
	private void writeValue(final Map refs, final ByteArrayBuilder io,
		final Object value, final int options) throws IOException
	{
		Object obj = value;
		int k;
		
		while(true)
		{
			if(obj == null)
			{
				io.write(WRITE_NULL);
				break;
			}
			else if(obj instanceof Map)
			{
				// Maps are always reference-tracked, so a map reached twice without option 0x10
				// fails the whole call.
				if(!writeReference(refs, io, obj, options))
				{
					final Map m = (Map)obj;
					
					if(m.isEmpty())
						io.write(((byte)(0x80 | 13))); // zero size
					else
					{
						// Non-empty map: type 13, entry count, then for each entry a size-prefixed
						// key with no type byte, followed by the value.
						io.write(((byte)13));
						writeSize(io, m.size());
						
						for(final Object key : m.keySet())
						{
							// Keys are stringified with String.valueOf, so a null key is stored as
							// the text null and non-string keys come back as strings.
							final byte[] keyData = String.valueOf(key).getBytes(Charsets.DEFAULT);
							
							writeSize(io, keyData.length);
							io.write(keyData);
							
							// The value is fetched again by key; a null value is written as
							// WRITE_NULL directly.
							if((obj = m.get(key)) == null)
								io.write(WRITE_NULL);
							else
								writeValue(refs, io, obj, options);
						}
					}
				}
				
				break;
			}
			else if(obj instanceof SpecialArray)
			{
				// SpecialArray is tested before List because it extends ArrayList; type 17 makes
				// the reader rebuild a Java array instead of a list.
				writeCollection(refs, ((byte)17), io, (Collection)obj, options);
				break;
			}
			else if(obj instanceof List)
			{
				// List is checked before Set and both before Collection, so the most specific of
				// ids 14, 15 and 16 wins.
				writeCollection(refs, ((byte)14), io, (Collection)obj, options);
				break;
			}
			else if(obj instanceof Set)
			{
				writeCollection(refs, ((byte)15), io, (Collection)obj, options);
				break;
			}
			else if(obj instanceof Collection)
			{
				writeCollection(refs, ((byte)16), io, (Collection)obj, options);
				break;
			}
			else if(obj.getClass().isArray())
			{
				// Arrays are tracked by identity only under option 0x10; otherwise the short
				// circuit skips writeReference and every occurrence is written in full.
				if((((options & 0x10) == 0)
					|| !writeReference(refs, io, obj, options)))
				{
					// String arrays use 0x40 | 12, or 0xC0 | 12 with no size when empty; each
					// element is a size-prefixed byte string or WRITE_NULL.
					if(obj instanceof String[])
					{
						final String[] array = (String[])obj;
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 12)));
						else
						{
							io.write(((byte)(0x40 | 12)));
							writeSize(io, k);
							
							for(final String s : array)
							{
								// A null element is the single byte 0x01, which never equals a
								// size prefix because every prefix sets one of the bits 0x80 down
								// to 0x08.
								if(s != null)
								{
									final byte[] sData = s.getBytes(Charsets.DEFAULT);
									
									writeSize(io, sData.length);
									io.write(sData);
								}
								else
									io.write(WRITE_NULL);
							}
						}
					}
					else if(obj instanceof byte[])
					{
						// Byte arrays carry the primitive flag 0x20 and are copied raw after their
						// length.
						final byte[] array = (byte[])obj;
						if((k = array.length) == 0)
							io.write(((byte)(0xE0 | 6)));
						else
						{
							io.write(((byte)(0x60 | 6)));
							writeSize(io, k);
							io.write(array);
						}
					}
					else if(obj instanceof boolean[])
					{
						final boolean[] array = (boolean[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xE0 | 4)));
						else
						{
							io.write(((byte)(0x60 | 4)));
							
							// Element i becomes bit i, and bit k is set as an end marker so the
							// reader can take length() minus one as the count even when trailing
							// entries are false. Example: {true, false} sets bits 0 and 2. The
							// size written is the byte length of the bit set, not the element
							// count.
							final BitSet bits = new BitSet(k);
							int i = k;
							
							while(i-- > 0)
							{
								if(array[i])
									bits.set(i);
							}
							bits.set(k);
							
							final byte[] data = bits.toByteArray();
							writeSize(io, data.length);
							io.write(data);
						}
					}
					else if(obj instanceof char[])
					{
						final char[] array = (char[])obj;
						if((k = array.length) == 0)
							io.write(((byte)(0xE0 | 5)));
						else
						{
							io.write(((byte)(0x60 | 5)));
							writeSize(io, k);
							// Each char takes two bytes at offset 2i; ByteBuffer writes big-endian
							// by default, and readChars steps by two to match.
							final byte[] data = new byte[array.length << 1];
							
							for(int i = 0;i<array.length;i++)
							{
								final ByteBuffer buffer =
									ByteBuffer.wrap(data, i << 1, 2);
								buffer.putChar(array[i]);
							}
							io.write(data);
						}
					}
					else if(obj instanceof short[])
					{
						final short[] array = (short[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xE0 | 7)));
						else
						{
							io.write(((byte)(0x60 | 7)));
							writeSize(io, k);
							
							final byte[] data = new byte[array.length << 1];
							
							for(int i = 0;i<array.length;i++)
							{
								final ByteBuffer buffer = ByteBuffer.wrap(data, i << 1, 2);
								buffer.putShort(array[i]);
							}
							
							io.write(data);
						}
					}
					else if(obj instanceof int[])
					{
						final int[] array = (int[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xE0 | 8)));
						else
						{
							io.write(((byte)(0x60 | 8)));
							writeSize(io, k);
							
							// Four bytes per int at offset 4i, big-endian; readInts advances four
							// bytes per element.
							final byte[] data = new byte[array.length << 2];
							
							for(int i = 0;i<array.length;i++)
							{
								final ByteBuffer buffer = ByteBuffer.wrap(data, i << 2, 4);
								buffer.putInt(array[i]);
							}
							
							io.write(data);
						}
					}
					else if(obj instanceof long[])
					{
						final long[] array = (long[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xE0 | 9)));
						else
						{
							io.write(((byte)(0x60 | 9)));
							writeSize(io, k);
							
							// Eight bytes per long at offset 8i; readLongs advances eight bytes
							// per element.
							final byte[] data = new byte[array.length << 3];
							
							for(int i = 0;i<array.length;i++)
							{
								final ByteBuffer buffer = ByteBuffer.wrap(data, i << 3, 8);
								buffer.putLong(array[i]);
							}
							
							io.write(data);
						}
					}
					else if(obj instanceof float[])
					{
						final float[] array = (float[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xE0 | 10)));
						else
						{
							io.write(((byte)(0x60 | 10)));
							writeSize(io, k);
							
							// putFloat stores the four-byte IEEE form of each float at offset 4i.
							final byte[] data = new byte[array.length << 2];
							
							for(int i = 0;i<array.length;i++)
							{
								final ByteBuffer buffer =
									ByteBuffer.wrap(data, i << 2, 4);
								buffer.putFloat(array[i]);
							}
							io.write(data);
						}
					}
					else if(obj instanceof double[])
					{
						final double[] array = (double[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xE0 | 11)));
						else
						{
							io.write(((byte)(0x60 | 11)));
							writeSize(io, k);
							
							// putDouble stores the eight-byte IEEE form of each double at offset
							// 8i.
							final byte[] data = new byte[array.length << 3];
							
							for(int i = 0;i<array.length;i++)
							{
								final ByteBuffer buffer = ByteBuffer.wrap(data, i << 3, 8);
								buffer.putDouble(array[i]);
							}
							
							io.write(data);
						}
					}
					else if(obj instanceof Boolean[])
					{
						final Boolean[] array = (Boolean[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 4)));
						else
						{
							io.write(((byte)(0x40 | 4)));
							
							// two bits per entry: value, then null flag
							final BitSet bits = new BitSet(k);
							int i = k;
							
							while(i-- > 0)
							{
								if(array[i] != null)
								{
									// Unboxing is reached only for non-null entries; a null entry
									// sets its odd flag bit instead.
									if(array[i])
										bits.set(i << 1);
								}
								else
									bits.set((i << 1) | 0x1);
							}
							
							// The end marker sits at bit 2k, so halving the reader's length()
							// gives k; for three entries the marker is bit 6, length() is 7 and
							// the half is 3.
							bits.set(k << 1);
							
							final byte[] data = bits.toByteArray();
							
							writeSize(io, data.length);
							io.write(data);
						}
					}
					else if(obj instanceof Byte[])
					{
						final Byte[] array = (Byte[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 6)));
						else
						{
							io.write(((byte)(0x40 | 6)));
							writeSize(io, k);
							
							for(final Byte b : array)
							{
								// A present boxed element is a 0x00 flag then its value, a null
								// one is WRITE_NULL alone, which is the flag the read helpers test
								// per element.
								if(b != null)
								{
									io.write(((byte)0x0));
									io.write(((byte)b));
								}
								else
									io.write(WRITE_NULL);
							}
						}
					}
					else if(obj instanceof Character[])
					{
						final Character[] array = (Character[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 5)));
						else
						{
							io.write(((byte)(0x40 | 5)));
							writeSize(io, k);
							
							for(final Character c : array)
							{
								if(c != null)
								{
									io.write(((byte)0x00));
									// readChars advances two bytes for each present element, so
									// this payload must be exactly two bytes.
									io.write(SerialUtils.toBytes(c.charValue()));
								}
								else
									io.write(WRITE_NULL);
							}
						}
					}
					else if(obj instanceof Short[])
					{
						final Short[] array = (Short[])obj;
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 7)));
						else
						{
							io.write(((byte)(0x40 | 7)));
							writeSize(io, k);
							
							for(final Short h : array)
							{
								if(h != null)
								{
									io.write(((byte)0x00));
									io.write(SerialUtils.toBytes(h.shortValue()));
								}
								else
									io.write(WRITE_NULL);
							}
						}
					}
					else if(obj instanceof Integer[])
					{
						final Integer[] array = (Integer[])obj;
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 8)));
						else
						{
							io.write(((byte)(0x40 | 8)));
							writeSize(io, k);
							
							for(final Integer h : array)
							{
								if(h != null)
								{
									io.write(((byte)0x00));
									io.write(SerialUtils.toBytes(h.intValue()));
								}
								else
									io.write(WRITE_NULL);
							}
						}
					}
					else if(obj instanceof Long[])
					{
						final Long[] array = (Long[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 9)));
						else
						{
							io.write(((byte)(0x40 | 9)));
							writeSize(io, k);
							
							for(final Long l : array)
							{
								if(l != null)
								{
									io.write(((byte)0x00));
									io.write(SerialUtils.toBytes(l.longValue()));
								}
								else
									io.write(WRITE_NULL);
							}
						}
					}
					else if(obj instanceof Float[])
					{
						final Float[] array = (Float[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 10)));
						else
						{
							io.write(((byte)(0x40 | 10)));
							writeSize(io, k);
							
							for(final Float f : array)
							{
								if(f != null)
								{
									io.write(((byte)0x00));
									io.write(SerialUtils.toBytes(f.floatValue()));
								}
								else
									io.write(WRITE_NULL);
							}
						}
					}
					else if(obj instanceof Double[])
					{
						final Double[] array = (Double[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 11)));
						else
						{
							io.write(((byte)(0x40 | 11)));
							writeSize(io, k);
							
							for(final Double d : array)
							{
								if(d != null)
								{
									io.write(((byte)0x00));
									io.write(SerialUtils.toBytes(d.doubleValue()));
								}
								else
									io.write(WRITE_NULL);
							}
						}
					}
					else if(obj instanceof Date[])
					{
						final Date[] array = (Date[])obj;
						
						if((k = array.length) == 0)
							io.write(((byte)(0xC0 | 18)));
						else
						{
							io.write(((byte)(0x40 | 18)));
							writeSize(io, k);
							
							for(final Date d : array)
							{
								if(d != null)
								{
									io.write(((byte)0x00));
									// Dates are stored as getTime milliseconds; readDates rebuilds
									// each with new Date(ms) and advances eight bytes.
									io.write(SerialUtils.toBytes(d.getTime()));
								}
								else
									io.write(WRITE_NULL);
							}
						}
					}
					else
					{
						// other arrays are written as a list when a nested component type is supported
						Object item = obj;
						boolean isSupported = false;
						
						// Walks down through first elements until a component type the writer
						// handles appears. Example: for int[][] the component int[] matches
						// nothing, so item becomes the first int[], whose component int is
						// supported. A null or non-array first element, or an empty array, ends
						// the walk unsupported.
						while(item != null && item.getClass().isArray())
						{
							final Class componentType = item.getClass().getComponentType();
							
							if(componentType == null)
								break;
							
							if(componentType.isPrimitive())
							{
								// On primitive classes isAssignableFrom holds only for the
								// identical class, so these are exact matches.
								if(int.class.isAssignableFrom(componentType)
									|| double.class.isAssignableFrom(componentType)
									|| float.class.isAssignableFrom(componentType)
									|| long.class.isAssignableFrom(componentType)
									|| short.class.isAssignableFrom(componentType)
									|| boolean.class.isAssignableFrom(componentType)
									|| byte.class.isAssignableFrom(componentType)
									|| char.class.isAssignableFrom(componentType))
								{
									isSupported = true;
									break;
								}
							}
							else if(Map.class.isAssignableFrom(componentType)
								|| List.class.isAssignableFrom(componentType)
								|| Set.class.isAssignableFrom(componentType)
								|| Collection.class.isAssignableFrom(componentType)
								|| Integer.class.isAssignableFrom(componentType)
								|| Double.class.isAssignableFrom(componentType)
								|| Float.class.isAssignableFrom(componentType)
								|| Long.class.isAssignableFrom(componentType)
								|| Short.class.isAssignableFrom(componentType)
								|| Boolean.class.isAssignableFrom(componentType)
								|| Byte.class.isAssignableFrom(componentType)
								|| Character.class.isAssignableFrom(componentType)
								|| String.class.isAssignableFrom(componentType)
								|| Date.class.isAssignableFrom(componentType))
							{
								isSupported = true;
								break;
							}
							
							if(Array.getLength(item) <= 0)
								break;
							
							item = Array.get(item, 0);
						}
						
						if(isSupported)
						{
							// Supported arrays are copied element by element into a SpecialArray
							// and re-dispatched, so each element then goes through writeValue on
							// its own.
							k = Array.getLength(obj);
							final List list = new SpecialArray(k);
							
							for(int j = 0;j<k;j++)
								list.add(Array.get(obj, j));
							
							obj = list;
							continue;
						}
						
						// An unsupported array falls back like any other unsupported value: null
						// under option 0x08, otherwise an IOException naming the class.
						if((options & 0x08) != 0)
							io.write(WRITE_NULL);
						else
							throwUnsupported(obj.getClass());
					}
				}
			}
			else if(obj instanceof String)
			{
				// Strings, Doubles and Longs are tracked only under option 0x10; Integer, Float,
				// Byte, Boolean, Short and Character are never tracked and always written in full.
				if(((options & 0x10) == 0)
					|| !writeReference(refs, io, obj, options))
				{
					io.write(((byte)12));
					
					final byte[] data = ((String)obj).getBytes(Charsets.DEFAULT);
					
					writeSize(io, data.length);
					io.write(data);
				}
			}
			else if(obj instanceof Integer)
			{
				// Scalars set 0x20 without 0x40; the read helpers test 0x40 first to tell arrays
				// from scalars, so this bit has no effect on reading.
				io.write(((byte)(0x20 | 8)));
				io.write(SerialUtils.toBytes(((Integer)obj).intValue()));
			}
			else if(obj instanceof Double)
			{
				if(((options & 0x10) == 0)
					|| !writeReference(refs, io, obj, options))
				{
					io.write(((byte)(0x20 | 11)));
					
					final byte[] data = SerialUtils.toBytes(((Double)obj).doubleValue());
					
					io.write(data);
				}
			}
			else if(obj instanceof Float)
			{
				io.write(((byte)(0x20 | 10)));
				
				final byte[] data = SerialUtils.toBytes(((Float)obj).floatValue());
				
				io.write(data);
			}
			else if(obj instanceof Byte)
			{
				io.write(((byte)(0x20 | 6)));
				io.write(((byte)(Byte)obj));
			}
			else if(obj instanceof Boolean)
			{
				final Boolean bool = (Boolean)obj;
				
				// Booleans carry their value in the type id, 2 for false and 3 for true, with no
				// payload byte.
				io.write(((byte)((bool ? 3 : 2) | 0x20)));
			}
			else if(obj instanceof Long)
			{
				if(((options & 0x10) == 0)
					|| !writeReference(refs, io, obj, options))
				{
					io.write(((byte)(0x20 | 9)));
					
					final byte[] data = SerialUtils.toBytes(((Long)obj).longValue());
					
					io.write(data);
				}
			}
			else if(obj instanceof Short)
			{
				io.write(((byte)(0x20 | 7)));
				
				final byte[] data = SerialUtils.toBytes(((Short)obj).shortValue());
				
				io.write(data);
			}
			else if(obj instanceof Character)
			{
				io.write(((byte)(0x20 | 5)));
				
				final byte[] data = SerialUtils.toBytes(((Character)obj).charValue());
				
				io.write(data);
			}
			else if(obj instanceof Date)
			{
				// Dates are always tracked, like maps and collections.
				if(!writeReference(refs, io, obj, options))
				{
					io.write(((byte)18));
					
					final byte[] data = SerialUtils.toBytes(((Date)obj).getTime());
					
					io.write(data);
				}
			}
			else if((options & 0x08) != 0)
				io.write(WRITE_NULL);
			else
				throwUnsupported(obj.getClass());
			
			break;
		}
	}
	
	/**
	 * Writes a List, Set, plain Collection or SpecialArray under the given type id. It is always
	 * tracked by identity; an empty one is just the id with 0x80, otherwise the id, the element
	 * count and each element through writeValue in iteration order.
	 */
	private void writeCollection(final Map refs, final byte typeId, final ByteArrayBuilder io,
		final Collection c, final int options) throws IOException
	{
		if(!writeReference(refs, io, c, options))
		{
			if(c.isEmpty())
				io.write(((byte)(typeId | 0x80)));
			else
			{
				io.write(typeId);
				writeSize(io, c.size());
				
				for(final Object item : c)
					writeValue(refs, io, item, options);
			}
		}
	}
	
	/**
	 * Option bits, kept to the low five: 0x01 checksum, 0x02 XOR encoding, 0x04 gzip, 0x08 write
	 * unsupported values as null, 0x10 allow repeated references. The option byte goes first, and
	 * 16 zero bytes are reserved for the header when a checksum or encoding is wanted, so the
	 * digest is taken while the header is still zero.
	 */
	public static byte[] serialize(final Map root, final int options)
		throws IOException
	{
		final ByteArrayBuilder io = new ByteArrayBuilder();
		final int opts = options & 0x1F;
		io.write(((byte)opts));
		final boolean encodeData = (opts & 0x02) != 0;
		final boolean comp = (opts & 0x04) != 0;
		final boolean checksum = (opts & 0x01) != 0;
		
		if(checksum || encodeData)
			io.write(new byte[16]);
		
		(new SimpleMapSerializer()).writeValue(new IdentityHashMap(), io, root, opts);
		
		byte[] data = io.toByteArray();
		
		// Offset of the first body byte, one option byte plus the 16-byte header; the XOR passes
		// start here so both stay readable.
		final int hdrSize = 1 + 16;
		final int rsize = data.length;
		
		if(checksum)
		{
			// The digest of the whole buffer, header still zero, goes into bytes 1 to 16;
			// deserialize zeroes those bytes before recomputing it. If the digest is unavailable,
			// the header stays zero and the body is left unencoded, which the reader treats as no
			// header.
			try
			{
				final byte[] chk = SerialUtils.digest(data);
				int i;
				
				for(i = 0;i<16;i++)
					data[i + 1] = chk[i];
				
				// With both bits set the checksum doubles as the XOR key, indexed by absolute
				// position modulo 16 on both sides.
				if(encodeData)
				{
					for(i = hdrSize;i<rsize;i++)
						data[i] ^= chk[i % 16];
				}
			}
			catch(final NoSuchAlgorithmException e)
			{}
		} // if checksum
		else if(encodeData)
		{
			int i;
			final int len = data.length;
			final byte[] xorKey = new byte[16];
			// Without a checksum the key comes from the current time: key2 fills its bytes 1 to 3
			// with the time's low byte XORed with fixed constants, and xorK folds key2 into the
			// time across both 32-bit halves.
			final long key = System.currentTimeMillis();
			final byte low = (byte)key;
			final long key2 = (((low ^ 0x97) << 8) & 0xFF00)
				| (((low ^ 0x75) << 16) & 0xFF0000)
				| (((low ^ 0x53) << 24) & 0xFF000000L);
			final long xorK = key ^ (key2 | ((key2 ^ low) << 32));
			
			for(i = 0;i<16;i++)
			{
				// Header byte i takes the bits of xorK from 4i upward, so neighbouring bytes share
				// a nibble; the reader only uses these bytes as the key and never re-derives them.
				data[i + 1] = (byte)(xorK >> (4 * i));
				xorKey[i] = data[i + 1];
			}
			
			for(i = hdrSize;i<len;i++)
				data[i] ^= xorKey[i % 16];
		} // if encode data
		
		// Compression wraps the finished buffer, option byte and header included, then puts the
		// option byte in front again so deserialize can see the gzip bit before inflating.
		if(comp)
		{
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final GZIPOutputStream gzos = new GZIPOutputStream(baos);
			
			gzos.write(data);
			gzos.close();
			data = baos.toByteArray();
			
			final ByteArrayBuilder io2 = new ByteArrayBuilder(data.length + 1);
			io2.write(((byte)opts));
			io2.write(data);
			
			data = io2.toByteArray();
		}
		
		return data;
	}
	
	/**
	 * Reads boolean[] (0x20 set) or Boolean[] arrays; scalar booleans never get here because their
	 * value lives in type ids 2 and 3. Both forms read the size-prefixed bit set and undo the
	 * end-marker scheme: boolean[] takes length() minus one entries, Boolean[] takes half of
	 * length() and leaves an entry null when its odd flag bit is set.
	 */
	private static void readBooleans(final byte typeId, final byte[] data,
		final ReadState context)
	{
		int p = context.position;
		int i, k;
		
		if((typeId & 0x40) != 0)
		{
			// typeId sign-extends, so masking with ~0x7F is non-zero exactly when the empty flag
			// 0x80 is set; an empty array has no size and no payload.
			if((typeId & ~0x7F) != 0)
				context.value = (typeId & 0x20) != 0 ? (Object)new boolean[0]
					: new Boolean[0];
			else
			{
				// readSize advances context.position, so p is refreshed from it before reading the
				// payload.
				k = readSize(data, context);
				p = context.position;
				final byte[] bits = new byte[k];
				
				for(i = 0;i<k;i++)
					bits[i] = data[p++];
				
				final BitSet bitSet = BitSet.fromByteArray(bits);
				
				if((typeId & 0x20) != 0)
				{
					final boolean[] array = new boolean[(k = bitSet.length() - 1)];
					i = k;
					
					while(i-- > 0)
						array[i] = bitSet.get(i);
					
					context.value = array;
				}
				else
				{
					final Boolean[] array = new Boolean[(k = bitSet.length() / 2)];
					
					for(i = 0;i<k;i++)
					{
						if(!bitSet.get((i << 1) | 0x1))
							array[i] = bitSet.get(i << 1);
					}
					
					context.value = array;
				}
			}
		}
		
		context.position = p;
	}
	
	/**
	 * Reads a raw byte[] payload, a Byte[] with a flag byte before each present element, or a
	 * single scalar byte; p ends past what was consumed and is stored back in the context.
	 */
	private static void readBytes(final byte typeId, final byte[] data,
		final ReadState context)
	{
		int p = context.position;
		int k, i;
		
		if((typeId & 0x40) != 0)
		{
			if((typeId & ~0x7F) != 0)
				context.value = (typeId & 0x20) != 0 ? (Object)new byte[0]
					: new Byte[0];
			else
			{
				k = readSize(data, context);
				p = context.position;
				
				if((typeId & 0x20) != 0)
				{
					final byte[] array = new byte[k];
					
					for(i = 0;i<k;i++)
						array[i] = data[p++];
					
					context.value = array;
				}
				else
				{
					final Byte[] array = new Byte[k];
					
					for(i = 0;i<k;i++)
					{
						// Each Byte[] entry starts with a flag: 0x01 means null with nothing after
						// it, anything else is followed by the value byte.
						if(data[p++] != WRITE_NULL)
							array[i] = data[p++];
					}
					
					context.value = array;
				}
			}
		}
		else
			context.value = data[p++];
		
		context.position = p;
	}
	
	/**
	 * Same layout as readBytes with two-byte values: each present element or scalar advances p by
	 * two after SerialUtils.getChar reads at p.
	 */
	private static void readChars(final byte typeId, final byte[] data,
		final ReadState context)
	{
		int p = context.position;
		int k, i;
		
		if((typeId & 0x40) != 0)
		{
			if((typeId & ~0x7F) != 0)
				context.value = (typeId & 0x20) != 0 ? (Object)new char[0]
					: new Character[0];
			else
			{
				k = readSize(data, context);
				p = context.position;
				
				if((typeId & 0x20) != 0)
				{
					final char[] array = new char[k];
					
					for(i = 0;i<k;i++)
					{
						array[i] = SerialUtils.getChar(data, p);
						p += 2;
					}
					
					context.value = array;
				}
				else
				{
					final Character[] array = new Character[k];
					
					for(i = 0;i<k;i++)
					{
						if(data[p++] != WRITE_NULL)
						{
							array[i] = SerialUtils.getChar(data, p);
							p += 2;
						}
					}
					
					context.value = array;
				}
			}
		}
		else
		{
			context.value = SerialUtils.getChar(data, p);
			p += 2;
		}
		
		context.position = p;
	}
	
	/**
	 * Mirrors readChars for shorts, two bytes per value.
	 */
	private static void readShorts(final byte typeId, final byte[] data,
		final ReadState context)
	{
		int p = context.position;
		int k, i;
		
		if((typeId & 0x40) != 0)
		{
			if((typeId & ~0x7F) != 0)
				context.value = (typeId & 0x20) != 0 ? (Object)new short[0]
					: new Short[0];
			else
			{
				k = readSize(data, context);
				p = context.position;
				
				if((typeId & 0x20) != 0)
				{
					final short[] array = new short[k];
					
					for(i = 0;i<k;i++)
					{
						array[i] = SerialUtils.getShort(data, p);
						p += 2;
					}
					
					context.value = array;
				}
				else
				{
					final Short[] array = new Short[k];
					
					for(i = 0;i<k;i++)
					{
						if(data[p++] != WRITE_NULL)
						{
							array[i] = SerialUtils.getShort(data, p);
							p += 2;
						}
					}
					
					context.value = array;
				}
			}
		}
		else
		{
			context.value = SerialUtils.getShort(data, p);
			p += 2;
		}
		
		context.position = p;
	}
	
	/**
	 * Four bytes per value; the boxed form reads a flag byte first and reads no value for a null
	 * entry.
	 */
	private static void readInts(final byte typeId, final byte[] data,
		final ReadState context)
	{
		int p = context.position;
		int k, i;
		
		if((typeId & 0x40) != 0)
		{
			if((typeId & ~0x7F) != 0)
				context.value = (typeId & 0x20) != 0 ? (Object)new int[0]
					: new Integer[0];
			else
			{
				k = readSize(data, context);
				p = context.position;
				
				if((typeId & 0x20) != 0)
				{
					final int[] array = new int[k];
					
					for(i = 0;i<k;i++)
					{
						array[i] = SerialUtils.getInt(data, p);
						p += 4;
					}
					
					context.value = array;
				}
				else
				{
					final Integer[] array = new Integer[k];
					
					for(i = 0;i<k;i++)
					{
						if(data[p++] != WRITE_NULL)
						{
							array[i] = SerialUtils.getInt(data, p);
							p += 4;
						}
					}
					
					context.value = array;
				}
			}
		}
		else
		{
			context.value = SerialUtils.getInt(data, p);
			p += 4;
		}
		
		context.position = p;
	}
	
	/**
	 * Eight bytes per value, with the same flag-byte rule for Long[].
	 */
	private static void readLongs(final byte typeId, final byte[] data,
		final ReadState context)
	{
		int p = context.position;
		int k, i;
		
		if((typeId & 0x40) != 0)
		{
			if((typeId & ~0x7F) != 0)
				context.value = (typeId & 0x20) != 0 ? (Object)new long[0]
					: new Long[0];
			else
			{
				k = readSize(data, context);
				p = context.position;
				
				if((typeId & 0x20) != 0)
				{
					final long[] array = new long[k];
					
					for(i = 0;i<k;i++)
					{
						array[i] = SerialUtils.getLong(data, p);
						p += 8;
					}
					
					context.value = array;
				}
				else
				{
					final Long[] array = new Long[k];
					
					for(i = 0;i<k;i++)
					{
						if(data[p++] != WRITE_NULL)
						{
							array[i] = SerialUtils.getLong(data, p);
							p += 8;
						}
					}
					
					context.value = array;
				}
			}
		}
		else
		{
			context.value = SerialUtils.getLong(data, p);
			p += 8;
		}
		
		context.position = p;
	}
	
	/**
	 * Four bytes per value, read back through SerialUtils.getFloat.
	 */
	private static void readFloats(final byte typeId, final byte[] data,
		final ReadState context)
	{
		int p = context.position;
		int k, i;
		
		if((typeId & 0x40) != 0)
		{
			if((typeId & ~0x7F) != 0)
				context.value = (typeId & 0x20) != 0 ? (Object)new float[0]
					: new Float[0];
			else
			{
				k = readSize(data, context);
				p = context.position;
				
				if((typeId & 0x20) != 0)
				{
					final float[] array = new float[k];
					
					for(i = 0;i<k;i++)
					{
						array[i] = SerialUtils.getFloat(data, p);
						p += 4;
					}
					
					context.value = array;
				}
				else
				{
					final Float[] array = new Float[k];
					
					for(i = 0;i<k;i++)
					{
						if(data[p++] != WRITE_NULL)
						{
							array[i] = SerialUtils.getFloat(data, p);
							p += 4;
						}
					}
					
					context.value = array;
				}
			}
		}
		else
		{
			context.value = SerialUtils.getFloat(data, p);
			p += 4;
		}
		
		context.position = p;
	}
	
	/**
	 * Eight bytes per value, read back through SerialUtils.getDouble.
	 */
	private static void readDoubles(final byte typeId, final byte[] data,
		final ReadState context)
	{
		int p = context.position;
		int k, i;
		
		if((typeId & 0x40) != 0)
		{
			if((typeId & ~0x7F) != 0)
				context.value = (typeId & 0x20) != 0 ? (Object)new double[0]
					: new Double[0];
			else
			{
				k = readSize(data, context);
				p = context.position;
				
				if((typeId & 0x20) != 0)
				{
					final double[] array = new double[k];
					
					for(i = 0;i<k;i++)
					{
						array[i] = SerialUtils.getDouble(data, p);
						p += 8;
					}
					
					context.value = array;
				}
				else
				{
					final Double[] array = new Double[k];
					
					for(i = 0;i<k;i++)
					{
						if(data[p++] != WRITE_NULL)
						{
							array[i] = SerialUtils.getDouble(data, p);
							p += 8;
						}
					}
					
					context.value = array;
				}
			}
		}
		else
		{
			context.value = SerialUtils.getDouble(data, p);
			p += 8;
		}
		
		context.position = p;
	}
	
	/**
	 * Dates are eight-byte millisecond counts with no primitive form, so the 0x20 bit is not
	 * consulted and an empty array is always Date[0].
	 */
	private static void readDates(final byte typeId, final byte[] data,
		final ReadState context)
	{
		int k, i, p = context.position;
		
		if((typeId & 0x40) != 0)
		{
			if((typeId & ~0x7F) != 0)
				context.value = new Date[0];
			else
			{
				k = readSize(data, context);
				p = context.position;
				
				final Date[] array = new Date[k];
				
				for(i = 0;i<k;i++)
				{
					if(data[p++] != WRITE_NULL)
					{
						final long ms = SerialUtils.getLong(data, p);
						array[i] = new Date(ms);
						p += 8;
					}
				}
				
				context.value = array;
			}
		}
		else
		{
			final long ms = SerialUtils.getLong(data, p);
			p += 8;
			context.value = new Date(ms);
		}
		
		context.position = p;
	}
	
	/**
	 * Decodes null, booleans, numbers, chars, strings, dates and arrays of those, leaving the
	 * result in context.value and the cursor past it, and returns true. Ids 13 to 17 and 31 reach
	 * the default and return false without moving the cursor, so callers pass those on to
	 * readNamedValue or readEntries.
	 */
	private static boolean readPrimitive(final byte typeId, final byte[] data,
		final ReadState context)
	{
		switch(typeId & 0x1F)
		{
			case 12: {
				int k, i, p = context.position;
				
				if((typeId & 0x40) != 0)
				{
					if((typeId & ~0x7F) != 0)
						context.value = new String[0];
					else
					{
						k = readSize(data, context);
						p = context.position;
						final String[] array = new String[k];
						
						for(i = 0;i<k;i++)
						{
							// A null element is a lone 0x01 at p; any other first byte is a size
							// prefix read from context.position, which equals p here because it is
							// written back at the end of every pass.
							if(data[p] == WRITE_NULL)
								p++;
							else
							{
								final int length = readSize(data, context);
								p = context.position;
								array[i] = new String(data, p, length, Charsets.DEFAULT);
								p += length;
							}
							
							context.position = p;
						}
						
						context.value = array;
					}
				}
				else
				{
					// A scalar string is its size then that many bytes, decoded with the same
					// charset the writer used.
					k = readSize(data, context);
					p = context.position;
					context.value = new String(data, p, k, Charsets.DEFAULT);
					p += k;
				}
				
				context.position = p;
				
			} // case string
			
			break;
			
			// Null has no payload; the cursor is already past its type byte.
			case 1:
				context.value = null;
				break;
				
			case 2:
				context.value = false;
				break;
				
			case 3:
				context.value = true;
				break;
				
			case 4:
				readBooleans(typeId, data, context);
				break;
				
			case 5:
				readChars(typeId, data, context);
				break;
				
			case 6:
				readBytes(typeId, data, context);
				break;
				
			case 7:
				readShorts(typeId, data, context);
				break;
				
			case 8:
				readInts(typeId, data, context);
				break;
				
			case 9:
				readLongs(typeId, data, context);
				break;
				
			case 10:
				readFloats(typeId, data, context);
				break;
				
			case 11:
				readDoubles(typeId, data, context);
				break;
				
			case 18:
				readDates(typeId, data, context);
				break;
				
			default:
				return false;
		} // switch typeId
		
		return true;
	}
	
	/**
	 * Reads the elements of a type-17 array into a new container that is added to c, and gathers
	 * in context.valueType the component type readNamedValue later uses to turn the list back into
	 * an array. Array entries become lists, nested type-17 entries recurse here, and maps, lists,
	 * sets, collections and references go through readNamedValue.
	 */
	private void readEntries(final Map refs, final Container c,
		final byte typeId, final byte[] data, final ReadState context)
		throws IOException
	{
		int i, k, p = context.position;
		
		k = (typeId & ~0x7F) != 0 ? 0 : readSize(data, context); // an empty array has no size
		
		final Container ct = SerialUtils.createContainer(typeId);
		
		c.put(null, ct);
		refs.put(p - 1, ct.getValue()); // this array, at its type byte as the writer refers to it
		p = context.position; // type byte of the first entry
		
		for(i = 0;i<k;i++)
		{
			// Consumes the entry's type byte; p still holds its offset.
			final byte t = data[context.position++];
			
			if(readPrimitive(t, data, context))
			{
				if(context.value != null
					&& context.value.getClass().isArray())
				{
					final List list = new ArrayList();
					
					final int length = Array.getLength(context.value);
					// The last array entry read sets the component type; for a SpecialArray built
					// from int[][] every entry is an int[], giving int.
					context.valueType = context.value.getClass()
						.getComponentType();
					
					for(int j = 0;j<length;j++)
						list.add(Array.get(context.value, j));
					
					context.value = list;
				}
				
				ct.put(null, context.value);
				// p was taken before the type byte, so the entry is recorded at the offset of its
				// own type byte, where writeReference recorded it.
				refs.put(p, context.value);
			}
			else if((t & 0x1F) == 17)
				readEntries(refs, ct, t, data, context);
			else
			{
				readNamedValue(refs, ct, t, null, data, context);
				
				switch(t & 0x1F)
				{
					case 13:
						// A container entry sets the component type to the matching interface.
						context.valueType = Map.class;
						break;
						
					case 14:
						context.valueType = List.class;
						break;
						
					case 15:
						context.valueType = Set.class;
						break;
						
					case 16:
						context.valueType = Collection.class;
						break;
						
					case 31: // a reference to an entry already read
						break;
						
					default:
						throwBadType(typeId);
						break;
				}
			}
			
			// p moves to the next entry's type byte so its reference offset is right.
			p = context.position;
		} // for entries
	}
	
	/**
	 * Reads a container, reference or special array whose type byte the caller has already
	 * consumed, and puts the result into owner under key. A new container is attached to owner and
	 * recorded in refs at its type-byte offset before any entry is read, so a later reference
	 * resolves to it while its entries fill the same collection. Keyed containers read a
	 * size-prefixed string key before each type byte; unkeyed ones read type bytes only.
	 */
	private void readNamedValue(final Map refs, final Container owner,
		final byte typeId, final String key, final byte[] data,
		final ReadState context) throws IOException
	{
		int p = context.position;
		
		if((typeId & 0x1F) == 31)
		{
			// The payload is the four-byte offset the writer recorded; it resolves only to objects
			// already read, and an unknown offset is reported as a bad type.
			final int ref = SerialUtils.getInt(data, p);
			p += 4;
			context.position = p;
			
			final Object obj = refs.get(ref);
			
			if(obj != null)
				owner.put(key, obj);
			else
				throwBadType(typeId);
			
			return;
		}
		else if((typeId & 0x1F) == 17)
		{
			// The helper receives the container readEntries creates as its only element, so the
			// entry list is list.get(0).
			final Container arrayHelper = SerialUtils.createContainer(typeId);
			
			context.valueType = Object.class; // unless an entry tells the component type (none does when all are empty)
			readEntries(refs, arrayHelper, typeId, data, context);
			
			final List list = (List)arrayHelper.getValue();
			
			if(list.size() > 0)
			{
				final Object array = SerialUtils.toArray((List)list.get(0), context.valueType);
				owner.put(key, array);
				// Replaces the list readEntries recorded at the same offset, so later references
				// resolve to the finished array.
				refs.put(p - 1, array);
				return;
			}
			
			throwBadType(typeId);
			
			return;
		}

		final Container c = SerialUtils.createContainer(typeId);

		owner.put(key, c);
		// p is just past the type byte, so p - 1 is the offset the writer recorded for this
		// container.
		refs.put(p - 1, c.getValue());
		
		// empty container, no entries follow
		if((typeId & ~0x7F) != 0)
			return;

		int k, i;
		
		k = readSize(data, context);
		p = context.position;
		
		byte t;
		Object obj;

		if(c.isKeyed())
		{
			for(i = 0;i<k;i++)
			{
				final int sKeySize = readSize(data, context);
				p = context.position;
				
				final String sKey = new String(data, p, sKeySize, Charsets.DEFAULT);
				
				p += sKeySize;
				// The value's type byte follows the key; writing p back makes readPrimitive and
				// the recursion start at the payload.
				t = data[p++];
				context.position = p;
				
				if(readPrimitive(t, data, context))
				{
					obj = context.value;
					c.put(sKey, obj);
					// p - 1 is the value's type-byte offset, matching the offset writeReference
					// recorded.
					refs.put(p - 1, obj);
				}
				else
					readNamedValue(refs, c, t, sKey, data, context);
			}
		}
		else
		{
			for(i = 0;i<k;i++)
			{
				t = data[p++];
				context.position = p;
				
				if(readPrimitive(t, data, context))
				{
					obj = context.value;
					c.put(null, obj);
					refs.put(p - 1, obj);
				}
				else
					readNamedValue(refs, c, t, key, data, context);
				
				p = context.position;
			} // for entries
		}
	}
	
	/**
	 * The byte prints signed, so an empty-map byte 0x8D shows as -115.
	 */
	static void throwBadType(final byte t) throws IOException
	{
		throw new IOException("Bad data type " + t);
	}
	
	/**
	 * getCanonicalName is null for anonymous and local classes, so their runtime name is used
	 * instead.
	 */
	private static void throwUnsupported(final Class clazz) throws IOException
	{
		throw new IOException("Class "
			+ (clazz != null
				? (clazz.getCanonicalName() == null ? clazz.getName()
					: clazz.getCanonicalName())
				: clazz) + " is not supported");
	}

	/**
	 * Reverses serialize: reads the option byte, inflates the rest if 0x04 is set, undoes the XOR
	 * and checks the digest when the header is non-zero, then reads the root, which must be a map.
	 * Any failure, including index errors from truncated input, is rethrown through sneakyThrow as
	 * an IOException with message Corrupted data, although the method declares none.
	 */
	@SuppressWarnings("unchecked")
	public static Map deserialize(byte[] data)
	{
		try
		{
			int p = 0;
			byte t;
			
			// p is 1 after this, and the inflated buffer starts with the option byte again, so p
			// stays correct whether or not the data was compressed.
			final byte opts = data[p++];
			final boolean comp = (opts & 0x04) != 0;
			
			if(comp)
			{
				final ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, data.length - 1);
				final GZIPInputStream gzis = new GZIPInputStream(bais);
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int read;
				
				// Reads one byte per call, which also handles output larger than the input.
				while((read = gzis.read()) != -1)
					baos.write(read);
				
				gzis.close();
				data = baos.toByteArray();
			}
			
			final boolean encrypted = (opts & 0x02) != 0;
			final boolean checksum = (opts & 0x01) != 0;
			
			if(encrypted || checksum)
			{
				final int rsize = data.length;
				final byte chk[] = new byte[16];
				int i, j, k;
				
				System.arraycopy(data, 1, chk, 0, 16);
				
				// An all-zero header means nothing was written into it, so decoding and checking
				// are skipped.
				for(k = i = 0;i<16;i++)
				{
					if(chk[i] == 0)
						k++;
				}
				
				if(k != 16)
				{ // if the header is set
					if(encrypted)
					{
						// Same key and indexing as serialize, absolute position modulo 16,
						// whichever way the key was made.
						for(i = 1 + 16;i<rsize;i++)
							data[i] ^= chk[i % 16];
					}
					
					// Zeroing the header restores the exact bytes the writer hashed.
					Arrays.fill(data, 1, 17, (byte)0);
					
					if(checksum)
					{
						try
						{
							final byte[] newcheck = SerialUtils.digest(data);
							
							for(k = j = 0;j<16;j++)
							{
								if(chk[j] == newcheck[j])
									k++;
							}
							
							// This plain Exception is caught below and rethrown as corrupted data.
							if(k != 16)
								throw new Exception("Integrity check failed");
						}
						catch(final NoSuchAlgorithmException e)
						{}
					}
				} // if the header is set
				
				// The body starts after the 17-byte prefix whenever either bit is set, even when
				// the header was zero.
				p = 1 + 16;
			} // if encrypted or with checksum
			
			final SimpleMapSerializer serializer = new SimpleMapSerializer();
			Map root = null;
			// readNamedValue needs an owner, so the root is read into this holder under key k and
			// taken back out.
			final Container rootObj = SerialUtils.createContainer((byte)13);
			
			t = data[p++];
			
			// a map, possibly flagged as empty
			if((t & 0x7F) == 13)
			{
				// A bare 13 is a non-empty map and 0x8D an empty one; masking with 0x7F accepts
				// both.
				final ReadState context = new ReadState();
				
				context.position = p;
				
				// Offsets to objects already read, fresh for each call.
				serializer.readNamedValue(
					new HashMap(), rootObj, t, "k", data, context);
				root = (Map)((Map)rootObj.getValue()).get("k");
			}
			else
				throwBadType(t);
			
			return root;
		}
		catch(final Throwable e)
		{
			throw sneakyThrow(new IOException("Corrupted data", e));
		}
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, and callers infer T as RuntimeException, so a
		// checked exception leaves without a throws clause; throw sneakyThrow(...) lets the
		// compiler see the branch end.
		throw (T)thrown;
	}
	
	/**
	 * Instances have no fields; serialize and deserialize each create one to run the instance read
	 * and write methods.
	 */
	SimpleMapSerializer()
	{}

	/**
	 * Mutable cursor shared by the read methods: position is the next unread index into data,
	 * value the last result of a readPrimitive helper, valueType the component type readEntries
	 * gathers for rebuilding a special array.
	 */
	static final class ReadState
	{
		int position;
		Object value;
		Class valueType;
	}
	
	/**
	 * Marker list type: writeValue gives any SpecialArray type id 17, whether it came from a
	 * converted Java array or from an earlier read.
	 */
	static class SpecialArray extends ArrayList
	{
		public SpecialArray()
		{}

		public SpecialArray(final int size)
		{
			super(size);
		}
	}
	
	/**
	 * Read-side holder: put adds a value, unwrapping a nested Container to its collection so
	 * parents end up with plain maps, lists and sets. isKeyed tells readNamedValue whether keys
	 * come before entries, and getValue returns the live collection, which is filled after being
	 * attached.
	 */
	interface Container
	{
		void put(String key, Object value);
		
		boolean isKeyed();
		
		Object getValue();
	}
	
	/**
	 * Collects special-array entries in order; its list is a SpecialArray, so writeValue would
	 * encode it with type id 17.
	 */
	static final class ArrayContainer implements Container
	{
		private List elements = new SpecialArray();
		
		@Override
		public final void put(final String key, Object value)
		{
			if(value instanceof Container)
				value = ((Container)value).getValue();
			
			elements.add(value);
		}
		
		@Override
		public final String toString()
		{
			return elements.toString();
		}
		
		@Override
		public final boolean isKeyed()
		{
			return false;
		}
		
		@Override
		public final Object getValue()
		{
			return elements;
		}
	}
	
	/**
	 * Keeps entries in read order and ignores keys.
	 */
	static final class ListContainer implements Container
	{
		private List list = new ArrayList();
		
		@Override
		public final void put(final String key, Object value)
		{
			if(value instanceof Container)
				value = ((Container)value).getValue();
			
			list.add(value);
		}
		
		@Override
		public final String toString()
		{
			return list.toString();
		}
		
		@Override
		public final boolean isKeyed()
		{
			return false;
		}
		
		@Override
		public final Object getValue()
		{
			return list;
		}
	}

	/**
	 * LinkedHashSet keeps read order, and an entry equal to an earlier one collapses into it.
	 */
	static final class SetContainer implements Container
	{
		private Set set = new LinkedHashSet();
		
		@Override
		public final void put(final String key, Object value)
		{
			if(value instanceof Container)
				value = ((Container)value).getValue();
			
			set.add(value);
		}
		
		@Override
		public final String toString()
		{
			return set.toString();
		}
		
		@Override
		public final boolean isKeyed()
		{
			return false;
		}
		
		@Override
		public final Object getValue()
		{
			return set;
		}
	}
	
	/**
	 * HashMap keeps no key order, and a repeated key keeps the last value read, as when an Integer
	 * 1 and a String "1" were both written as the key "1".
	 */
	static final class MapContainer implements Container
	{
		private Map hashtable = new HashMap();
		
		@Override
		public final void put(final String key, Object value)
		{
			if(value instanceof Container)
				value = ((Container)value).getValue();
			
			hashtable.put(key, value);
		}
		
		@Override
		public final String toString()
		{
			return hashtable.toString();
		}
		
		@Override
		public final boolean isKeyed()
		{
			return true;
		}
		
		@Override
		public final Object getValue()
		{
			return hashtable;
		}
	}
}
