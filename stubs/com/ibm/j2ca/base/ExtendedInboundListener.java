// Stand-in for the application server's inbound listener interface: the six forms CALLOUTMDB has.
package com.ibm.j2ca.base;

import commonj.connector.runtime.InboundInteractionSpec;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

public interface ExtendedInboundListener {

	public Record onMessage(Record record, InteractionSpec interactionSpec)
			throws ResourceException;

	public Record onMessage(InboundInteractionSpec interactionSpec,
			Record record) throws ResourceException;

	public Record onMessage(Record inputData) throws ResourceException;

	public void onNotification(Record record, InteractionSpec interactionSpec)
			throws ResourceException;

	public void onNotification(InboundInteractionSpec interactionSpec,
			Record record) throws ResourceException;

	public void onNotification(Record record) throws ResourceException;

}
