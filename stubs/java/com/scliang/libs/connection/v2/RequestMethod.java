// Replacement for the maker's own connection library (not served): the HTTP method of a Request.
package com.scliang.libs.connection.v2;

/**
 * Only GET is defined.
 */
public enum RequestMethod {
	GET
}
