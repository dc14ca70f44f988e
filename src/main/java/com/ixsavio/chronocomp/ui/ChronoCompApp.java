package com.ixsavio.chronocomp.ui;

import com.ixsavio.chronocomp.Launcher;
import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.lib.ser.SerializationHelper;
import com.ixsavio.lib.util.SystemInfo;
import com.ixsavio.licman.lib.win.Win32MediaFactory;

import java.io.File;

import org.jdesktop.application.SingleFrameApplication;

import unnamed.DefaultSystemProbeFactory;

/**
 * L'application : la fenêtre principale, puis la licence (mode démo sans elle).
 */
public class ChronoCompApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        SerializationHelper.setLicenceFactory(OS.isWin() ? Win32MediaFactory.getFactory() : DefaultSystemProbeFactory.getInstance());
        show(new ChronoCompView(this));
        Launcher.start2(getMainFrame(), getCacheDir());
        if (!ProcessorFacade.isPocessorInstalled()) {
            AppManager.showCenteredDialog(new ActivationDlg(getMainFrame()));
        }
    }

    /**
     * @return le dossier des fichiers de licence
     */
    public static String getCacheDir() {
        File dir = new File(SystemInfo.getBaseDirectory());
        dir.mkdirs();
        return dir.getPath();
    }

    public static void main(String[] args) {
        launch(ChronoCompApp.class, args);
    }
}
