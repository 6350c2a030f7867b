import javax.microedition.rms.RecordStore;

/**
 * A named record store. Record ids start at 1. Each call opens the store, does its work and
 * closes it again; a failure of the store is thrown on as a RuntimeException.
 */
public class SaveStore {
	private final String name;

	public SaveStore(String name) {
		this.name = name;
	}

	public int getRecordCount() {
		RecordStore rs = open();
		try {
			return rs.getNumRecords();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		} finally {
			close(rs);
		}
	}

	public byte[] readRecord(int id) {
		RecordStore rs = open();
		try {
			return rs.getRecord(id);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		} finally {
			close(rs);
		}
	}

	public void addRecord(byte[] data) {
		RecordStore rs = open();
		try {
			rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		} finally {
			close(rs);
		}
	}

	public void writeRecord(int id, byte[] data) {
		RecordStore rs = open();
		try {
			rs.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		} finally {
			close(rs);
		}
	}

	private RecordStore open() {
		try {
			return RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	private void close(RecordStore rs) {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
