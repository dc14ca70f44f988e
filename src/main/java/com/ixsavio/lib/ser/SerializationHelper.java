/*
 * A grab bag of static helpers used across the program: converting arrays to lists, fetching bytes
 * from the registration web service, mapping audio and mixer types, choosing a printer backend and
 * showing a print dialog, reading streams, string counting and replacement, reading image size and
 * type, deflating bytes, reflection helpers, running external commands, hex-encoding a digest, and
 * mounting USB media per OS. Most members are stateless, but four static fields hold shared state.
 * The singleton instance and the printer backend are created lazily on first use. The licence
 * factory must be set through its setter before its getter is called.
 */
package com.ixsavio.lib.ser;

import com.ixsavio.chronocomp.ServerUrls;
import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.lib.audio.MixerInfo;
import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;
import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.lib.http.HttpRequest;
import com.ixsavio.lib.http.REQUEST_METHOD;
import com.ixsavio.lib.image.ImageLoader;
import com.ixsavio.lib.image.Provider;
import com.ixsavio.lib.util.GeneralException;
import com.ixsavio.licman.lib.storage.media.usb.UsbMedia;
import com.ixsavio.licman.lib.storage.media.usb.UsbMediaException;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.ServiceUI;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Mixer;

import unnamed.LicenceFactory;
import unnamed.LinuxUsbMedia;
import unnamed.PrintTarget;
import unnamed.SystemPrinter;
import unnamed.WindowsPrinter;

public final class SerializationHelper {

	/**
	 * Recursively turns an array, including primitive and nested arrays, into ArrayLists. Any
	 * non-array value comes back unchanged, which also ends the recursion for elements. For
	 * example, int[][] {{1,2},{3}} becomes [[1,2],[3]], with Array.get boxing each int. Null
	 * elements stay null, while a null argument throws at getClass.
	 */
	public static Object toList(final Object arrayObj){
		Object result = arrayObj;
		if(arrayObj.getClass().isArray()){
			final int len = Array.getLength(arrayObj);
			final List l = new ArrayList(len);
			for(int i=0;i < len;++i){
				final Object item = Array.get(arrayObj, i);
				l.add(item == null ? null : toList(item));
			}

			result = l;
		}
		return result;
	}

