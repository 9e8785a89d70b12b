package com.rennolix.jbf;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import unnamed.TextUtil;

/**
 * Key-value settings kept in memory and persisted as a single record in a named record store,
 * which is created if absent.
 */
public final class SettingsStore {

	private RecordStore recordStore;
	private final Hashtable values = new Hashtable();
	
	public SettingsStore(final String name) {		
		try {
			recordStore = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		load();
	}
	
	
    /**
     * Reads only the record with the highest ID issued, in the form "key:value@key:value@". Pieces
     * shorter than two characters, such as the empty piece after the last '@', are skipped. Each
     * piece splits at its last ':', so keys may hold ':' (e.g. "score:mytop"); values may not, and
     * neither may hold '@'.
     */
    private void load() {
    	values.clear();
    	
        try {
            if (recordStore.getNextRecordID() > 1) {
                final String val = new String(recordStore.getRecord(recordStore.getNextRecordID() - 1));
                final String[] keys = TextUtil.split(val, '@');

                for (int i=0; i < keys.length; i++) {                	
                	if (keys[i].length() > 1) {
                		final int c = keys[i].lastIndexOf(':');
                		values.put(keys[i].substring(0, c), keys[i].substring(c + 1));
                	}
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    
    public final void save() {
    	try {
    		// The last record is deleted before a new one is added, so the store holds one record.
    		// Its ID is the next ID, which is the one load reads.
    		if (recordStore.getNumRecords() > 0) {
    			recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
    		}

    		String val = "";
    		
    		for ( Enumeration e = values.keys(); e.hasMoreElements(); ) {
    			final Object key = e.nextElement();
    			final Object value = values.get(key);
    			val += key + ":" + value + "@";
			}
    		
    		final byte data[] = val.getBytes();
    		recordStore.addRecord(data, 0, data.length);
    	}
        catch (Exception e) {
        	e.printStackTrace();
        }    	
    }
    
    
	public final String get(final String key) {
		return (String) values.get(key);
	}
	
	
	/**
	 * put changes only memory; this also rewrites the stored record.
	 */
	public final void putAndSave(final String key, final String value) {
		values.put(key, value);
		save();
	}	
	
	public final void put(final String key, final String value) {
		values.put(key, value);
	}
}
