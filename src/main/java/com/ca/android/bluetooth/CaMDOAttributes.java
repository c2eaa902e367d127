package com.ca.android.bluetooth;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the attributes related to the Bluetooth traces
 *
 *
 */
public class CaMDOAttributes {	
	
    /**
     * Both maps are static, so every instance shares them, and constructing a new instance wipes
     * counts that other holders still see. Each key is an address; its map holds "Scanned", "Read"
     * and "Written", and server maps hold only "Read" and "Written".
     */
    private static Map<String, Map<String, Integer>> mAttributes = new HashMap<String, Map<String, Integer>>();
    private static Map<String, Map<String, Integer>> mServerAttributes = new HashMap<String, Map<String, Integer>>();
    /**
     * Creates an instance of CaMDOAttributes and clears all stored attributes.
     */
    
    public CaMDOAttributes() {
	   mAttributes.clear();
	   mServerAttributes.clear();
	   }
	
	
	/**
	 * Removes all entries from the CaMDOAttributes.
	 */
	public void clear() {
		// Only the client map is emptied; server counts survive.
		mAttributes.clear();
	}
	
	/**
	 * If the CaMDOAttributes contains the specified address, it resets its Scanned, Read and Written counts to 0. 
	 * Otherwise, a new count map with all counts set to 0 is placed in the map.
	 * @param address
	 */
	public void clearAllCount(String address) {
		Map<String, Integer> count;
		// Unlike clearBeaconCount, this creates the entry when the address is unknown.
		if (mAttributes.containsKey(address)) {
			count = mAttributes.get(address);
			count.put("Scanned", 0);
			count.put("Written", 0);
			count.put("Read", 0);
		}	
		else {
			count = new HashMap<String, Integer>();
			count.put("Scanned", 0);
			count.put("Read", 0);
			count.put("Written", 0);
			mAttributes.put(address, count);
		}	
	}
	
	
	/**
	 * If the CaMDOAttributes contains the specified address, then it sets the scanned count to zero.
	 * @param address
	 */
	public void clearBeaconCount(String address) {
		if (mAttributes.containsKey(address)) {
			mAttributes.get(address).put("Scanned", 0);
		}
	}

	/**
	 * If the server attributes contain the specified address, it resets its Read and Written counts to 0. 
	 * Otherwise, a new count map for the address is placed in the map with all counts set to 0.
	 * @param address
	 */
	public void clearServerAllCount(String address) {
		Map<String, Integer> count;
		if (mServerAttributes.containsKey(address)) {
			count = mServerAttributes.get(address);
			count.put("Written", 0);
			count.put("Read", 0);
		}	
		else {
			count = new HashMap<String, Integer>();
			count.put("Read", 0);
			count.put("Written", 0);
			mServerAttributes.put(address, count);
		}	
	}
	
	/**
	 * It returns the scanned attribute for the specified address.
	 * @param address
	 * @return Integer
	 */
	public Integer getBeaconCount(String address) {
		// The address must already have an entry; otherwise get(address) is null and this throws
		// NullPointerException.
		return mAttributes.get(address).get("Scanned");
	}
	
	/**
	 * It returns the server attributes for the specified address 
	 * @param address
	 */
	public Map<String, Integer> getServerValue(String address) {
		// Returns the stored map itself, so changes to it alter the counts; null for an unknown
		// address.
		return mServerAttributes.get(address);
	}

	/**
	 * It returns the CaMDOAttributes for the specified address 
	 * @param address
	 */
	public Map<String, Integer> getValue(String address) {
		return mAttributes.get(address);
	}

	/**
	 * If the CaMDOAttributes contains the specified address, it increments the scanned count and returns true. 
	 * Otherwise, a new count map is placed in the map and false is returned.
	 * @param address
	 */
	public boolean incrementBeaconCount(String address) {
		// The first sighting only creates the entry with Scanned 0 and returns false. Three calls
		// for one address return false, true, true and leave Scanned at 2.
		boolean rt = true;
		Map<String, Integer> count;

		if (mAttributes.containsKey(address))
			mAttributes.get(address).put("Scanned", mAttributes.get(address).get("Scanned") + 1);
		else {
			count = new HashMap<String, Integer>();
			count.put("Scanned", 0);
			count.put("Read", 0);
			count.put("Written", 0);
			mAttributes.put(address, count);
			rt = false;
		}
		return rt;
	}

	/**
	 * If the CaMDOAttributes contains the specified address, it increments the read count.
	 * @param address
	 * @param increment
	 */
	public void incrementReadCount(String address, Integer increment) {
		// Unknown addresses are ignored. A null increment throws when it is unboxed.
		if (mAttributes.containsKey(address))
				mAttributes.get(address).put("Read", mAttributes.get(address).get("Read") + increment);
	}
	
	/**
	 * If the server attributes contain the specified address, it increments the read count.
	 * @param address
	 * @param increment
	 */
	public void incrementServerReadCount(String address, Integer increment) {
		if (mServerAttributes.containsKey(address))
				mServerAttributes.get(address).put("Read", mServerAttributes.get(address).get("Read") + increment);
	}
	
	/**
	 * If the server attributes contain the specified address, it increments the write count.
	 * @param address
	 * @param increment
	 */
	public void incrementServerWriteCount(String address, Integer increment) {
		if (mServerAttributes.containsKey(address))
				mServerAttributes.get(address).put("Written", mServerAttributes.get(address).get("Written") + increment);
	}

	/**
	 * If the CaMDOAttributes contains the specified address, it increments the write count.
	 * @param address
	 * @param increment
	 */
	public void incrementWriteCount(String address, Integer increment) {
		if (mAttributes.containsKey(address))
			mAttributes.get(address).put("Written", mAttributes.get(address).get("Written") + increment);
	}
	

}
