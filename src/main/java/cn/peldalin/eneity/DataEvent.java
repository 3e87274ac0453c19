/*
 * Event object that carries one message string from a sender to its subscribers.
 */
package cn.peldalin.eneity;

/**
 * An EventBus message between the main screen and its tabs ("item_1", "shoukuan", ...).
 */
public class DataEvent {

	public String message;

	public DataEvent(String message) {
		this.message = message;
	}
}
