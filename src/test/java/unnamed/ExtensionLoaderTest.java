package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.lib.ser.SerializationHelper;
import com.ixsavio.licman.LicmanException;
import com.ixsavio.licman.lib.win.Win32MediaFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Activation and stored-licence loading against the refusing licence server stand-in (stubs/LicenceServer.java).
 */
public class ExtensionLoaderTest {

	private static final String PRODUCT = "SCP30W";
	private static final String KEY = "AAAAAA-BBBBBB-CCCCCC-DDDDDD-EEEEEE-FFFFFF-GGGGGG-HHHHHH";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setLicenceFactory() {
		SerializationHelper.setLicenceFactory(OS.isWin() ? Win32MediaFactory.getFactory() : DefaultSystemProbeFactory.getInstance());
	}

	/** The stand-in is in the default package (run as a single file), so it is reached by name. */
	private static HttpServer startRefusingServer() throws Exception {
		return (HttpServer) Class.forName("LicenceServer").getMethod("start", int.class).invoke(null, 0);
	}

	private static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/registration";
	}

	private static LicmanException.ERROR activationError(String url, File dir) {
		return assertThrows(LicmanException.class, () -> ExtensionLoader.activate(PRODUCT, KEY, url, dir.getPath())).getError();
	}

	@Test
	public void activationRefusedOrUnreachableInstallsNothing() throws Exception {
		File dir = tmp.newFolder();
		HttpServer server = startRefusingServer();
		String url = url(server);
		try {
			assertEquals(LicmanException.ERROR.INVALID_ACTIVATION_KEY, activationError(url, dir));
		} finally {
			server.stop(0);
		}
		assertEquals(LicmanException.ERROR.LICENSE_SERVER_CONNEXION_FAIL, activationError(url, dir));

		assertArrayEquals("no ak/li written", new String[0], dir.list());
		assertFalse(ProcessorFacade.isPocessorInstalled());
	}

	@Test
	public void corruptStoredLicenceIsNotInstalled() throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "ak").toPath(), KEY.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "li").toPath(), "not a licence".getBytes(StandardCharsets.UTF_8));

		assertEquals(LicmanException.ERROR.EXTENSION_NOT_INSTALLED,
				assertThrows(LicmanException.class, () -> ExtensionLoader.loadExtensionBytes(PRODUCT, dir.getPath())).getError());
		assertEquals(LicmanException.ERROR.EXTENSION_NOT_INSTALLED,
				assertThrows(LicmanException.class, () -> ExtensionLoader.loadExtension(PRODUCT, dir.getPath())).getError());
		assertFalse(ProcessorFacade.isPocessorInstalled());
	}
}
