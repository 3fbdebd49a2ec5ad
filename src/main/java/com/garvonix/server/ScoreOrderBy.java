/*
 * Which field a rank or score query sorts by.
 */
package com.garvonix.server;

public enum ScoreOrderBy {
	SCORE, SCORE_DATE
}
