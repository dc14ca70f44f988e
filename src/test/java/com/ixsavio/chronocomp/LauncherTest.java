package com.ixsavio.chronocomp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.lib.ser.SerializationHelper;
import com.ixsavio.licman.lib.win.Win32MediaFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.DefaultSystemProbeFactory;

public class LauncherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startWithoutStoredLicenceStaysUnlicensed() throws Exception {
		SerializationHelper.setLicenceFactory(OS.isWin() ? Win32MediaFactory.getFactory() : DefaultSystemProbeFactory.getInstance());
		Launcher.start2(null, tmp.newFolder().getPath());
		assertNull(Config.licenseId);
		assertFalse(ProcessorFacade.isPocessorInstalled());
	}
}
