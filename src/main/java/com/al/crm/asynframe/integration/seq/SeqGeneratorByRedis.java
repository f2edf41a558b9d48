/*
 * Produces sequence numbers from Redis, trying the configured servers in order and returning the
 * first positive value, or -1 when every server fails. Each server holds a counter key per
 * calendar day. The generator remembers the last key and value it issued and pushes a new or
 * lagging counter past that value, so results from one instance keep increasing even across
 * servers.
 */
package com.al.crm.asynframe.integration.seq;

import com.al.common.utils.DateUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

import redis.clients.jedis.Jedis;

public class SeqGeneratorByRedis implements ISeqGenerator {
	private static Logger logger = LoggerFactory
			.getLogger(SeqGeneratorByRedis.class);
	private List<String> redisUrls = null;
	private String lastSeqKey = null;
	/**
	 * Shared by all calls on this instance, together with lastSeqKey.
	 */
	private AtomicLong lastGetSeq = new AtomicLong(0);

	public long getSeq() {
		Assert.notNull(redisUrls, "redisUrls can not be null!!!");
		Assert.notEmpty(redisUrls, "redisUrls can not be Empty!!!");
		for (String redisUrl : redisUrls) {
			long seq = getSeqFromRedis(redisUrl);
			if (seq > 0) {
				return seq;
			}
		}
		return -1;
	}

	private long getSeqFromRedis(String redisUrl) {
		Jedis jedis = null;
		try {

			jedis = new Jedis(redisUrl);
			String seqKey = "ASYN_SEQUENCE_" + DateUtil.getNow("yyyyMMdd");

			long seq = jedis.incr(seqKey);
			// A result of 1 means the day's key was just created; it expires after one day, and if
			// the last key issued had the same name, the counter jumps past the old value, e.g.
			// last 500: incrBy(510) gives 511.
			if (seq == 1) {// 新加的key设置失效期，1天后过期
				jedis.expire(seqKey, 24 * 60 * 60);
				if (lastSeqKey != null) {
					if (seqKey.equals(lastSeqKey)) {// 与上次获取的key相同，在上次获取的值之后继续，以避免序列减小
						seq = jedis.incrBy(seqKey, lastGetSeq.get() + 10);
					}
				}
			}
			// Example: last value 500, server returns 300, so incrBy(210) lifts the counter to
			// 510.
			if (seq <= lastGetSeq.get()) {// seq不大于上次获取的值时，再修正一下
				
				seq = jedis.incrBy(seqKey, lastGetSeq.get() - seq + 10);
			}
			
			lastSeqKey = seqKey;
			lastGetSeq.set(seq);

			return seq;
		} catch (Exception e) {
			logger.error("Can't get seq from redis!", e);
			return -1;
		} finally {
			if (jedis != null) {
				// A new connection is opened and closed on every call.
				jedis.disconnect();
			}
		}
	}

	public void setRedisUrls(List<String> redisUrls) {
		this.redisUrls = redisUrls;
	}

	public List<String> getRedisUrls() {
		return redisUrls;
	}

}
