/*
 * Routes an inbound IMS message to a method on a local bean by reflection and, for request/reply
 * traffic, turns the bean's answer back into a Record. Static tables map an IMS function name to a
 * bean method name, and that method name to its input and output record class names. The tables
 * are filled by initialize and emptied by the final cleanup. send and sendReceive take the first
 * Record among the inputs and ask IMSFunctionSelector for the function name. They look up the
 * method and its input class, then pass the record through, wrap it in a RecordHolder, or copy its
 * bytes through Streamable into a new input bean. Until initialize has run, every lookup throws
 * ResourceException.
 */
package sample.ims;

import com.ibm.connector2.ims.ico.inbound.IMSFunctionSelector;

import commonj.connector.runtime.FunctionSelector;
import commonj.connector.runtime.RecordHolder;
import commonj.connector.runtime.SelectorException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.resource.ResourceException;
import javax.resource.cci.Record;
import javax.resource.cci.Streamable;

public class CALLOUTMDBHelper {

	// Maps native IMS method names to the bean method names to invoke.
	private static HashMap<String, String> methodNameTable = new HashMap<String, String>();

	/**
	 * Bean method name to the fully qualified input record class name, which the send paths load
	 * with Class.forName.
	 */
	private static HashMap<String, String> inputDataTable = new HashMap<String, String>();

	/**
	 * Bean method name to the output record class name, read only by
	 * getInvocationTargetMethodOutputRecordName.
	 */
	private static HashMap<String, String> outputDataTable = new HashMap<String, String>();

	// Live bean instances; only the last cleanup clears the shared tables.
	private static int instances = 0;

	/**
	 * Each call counts one more live instance, to be matched by one cleanup, and overwrites the
	 * same keys. Initialize, cleanup and the table lookups are synchronized on the class, as the
	 * tables are shared by every bean instance.
	 */
	public static synchronized void initialize() {
		instances++;
		// This key must equal the name IMSFunctionSelector generates, because
		// getInvocationTargetMethodName uses that name directly as the lookup key.
		methodNameTable.put("imsMethodSYNCTP01", "invokeCall");
		// The named class must be loadable and have a public no-argument constructor, because the
		// non-pass-through paths create it with newInstance.
		inputDataTable.put("invokeCall",
				"sample.ims.data.CALLOUTREQUEST");
		outputDataTable.put("invokeCall",
				"sample.ims.data.CALLOUTRESPONSE");
	}

	public static synchronized void cleanup() {
		// Pre-decrement, so with two live instances the first cleanup takes the count from 2 to 1
		// and returns, and the second takes it to 0 and clears.
		if (--instances > 0) {
			return;
		}
		methodNameTable.clear();
		inputDataTable.clear();
		outputDataTable.clear();
	}

	public static synchronized String getInvocationTargetMethodName(Object[] inputs)
			throws ResourceException {
		String methodName = null;
		try {
			String nativeMethodName;
			FunctionSelector selector = new IMSFunctionSelector();
			nativeMethodName = selector.generateEISFunctionName(inputs);
			// A name of only spaces, such as "  ", trims to length 0 and is rejected here, just
			// like null.
			if (nativeMethodName == null || nativeMethodName.trim().length() == 0) {
				throw new ResourceException(
						"Native method name is invalid");
			}
			methodName = methodNameTable.get(nativeMethodName);
			if (methodName == null || methodName.length() == 0) {
				throw new ResourceException(
						"Cannot find target invocation method name for the native method name: "
								+ nativeMethodName
								+ ".");
			}
			return methodName;
		} catch (SelectorException e) {
			// The ResourceException carries no message of its own, so the selector failure
			// survives only as the cause.
			ResourceException re = new ResourceException();
			re.initCause(e);
			throw re;
		}
	}

	public static synchronized String getInvocationTargetMethodInputRecordClassName(
			String methodName) throws ResourceException {
		String inputRecordName = inputDataTable.get(methodName);
		if (inputRecordName == null || inputRecordName.trim().length() == 0) {
			throw new ResourceException(
					"Cannot find corresponding Java Bean Record name for "
							+ methodName);
		}
		return inputRecordName;
	}

	public static synchronized String getInvocationTargetMethodOutputRecordName(
			String methodName) throws ResourceException {
		String outputRecordName = outputDataTable.get(methodName);
		if (outputRecordName == null || outputRecordName.trim().length() == 0) {
			throw new ResourceException(
					"Can not find corresponding Java Bean Record name");
		}
		return outputRecordName;
	}

	/**
	 * Returns the first element that is a Record, so for inputs {interactionSpec, record} the scan
	 * skips the spec. An empty array, or one with no Record, throws.
	 */
	public static Record findRecord(Object[] inputs) throws ResourceException {
		Record record = null;
		for (Object rec : inputs) {
			if (rec instanceof Record) {
				record = (Record) rec;
				break;
			}
		}
		if (record == null) {
			throw new ResourceException(
					"Invalid record type was passed: One of the input parameters must implement javax.resource.cci.Record interface.");
		}
		return record;
	}

