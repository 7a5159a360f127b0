/*
 * States a Job can report. WAIT holds until Worker handles the job, and NOWORK means no unaccepted
 * warning was left.
 */
package de.dorlaza.crafter6432.warn.worker;

public enum Result {
	WAIT, NOWORK, OK, ERROR, SENDERNOTFOUND, PLAYERNOTFOUND, NOTFOUND
}
