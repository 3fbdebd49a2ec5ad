/*
 * Sort directions given to the server's rank and score queries.
 */
package com.garvonix.server;

public enum OrderBy {
	ASC, DESC, ASC_ASC, ASC_DESC, DESC_ASC, DESC_DESC
}
