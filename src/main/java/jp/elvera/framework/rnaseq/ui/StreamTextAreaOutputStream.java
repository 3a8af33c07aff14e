/*
 * Bytes build up in the inherited ByteArrayOutputStream buffer. Both base writes are synchronized,
 * so the area's flush runs while the stream's lock is held.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Buffer that flushes its text area after each write.
 */
class StreamTextAreaOutputStream extends ByteArrayOutputStream {

	private final StreamTextArea textArea;

	public StreamTextAreaOutputStream(final StreamTextArea _txtarea) {
		this.textArea = _txtarea;
	}

	@Override
	public synchronized void write(final byte[] b, final int off, final int len) {
		super.write(b, off, len);
		textArea.flush();
	}

	@Override
	public synchronized void write(final int b) {
		super.write(b);
		textArea.flush();
	}

	@Override
	public void write(final byte b[]) throws IOException {
		write(b, 0, b.length);
	}
}
