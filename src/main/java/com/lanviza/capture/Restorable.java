package com.lanviza.capture;

/**
 * Undoes a change made to a view for a capture.
 */
interface Restorable {
	void restore();
}
