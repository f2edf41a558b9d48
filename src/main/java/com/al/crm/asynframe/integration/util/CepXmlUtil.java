/*
 * Builds and parses CEP XML messages by filling placeholder tokens in two templates that are
 * loaded once at class initialisation, and generates transaction ids. buildReqCEP maps
 * message-head codes through a properties table into the request template and takes a new id from
 * generateTransId. buildRespCEP fills the response template from the head, the body or the
 * message's exception. Ids come either from a randomly prefixed local counter or from blocks of
 * 1000 reserved from a sequence generator under SEQ_LOCK. After a negative sequence the code falls
 * back to local ids for 60 seconds.
 */
package com.al.crm.asynframe.integration.util;

import com.al.common.utils.DateUtil;
import com.al.crm.asynframe.integration.seq.ISeqGenerator;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.exception.DataConvertException;
import com.linkage.crm.csb.util.StringUtil;
import com.linkage.crm.csb.util.valuefinder.ValueFinderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CepXmlUtil {
	private static Logger logger = LoggerFactory.getLogger(CepXmlUtil.class);
    private static String CEP_REQ_TEMPLETE_FILE = "cepReqTemplete.xml";
    private static String CEP_RESP_TEMPLETE_FILE = "cepRespTemplete.xml";
    private static String CEP_SYS_ERROR_CODE = "1113";
    /**
     * Each value fetched from the generator reserves a block of this many ids: a fetched 42 sets
     * lastGetSeq and nowSeq to 42000, and the calls then yield 42001 through 43000 before the next
     * fetch.
     */
    private static int TRANS_ID_SEQ_STEP = 1000;
    /**
     * A value of 0 means no block is reserved yet, and it forces a fetch on the next call.
     */
    private static long lastGetSeq = 0;
    /**
     * Time of the last negative sequence; for 60 seconds after it, generateTransId(seqGenerator,
     * prefix) bypasses the generator.
     */
    private static long lastGetSeqErrTime = 0;
    private static Long nowSeq = new Long(0);
    // nowSeq is reassigned on every increment, so it cannot serve as its own lock
    private static final Object SEQ_LOCK = new Object();
    private static long localSeqPrefix = 0;
    private static AtomicLong localSeq = new AtomicLong(0);
    static {
		Random random = new Random();
    	long randPrefix = random.nextInt(10000);
    	// The random prefix keeps local ids from different processes apart only by chance: a draw
    	// of 1234 gives 1234000000, and the counter is added to it.
    	localSeqPrefix = randPrefix * 1000000L;
    }
    /**
     * Static initialisers run in textual order, so this null is assigned before the block below
     * fills the field; moving the declaration after its block would reset the template to null.
     */
    private static String reqTemplete = null;
    static {
        try {
            reqTemplete = readTempleteFile(CEP_REQ_TEMPLETE_FILE);
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }
    private static String respTemplete = null;
    static {
        try {
            respTemplete = readTempleteFile(CEP_RESP_TEMPLETE_FILE);
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }

    /**
     * The same three-step lookup as getProperties; a missing resource raises an IOException with
     * no message, which the static blocks wrap in IORuntimeException, so the class cannot load.
     */
    public static String readTempleteFile(String file) throws IOException {
    	URL url = CepXmlUtil.class.getResource(file);
    	if (url == null) {
    		url = CepXmlUtil.class.getResource("/" + file);
    	}
    	if (url == null) {
    		url = ClassLoader.getSystemResource(file);
    	}
    	if (url == null) {
    		throw new IOException();
    	}
        InputStream in = url.openStream();
        return StringUtil.getString(in, "UTF-8");
    }
	
	/**
	 * 根据表达式从源XML串中获得节点的值.
	 */
	public static String getCepNodeValue(String xml, String expr) {
		// The regex finder may return a Collection or a String; only the first element of a
		// collection is used, and a null or empty result yields null.
		Object value = ValueFinderFactory.getInstance().getValueFinder("regex").find(xml, expr);
		if (value != null) {
			if (value instanceof Collection) {
				Iterator iter = ((Collection) value).iterator();
				if (iter.hasNext()) {
					String nodeValue = (String) iter.next();
					if (nodeValue != null) {
						return nodeValue.trim();
					}
				} else {
					return null;
				}
			} else {
				return ((String) value).trim();
			}
		}
		
		return null;
	}
	/**
	 * 从源XML串中获得第一个节点的开始字符串和最后一个节点的结束字符串之间的部分字符串.
	 */
	public static String getCepNodeValue(String xml, String beginStr, String endStr) {
		// Example: for "<a><![CDATA[ x ]]></a>" with "<a>" and "</a>", the slice is "<![CDATA[ x
		// ]]>", which becomes " x " once the wrapper is stripped and "x" after the final trim; a
		// missing endStr gives index -1, and substring then throws.
		StringBuilder buf = new StringBuilder(xml);
		int startIndex = buf.indexOf(beginStr);
		int endIndex = buf.lastIndexOf(endStr);
		String value = buf.substring(startIndex + beginStr.length(), endIndex).trim();
		if (value.startsWith("<![CDATA[")) {
			value = value.substring("<![CDATA[".length());
		}
		if (value.endsWith("]]>")) {
			value = value.substring(0, value.length() - "]]>".length());
		}
		return value.trim();
	}
	/**
	 * 替换XML串中的其中一个指定字符串.
	 */
	public static void replaceOne(StringBuilder buf, String oldValue, String newValue) {
		// Only the first occurrence is replaced; an absent token leaves the buffer unchanged.
		int index = buf.indexOf(oldValue);
		if (index >= 0) {
			buf.replace(index, index + oldValue.length(), newValue);
		}
	}
	/**
	 * 替换XML字符串中的一个节点值
	 */
	public static String replaceOne(String oldXml, String nodeName, String newValue) {
		StringBuilder expr = new StringBuilder();
		expr.append("<").append(nodeName).append(">(.*?)</").append(nodeName).append(">");
		StringBuilder newNode = new StringBuilder();
		newNode.append("<").append(nodeName).append(">").append(newValue).append("</").append(nodeName).append(">");
		
		Pattern p = Pattern.compile(expr.toString(), Pattern.DOTALL);
		Matcher m = p.matcher(oldXml);
		// quoteReplacement keeps any $ or \ in newValue literal instead of treating it as a group
		// reference.
		return m.replaceFirst(Matcher.quoteReplacement(newNode.toString()));
	}
	
	/**
	 * 生成不使用序列号服务的TransId
	 */
	public static String generateTransId(String prefix) {
		// The id is prefix, then the current yyyyMMdd date, then the sequence zero-padded to ten
		// digits, for example the prefix followed by the date and 1234000005.
		long seq = localSeqPrefix + localSeq.getAndIncrement();
		return prefix + DateUtil.getNow("yyyyMMdd") + String.format("%010d", seq);
	}

	/**
	 * 生成使用序列号服务的TransId
	 */
	public static String generateTransId(ISeqGenerator seqGenerator, String prefix) {
		// This check runs outside the lock, so within 60 seconds of a failure callers never block
		// on SEQ_LOCK.
		if (System.currentTimeMillis() - lastGetSeqErrTime < 60000) {
			return generateTransId(prefix);
		}
		String transId = null;
		synchronized(SEQ_LOCK) {
			if (lastGetSeq == 0 || nowSeq - lastGetSeq >= TRANS_ID_SEQ_STEP) {
				// Java's % keeps the sign, so a negative sequence stays negative and is caught
				// below; a positive 123456789 becomes 3456789, which starts the block 3456789000.
				lastGetSeq = seqGenerator.getSeq() % 10000000L;
				if (lastGetSeq < 0) {
					// A negative sequence falls back to local ids, with no block reserved, until the
					// next fetch 60 seconds later.
					lastGetSeqErrTime = System.currentTimeMillis();
					lastGetSeq = 0;
					return generateTransId(prefix);
				}
				lastGetSeq = lastGetSeq * TRANS_ID_SEQ_STEP;
				nowSeq = lastGetSeq;
			}
			nowSeq++;
			transId = prefix + DateUtil.getNow("yyyyMMdd") + String.format("%010d", nowSeq);
		}
		logger.debug("generateTransId : {}", transId);
		return transId;
	}

	/**
	 * A null filename yields empty Properties; otherwise the same three-step lookup applies, and
	 * the stream is closed even if loading fails.
	 */
	public static Properties getProperties(Class<?> clz, String filename)
			throws IOException {
		Properties p = new Properties();
		if (filename == null) {
			return p;
		}
		URL url = clz.getResource(filename);
		if (url == null) {
			url = clz.getResource("/" + filename);
		}
		if (url == null) {
			url = ClassLoader.getSystemResource(filename);
		}
		if (url == null) {
			throw new IOException();
		}
		InputStream in = url.openStream();
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}
	
	/**
	 * Each CEP_ token is replaced once: success fills type 0, code 0000 and the body text (empty
	 * for a null body), while an exception fills type 1, CEP_SYS_ERROR_CODE and the exception
	 * detail with an empty body.
	 */
	public static StringBuilder buildRespCEP(IMessage msg) {
		StringBuilder newValue = new StringBuilder(respTemplete);
		String srcTransId = (String) msg.getMsgHead().get("SRC_TRANSACTION_ID");
		replaceOne(newValue, "CEP_TRANS_ID", srcTransId);
		replaceOne(newValue, "CEP_RESP_TIME", DateUtil.getDefaultFormateTimeString(new Date()));
		if (msg.getException() == null) {
			replaceOne(newValue, "CEP_RESP_TYPE", "0");
			replaceOne(newValue, "CEP_RESP_CODE", "0000");
			replaceOne(newValue, "CEP_RESP_DESC", "成功接收请求，异步框架返回响应。");
			if (msg.getMsgBody() != null) {
				replaceOne(newValue, "CEP_SVC_CONT", msg.getMsgBody().toString());
			} else {
				replaceOne(newValue, "CEP_SVC_CONT", "");
			}
		} else {
			replaceOne(newValue, "CEP_RESP_TYPE", "1");
			replaceOne(newValue, "CEP_RESP_CODE", CEP_SYS_ERROR_CODE);
			replaceOne(newValue, "CEP_RESP_DESC", StringUtil.getExceptionDetail(msg.getException(), -1));
			replaceOne(newValue, "CEP_SVC_CONT", "");
		}
		return newValue;
	}

	/**
	 * The key is built as bus code, service code and contract version joined by dots, for example
	 * "A.B.1", and it maps to a value such as "X.Y.2"; a value with fewer than three dot-separated
	 * parts fails on the array index and surfaces as DataConvertException.
	 */
	public static StringBuilder buildReqCEP(IMessage msg, Properties cepCodeMap, ISeqGenerator seqGen) {
		try {
			StringBuilder sbBusiServCont = new StringBuilder();
			sbBusiServCont.append((String)msg.getMsgHead().get("CEP_BUS_CODE"))
					  	  .append(".")
					      .append((String)msg.getMsgHead().get("CEP_SERVICE_CODE"))
					      .append(".")
					      .append((String)msg.getMsgHead().get("CEP_SERVICE_CONTRACT_VER"));
			String busiServCont = cepCodeMap.getProperty(sbBusiServCont.toString());
			if (busiServCont == null) {
				throw new DataConvertException("Can't get BUS_CODE.SERVICE_CODE.SERVICE_CONTRACT_VER from config file !");
			}
			String[] busiServContAttr = busiServCont.split("\\.");
			StringBuilder reqBuf = new StringBuilder(reqTemplete);
			replaceOne(reqBuf, "CEP_BUS_CODE", busiServContAttr[0]);
			replaceOne(reqBuf, "CEP_SERVICE_CODE", busiServContAttr[1]);
			replaceOne(reqBuf, "CEP_SERVICE_CONTRACT_VER", busiServContAttr[2]);
			replaceOne(reqBuf, "CEP_DST_ORG_ID", (String)msg.getMsgHead().get("CEP_DST_ORG_ID"));
			replaceOne(reqBuf, "CEP_DST_SYS_ID", (String)msg.getMsgHead().get("CEP_DST_SYS_ID"));
			replaceOne(reqBuf, "CEP_SRC_ORG_ID", (String)msg.getMsgHead().get("CEP_SRC_ORG_ID"));
			replaceOne(reqBuf, "CEP_SRC_SYS_ID", (String)msg.getMsgHead().get("CEP_SRC_SYS_ID"));
			
			// The new id takes the destination system id as its prefix.
			String newTransId = CepXmlUtil.generateTransId(seqGen, (String)msg.getMsgHead().get("CEP_DST_SYS_ID"));
			replaceOne(reqBuf, "CEP_TRANS_ID", newTransId);
			replaceOne(reqBuf, "CEP_REQ_TIME", DateUtil.getDefaultFormateTimeString(new Date()));
			
			String pkgGroup = (String)msg.getMsgHead().get("CEP_OLD_PKG_GROUP");
			replaceOne(reqBuf, "CEP_OLD_PKG_GROUP", pkgGroup);
			return reqBuf;
		} catch (Exception e) {
			// A DataConvertException is rethrown as is, so the missing-mapping error is not
			// wrapped twice.
			if (e instanceof DataConvertException) {
				throw (DataConvertException)e;
			}
			throw new DataConvertException(e);
		}
	}
}
