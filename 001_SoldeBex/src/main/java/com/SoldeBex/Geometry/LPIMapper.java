/*
 * Assigns integer IDs to triples of integer keys and writes those IDs into ensemble trace headers.
 * Each entry is held twice: in four parallel Column_Int columns, which save and read stream to a
 * file, and in a HashMap_Integers index from key triple to ID, which getID and add query. read
 * rebuilds the index from the loaded columns, so the two stay in step.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class LPIMapper {
	/**
	 * Parallel columns indexed by entry number: the first holds IDs, the others hold key1, key2
	 * and key3 after masking.
	 */
	protected Column_Int firstKeyColumn;
	protected Column_Int secondKeyColumn;
	protected Column_Int thirdKeyColumn;
	protected Column_Int fourthKeyColumn;

	/**
	 * Index from key triple to ID; it must match rows 0 to entryCount-1 of the columns.
	 */
	protected HashMap_Integers<Integer> keyMap;

	/**
	 * When false, add and getID replace the first key (or, for useLastKey, the third) with -9999,
	 * so that position is ignored; both flags are saved with the table so lookups mask as adds
	 * did.
	 */
	public boolean useFirstKey;
	public boolean useLastKey;
	protected int entryCount;

	public int count() {
		return entryCount;
	}

	public LPIMapper() {
		useFirstKey = true;
		useLastKey = true;
		entryCount = 0;
		keyMap = new HashMap_Integers<Integer>();
		try {
			firstKeyColumn = new Column_Int(strings[6]);
			secondKeyColumn = new Column_Int(strings[9]);
			thirdKeyColumn = new Column_Int(strings[2]);
			fourthKeyColumn = new Column_Int(strings[0]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * For each trace, reads boat, FFID and streamer from its header, looks up getID(boat, ffid,
	 * stream) and writes the ID into two header entries added to the dictionary under prefix.
	 */
	public void prepEnsembleID(Ensemble ensemble, String prefix) {
		String[] flowFlags = TableParser.getFlowFlags();
		try {
			int i;
			int sequenceID = ensemble.dictionary().addEntry(strings[10], prefix + strings[14], DataType.Int);
			int newID = ensemble.dictionary().addEntry(prefix, prefix + strings[6], DataType.Int);
			// An index of -9999 means the dictionary lacks the entry; that key becomes -9999,
			// matching only entries added with -9999 there.
			int ffidSquenceID = -9999;
			if (ensemble.dictionary().containsEntry(prefix, strings[13])) {
				ffidSquenceID = ensemble.dictionary().getEntryIndex(prefix, strings[8]);
			}

			int boatID = -9999;
			if (ensemble.dictionary().containsEntry(prefix, strings[5])) {
				boatID = ensemble.dictionary().getEntryIndex(prefix, strings[11]);
			}

			int streamerID = -9999;
			if (ensemble.dictionary().containsEntry(prefix, strings[12])) {
				streamerID = ensemble.dictionary().getEntryIndex(prefix, strings[3]);
			}

			for (i = 0; i < ensemble.traceCount(); i++) {
				Column_Abstract hd = ensemble.trace(i).header();
				if (flowFlags == null) {
					return;
				}
				int ffid;
				if (ffidSquenceID >= 0) {
					ffid = hd.getInt(ffidSquenceID);
				} else {
					ffid = -9999;
				}

				int boat;
				if (boatID >= 0) {
					boat = hd.getInt(boatID);
				} else {
					boat = -9999;
				}

				int stream;
				if (streamerID >= 0) {
					stream = hd.getInt(streamerID);
				} else {
					stream = -9999;
				}

				// getID throws when no entry matches; the catch below logs it and stops, leaving
				// later traces unchanged.
				int id = getID(boat, ffid, stream);
				hd.putInt(sequenceID, id);
				hd.putInt(newID, id);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reads version, count, both flags and the four columns in save's order; only version 1000 is
	 * understood. The index is rebuilt with the first column as value and the other three as key.
	 */
	public void read(String fileName) {
		String[] flowFlags = TableParser.getFlowFlags();
		try {
			RandomAccessFile raFile = new RandomAccessFile(fileName, strings[4]);
			int fileVersion = raFile.readInt();
			try {
				if (fileVersion == 1000) {
					entryCount = raFile.readInt();
					useFirstKey = raFile.readBoolean();
					useLastKey = raFile.readBoolean();
					firstKeyColumn.read(raFile);
					secondKeyColumn.read(raFile);
					thirdKeyColumn.read(raFile);
					fourthKeyColumn.read(raFile);
				}
			} catch (Exception e) {
				throw e;
			}

			raFile.close();
			for (int i = 0; i < entryCount; i++) {
				int key1 = firstKeyColumn.getInt(i);
				int key2 = secondKeyColumn.getInt(i);
				int key3 = thirdKeyColumn.getInt(i);
				int key4 = fourthKeyColumn.getInt(i);
				try {
					keyMap.put(new Integer(key1), key2, key3, key4);
					if (flowFlags == null) {
						return;
					}
				} catch (Exception e) {
					throw e;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void save(String fileName) {
		try {
			RandomAccessFile raFile = new RandomAccessFile(fileName, strings[7]);
			int fileVersion = 1000;
			try {
				raFile.writeInt(fileVersion);
				if (fileVersion == 1000) {
					raFile.writeInt(entryCount);
					raFile.writeBoolean(useFirstKey);
					raFile.writeBoolean(useLastKey);
					firstKeyColumn.save(raFile);
					secondKeyColumn.save(raFile);
					thirdKeyColumn.save(raFile);
					fourthKeyColumn.save(raFile);
				}
			} catch (Exception e) {
				throw e;
			}

			raFile.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns the ID for the masked triple; a missing triple ends in an exception that is logged
	 * and rethrown.
	 */
	public int getID(int key1, int key2, int key3) throws Exception {
		try {
			if (!useFirstKey) {
				key1 = -9999;
			}

			if (!useLastKey) {
				key3 = -9999;
			}

			int id = keyMap.get(key1, key2, key3).intValue();
			return id;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * A duplicate masked triple throws before anything is stored. Example: with useLastKey false,
	 * add(7, 1, 2, 3) stores (1, 2, -9999), and a later add(8, 1, 2, 5) is rejected.
	 */
	public void add(int id, int key1, int key2, int key3) throws Exception {
		String[] flowFlags = TableParser.getFlowFlags();
		try {
			if (!useFirstKey) {
				key1 = -9999;
			}

			if (!useLastKey) {
				key3 = -9999;
			}

			try {
				if (keyMap.containsKey(key1, key2, key3)) {
					throw new Exception(strings[1]);
				}
			} catch (Exception e) {
				throw e;
			}

			firstKeyColumn.putInt(entryCount, id);
			secondKeyColumn.putInt(entryCount, key1);
			thirdKeyColumn.putInt(entryCount, key2);
			fourthKeyColumn.putInt(entryCount, key3);
			entryCount++;
			keyMap.put(new Integer(id), key1, key2, key3);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		if (flowFlags == null) {
			ExceptionMonitor.setFlowFlags(new String[3]);
		}
	}

	private static final String[] strings;
	// Decodes the string table: two length-prefixed blocks, each XORed with its own key
	static {
		String[] decoded = new String[15];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char pieceLength = '\005';
		int pos = -1;
		int key = 93;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = source.substring(pos, pos + pieceLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 39;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 64;
						break;
					case 3:
						mask = 20;
						break;
					case 4:
						mask = 86;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 33;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += pieceLength;
			if (pos < sourceLength) {
				pieceLength = source.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			source = "";
			sourceLength = "".length();
			pieceLength = '\013';
			pos = -1;
			key = 38;
		}
		strings = decoded;
	}
}
