/*
 * Checked exception with a no-argument form and one taking a detail message.
 */
package com.ixsavio.chronocomp.common.lib.audio;

@SuppressWarnings("serial")
public class LineUnavailableException extends Exception {

    public LineUnavailableException() {
    }

    public LineUnavailableException(String msg) {
        super(msg);
    }
}
