package sample.ims.data;

/**
 * The callout request IMS sends.
 */
public class CALLOUTREQUEST extends CALLOUTMESSAGE {

	public String getCallout__request__str() {
		return text;
	}

}
