/*
 * Reads and writes one IMS message as a JCA record: read takes LL, skips ZZ and decodes the rest
 * from Cp037 into text, while write encodes text and puts LL and ZZ in front. Subclasses share
 * text as the request or response string.
 */
package sample.ims.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.resource.cci.Record;
import javax.resource.cci.Streamable;

/**
 * One IMS message: LL (2 bytes, big-endian, the length of the whole message, LL and ZZ
 * included), ZZ (2 bytes, zero), then the text in EBCDIC.
 */
public abstract class CALLOUTMESSAGE implements Record, Streamable {

	private static final String ENCODING = "Cp037";

	protected String text = "";

	private String recordName;

	private String recordShortDescription;

	public void read(InputStream inputStream) throws IOException {
		DataInputStream input = new DataInputStream(inputStream);
		// LL counts its own 2 bytes and ZZ's 2, so the text is LL minus 4 bytes: LL 9 gives 5
		// bytes. An LL under 4 gives a negative size and throws NegativeArraySizeException.
		byte[] data = new byte[input.readUnsignedShort() - 4];
		// ZZ is read and dropped, not checked.
		input.readShort();
		input.readFully(data);
		text = new String(data, ENCODING);
	}

	public void write(OutputStream outputStream) throws IOException {
		byte[] data = text.getBytes(ENCODING);
		DataOutputStream output = new DataOutputStream(outputStream);
		// writeShort keeps only the low 16 bits of the length.
		output.writeShort(data.length + 4);
		output.writeShort(0);
		output.write(data);
		output.flush();
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String name) {
		recordName = name;
	}

	public String getRecordShortDescription() {
		return recordShortDescription;
	}

	public void setRecordShortDescription(String description) {
		recordShortDescription = description;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Works because the CCI Record interface extends Cloneable.
		return super.clone();
	}

}
