/*
 * TEST STAND-IN of a printer - for tests only.
 *
 * The program prints through javax.print (SystemPrinter: PrintServiceLookup, ServiceUI's print
 * dialog, then the chosen service's DocPrintJob). A test machine has no printer: this lookup,
 * registered by stubs/META-INF/services/javax.print.PrintServiceLookup on the test classpath only
 * (never in the program's jar), offers one PrintService accepting DocFlavor.INPUT_STREAM.AUTOSENSE.
 * Its print job keeps the bytes of each document it is given, in order, in received, for the tests
 * to read; nothing goes further. It supports no printing attribute (the dialog's settings stay
 * disabled; the job ignores the attributes it is given) and sends no events.
 */
package com.ixsavio.chronocomp.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class StandInPrintServiceLookup extends PrintServiceLookup
{
    public static final String NAME = "Stand-in printer";

    /** The bytes of the documents printed, in order. */
    public static final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    private static final PrintService PRINTER = new Printer();

    /** The printer, when it accepts flavor (any flavor if null). */
    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
    {
        return flavor == null || PRINTER.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
    }

    @Override
    public PrintService[] getPrintServices()
    {
        return new PrintService[] {PRINTER};
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
    {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService()
    {
        return PRINTER;
    }

    private static final class Printer implements PrintService
    {
        private static final DocFlavor FLAVOR = DocFlavor.INPUT_STREAM.AUTOSENSE;

        @Override
        public String getName()
        {
            return NAME;
        }

        @Override
        public DocPrintJob createPrintJob()
        {
            return new Job();
        }

        @Override
        public DocFlavor[] getSupportedDocFlavors()
        {
            return new DocFlavor[] {FLAVOR};
        }

        @Override
        public boolean isDocFlavorSupported(DocFlavor flavor)
        {
            return FLAVOR.equals(flavor);
        }

        @Override
        public PrintServiceAttributeSet getAttributes()
        {
            return new HashPrintServiceAttributeSet();
        }

        @Override
        public <T extends PrintServiceAttribute> T getAttribute(Class<T> category)
        {
            return null;
        }

        @Override
        public Class<?>[] getSupportedAttributeCategories()
        {
            return new Class<?>[0];
        }

        @Override
        public boolean isAttributeCategorySupported(Class<? extends Attribute> category)
        {
            return false;
        }

        @Override
        public Object getDefaultAttributeValue(Class<? extends Attribute> category)
        {
            return null;
        }

        @Override
        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes)
        {
            return null;
        }

        @Override
        public boolean isAttributeValueSupported(Attribute value, DocFlavor flavor, AttributeSet attributes)
        {
            return false;
        }

        @Override
        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes)
        {
            return null;
        }

        @Override
        public ServiceUIFactory getServiceUIFactory()
        {
            return null;
        }

        @Override
        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener)
        {
        }

        @Override
        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener)
        {
        }
    }

    private static final class Job implements DocPrintJob
    {
        /** Keeps the document's bytes; the caller closes its stream. */
        @Override
        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException
        {
            if (!PRINTER.isDocFlavorSupported(doc.getDocFlavor()))
            {
                throw new PrintException("flavor not supported: " + doc.getDocFlavor());
            }
            try
            {
                received.add(doc.getStreamForBytes().readAllBytes());
            }
            catch (IOException e)
            {
                throw new PrintException(e);
            }
        }

        @Override
        public PrintService getPrintService()
        {
            return PRINTER;
        }

        @Override
        public PrintJobAttributeSet getAttributes()
        {
            return new HashPrintJobAttributeSet();
        }

        @Override
        public void addPrintJobListener(PrintJobListener listener)
        {
        }

        @Override
        public void removePrintJobListener(PrintJobListener listener)
        {
        }

        @Override
        public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes)
        {
        }

        @Override
        public void removePrintJobAttributeListener(PrintJobAttributeListener listener)
        {
        }
    }
}
