/*
 * Fulfils PrintTarget on Windows by sending printer listing, default lookup and default selection
 * to native Win32Utils calls. The printing itself is handed to a SystemPrinter.
 */
package unnamed;

import com.ixsavio.licman.lib.win.Win32Utils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.print.PrintException;

/**
 * Uses the native Windows APIs to manage the printers.
 */
public final class WindowsPrinter implements PrintTarget {

    /**
     * Created on the first print call and reused for every later call.
     */
    private PrintTarget printer;

    /*
    * @see PrintTarget#print(java.io.File, java.lang.String)
    */
    @Override
    public final void print(File f, String title) throws IOException, PrintException {
        if (printer == null) {
            printer = new SystemPrinter();
        }
        // Printing, job name and printer lookup are handled entirely by SystemPrinter.
        printer.print(f, title);
    }

    /*
    * @see PrintTarget#print(java.io.File, java.awt.Window, java.lang.String)
    */
    @Override
    public final void print(File f, Window parent, String title) throws IOException, PrintException {
        if (printer == null) {
            printer = new SystemPrinter();
        }
        printer.print(f, parent, title);
    }

    /*
    * @see PrintTarget#listPrinters()
    */
    @Override
    public final List listPrinters() {
        return Win32Utils.getPrinterConnections();
    }

    /*
    * @see PrintTarget#defaultName()
    */
    @Override
    public final String defaultName() {
        return Win32Utils.getDefaultPrinter();
    }

    /*
    * @see PrintTarget#selectPrinter(java.lang.String)
    */
    @Override
    public final void selectPrinter(String name) {
        // The selection goes only to the native call; this class keeps no printer name of its own.
        Win32Utils.setDefaultPrinter(name);
    }
}
