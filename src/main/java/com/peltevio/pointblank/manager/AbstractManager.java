package com.peltevio.pointblank.manager;

import com.peltevio.pointblank.enums.UpdateEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract class for Managers which implement the Observer pattern.
 */
public abstract class AbstractManager {

	/** List of UpdateListeners which are subscribed to this manager */
	private List<UpdateListener> mListeners = new CopyOnWriteArrayList<UpdateListener>();
	
	/**
	 * Subclasses publish events. Listeners receive them through UpdateListener.
	 */
	protected AbstractManager() {

	}

	/**
	 * Interface which must be implemented by UpdateListeners to receive
	 * UpdateEvents from the Manager.
	 */
	public interface UpdateListener {

		public void update(UpdateEvent event, Object data);

	}

	/**
	 * Drops what a manager caches in memory; managers that cache something override it.
	 */
	public void clearLocalVars() {
	}

	/**
	 * Subscribes a listener to be notified when publish is called
	 * @param listener	the listener to be subscribed
	 */
	public void subscribe(UpdateListener listener) {
		// Duplicates are checked with equals, so a listener subscribed twice is notified once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * Unsubscribes a listener from being notified when publish is called
	 * @param listener	the listener to be removed
	 */
	public void remove(UpdateListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Publishes an event to all UpdateListeners which are subscribed
	 * @param e	the UpdateEvent to publish
	 * @param data the argument to pass to implemented update functions
	 * of the UpdateListeners
	 */
	protected void publish(UpdateEvent e, Object data) {
		// CopyOnWriteArrayList iterates over a snapshot. A listener may subscribe or remove itself
		// inside update without a ConcurrentModificationException. Listeners run on the publishing
		// thread, in subscription order.
		for (UpdateListener listener : mListeners) {
			listener.update(e, data);
		}
	}
}
