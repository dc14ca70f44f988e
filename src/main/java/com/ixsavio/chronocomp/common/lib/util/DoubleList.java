package com.ixsavio.chronocomp.common.lib.util;

import java.util.Arrays;

/**
 * A specialized collection for double values.
 */
public class DoubleList {

	/* **************************
	 * Members
	 * ************************** */

	/**
	 * The double values of the vector.
	 */
	private double[]	elements;

	/**
	 * The number of real elements in the list.
	 */
	private int				count;

	/**
	 * The offset of the elements array.
	 */
	private int				headOffset;

	/* **************************
	 * Constructors
	 * ************************** */

	/**
	 * Creates an empty vector.
	 */
	public DoubleList() {
		this(10);
	}

	/** Creates a new vector with the specified capacity */
	public DoubleList(int initialCapacity) {
		elements = new double[initialCapacity];
	}

	/* **************************
	 * Methods
	 * ************************** */

	/** Returns the size of the list */
	public int size() {
		return count;
	}

	/** Add the new value at the end of the list */
	public synchronized void add(double d) {
		ensureCapacity(count + 1);
		// Live values occupy elements[headOffset .. headOffset+count-1]; removeFront advances
		// headOffset instead of moving data.
		elements[headOffset + count++] = d;
	}

	/** Add all the content of the other <code>DoubleList</code> at the end of the list */
	public synchronized void addAll(DoubleList list) {
		int sz = list.size();
		for (int i = 0; i < sz; i++)
			this.add(list.get(i));
	}

	/** Add all the content of the <code>double</code> array at the end of the list */
	public synchronized void addAll(double[] array) {
		for (double d : array)
			add(d);
	}
	
	/** Increase the capacity of this vector, if necessary, to ensure that the total capacity is at least minimumCapacity. */
	public synchronized void ensureCapacity(int minCapacity) {
		if (minCapacity + headOffset <= elements.length) {
			return;
		}
		// The values fit once the head gap is reclaimed, so they are shifted to index 0 without
		// allocating; e.g. length 10, head 4, count 6 and a need of 7 moves the 6 values down.
		if (minCapacity <= elements.length) {
			System.arraycopy(elements, headOffset, elements, 0, count);
			headOffset = 0;
			return;
		}
		// Otherwise grow to double the current length, or to minCapacity if that is larger.
		int newLen = elements.length << 1;
		if (minCapacity < newLen)
			minCapacity = newLen;
		double[] newArray = new double[minCapacity];
		System.arraycopy(elements, headOffset, newArray, 0, count);
		headOffset = 0;
		elements = newArray;
	}

	/** Returns the element at the specified index */
	public synchronized double get(int i) {
		// The index is relative to the head, so 0 is the first live value.
		if (i < 0 || i >= count)
			throw new ArrayIndexOutOfBoundsException(i);
		return elements[i + headOffset];
	}

	/** Sort the list in ascending order */
	public synchronized void sort() {
		Arrays.sort(elements, headOffset, headOffset + count);
	}

	/**
	 * Check if the list contains the given value (slow)
	 */
	public synchronized boolean contains(double value) {
		int i = size();
		while (i-- > 0)
			if (elements[headOffset + i] == value)
				return true;
		return false;
	}

	/**
	 * Search for the given value assuming the list is already sorted. If the value is found, return its index, else return
	 * the index where the search stopped.
	 */
	public synchronized int find(double value) {
		int low = 0;
		int high = size() - 1;
		// Expects ascending order, as left by sort. An empty list gives high -1 and returns 0;
		// comparison uses ==, so NaN never matches.
		while (low < high) {
			int mid = (low + high) / 2;
			if (value == elements[mid + headOffset]) {
				return mid;
			}
			if (value < elements[mid + headOffset])
				high = mid - 1;
			else
				low = mid + 1;
		}
		return low;
	}

	/** Get a copy of this list as an array */
	public synchronized double[] getAsArray() {
		double[] arr = new double[count];
		System.arraycopy(elements, headOffset, arr, 0, count);
		return arr;
	}

	/**
	 * Returns a string representation for DoubleList.
	 */
	@Override
	public synchronized String toString() {
		StringBuilder buf = new StringBuilder("(length=").append(count).append(") ");
		if (size() == 0)
			return buf.toString();

		final int length = count;
		int max = length;
		if (max > 100)
			max = 100;
		for (int i = 0; i < max; i++) {
			buf.append(get(i)).append(",");
		}
		// Drops the trailing comma; at most the first 100 values are printed.
		buf.setLength(buf.length() - 1);
		if (max < length)
			buf.append("...");
		return buf.toString();
	}

	/* **************************
	 * Internal methods for developer usage only !
	 * ************************** */

	/** Get the internal data array offset (only meaningful when you know what you are doing!) */
	public synchronized int getInternalOffset() {
		return headOffset;
	}

	/** Get the internal data array (only meaningful when you know what you are doing!) */
	public synchronized double[] getInternalArray() {
		// This is the backing array itself, and its valid values start at getInternalOffset() and
		// run for size() entries.
		return elements;
	}

	/** Reset the list as if it was empty */
	public synchronized void clear() {
		// The data is not zeroed; the slots are reused by later adds.
		count=0;
		headOffset=0;
	}

	/** Clear the list and set the initial content with the double array given as parameter */
	public synchronized void set(double[] input) {
		clear();
		int inputLen = input.length;
		// clear() reset headOffset to 0, so copying to index 0 matches the layout.
		ensureCapacity(inputLen);
		System.arraycopy(input, 0, elements, 0, inputLen);
		count = inputLen;
	}
	
	/** Remove the X first elements of the list */
	public synchronized void removeFront(int cnt) {
		// Removing more than count empties the list; removing exactly count leaves count 0 with
		// the head moved forward.
		if (cnt > count) {
			clear();
		} else {
			count-=cnt;
			headOffset+=cnt;
		}
	}
	
	/** Compute Standard Deviation */
	public synchronized double getVariance() {
		if (count == 0)
			throw new IllegalStateException();
		double val = 0;
		double sum = 0;
		double sumSq = 0;
		for (int i=0;i<count;i++) {
			val = elements[headOffset + i];
			sum += val;
			sumSq += val*val;
		}
		double mean = sum/count;
		// Population form sqrt(E[x^2] - mean^2); abs keeps a slightly negative rounding difference
		// out of sqrt. E.g. values 1 and 3 give sqrt(5 - 4) = 1.
		return Math.sqrt(Math.abs(sumSq/count-mean*mean));
	}
	
}
