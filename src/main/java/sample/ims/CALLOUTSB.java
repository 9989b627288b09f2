/*
 * Stateless local implementation of the callout. It prints the request string to standard output
 * and replies with a new response carrying a fixed greeting.
 */
package sample.ims;

import javax.ejb.Local;
import javax.ejb.Stateless;

import sample.ims.data.CALLOUTREQUEST;
import sample.ims.data.CALLOUTRESPONSE;

@Stateless
@Local({ CALLOUT.class })
public class CALLOUTSB implements CALLOUT {

	@Override
	public CALLOUTRESPONSE invokeCall(CALLOUTREQUEST cALLOUTREQUEST) {
		
		System.out.println("Synchronous callout request from IMS to WebSphere MDB");
        System.out.println(cALLOUTREQUEST.getCallout__request__str());
        CALLOUTRESPONSE calloutRES = new CALLOUTRESPONSE();
        System.out.println("Synchronous callout response from WebSphere MDB to IMS");
        // Fixed reply text, sent regardless of request content.
        calloutRES.setCallout__response__str("HELLO FROM WAS MDB");
		return calloutRES;
	}

}
