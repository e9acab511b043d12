package com.taltalix.marc;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A MARC Writer Object
 *
 * Opens a file and writes MRecord objects to it, as blocked MARC, unblocked
 * MARC or DMARC text.
 */
public class MWriter {
	private static final int BLOCKSIZE = 256;

	/**
	 * The constructor is package-private, so no other package can create new types. The constants
	 * below are compared with ==.
	 */
	public static class MFileType {
		MFileType() {
		}
	}

	public static final MFileType BLOCKED = new MFileType(),
			UNBLOCKED = new MFileType(), DMARCTEXT = new MFileType();

	private MFileType m_fileType = BLOCKED;
	private OutputStream m_fOutput;
	private String m_sFilename = null; // name of the file behind m_fOutput
	private int m_nRecordsWritten = 0; // a count of records written into
										// the file
	private byte[] m_cZeroBuffer = null; // a small buffer of blank data
											// for filler
	private boolean m_bZeroBlockWritten = false;
	private String m_sLineSeparator = System.getProperty("line.separator");

	/**
	 * Creates a new MWriter object that overwrites the file and writes
	 * blocked MARC.
	 */
	public MWriter(String sFilename) {
		this(sFilename, BLOCKED, "w");
	}

	/**
	 * Creates a new MWriter object that overwrites the file and writes the
	 * given format: <b>unblocked </b> MARC, <b>blocked </b> MARC, or a dmarc
	 * text file.
	 */
	public MWriter(String sFilename, MFileType type) {
		this(sFilename, type, "w");
	}

	/**
	 * Creates a new MWriter object for the given file and format. A write
	 * mode of "w+" or "a" appends to the file; any other mode overwrites it.
	 * The process exits if the file cannot be opened.
	 */
	public MWriter(String sFilename, MFileType type, String sWriteMode) {
		// Example: "a" and "w+" append, while "w" or any other mode truncates the file. sWriteMode
		// must not be null.
		boolean bAppendFlag = false; // signals whether the file is to be opened
										// in append mode
		if (sWriteMode.equals("w+") || sWriteMode.equals("a"))
			bAppendFlag = true;

		try {
			m_fOutput = new FileOutputStream(sFilename, bAppendFlag);
		} catch (Exception e) {
			// Any failure to open the file ends the JVM with status 1, so callers never see an
			// exception.
			System.exit(1);
		}

		m_sFilename = sFilename;
		m_fileType = type;
	}

	public MFileType getType() {
		return m_fileType;
	}

	/**
	 * Sets the file format.
	 * 
	 * @param type
	 *            file format
	 * @return false if records have already been written
	 */
	public boolean setFileType(MFileType type) {
		// The format is fixed once a record is written, so a file never mixes blocked output with
		// another format.
		if (m_nRecordsWritten > 0)
			return false;
		m_fileType = type;
		return true;
	}

	/**
	 * Returns the file format
	 */
	public MFileType getFormat() {
		return m_fileType;
	}

	/**
	 * Returns the number of records written
	 */
	public int getWriteCount() {
		return m_nRecordsWritten;
	}

	/**
	 * Writes a MARC record to the file. Write errors are ignored.
	 */
	public void write(MRecord record) {
		MFileType format = getFormat();
		byte[] recordBytes = null;

		// a blocked file starts with a zero-filled block 0
		if (format == BLOCKED) {
			// have we written block 0 yet?
			if (!m_bZeroBlockWritten) {
				// The flag is set before the write, so a failed block-0 write is not retried.
				m_bZeroBlockWritten = true;
				writeBlockZero();
			}
		}

		if (format == DMARCTEXT) {
			// convert the MARC record to a string
			try {
				// Text output is the record's toString, encoded as UTF-8.
				recordBytes = record.toString().getBytes("UTF-8");
			} catch (Exception e) {
				// fall back to the default character encoding
				recordBytes = record.toString().getBytes();
			}
		} else {
			recordBytes = record.marshall();
		}

		if (recordBytes != null) {
			try {
				m_fOutput.write(recordBytes, 0, recordBytes.length);
				// if blocked file format, pad out the rest of the block
				if (format == BLOCKED) {
					padLastBlock(recordBytes.length);
				}
				m_fOutput.flush();

				// The count rises only when the write, the padding and the flush all succeed; any
				// exception skips it without notice.
				m_nRecordsWritten++;
			} catch (Exception e) {
			}
		} else {
			System.out.println("Attempt to write null record");
		}
	}

