/*
 * Prints a file through the Java print service API with an autosensed document format, either
 * straight to the default printer or to one picked in a dialog. Each print call first runs
 * lookupServices, which refills the shared fields flavor, attributes, services and defaultService.
 * So both print methods work from a fresh printer list and job name on every call.
 */
package unnamed;

import com.ixsavio.lib.ser.SerializationHelper;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

import lombok.SneakyThrows;

/**
 * Use the Java API for printing.
 */
public final class SystemPrinter implements PrintTarget {
    private DocFlavor flavor;
    private PrintRequestAttributeSet attributes;
    private PrintService[] services;
    private PrintService defaultService;

    /**
     * SneakyThrows lets the checked Exception raised for an empty printer list leave the print
     * methods even though they do not declare it.
     */
    @SneakyThrows
    private void lookupServices(String title) {
        flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
        attributes = new HashPrintRequestAttributeSet();
        services = PrintServiceLookup.lookupPrintServices(flavor,
                attributes);
        defaultService = PrintServiceLookup.lookupDefaultPrintService();
        // The job name is added after the lookup, so it only affects the print request, not which
        // services match.
        if (title != null) {
            JobName jobName = new JobName(title, Locale.getDefault());
            attributes.add(jobName);
        }
        if (services.length == 0) throw new Exception(
                Messages.getAppMessage("error.noprinter"));
        // Without a system default, the first matching printer stands in as the default.
        if (defaultService == null) defaultService = services[0];
    }

    /*
    * @see PrintTarget#print(java.io.File, java.lang.String)
    */
    @Override
    public final void print(File f, String title)
            throws IOException, PrintException {
        String fileName = f.getAbsolutePath();
        lookupServices(title);
        DocPrintJob pj;
        // This variant prints to the default printer without asking.
        pj = defaultService.createPrintJob();

        // The stream is closed once print returns, after the job has been handed the document.
        try (FileInputStream fin = new FileInputStream(fileName)) {
            Doc document = new SimpleDoc(fin, flavor, null);
            pj.print(document, attributes);
        }
    }

    /*
    * @see PrintTarget#print(java.io.File, java.awt.Window, java.lang.String)
    */
    @Override
    public final void print(File f, Window parent, String title)
            throws IOException, PrintException {
        String fileName = f.getAbsolutePath();
        lookupServices(title);
        // The dialog is offered the default printer as its starting choice; a null result prints
        // nothing.
        PrintService ps = SerializationHelper.showPrinterDialog(
                services, defaultService,
                flavor, attributes, parent);
        if (ps != null) {
            DocPrintJob pj = ps.createPrintJob();

            try (FileInputStream fin = new FileInputStream(fileName)) {
                Doc document = new SimpleDoc(fin, flavor, null);
                pj.print(document, attributes);
            }
        }
    }

    /*
    * @see PrintTarget#listPrinters()
    */
    @Override
    public final List listPrinters() {
        return new ArrayList();
    }

    /*
    * @see PrintTarget#defaultName()
    */
    @Override
    public final String defaultName() {
        return null;
    }

    /*
    * @see PrintTarget#selectPrinter(java.lang.String)
    */
    @Override
    public final void selectPrinter(String name) {
    }
}
