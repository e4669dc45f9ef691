package com.elvaren.dimo_story.service;

import java.util.Observable;

/**
 * App-wide message hub. Screens, the HTTP helpers and BackSoundService post beans through
 * setMessage, and every registered Observer receives them on the posting thread.
 */
public class ObserverManage extends Observable {

	private static ObserverManage mObserverManage = null;

	private ObserverManage() {
	}

	public static synchronized ObserverManage getObserverManage() {
		if (mObserverManage == null) {
			mObserverManage = new ObserverManage();
		}
		return mObserverManage;
	}

	/**
	 * Synchronized so that two threads posting at once cannot clear each other's changed flag
	 * and lose a message.
	 */
	public synchronized void setMessage(Object msg) {
		setChanged();
		notifyObservers(msg);
	}
}
