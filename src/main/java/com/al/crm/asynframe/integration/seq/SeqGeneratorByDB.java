/*
 * Draws sequence values from the database sequence SEQ_CEP_TRANS_ID through a JdbcTemplate, which
 * must be injected before getSeq is called.
 */
package com.al.crm.asynframe.integration.seq;

import org.springframework.jdbc.core.JdbcTemplate;

public class SeqGeneratorByDB implements ISeqGenerator {
	private static String QRY_TRANS_ID_SEQ_SQL = "select SEQ_CEP_TRANS_ID.nextval from dual";
	
	private JdbcTemplate jdbc = null; 
	
	public long getSeq() {
		// queryForInt yields an int that is widened to long, so values stay within the int range.
		return jdbc.queryForInt(QRY_TRANS_ID_SEQ_SQL);
	}
	
	public void setJdbc(JdbcTemplate jdbc) {
		this.jdbc = jdbc;
	}

	public JdbcTemplate getJdbc() {
		return jdbc;
	}
}
