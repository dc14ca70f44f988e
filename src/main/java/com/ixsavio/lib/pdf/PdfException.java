package com.ixsavio.lib.pdf;

/**
 * The default exception thrown inside the PDF library.
 *
 */
public class PdfException extends java.lang.Exception {

	public PdfException() {
		super();
	}

	public PdfException(String msg) {
		super(msg);
	}

	/**
	 * Keeps e as the cause, so its stack trace stays attached.
	 */
	public PdfException(String msg, Throwable e) {
		super(msg, e);
	}

}
