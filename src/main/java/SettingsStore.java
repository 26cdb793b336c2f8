/**
 * Stores single boolean and int settings on the device through the MIDP record store, one named
 * record store per setting with the value in its first record. Values are encoded with
 * DataOutputStream, one byte for a boolean and four big-endian bytes for an int, and decoded with
 * DataInputStream by readBoolean and readInt. Writing updates record 1 and adds the record when
 * the store is still empty; record store errors come back as RecordStoreException with the setting
 * name in the message.
 */
public final class SettingsStore {

	public static void saveBoolean(boolean save, String recordName) throws java.io.IOException, javax.microedition.rms.RecordStoreException {
		java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream dos = new java.io.DataOutputStream(os);
		try {
			dos.writeBoolean(save);
			writeRecord(os.toByteArray(), recordName);
		} catch (javax.microedition.rms.RecordStoreException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw e;
		}
	}

	public static void saveInt(int save, String recordName) throws java.io.IOException, javax.microedition.rms.RecordStoreException {
		java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream dos = new java.io.DataOutputStream(os);
		try {
			dos.writeInt(save);
			writeRecord(os.toByteArray(), recordName);
		} catch (javax.microedition.rms.RecordStoreException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw e;
		}
	}

	// The value lives in record 1; if that record doesn't exist yet it is added.
	private static void writeRecord(byte[] b, String recordName) throws javax.microedition.rms.RecordStoreException {
		// The store is opened with create set to true, so a missing store is created instead of
		// reported.
		javax.microedition.rms.RecordStore store = null;
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(recordName, true);
			store.setRecord(1, b, 0, b.length);
			store.closeRecordStore();
		} catch(javax.microedition.rms.InvalidRecordIDException ex) {
			try {
				store = javax.microedition.rms.RecordStore.openRecordStore(recordName, true);
				store.addRecord(b,0,b.length);
				store.closeRecordStore();
			} catch(javax.microedition.rms.RecordStoreFullException ex2) {
				throw new javax.microedition.rms.RecordStoreException( 
					"RecordStore full trying to save " + recordName + "\n\n" + ex2.toString()
				);
			} catch(javax.microedition.rms.RecordStoreNotFoundException ex2) {
				throw new javax.microedition.rms.RecordStoreException( 
					"RecordStore not found trying to save " + recordName + "\n\n" + ex2.toString()
				);
			} catch(javax.microedition.rms.RecordStoreNotOpenException ex2) {
				throw new javax.microedition.rms.RecordStoreException( 
					"RecordStore not open trying to save " + recordName + "\n\n" + ex2.toString()
				);
			} finally {
				try {
					store.closeRecordStore();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		} catch(javax.microedition.rms.RecordStoreFullException ex) {
			// Errors on the update path say "update", those on the add path say "save", which
			// tells the two apart.
			throw new javax.microedition.rms.RecordStoreException( 
				"RecordStore full trying to update " + recordName + "\n\n" + ex.toString()
			);
		} catch(javax.microedition.rms.RecordStoreNotFoundException ex) {
			throw new javax.microedition.rms.RecordStoreException( 
				"RecordStore not found trying to update " + recordName + "\n\n" + ex.toString()
			);
		} catch(javax.microedition.rms.RecordStoreNotOpenException ex) {
			throw new javax.microedition.rms.RecordStoreException( 
				"RecordStore not open trying to update " + recordName + "\n\n" + ex.toString()
			);
		}
	}

	public static byte[] loadRecord(String recordName) throws javax.microedition.rms.RecordStoreException {
		javax.microedition.rms.RecordStore store = null;
		try {
			// Opening with create set to true means reading an unknown name makes an empty store,
			// and this returns null for it.
			store = javax.microedition.rms.RecordStore.openRecordStore(recordName, true);
			byte[] b = null;
		    	if (store.getNumRecords() > 0) {
				b = store.getRecord(1);
		    	}
			store.closeRecordStore();
			return b;
		} catch (javax.microedition.rms.RecordStoreException e) {
			try {
				store.closeRecordStore();
			} catch (javax.microedition.rms.RecordStoreException e2) {
				throw e2;
			}
		    	throw e;
		}
	}

	public static boolean recordStoreExists(String rsName) {
		boolean contains = false;
		// listRecordStores gives null, not an empty array, when the suite owns no stores.
		java.lang.String[] recordStores = javax.microedition.rms.RecordStore.listRecordStores();
		if (recordStores == null) {
		    //no record stores exist
		    return contains;
		}
		for (int i = 0; i < recordStores.length; i++) {
		    if (recordStores[i].equals(rsName)) {
			contains = true;
			break;
			}
		}
		return contains;
	}

	public static int readInt(byte[] b) throws java.io.IOException {
		// Missing data or fewer than four bytes reads as 0, so an absent int setting becomes 0.
		if (b == null)
		    return 0;
		else if(b.length < 4) 
			return 0;
		java.io.ByteArrayInputStream is = null;
		java.io.DataInputStream dis = null;
		is = new java.io.ByteArrayInputStream(b);
		
		dis = new java.io.DataInputStream(is);
		
		try {
		    return dis.readInt();
		} catch (java.io.IOException e) {
		    throw e;
		}
	}

	public static boolean readBoolean(byte[] b) throws java.io.IOException {
		// Null reads as false, while an empty array makes DataInputStream throw EOFException.
		if (b == null)
		    return false;
		java.io.ByteArrayInputStream is = null;
		java.io.DataInputStream dis = null;
		is = new java.io.ByteArrayInputStream(b);
		
		dis = new java.io.DataInputStream(is);
		
		try {
		    return dis.readBoolean();
		} catch (java.io.IOException e) {
		    throw e;
		}
	}
	
}
