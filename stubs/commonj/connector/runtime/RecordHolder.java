// Stand-in for the server's adapter API: a bean record that wraps another record.
package commonj.connector.runtime;

import javax.resource.cci.Record;

public interface RecordHolder {

	public Record getRecord();

	public void setRecord(Record record);

}
