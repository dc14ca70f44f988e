package org.jdesktop.swingworker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

/**
 * {@code SwingPropertyChangeSupport} is a subclass of {@link
 * PropertyChangeSupport} useful for Swing applications. Its {@code
 * firePropertyChange} methods fire {@code PropertyChangeEvent}s on the Event
 * Dispatch Thread (EDT).
 * <p>
 * If {@code SwingPropertyChangeSupport} is constructed with {@code
 * notifyOnEDT} value equal to {@code true}, then all the events are delivered
 * on the EDT. If a thread different than the EDT calls one of the {@code
 * firePropertyChange} methods, the {@code PropertyChangeEvent} is created and
 * placed on the {@code EventQueue} for later delivery to all listeners that
 * were registered when {@code firePropertyChange} was called. If the call takes
 * place on EDT, the event is delivered immediately. This ensures that listeners
 * added or removed before {@code firePropertyChange} has been called, receive
 * or don't receive the event, respectively, independent of the thread on which
 * {@code firePropertyChange} is called.
 * <p>
 * If {@code notifyOnEDT} is {@code false} the delivery occurs on the same thread
 * that {@code firePropertyChange} is called.
 *
 */
public final class SwingPropertyChangeSupport extends PropertyChangeSupport {
	/**
	 * Constructs a {@code SwingPropertyChangeSupport} object with {@code
	 * notifyOnEDT} equal to {@code false}.
	 *
	 * @param sourceBean
	 *        The bean to be given as the source for any events
	 * @throws NullPointerException
	 *         if {@code sourceBean} is {@code null}
	 */
	public SwingPropertyChangeSupport(Object sourceBean) {
		this(sourceBean, false);
	}

	/**
	 * Constructs a {@code SwingPropertyChangeSupport} object with specified
	 * {@code notifyOnEDT}. If {@code notifyOnEDT} is equal to {@code true} all
	 * events are delivered on EDT. Otherwise the delivery occurs on the same
	 * thread that {@code firePropertyChange} is called.
	 *
	 * @param sourceBean
	 *        The bean to be given as the source for any events
	 * @param notifyOnEDT
	 *        Whether or not notification should be delivered on the event
	 *        dispatch thread
	 * @throws NullPointerException
	 *         if {@code sourceBean} is {@code null}
	 */
	public SwingPropertyChangeSupport(Object sourceBean, boolean notifyOnEDT) {
		super(sourceBean);
		this.notifyOnEDT = notifyOnEDT;
	}

	/**
	 * If property change is notified on EDT.
	 */
	private final boolean notifyOnEDT;

	/**
	 * Fires an existing {@code PropertyChangeEvent} to any registered
	 * listeners. No event is fired if old and new are equal and non-null.
	 * <p>
	 * If {@code notifyOnEDT} is set to {@code true} and the call takes place on
	 * a thread different than EDT, the {@code event} is placed on the System
	 * {@code EventQueue} for later delivery to all listeners that were
	 * registered when {@code firePropertyChange} was called. If the call takes
	 * place on EDT, {@code event} is delivered immediately.
	 * <p>
	 * If {@code notifyOnEDT} is set to {@code false} the delivery occurs on the
	 * same thread that {@code firePropertyChange} is called.
	 *
	 * @param event
	 *        The {@code PropertyChangeEvent} object
	 * @throws NullPointerException
	 *         if event is {@code null}
	 */
	@Override
	public final void firePropertyChange(final PropertyChangeEvent event) {
		if (event == null) {
			throw new NullPointerException();
		}
		if (!isNotifyOnEDT() || SwingUtilities.isEventDispatchThread()) {
			super.firePropertyChange(event);
		} else {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					firePropertyChange(event);
				}
			});
		}
	}

	/**
	 * Returns whether or not property change is notified is delivered on the
	 * Event Dispatch Thread.
	 *
	 * @return whether or not property change is notified is delivered on EDT
	 */
	public final boolean isNotifyOnEDT() {
		return notifyOnEDT;
	}

	static final long serialVersionUID = 7162625831330845068L;
}