	/**
	 * Sends a GET to the registration URL with the single parameter "df". Only a 200 response
	 * yields the body. Any other status returns null rather than throwing, and only a failure
	 * during the request (any Throwable) becomes an EntException.
	 */
	public static byte[] fetchFromWebService(String df) throws EntException {
		final String serverUrl = ServerUrls.getRegistrationUrl();
		byte[] result = null;
		try {
			final HttpRequest request = new HttpRequest(serverUrl);
			request.addParam("df",df);
			request.execute(REQUEST_METHOD.GET);
			final int responseCode = request.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK){
				//read all request
				result = request.getResponseBody();
			}
		} catch (Throwable e) {
			//if connection failed
			//then wrap into our EntException with specific code using constructor with specific code.
			throw new EntException(EntException.ERROR.WEB_SERVICE_CONNECT_FAIL, e);
		}
		return result;
	}
	private static SerializationHelper instance;
	/**
	 * Synchronized, so concurrent first calls still create a single instance; every caller of
	 * getStore then shares the same Timegraph.
	 */
	public static synchronized SerializationHelper getInstance(){
		if(instance == null){
			instance = new SerializationHelper();
		}
		return instance;
	}
	public Timegraph getStore(){
		return this.store;
	}
	private final Timegraph store;
	private SerializationHelper(){
		//private constructor
		store = new Timegraph();
	}
	/**
	 * The five-argument AudioFormat constructor implies PCM encoding, PCM_SIGNED or PCM_UNSIGNED
	 * according to isSigned, and derives the frame size from sample size and channels.
	 */
	public static AudioFormat toAudioFormat(final IAudioFormat audioFormat){
		return new AudioFormat(audioFormat.getSampleRate(),
				audioFormat.getSampleSizeInBits(),
				audioFormat.getChannels(),
				audioFormat.isSigned(),
				audioFormat.isBigEndian());
	}
	/**
	 * Null in gives null out; the original Mixer.Info is stored as the peer so the wrapper can be
	 * mapped back to the sound API object.
	 */
	public static MixerInfo toMixerInfo(final Mixer.Info mi) {
		MixerInfo result = null;
		if(mi != null){
			result = new MixerInfo(mi.getName(),
					mi.getVendor(),
					mi.getDescription(),
					mi.getVersion());
			result.setPeer(mi);
		}
		return result;
	}
	private static PrintTarget osSupport;
	/**
	 * Chosen once and cached: Windows gets WindowsPrinter, and every other OS detected by OS.isWin
	 * gets SystemPrinter.
	 */
	public static PrintTarget getOsSupport() {
		if (osSupport == null){
			if(OS.isWin()){
				osSupport = new WindowsPrinter();
			}else  {
				osSupport = new SystemPrinter();
			}
		}
		return osSupport;
	}

	public static PrintService showPrinterDialog(PrintService[] services,
			PrintService defaultService,
			DocFlavor flavor,
			PrintRequestAttributeSet attributes,
			Window owner) {
		// The dialog opens at screen position 200,200; with no owner, a null graphics
		// configuration lets the dialog use the default screen. ServiceUI returns null when the
		// user cancels.
		return ServiceUI.printDialog(owner == null ? null : owner.getGraphicsConfiguration(), 200, 200,
				services, defaultService, flavor, attributes);
	}

	/**
	 * Read in all bytes from an InputStream and cache
	 * them as a <code>byte[]</code>.
	 */
	public static byte[] readAllBytes(final InputStream is) throws IOException {
		// Reads in 4096-byte chunks until read reports end of stream, so it blocks until the
		// stream ends; the stream itself is left open for the caller.
		final ByteArrayOutputStream bbos = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int r;

		while ((r = is.read(buffer,0,buffer.length)) > 0) {
			bbos.write(buffer,0,r);
		}

		return bbos.toByteArray();
	}

	/**
	 * Loops because a single read may return fewer bytes than asked. It stops when the buffer is
	 * full (a zero-length read returns 0) or at end of stream. For example, a 10-byte buffer over
	 * a 6-byte stream returns 6, or throws EOFException when throwException is set.
	 */
	public static int readFully(final byte[] buffer, final InputStream inputStream, boolean throwException) throws IOException {
		int from = 0;
		int to = buffer.length;
		int readBytes;
		while((readBytes = inputStream.read(buffer, from, to - from)) > 0){
			from += readBytes;
		}
		if(throwException && (from != to))throw new EOFException("EOF reached");
		return from;
	}

	/**
	 * Same as readFully but fills only buffer[from, to) and returns the end position, not a count:
	 * from=4, to=10 with 3 bytes left returns 7.
	 */
	public static int readFullyRange(final byte[] buffer,
			int from, int to,
			final InputStream inputStream,
			boolean throwException) throws IOException {
		int readBytes;
		while((readBytes = inputStream.read(buffer, from, to - from)) > 0){
			from += readBytes;
		}
		if(throwException && (from != to))throw new EOFException("EOF reached");
		return from;
	}
	/**
	 * Copies the text between matches and appends replaceString for each occurrence of searchChar,
	 * e.g. ('-', "--", "a-b") gives "a--b"; a null source returns null.
	 */
	public static String replaceChar(final char searchChar,final String replaceString,final String source) {
		if(source == null){
			return null;
		}
		final StringBuilder result = new StringBuilder();
		int preInd = 0;
		int ind = 0;
		while( (ind = source.indexOf(searchChar,preInd)) >= 0 ) {
			result.append(source.substring(preInd, ind));
			result.append(replaceString);
			preInd = ind + 1;
		}
		result.append(source.substring(preInd));
		return result.toString();
	}

	/**
	 * The search restarts one character after each match start, so overlapping matches count:
	 * ("aaa", "aa") gives 2.
	 */
	public static int countOccurrences(final String sourceString, final String searchString) {
		int sum = 0;
		int preInd = 0;
		int ind = 0;
		while( (ind = sourceString.indexOf(searchString, preInd)) >= 0 ) {
			++sum;
			preInd = ind + 1;
		}
		return sum;
	}

	public static Map readImageInfo(final String fileName){
		return loadImageInfo(fileName);
	}
	// keys: 0 = width, 1 = height, 2 = image type, 3 = label, "imageloader" = the loader
	private static Map loadImageInfo(final String fileName) {
		// Stays null when no loader is provided, the load throws, or the loader reports nothing
		// loaded; every Throwable is swallowed, so callers must test for null.
		Map result = null;
		InputStream ir = null;
		try {
			ImageLoader il = Provider.getImageLoader();
			if(il != null){
				if(fileName != null){
					il.load(new File(fileName));
				}
				else {
					il.load(ir);
				}
				if(il.isLoaded()){
					final int width = il.getWidth();
					final int height = il.getHeight();
					result = new HashMap(4);
					result.put(0, width);
					result.put(1, height);
					result.put(3, new StringBuilder().append("height=").append(height).append(" width=")
							.append(width).toString());
					// -1 means no file name, no extension or an unrecognised one; "photo.PNG"
					// gives extension "PNG" and type 2. The lastIndOfPoint > 0 test means a name
					// whose only dot is its first character, such as ".gif", stays -1.
					int imgType = -1;
					if(fileName != null){
						final int lastIndOfPoint = fileName.lastIndexOf('.');
						if( lastIndOfPoint > 0 ) {
							final String ext = fileName.substring(lastIndOfPoint + 1);
							if( ext.equalsIgnoreCase("gif") ) {
								imgType = 1;
							}
							else if( ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") ){
								imgType = 2;
							}
							else if( ext.equalsIgnoreCase("png") ){
								imgType = 2;
							}
						}
					}
					result.put(2, imgType);
					// The loader itself is returned so callers can use the already loaded image
					// without loading it again.
					result.put("imageloader", il);
				}
			}
		} catch( Throwable e ) {
			// the image could not be loaded; no info is returned
		}

		return result;
	}


	/**
	 * Produces zlib-format output, since the default Deflater writes the header and checksum. The
	 * output buffer starts at the input length and grows if needed.
	 */
	public static byte[] deflate(final byte[] input) throws IOException
	{
		Deflater compresser = new Deflater();
		compresser.setLevel(Deflater.DEFAULT_COMPRESSION);
		compresser.setInput(input);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
		// finish() marks the input as complete; without it finished() would never become true and
		// the loop below would not end.
		compresser.finish();

		byte[] buf = new byte[1024];
		while (!compresser.finished())
		{
			int count = compresser.deflate(buf);
			bos.write(buf, 0, count);
		}

		bos.close();
		// end() releases the Deflater's native memory right away instead of waiting for garbage
		// collection.
		compresser.end();
		return bos.toByteArray();
	}
	public static  boolean isSimpleType(final Class type){
		// Accepts String, every primitive type including void, and eight wrapper types; Void and
		// other Number subclasses are excluded, and null gives false.
		return String.class.equals(type) ||
				(type != null &&
				(type.isPrimitive() || type.equals(Boolean.class) || type.equals(Integer.class) || type.equals(Character.class) ||
				type.equals(Byte.class) || type.equals(Short.class) || type.equals(Double.class) ||
				type.equals(Long.class) || type.equals(Float.class)));
	}
	/**
	 * Appends the declared fields of cls, then its superclass, up to Object, so subclass fields
	 * come first; private and static fields are included. The given list is mutated and returned.
	 */
	public static List collectFields(final Class cls,final List result) {
		result.addAll(Arrays.asList(cls.getDeclaredFields()));
		final Class parent = cls.getSuperclass();
		if(parent != null){
			collectFields(parent, result);
		}
		return result;
	}
	public static String runCommand(String command) throws GeneralException {
		// An empty pattern array means every output line is kept.
		return runCommandFiltered(command, new String[]{});
	}

	/**
	 * Runs the command and returns its output; when patterns are given,
	 * only output lines containing a pattern (or any line for a null pattern) are kept.
	 */
	public static String runCommandFiltered(final String command, final String... patterns) throws GeneralException {
		final StringBuilder outBuffer = new StringBuilder();
		try {
			final Runtime runtime = Runtime.getRuntime();
			// Runtime.exec(String) splits the command on whitespace, so a single argument
			// containing spaces cannot be passed this way.
			final Process process = runtime.exec(command);
			// stderr is read on its own thread: a command filling its error pipe would never end its output
			final StringBuffer errBuffer = new StringBuffer();
			final Thread errThread = new Thread(() -> {
				try (BufferedReader errreader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
					String errLine;
					while ((errLine = errreader.readLine()) != null) {
						errBuffer.append(errLine).append('\n');
					}
				} catch (final IOException e) {
				}
			});
			errThread.start();

			final InputStream stdin = process.getInputStream();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(stdin));
			String line;
			String msg = "";
			while ((line = reader.readLine()) != null) {
				// The break appends a line once even if several patterns match, e.g. patterns
				// {"eth0","inet"} with line "inet eth0"; a null pattern matches every line.
				if (patterns.length != 0) {
					for (final String pattern : patterns) {
						if ((pattern == null) || (line.contains(pattern))) {
							outBuffer.append(line).append('\n');
							break;
						}
					}
				} else {
					outBuffer.append(line).append('\n');
				}
			}
			reader.close();
			try {
				// Joining first makes the stderr text complete before it is added, so error lines
				// follow all stdout lines instead of interleaving.
				errThread.join();
				outBuffer.append(errBuffer);
				process.waitFor();
			} catch (final InterruptedException ex) {
				msg = "La commande '" + command + "' a été interrompue :" + ex;
				throw new GeneralException(msg, outBuffer.toString());
			}
			// A non-zero exit raises GeneralException carrying the French message and the combined
			// output; an IOException, such as an unknown command, carries only its message.
			if (process.exitValue() != 0) {
				msg = "La commande '" + command + "' s'est terminée avec le code d'erreur : " + process.exitValue();
				throw new GeneralException(msg, outBuffer.toString());
			}
		} catch (final IOException e) {
			throw new GeneralException(e.getMessage());
		}
		return outBuffer.toString();
	}

	/**
	 * This method will try to execute a command.
	 */
	public static void runCommandChecked(final String[] command) throws GeneralException {
		String msg = null;
		final StringBuilder outBuffer = new StringBuilder();

		try {
			final Process process = new ProcessBuilder(command).redirectErrorStream(true).start(); // stderr in stdout: a full error pipe cannot block the command

			final InputStream stdin = process.getInputStream();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(stdin));
			String line;
			while ((line = reader.readLine()) != null) {
				outBuffer.append(line).append('\n');
			}
			reader.close();

			final InputStream stderr = process.getErrorStream();
			final BufferedReader errreader = new BufferedReader(new InputStreamReader(stderr));
			while ((line = errreader.readLine()) != null) {
				outBuffer.append(line).append('\n');
			}

			// checking status code
			try {
				process.waitFor();
			} catch (final InterruptedException ex) {
				// Setting msg here makes the exit-code check below skip, so the interruption
				// message is the one reported.
				msg = "La commande '" + command[0] + "' a été interrompue.";
				outBuffer.append(ex.toString());
			}

			if (msg == null && process.exitValue() != 0) {
				msg = "La commande '" + command[0] + "' s'est terminée avec le code d'erreur : " + process.exitValue();
			}
			errreader.close();
		} catch (final IOException e) {
			msg = "La commande '" + command[0] + "' a échoué ou n'existe pas.";
			outBuffer.append(e.getMessage());
		}

		// if needed, launch GeneralException, with context and output
		// for user
		if (msg != null) {
			throw new GeneralException(msg, outBuffer.toString());
		}
	}

	/**
	 * Compute md5 for the input byte array
	 * and give it hex representation
	 */

	public static String md5Hex(byte[] bytes) throws NoSuchAlgorithmException {
		StringBuilder sb;
		byte[] md5Result;
		int b;
		md5Result = SerialUtils.digest(bytes);
		sb = new StringBuilder(md5Result.length << 1);
		for (final byte c : md5Result){
			b = c & 0xFF;
			if (b < 0x10){
				sb.append('0');
			}
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}


	private static LicenceFactory licenceFactory;
	/**
	 * Must run before getLicenceFactory; passing null makes the getter throw again.
	 */
	public static void setLicenceFactory(final LicenceFactory lf){
		licenceFactory = lf;
	}

	public static LicenceFactory getLicenceFactory() {
		if(licenceFactory == null){
			throw new NullPointerException("LicenceFactory not initialized !");
		}
		return licenceFactory;
	}

	/**
	 * Mounting happens only on Linux; on any other OS this is a no-op.
	 */
	public static void prepareUsbMedia(final UsbMedia usbMedia) throws UsbMediaException{
		if(OS.isLinux()){
			LinuxUsbMedia.mount(usbMedia);
		}
	}

	/**
	 * Linux checks the actual mount state, and Windows counts as always ready. Any other OS
	 * reports false.
	 */
	public static boolean isUsbMediaReady(final UsbMedia usbMedia){
		boolean res = false;
		if(OS.isLinux()){
			res = LinuxUsbMedia.isMounted(usbMedia);
		} else if (OS.isWin()){
			res = true;
		}
		return res;
	}
	/**
	 * Unmounts only on Linux, mirroring prepareUsbMedia; other systems need no cleanup here.
	 */
	public static void cleanUpUsbMedia(final UsbMedia usbMedia) throws UsbMediaException{
		if(OS.isLinux()){
			LinuxUsbMedia.unmount(usbMedia);
		}
	}

}
