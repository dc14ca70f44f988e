package org.jdesktop.swingworker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * To use {@code AccumulativeRunnable} utility class one needs to extend it and
 * implement {@code run(List<T>)} method, which will process accumulated data.
 * The data to be processed should be passed to the {@link #add} method of
 * {@code AccumulativeRunnable} object.
 * <p>
 * {@code AccumulativeRunnable} does not create {@code Runnable} object for each
 * {@code add()} operation. The first time when {@code add()} is called, the
 * object is scheduled for execution with {@link #submit}. As long as this object
 * is in the queue, {@code add()} just adds new data without scheduling it
 * again. When {@code run()} method is called back, this batch of data is
 * processed. If {@code add()} is called again afterwards, the object is
 * scheduled for execution once more and another processing phase begins.
 */
abstract class AccumulativeRunnable<T> implements Runnable {
	// Guarded by this
	private List<T> arguments = null;

	/*
	 * Accepts and processes the accumulated arguments.
	 */
	protected abstract void run(List<T> args);

	/*
	 * Calls run(List<T>) with the arguments accumulated so far. Resets the
	 * arguments before calling run(List<T>).
	 */
	public final void run() {
		run(flush());
	}

	/*
	 * Adds arguments and queues the current runnable for execution with
	 * submit() method, if needed.
	 */
	public final synchronized void add(T... args) {
		boolean isSubmitted = true;
		if (arguments == null) {
			isSubmitted = false;
			arguments = new ArrayList<T>();
		}
		Collections.addAll(arguments, args);
		if (!isSubmitted) {
			submit();
		}
	}

	/*
	 * Queues this runnable for execution using SwingUtilities.invokeLater().
	 */
	protected void submit() {
		SwingUtilities.invokeLater(this);
	}

	/*
	 * Returns the arguments accumulated so far and resets the instance's
	 * arguments. This methods is used from the run() method to get the
	 * arguments and process them.
	 */
	private synchronized List<T> flush() {
		List<T> list = arguments;
		arguments = null;
		return list;
	}
}
