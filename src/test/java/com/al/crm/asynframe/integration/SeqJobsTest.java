/*
 * Tests the Redis and database sequences, and the transaction ids CepXmlUtil builds from them as
 * prefix + yyyyMMdd + ten digits. CepXmlUtil keeps a block of numbers and the time of the last
 * failed fetch in static fields. Reflection zeroes those fields before each test and sets them
 * inside one test to steer which path is taken.
 */
package com.al.crm.asynframe.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.al.common.utils.DateUtil;
import com.al.crm.asynframe.integration.example.ExampleHost;
import com.al.crm.asynframe.integration.seq.ISeqGenerator;
import com.al.crm.asynframe.integration.seq.SeqGeneratorByDB;
import com.al.crm.asynframe.integration.seq.SeqGeneratorByRedis;
import com.al.crm.asynframe.integration.util.CepXmlUtil;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Sequences from Redis and the database, and the transaction ids that CepXmlUtil makes of them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:" + ExampleHost.CONTEXT_CONFIG)
public class SeqJobsTest {

	@Autowired
	private SeqGeneratorByRedis redisSeq;

	/** CepXmlUtil keeps its block and its last failure in static fields: start as a new process. */
	@Before
	public void forgetBlockAndFailure() throws Exception {
		// Zero failure time means no failure is recorded, so the next id asks the generator.
		setStatic("lastGetSeq", 0L);
		setStatic("nowSeq", 0L);
		setStatic("lastGetSeqErrTime", 0L);
	}

	/**
	 * Field.set unboxes each Long into the private static long fields.
	 */
	private static void setStatic(String name, Long value) throws Exception {
		Field field = CepXmlUtil.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The ten digits after the date; "P" + date + "0012345001" gives 12345001.
	 */
	private static long tail(String transId) {
		return Long.parseLong(transId.substring(transId.length() - 10));
	}

	/**
	 * A reachable Redis must give a positive and rising value. Port 1 on localhost has nothing
	 * listening, and the result is -1, not an exception.
	 */
	@Test
	public void redisGivesRisingValuesAndMinusOneWhenUnreachable() {
		long first = redisSeq.getSeq();
		assertTrue(first > 0);
		assertTrue(redisSeq.getSeq() > first);
		SeqGeneratorByRedis unreachable = new SeqGeneratorByRedis();
		unreachable.setRedisUrls(Collections.singletonList("redis://localhost:1"));
		assertEquals(-1, unreachable.getSeq());
	}

	/**
	 * The single connection stays open, so the in-memory database and the sequence that its INIT
	 * script creates last until destroy().
	 */
	@Test
	public void databaseGivesSuccessiveValues() {
		SingleConnectionDataSource dataSource = new SingleConnectionDataSource(
				"jdbc:h2:mem:seq;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:SEQ_CEP_TRANS_ID.sql'", true);
		SeqGeneratorByDB seq = new SeqGeneratorByDB();
		seq.setJdbc(new JdbcTemplate(dataSource));
		long first = seq.getSeq();
		assertEquals(first + 1, seq.getSeq());
		dataSource.destroy();
	}

	/**
	 * Sequence 12345 starts a block at 12345 × 1000 + 1 = 12345001, padded to 0012345001. The next
	 * id uses the same block. With -1 the reset drops that block, and ids are made locally and in
	 * order, including by the overload that takes no generator. When the failure lies 61 s back,
	 * the generator is asked again and the block restarts at 12345001.
	 */
	@Test
	public void transIdsComeFromAFetchedBlockOrLocallyWhileTheSequenceFails() throws Exception {
		String today = DateUtil.getNow("yyyyMMdd");
		ISeqGenerator up = () -> 12345;
		assertEquals("P" + today + "0012345001", CepXmlUtil.generateTransId(up, "P"));
		assertEquals("P" + today + "0012345002", CepXmlUtil.generateTransId(up, "P"));

		ISeqGenerator down = () -> -1;
		forgetBlockAndFailure();
		long first = tail(CepXmlUtil.generateTransId(down, "P"));
		assertEquals(first + 1, tail(CepXmlUtil.generateTransId(down, "P")));
		assertEquals(first + 2, tail(CepXmlUtil.generateTransId("P")));
		setStatic("lastGetSeqErrTime", System.currentTimeMillis() - 61000);
		assertEquals("P" + today + "0012345001", CepXmlUtil.generateTransId(up, "P"));
	}
}
