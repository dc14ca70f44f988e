/*
 * Static logger that prints to standard output or error only when the debug system property is
 * "true", ignoring case. If a log file name property is set, it is lower-cased and stripped of
 * ".log", a directory of that name is created under /var/log on Linux or macOS, and file logging
 * is then turned off.
 */
package unnamed;

import com.ixsavio.chronocomp.common.lib.util.OS;

import java.io.File;
import java.io.PrintStream;

public final class Log
{
    private static String  logFileName     = "logmessages";
    private static boolean debug           = false;
    private static boolean fileLogEnabled   = true;

    static
    {
        String fileName = System.getProperty("lib.log.LogMessage.logFileName");
        if(fileName != null)
        {
            if(fileLogEnabled && fileName != null)
            {
                fileName = fileName.toLowerCase();
                if(fileName.endsWith(".log"))
                {
                    // For example "App.LOG" becomes "app".
                    fileName = fileName.substring ( 0, fileName.lastIndexOf ( ".log" ) );
                }

                logFileName = fileName;

                try
                {
                    // Failures to create the directory are ignored.
                    if(OS.isLinux() || OS.isMac())
                    {
                        final String logDirectory = "/var/log/"+logFileName;
                        ( new File(logDirectory)).mkdirs();
                    }
                }
                catch(Exception e){}
            }
            fileLogEnabled = false;
        }

        if("true".equalsIgnoreCase(System.getProperty("lib.log.LogMessage.debug")))
            debug = true;
    }

    public static void log(String message)
    {
        if(debug)
        {
            System.out.println("Log: "+message);
        }
    }

    private static void write (PrintStream a_stream, String a_type, Object a_content, Class a_class)
    {
        StringBuilder writer = new StringBuilder ();

        writer.append ( a_type );

        // Produces "type(ClassName): content", or "type: content" when no class is given.
        writer.append ( a_class == null ? ": " : ("(" + a_class.getName() + "): ") );

        writer.append ( a_content );


        String loggingMessage = writer.toString();

        if(debug == true)
        {
            a_stream.println ( loggingMessage );
        }


    }

    public static void logError (Object a_content, Class a_class)
    {
        // Errors go to System.err and info to System.out; both are silent unless debug is on.
        write ( System.err, "§Error ", a_content, a_class );
    }

    public static void logInfo (Object a_content, Class a_class)
    {
        write ( System.out, "§Log   ", a_content, a_class );
    }
}