	/**
	 * Performs the one-way form of sendReceive's routing: the bean's return value is ignored.
	 */
	public static void send(Object[] inputs, Object statelessEJBLocalInterface)
			throws ResourceException {
		try {
			Method invocationTarget = null;
			Record recordPassed = CALLOUTMDBHelper.findRecord(inputs);
			String methodName = CALLOUTMDBHelper
					.getInvocationTargetMethodName(inputs);
			String inputRecordName = CALLOUTMDBHelper
					.getInvocationTargetMethodInputRecordClassName(methodName);
			// Compares exact class names, so a subclass of the configured input class is not
			// passed through and takes the else branch.
			if (inputRecordName.equals(recordPassed.getClass().getName())) {
				// Record passed is the same as the record defined for the
				// bean method, so just pass through the record to the
				// bean method.
				invocationTarget = statelessEJBLocalInterface.getClass()
						.getMethod(methodName, recordPassed.getClass());
				// getMethod only finds a public method whose parameter type matches exactly, on
				// the runtime class of the passed bean object.
				invocationTarget
						.invoke(statelessEJBLocalInterface, recordPassed);
			} else {
				// A missing class, or one with no accessible no-argument constructor, throws here;
				// the outer catch wraps the error.
				Class inputRecordClass = Class.forName(inputRecordName);
				Object inputRecordBean = inputRecordClass.newInstance();
				// RecordHolder is checked first, so a bean that is both a RecordHolder and
				// Streamable always takes the holder path.
				if (inputRecordBean instanceof RecordHolder) {
					((RecordHolder) inputRecordBean).setRecord(recordPassed);
					invocationTarget = statelessEJBLocalInterface.getClass()
							.getMethod(methodName, inputRecordClass);
					invocationTarget.invoke(statelessEJBLocalInterface,
							inputRecordBean);
				} else if (recordPassed instanceof Streamable
						&& inputRecordBean instanceof Streamable) {
					// Copies by serialization: the incoming record writes its bytes into a buffer
					// and the new bean reads them back, so both must use the same byte layout.
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					((Streamable) recordPassed).write(output);
					ByteArrayInputStream input = new ByteArrayInputStream(
							output.toByteArray());
					((Streamable) inputRecordBean).read(input);
					invocationTarget = statelessEJBLocalInterface.getClass()
							.getMethod(methodName, inputRecordClass);
					invocationTarget.invoke(statelessEJBLocalInterface,
							inputRecordBean);
				} else {
					// Thrown inside the try, so the catch below wraps it again, and callers see a
					// ResourceException whose cause is this one.
					throw new ResourceException(
							"Invalid record type was passed: "
									+ inputRecordClass.getName()
									+ " must implement javax.resource.cci.Record or commonj.connector.runtime.RecordHolder interface.");
				}
			}
		} catch (Exception e) {
			// Every failure, including an InvocationTargetException raised by the bean method,
			// reaches the caller as a message-less ResourceException with the original as its
			// cause.
			ResourceException re = new ResourceException();
			re.initCause(e);
			throw re;
		}
	}

	/**
	 * Routes exactly as send does, but also converts the bean's return value into the Record sent
	 * back.
	 */
	public static Record sendReceive(Object[] inputs,
			Object statelessEJBLocalInterface) throws ResourceException {
		try {
			Method invocationTarget = null;
			Object result = null;
			Record recordPassed = CALLOUTMDBHelper.findRecord(inputs);
			String methodName = CALLOUTMDBHelper
					.getInvocationTargetMethodName(inputs);
			String inputRecordName = CALLOUTMDBHelper
					.getInvocationTargetMethodInputRecordClassName(methodName);
			if (inputRecordName.equals(recordPassed.getClass().getName())) {
				// Record passed is the same as the record defined for the
				// bean method, so just pass through the record to the
				// bean method.
				invocationTarget = statelessEJBLocalInterface.getClass()
						.getMethod(methodName, recordPassed.getClass());
				result = invocationTarget.invoke(statelessEJBLocalInterface,
						recordPassed);
				// If the bean returns a non-Record here, the cast throws ClassCastException, which
				// the outer catch wraps.
				return (Record) result;
			} else {
				Class inputRecordClass = Class.forName(inputRecordName);
				Object inputRecordBean = inputRecordClass.newInstance();
				if (inputRecordBean instanceof RecordHolder) {
					((RecordHolder) inputRecordBean).setRecord(recordPassed);
					invocationTarget = statelessEJBLocalInterface.getClass()
							.getMethod(methodName, inputRecordClass);
					result = invocationTarget.invoke(
							statelessEJBLocalInterface, inputRecordBean);
					// A RecordHolder result is unwrapped to its held Record; a plain Record result
					// is returned as is.
					if (result instanceof RecordHolder) {
						return ((RecordHolder) result).getRecord();
					} else if (result instanceof Record) {
						return (Record) result;
					}
				} else if (recordPassed instanceof Streamable
						&& inputRecordBean instanceof Streamable) {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					((Streamable) recordPassed).write(output);
					ByteArrayInputStream input = new ByteArrayInputStream(
							output.toByteArray());
					((Streamable) inputRecordBean).read(input);
					invocationTarget = statelessEJBLocalInterface.getClass()
							.getMethod(methodName, inputRecordClass);
					result = invocationTarget.invoke(
							statelessEJBLocalInterface, inputRecordBean);
					if (result instanceof RecordHolder) {
						return ((RecordHolder) result).getRecord();
					} else if (result instanceof Record) {
						return (Record) result;
					}
				} else {
					throw new ResourceException(
							"Invalid record type was passed: "
									+ inputRecordClass.getName()
									+ " must implement javax.resource.cci.Record or commonj.connector.runtime.RecordHolder interface.");
				}
			}
			// Reached when the bean's result is neither a RecordHolder nor a Record, for example
			// when the bean returns null; the caller then receives null.
			return null;
		} catch (Exception e) {
			ResourceException re = new ResourceException();
			re.initCause(e);
			throw re;
		}

	}

}
