/*
 * Reads a file's bytes through a SummitManager in requests of at most blockSize bytes and passes
 * each returned block, in order, to a Callback; toByteArray supplies a callback that collects
 * every block into one in-memory array.
 */
package com.taltalix.summit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.springframework.util.Assert;

public class ContentFetcher {
	public interface Callback {
		void acceptBlock(byte[] block) throws IOException;
	}
	private SummitManager	manager;
	private Callback			callback;
	private int						blockSize = 5 * 1024 * 1024;	// 5 MB

	public ContentFetcher(SummitManager manager, Callback callback) {
		this.manager = manager;
		this.callback = callback;
	}
	public int getBlockSize() {
		return blockSize;
	}
	public void setBlockSize(int bytes) {
		this.blockSize = bytes;
	}
	public void fetch(FileMetadata fm) throws IOException {
		String filePath = fm.getAbsolutePath();
		int len = (int) fm.getSize();
		// Sizes above Integer.MAX_VALUE fail here, because offsets and lengths are ints.
		Assert.isTrue(fm.getSize() <= Integer.MAX_VALUE);
		int off = 0;
		// The offset advances by the bytes actually returned, so a 12 MB file with 5 MB blocks is
		// read at 0, 5 MB and 10 MB when replies are full; a null or empty reply stops the loop
		// early.
		for (int i = 0; i < len; ) {
			byte[] data = getContent(filePath, off + i, blockSize);
			if (data == null || data.length == 0) {
				break;
			}
			i += data.length;
			callback.acceptBlock(data);
		}
	}
	protected byte[] getContent(String absFilePath, int offset, int length) throws IOException {
		return manager.getContent(absFilePath, offset, length);
	}
	public static byte[] toByteArray(SummitManager manager, FileMetadata fm) throws IOException {
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Callback callback = new Callback() {
			@Override
			public void acceptBlock(byte[] data) {
				stream.write(data, 0, data.length);
			}};
		ContentFetcher fetcher = new ContentFetcher(manager, callback);
		fetcher.fetch(fm);
		return stream.toByteArray();
	}
}
