package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;

import java.io.File;

/**
 * Config only inherits static fields, so Config.dataDirectory and AppStorage.dataDirectory are the
 * same field.
 */
public class Config extends AppStorage
{
    /**
     * 8000 Hz on Android, 44100 Hz elsewhere. Once getDefaultAudioFormat has run, changing this
     * value no longer affects the cached default format.
     */
    public static float defaultSampleRate = OS.isAndroid() ? 8000.f : 44100.f;

    public enum ACQ_MODE {CONTINUOUS, SHORT, LONG};

    private static IAudioFormat defaultAudioFormat;

    /**
     * False by default. It has no setter here, so only this class or a subclass can change it.
     */
    protected static boolean enabled = false;        // Par Defaut, demo,Calibrage, ...

    public static File appDir;                       // Le dossier de l'application (données, rapports, logo)

    public static String userLogoExt = "png";        // L'extension du logo utilisateur (appDir/userlogo.<ext>)

    /**
     * @return le format audio par défaut
     */
    public static IAudioFormat getDefaultAudioFormat() {
        // Built on first use and kept afterwards. It uses 16-bit mono, signed, little endian
        // samples, giving a frame size of 2 bytes.
        if (defaultAudioFormat == null) {
            defaultAudioFormat = new IAudioFormat.AudioFormat(defaultSampleRate, 16, 1, true, false);
        }
        return defaultAudioFormat;
    }

    /**
     * @return true si la création de nouveaux chrnonogrammes est permise, false sinon
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * @return un format audio 16 bits mono signé little endian
     */
    public static IAudioFormat createAudioFormat(float sampleRate) {
        return new IAudioFormat.AudioFormat(sampleRate, 16, 1, true, false);
    }

    public static IAudioFormat createAudioFormat(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian)
    {
        return new IAudioFormat.AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
    }

    /**
     * 20 on Android and Tiny Core Linux, 60 elsewhere. The same rule applies to the height.
     */
    private static int defaultWidth = OS.isAndroid() ? 20 : (OS.isTinyCoreLinux() ? 20 : 60);

    private static int defaultHeight = OS.isAndroid() ? 20 : (OS.isTinyCoreLinux() ? 20 : 60);

    public static int width = defaultWidth;

    public static int height = defaultHeight;

    /**
     * L'ensemble des vitesses discrètes obligatoires (mécanique) + optionnelles (quartz)
     */
    public static final int beatRates[] = new int[] {
    3600,  4800,  5400,  6000,  7200,  9000, 10800, 12000, 13500, 14400, 14850, 16200, 17280, 18000, 19800, 21600, 27000, 28800, 36000, 108000};    // Quartz 108000

    /**
     * This is the same array as beatRates, not a copy, so a change to one shows in the other.
     * defaultBeatRate reads index 13 (18000), so inserting a rate before it shifts the default.
     */
    public static final int beatRateOptions[] = beatRates;

    /**
     * La vitesse par défaut (18000 bph)
     */
    public static final int defaultBeatRate = beatRates[13];

    /**
     * Le types de balanciers possible
     */
    public static final Integer channelChoices[] = new Integer[] {1, 2, 3, 4, 5};
    
    /**
     * Les labels pour l'index du timestamp
     */
    public static final String channelLabels[] = new String[] {"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

    /**
     * true si Tiny Core Linux est utilisé
     */
    public static final boolean linuxTinyCore = OS.isTinyCoreLinux();

    public static String serverUrl = "http://203.0.113.14/";

    public static String websiteUrl = "http://www.watchtool.example/";

    public static String licenseId;                  // La clé de licence chargée (null sans licence)

    public static int licenseHash;                   // Le numéro de licence affiché (0 sans licence)

    public static String licenseSerial;              // Le numéro de série de la licence chargée
}
