// Stand-in for the host: does the part of the application server and the IMS resource adapter
// for one callout, and no more. Arguments: [-async] TPIPE TEXT...
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.ejb.EJB;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.Streamable;

import sample.ims.CALLOUTMDB;
import sample.ims.CALLOUTSB;

public class CalloutHost {

	public static final InteractionSpec SPEC = new InteractionSpec() {
	};

	public static void main(String[] args) throws Exception {
		boolean async = args[0].equals("-async");
		int first = async ? 1 : 0;
		String text = String.join(" ",
				Arrays.copyOfRange(args, first + 1, args.length));
		MessageRecord record = new MessageRecord(args[first], message(text));
		CALLOUTMDB mdb = start();
		if (async) {
			mdb.onNotification(record, SPEC);
		} else {
			byte[] reply = bytes(mdb.onMessage(record, SPEC));
			System.out.println(new String(reply, 4, reply.length - 4, "Cp037"));
		}
		mdb.cleanup();
	}

	/** Creates the bean, injects a CALLOUTSB into its @EJB field and calls initialize. */
	public static CALLOUTMDB start() throws Exception {
		CALLOUTMDB mdb = new CALLOUTMDB();
		for (Field field : CALLOUTMDB.class.getDeclaredFields()) {
			if (field.isAnnotationPresent(EJB.class)) {
				field.setAccessible(true);
				field.set(mdb, new CALLOUTSB());
			}
		}
		mdb.initialize();
		return mdb;
	}

	/** The IMS message: LL, ZZ, then the text in EBCDIC. */
	public static byte[] message(String text) throws IOException {
		byte[] data = text.getBytes("Cp037");
		return ByteBuffer.allocate(data.length + 4)
				.putShort((short) (data.length + 4)).putShort((short) 0)
				.put(data).array();
	}

	public static byte[] bytes(Record record) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		((Streamable) record).write(output);
		return output.toByteArray();
	}

	/** The adapter's message record: the raw message bytes, its record name the tpipe. */
	public static class MessageRecord implements Record, Streamable {

		private String tpipe;

		private String description;

		private byte[] data;

		public MessageRecord(String tpipe, byte[] data) {
			this.tpipe = tpipe;
			this.data = data;
		}

		public void read(InputStream input) throws IOException {
			data = input.readAllBytes();
		}

		public void write(OutputStream output) throws IOException {
			output.write(data);
		}

		public String getRecordName() {
			return tpipe;
		}

		public void setRecordName(String name) {
			tpipe = name;
		}

		public String getRecordShortDescription() {
			return description;
		}

		public void setRecordShortDescription(String description) {
			this.description = description;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

	}

}
