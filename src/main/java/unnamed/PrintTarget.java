package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.print.PrintException;

/**
 * A definition of the printing target for a file.
 */
public interface PrintTarget {
    /**
     * Prints the specified file.
     *
     * @param f     The file to print.
     * @param title The print job name.
     */
    void print(File f, String title)
            throws IOException, PrintException;

    /**
     * Prints the specified file, using the specified parent
     * component.
     *
     * @param f      The file to print.
     * @param parent The parent component for the printer selection
     *               dialog.
     * @param title  The print job name.
     */
    void print(File f, Window parent, String title)
            throws IOException, PrintException;

    /**
     * Lists available printers.
     */
    List listPrinters();

    /**
     * Returns the default printer name.
     */
    String defaultName();

    /**
     * Selects the specified printer as the default.
     *
     * @param name The printer name.
     */
    void selectPrinter(String name);
}