	public void write(MRecord[] aRecords) {
		for (int nRecord = 0; nRecord < aRecords.length; nRecord++) 
			write(aRecords[nRecord]);
	}

	public void write(Vector vRecords) {
		for (int nRecord = 0; nRecord < vRecords.size(); nRecord++) 
			write((MRecord) vRecords.elementAt(nRecord));
	}

	/**
	 * Writes the zero-filled block 0 of a <b> blocked </b> MARC file.
	 */
	private void writeBlockZero() {
		// The buffer is created on first use and shared with padLastBlock. Nothing ever writes
		// into it, so it stays all zeros.
		if (m_cZeroBuffer == null) {
			// allocate a 256 byte, byte array
			m_cZeroBuffer = new byte[BLOCKSIZE];
		}

		try {
			m_fOutput.write(m_cZeroBuffer, 0, BLOCKSIZE);
		} catch (Exception e) {
		}
	}

	/**
	 * Pads the last block with zeros after a record has been written.
	 */
	private void padLastBlock(int nRecordSize) {
		// Example: a 300-byte record leaves 300 % 256 = 44 bytes in its last block, so 212 zeros
		// are written. A size that is an exact multiple of 256 gets a full 256-byte block of
		// zeros.
		int nPadSize = BLOCKSIZE - (nRecordSize % BLOCKSIZE);

		if (m_cZeroBuffer == null) {
			m_cZeroBuffer = new byte[BLOCKSIZE];
		}
		try {
			m_fOutput.write(m_cZeroBuffer, 0, nPadSize);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the name of the file
	 */
	public String getFilename() {
		return m_sFilename;
	}

	/**
	 * Closes the file.
	 */
	public void close() {
		try {
			if (m_fOutput != null) {
				m_fOutput.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes 100 copies of a sample record in each format.
	 */
	public static void main(String[] sArgs) {
		// Writes the same record 100 times to each of three files in the working directory.
		MRecord r = new MRecord();
		MField f = new MField("100", "  ");
		f.addSubfield(new MSubfield("a", "Vonnegut Kurt"));
		r.addField(f);
		f = new MField("245", "  ");
		f.addSubfield(new MSubfield("a", "Breakfast of Champions"));
		f.addSubfield(new MSubfield("b", "or, Good-bye Blue Monday"));
		r.addField(f);

		// run 100 copies of the record into a blocked file, "blocked.marc"
		MWriter w = new MWriter("blocked.marc");
		for (int nRecord = 0; nRecord < 100; nRecord++)
			w.write(r);
		System.out.println("Wrote " + w.getWriteCount()
				+ " marc records to blocked.marc");
		w.close();

		// run 100 copies of the record into an unblocked file, "unblocked.marc"
		w = new MWriter("unblocked.marc", UNBLOCKED);
		for (int nRecord = 0; nRecord < 100; nRecord++)
			w.write(r);
		System.out.println("Wrote " + w.getWriteCount()
				+ " marc records to unblocked.marc");
		w.close();

		// run 100 copies of the record into a dmarc text file
		w = new MWriter("dmarc.text", DMARCTEXT);
		for (int nRecord = 0; nRecord < 100; nRecord++)
			w.write(r);
		System.out.println("Wrote " + w.getWriteCount()
				+ " marc records to dmarc.text");
		w.close();
	}
}
