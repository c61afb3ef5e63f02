/*
 * Contract for starting one synchronization pass in the background.
 */
package ru.wellalix.ceoboard.models.data.syncronizers;

public interface Syncronizer {
	void syncInBackground();
}
