// Stand-in for the Facebook SDK 3.x HttpMethod.
package com.facebook;

public enum HttpMethod {
	/**
	 * Only GET and DELETE exist in this stub; the SDK enum also has POST.
	 */
	GET, DELETE
}
