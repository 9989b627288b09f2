package sample.ims;

import com.ibm.j2ca.base.ExtendedInboundListener;

import commonj.connector.runtime.InboundInteractionSpec;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.MessageDriven;
import javax.ejb.MessageDrivenContext;
import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

/**
 * Inbound listener. Every entry point packs its arguments into an array and leaves it to
 * CALLOUTMDBHelper to pick and call the target method on the injected CALLOUT bean.
 */
@MessageDriven
public class CALLOUTMDB implements ExtendedInboundListener {

	private MessageDrivenContext messageDrivenCtx;

	@EJB
	private CALLOUT cALLOUT;

	/**
	 * See EJB specification.
	 */
	public void setMessageDrivenContext(MessageDrivenContext ctx)
			throws EJBException {
		messageDrivenCtx = ctx;
	}

	/**
	 * Gets the MessageDrivenContext to interact with the EJB container that
	 * manages this message-driven bean instance.
	 */
	public MessageDrivenContext getMessageDrivenContext() {
		return messageDrivenCtx;
	}

	/**
	 * Initializes the EJB Inbound MDB.
	 * 
	 */
	@PostConstruct
	public void initialize() {
		// Fills the helper's static lookup tables. Dispatch throws ResourceException until this
		// has run.
		CALLOUTMDBHelper.initialize();
	}

	/**
	 * Releases all resources held by this MDB Context. This method is called by
	 * the container.
	 */
	@PreDestroy
	public void cleanup() {
		// The tables are static and shared by every instance of this class; the helper clears them
		// only when the last live instance is cleaned up.
		CALLOUTMDBHelper.cleanup();
	}

	public Record onMessage(Record record, InteractionSpec interactionSpec)
			throws ResourceException {
		try {
			// The helper finds the record by type, not by position, so argument order does not
			// matter to findRecord.
			Object[] request = { record, interactionSpec };
			return CALLOUTMDBHelper.sendReceive(request, cALLOUT);
		} catch (Exception exception) {
			// Every failure, including a ResourceException from the helper, leaves as an
			// EJBException rather than as the declared ResourceException.
			throw new EJBException(exception);
		}
	}

	public void onNotification(Record record, InteractionSpec interactionSpec)
			throws ResourceException {
		try {
			Object[] request = { record, interactionSpec };
			// One-way call: whatever the bean returns is dropped.
			CALLOUTMDBHelper.send(request, cALLOUT);
		} catch (Exception exception) {
			throw new EJBException(exception);
		}
	}

	public void onNotification(Record record) throws ResourceException {
		try {
			Object[] request = { record };
			CALLOUTMDBHelper.send(request, cALLOUT);
		} catch (Exception exception) {
			throw new EJBException(exception);
		}
	}

	public void onNotification(InboundInteractionSpec interactionSpec,
			Record record) throws ResourceException {
		try {
			Object[] request = { interactionSpec, record };
			CALLOUTMDBHelper.send(request, cALLOUT);
		} catch (Exception exception) {
			throw new EJBException(exception);
		}
	}

	public Record onMessage(InboundInteractionSpec interactionSpec,
			Record record) throws ResourceException {
		try {
			Object[] request = { interactionSpec, record };
			return CALLOUTMDBHelper.sendReceive(request, cALLOUT);
		} catch (Exception exception) {
			throw new EJBException(exception);
		}
	}

	public Record onMessage(Record inputData) throws ResourceException {
		try {
			Object[] request = { inputData };
			return CALLOUTMDBHelper.sendReceive(request, cALLOUT);
		} catch (Exception exception) {
			throw new EJBException(exception);
		}
	}

}
