// Stand-in for the IMS resource adapter's function selector: the native function name is
// imsMethod followed by the tpipe the message came in on, the record name of the first Record.
package com.ibm.connector2.ims.ico.inbound;

import commonj.connector.runtime.FunctionSelector;
import commonj.connector.runtime.SelectorException;

import javax.resource.cci.Record;

public class IMSFunctionSelector implements FunctionSelector {

	public String generateEISFunctionName(Object[] argObjects)
			throws SelectorException {
		for (Object arg : argObjects) {
			if (arg instanceof Record) {
				String tpipe = ((Record) arg).getRecordName();
				if (tpipe == null || tpipe.trim().length() == 0) {
					break;
				}
				return "imsMethod" + tpipe;
			}
		}
		throw new SelectorException("No record with a tpipe name among the inputs");
	}

}
