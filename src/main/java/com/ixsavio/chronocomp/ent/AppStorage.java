package com.ixsavio.chronocomp.ent;

import java.io.File;

/**
 * Every field is static and shared by the whole application. The durations array is final, but its
 * elements can still be changed.
 */
public class AppStorage
{
    public static String dataFolderName = "Data";

    public static String reportFolderName = "Report";

    public static String demoFolderName = "Demo";

    /**
     * Null until some caller assigns it.
     */
    public static File dataDirectory;   // L'endroit où vont les donnes

    /**
     * Durée possible de l'acquisition en secondes
     */
    public static final int durations[] = new int[] {10, 20, 50, 100, 200, 300, 400, 500, 600, 1200};

    /**
     * Le nom de base de tous les fichiers (WAV, PNG, PDF)
     */
    public static String baseName;

    /**
     * Le timestamp du nom de fichier
     */
    public static long timestamp;

    /**
     * Extension des fichiers images contenant le chronogram généré
     */
    public static String imageExtension = "png";

    public static String lastFileName;
}
