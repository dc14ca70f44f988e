package com.ixsavio.lib.ser;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Byte-level helpers of SimpleMapSerializer: big-endian conversions, checksum,
 * containers and typed arrays.
 */
final class SerialUtils {
	// depth of nesting, following the first sublist found at each level
	private static int getDimension(final  List l){
		int result = 0;
		if(l != null){
			++result;
			for(final Object item: l){
				if(item instanceof List){
					result += getDimension((List)item);
					break;
				}
			}
		}
		return result;
	}

	public static Object toArray(final List l,final Class cls) {
		return buildArray(l, cls, getDimension(l));
	}
	private static Object buildArray(final List l, final Class cls, int dimension) {
		Object result;
		if(dimension == 1){
			if(cls.isPrimitive()){
				final Object[] items = l.toArray();
				final int length = items.length;
				result = Array.newInstance(cls, length);
				for(int i=0;i < length;++i){
					final Object item = items[i];
					if(item == null){
						throw new NullPointerException();
					}
					Array.set(result, i, item);
				}
			}
			else{
				result = l.toArray((Object[])Array.newInstance(cls, 0));
			}
		}
		else{
			final int[] dims = new int[dimension];
			final int size = l.size();
			dims[0] = size;
			result = Array.newInstance(cls, dims);
			dimension--;
			for(int i=0;i < size;++i){
				final Object sublist = l.get(i);
				if(sublist != null){
					if(!(sublist instanceof List)){
						throw new IllegalArgumentException();
					}
					Array.set(result, i, buildArray((List)sublist, cls, dimension));
				}
				else{
					Array.set(result, i, null);
				}
			}
		}
		return result;
	}

	public static byte[] digest(byte[] source) throws NoSuchAlgorithmException {
		MessageDigest msgDigest = MessageDigest.getInstance("MD5");
		return  msgDigest.digest(source);
	}

	public static char getChar(final byte[] array, final int offset){
		return ByteBuffer.wrap(array, offset, 2).getChar();
	}
	public static short getShort(final byte[] array, final int offset){
		return ByteBuffer.wrap(array, offset, 2).getShort();
	}
	public static int getInt(final byte[] array, final int offset){
		return ByteBuffer.wrap(array, offset, 4).getInt();
	}
	public static long getLong(final byte[] array, final int offset){
		return ByteBuffer.wrap(array, offset, 8).getLong();
	}
	public static float getFloat(final byte[] array, final int offset){
		return ByteBuffer.wrap(array, offset, 4).getFloat();
	}
	public static double getDouble(final byte[] array, final int offset){
		return ByteBuffer.wrap(array, offset, 8).getDouble();
	}
	//writers
	public static byte[] toBytes(final char value){
		final byte[] result;
		final ByteBuffer buf = ByteBuffer.wrap(result = new byte[2]);
		buf.putChar(value);
		return result;
	}
	public static byte[] toBytes(final short value){
		final byte[] result;
		final ByteBuffer buf = ByteBuffer.wrap(result = new byte[2]);
		buf.putShort(value);
		return result;
	}
	public static byte[] toBytes(final int value){
		final byte[] result;
		final ByteBuffer buf = ByteBuffer.wrap(result = new byte[4]);
		buf.putInt(value);
		return result;
	}
	public static byte[] toBytes(long value) {
		final byte[] result;
		final ByteBuffer buf = ByteBuffer.wrap(result = new byte[8]);
		buf.putLong(value);
		return result;
	}
	public static byte[] toBytes(float value) {
		final byte[] result;
		final ByteBuffer buf = ByteBuffer.wrap(result = new byte[4]);
		buf.putFloat(value);
		return result;
	}
	public static byte[] toBytes(double value) {
		final byte[] result;
		final ByteBuffer buf = ByteBuffer.wrap(result = new byte[8]);
		buf.putDouble(value);
		return result;
	}
	/**
	 * Creates the container matching the type id held in the low five bits
	 * of the given byte; an unknown type id is reported as a bad type.
	 * @return container instance
	 */
	static SimpleMapSerializer.Container createContainer(final byte typeId) throws IOException{

		SimpleMapSerializer.Container result = null;
		switch(typeId & 0x1F){
		case 13:
			result = new SimpleMapSerializer.MapContainer();
			break;
		case 14:
		case 16:
			result = new SimpleMapSerializer.ListContainer();
			break;
		case 15:
			result = new SimpleMapSerializer.SetContainer();
			break;
		case 17:
			result = new SimpleMapSerializer.ArrayContainer();
			break;
		default:
			SimpleMapSerializer.throwBadType(typeId);
		}

		return result;
	}
}
