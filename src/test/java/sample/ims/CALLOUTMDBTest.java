/*
 * Tests build a CALLOUTMDB through CalloutHost.start and call every onMessage and onNotification
 * form with it. The tests redirect System.out so they can see that the request text reached the
 * bean. A synchronous callout on SYNCTP01 must answer HELLO FROM WAS MDB. Failures must reach the
 * caller as an EJBException that wraps a ResourceException.
 */
package sample.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import host.CalloutHost;
import host.CalloutHost.MessageRecord;

import commonj.connector.runtime.InboundInteractionSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

import javax.ejb.EJBException;
import javax.resource.ResourceException;
import javax.resource.cci.Record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sample.ims.data.CALLOUTREQUEST;

public class CALLOUTMDBTest {

	/**
	 * The stub interface has no members, so this only picks the overloads that take an
	 * InboundInteractionSpec first.
	 */
	private static final InboundInteractionSpec INBOUND = new InboundInteractionSpec() {
	};

	/**
	 * takePrinted reads and clears this buffer, so each check sees only output from the call just
	 * made.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/**
	 * Saved before start redirects System.out, so stop can restore it.
	 */
	private final PrintStream systemOut = System.out;

	private CALLOUTMDB mdb;

	@Before
	public void start() throws Exception {
		System.setOut(new PrintStream(printed, true));
		mdb = CalloutHost.start();
	}

	@After
	public void stop() {
		// Null when start threw or when a test has already cleaned the bean up itself.
		if (mdb != null) {
			mdb.cleanup();
		}
		System.setOut(systemOut);
	}

	private static MessageRecord request(String tpipe, String text) throws Exception {
		return new MessageRecord(tpipe, CalloutHost.message(text));
	}

	private String takePrinted() {
		String text = printed.toString();
		printed.reset();
		return text;
	}

	@Test
	public void synchronousCalloutAnswersInAllThreeForms() throws Exception {
		byte[] hello = CalloutHost.message("HELLO FROM WAS MDB");
		// The reply is written out with Streamable.write and compared byte for byte with the
		// framed expected text.
		assertArrayEquals(hello, CalloutHost.bytes(mdb.onMessage(request("SYNCTP01", "ONE"), CalloutHost.SPEC)));
		assertTrue(takePrinted().contains("ONE"));
		assertArrayEquals(hello, CalloutHost.bytes(mdb.onMessage(INBOUND, request("SYNCTP01", "TWO"))));
		assertTrue(takePrinted().contains("TWO"));
		assertArrayEquals(hello, CalloutHost.bytes(mdb.onMessage(request("SYNCTP01", "THREE"))));
		assertTrue(takePrinted().contains("THREE"));
	}

	@Test
	public void notificationReachesTheBeanInAllThreeForms() throws Exception {
		mdb.onNotification(request("SYNCTP01", "ONE"), CalloutHost.SPEC);
		assertTrue(takePrinted().contains("ONE"));
		mdb.onNotification(INBOUND, request("SYNCTP01", "TWO"));
		assertTrue(takePrinted().contains("TWO"));
		mdb.onNotification(request("SYNCTP01", "THREE"));
		assertTrue(takePrinted().contains("THREE"));
	}

	@Test
	public void requestRecordPassesThrough() throws Exception {
		CALLOUTREQUEST request = new CALLOUTREQUEST();
		// The bean gets its own record type here, filled from framed bytes and named with the
		// tpipe.
		request.read(new ByteArrayInputStream(CalloutHost.message("AS ITSELF")));
		request.setRecordName("SYNCTP01");
		assertArrayEquals(CalloutHost.message("HELLO FROM WAS MDB"), CalloutHost.bytes(mdb.onMessage(request)));
		assertTrue(takePrinted().contains("AS ITSELF"));
	}

	private static void assertFails(CALLOUTMDB bean, Record record, String message) {
		try {
			bean.onMessage(record, CalloutHost.SPEC);
			fail("no failure");
		} catch (Exception e) {
			assertTrue(e instanceof EJBException);
			assertTrue(e.getCause() instanceof ResourceException);
			// The innermost cause carries the message, such as the function name
			// imsMethodNOSUCHTP.
			assertTrue(e.getCause().getCause().getMessage().contains(message));
		}
	}

	@Test
	public void failuresLeaveAsEJBExceptionWithTheHelpersCause() throws Exception {
		assertFails(mdb, request("NOSUCHTP", "X"), "imsMethodNOSUCHTP");
		// The proxy answers every Record call with SYNCTP01, so it has a tpipe but is not a
		// readable message, and it must fail.
		Record plain = (Record) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Record.class }, (proxy, method, args) -> "SYNCTP01");
		assertFails(mdb, plain, "Invalid record type");
		assertFails(mdb, null, "Invalid record type");
	}

	@Test
	public void cleanupOfOneInstanceLeavesTheOtherAnswering() throws Exception {
		// A second bean that is started and then cleaned up must leave mdb still answering.
		CalloutHost.start().cleanup();
		assertArrayEquals(CalloutHost.message("HELLO FROM WAS MDB"),
				CalloutHost.bytes(mdb.onMessage(request("SYNCTP01", "STILL"), CalloutHost.SPEC)));
		CALLOUTMDB last = mdb;
		// Cleared so that stop does not clean up this bean a second time.
		mdb = null;
		last.cleanup();
		// After its own cleanup, the bean no longer finds imsMethodSYNCTP01.
		assertFails(last, request("SYNCTP01", "GONE"), "imsMethodSYNCTP01");
	}

}
