package sample.ims.data;

/**
 * The callout response sent back to IMS.
 */
public class CALLOUTRESPONSE extends CALLOUTMESSAGE {

	public void setCallout__response__str(String callout__response__str) {
		text = callout__response__str;
	}

}
