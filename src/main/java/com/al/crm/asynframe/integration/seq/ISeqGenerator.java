/*
 * Contract for sources of numeric sequence values, each returned as a long.
 */
package com.al.crm.asynframe.integration.seq;

public interface ISeqGenerator {
	public long getSeq();
}
