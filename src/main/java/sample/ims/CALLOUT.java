/*
 * Declares the local business interface whose invokeCall the inbound message bean reaches through
 * reflective routing.
 */
package sample.ims;

import sample.ims.data.CALLOUTREQUEST;
import sample.ims.data.CALLOUTRESPONSE;

public interface CALLOUT {

	// imsMethodSYNCTP01
	public CALLOUTRESPONSE invokeCall(final CALLOUTREQUEST requestBean);

}
