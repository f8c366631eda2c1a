package com.obdezo.taxibooker.soap.serialization;

/**
 * A helper class for forward reference resolution.
 */

class FwdRef {
	/**
	 * Each FwdRef holds one pending reference; next chains them into a list, and index gives a
	 * position to fill once the referenced object is read.
	 */
	Object obj;
	FwdRef next;
	int index;
}
