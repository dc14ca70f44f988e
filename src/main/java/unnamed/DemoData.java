/*
 * Packs a recorded chronogram into a gzip-compressed map (sample rate, beat rate, input limit,
 * 16-bit samples, beat times, calibre) and later replays it as a live beat source. saveDemo builds
 * the blob and writes it into the resource folders of sibling projects. load looks for the blob
 * first as a classpath resource, then in the local demo folder, then from a web service, and
 * caches a download locally. parseDemo rebuilds the arrays and hands them to DemoBeatProducer, a
 * thread that feeds samples and beat pairs to a DemoChronogram at wall-clock pace and also writes
 * each pair into a pipe that readDouble consumes.
 */
package unnamed;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.lib.dsp.filter.AbstractFilter;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.processor.BeatProducer;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.lib.ser.MapWrapper;
import com.ixsavio.lib.ser.SimpleMapSerializer;
import com.ixsavio.lib.ser.SerializationHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DemoData {
	
	/**
	 * Creates the demo folder under the app directory on first use; the returned file itself may
	 * not exist yet.
	 */
	private static File demoFile(){
		File dir = new File(Config.appDir, Config.demoFolderName);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return new File(dir, "demo1");
	}
	
	
	/**
	 * The bundled resource wins over the local copy. When neither exists, FileInputStream throws
	 * an IOException, which load takes as the cue to fetch from the server.
	 */
	private static byte[] readDemo()throws IOException{
		try{
			InputStream is = DemoData.class.getResourceAsStream("/demo/demo1");
			if(is == null){
				is = new FileInputStream(demoFile());
				LogMessage.debug("Found demo from local store");
			}
			else{
				LogMessage.debug("Found demo from resource");
			}
			byte[] buff = is.readAllBytes();
			is.close();
			try{
				// The digest is only logged; if MD5 is unavailable it is skipped and the bytes are
				// still returned.
				LogMessage.debug("Demo file MD5: "+SerializationHelper.md5Hex(buff));
			}
			catch(NoSuchAlgorithmException e){}
			return buff;
		}
		catch(NullPointerException e){
			throw new IOException("Demo not found");
		}
	}
	
	
	private static void writeDemoCopies(byte[] buff) throws IOException{
		// Paths are relative to the working directory, so they only reach the sibling modules when
		// run from one folder below their common parent. mkdir creates only the last folder, so
		// src/main/resources must already exist or the FileOutputStream fails.
		String[] subProject = {"desktop", "android-light", "android-pro", "server"};
		for(int i=0; i<subProject.length; i++){
			String p = subProject[i];
			p = "../"+p+"/src/main/resources/demo/";
			File dir = new File(p);
			dir.mkdir();
			p = p+"demo1";
			FileOutputStream fos = new FileOutputStream(p);
			fos.write(buff);
			fos.close();
		}
	}
	
	
	public static void saveDemo(Timegraph.Measurement measurement, Calibre calibre) throws IOException{
		Chronogram chronogram = measurement.getChronogram();
		DemoChronogram dc = DemoChronogram.copyChronogram(chronogram);
		Chronogram.Info data = dc.getTotalKeptData();
		Signal s = data.getSignal();
		// Caps the stored rate at 8000 Hz; lower rates are kept as they are.
		if(s.getFE() > 8000){
			s = AbstractFilter.reSample(s, 8000);
		}
		double[] signal = s.getValues();
		double maxInputLimit = dc.getMaxInputLimit();
		double modelMax = data.getMaxAmplitude();
		short[] digitSignal = new short[signal.length];
		// Maps the model's maximum amplitude onto the input limit before truncating to short.
		// Example: limit 30000, modelMax 0.5 gives ratio 60000, so a sample of 0.25 becomes 15000.
		// When modelMax is zero or negative, every stored sample stays 0.
		if(modelMax > 0){
			double ratio = maxInputLimit/modelMax;
			for(int i=digitSignal.length; i-->0;){
				digitSignal[i] = (short)(signal[i]*ratio);
			}
		}
		// Only even indices of the beat-time array are kept, and an odd trailing value is dropped:
		// 5 values give 2 floats, taken from indices 0 and 2.
		double[] beatTimes = data.getTacPx();
		float tArray[] = new float[beatTimes.length/2];
		for(int i=0; i<tArray.length; i++){
			tArray[i] = (float)(beatTimes[i*2]);
		}
		float sampleRate = (float)s.getFE();
		float beatsPerSecond = (float)dc.getBeatsPerSecond();
		// Stored under "m"; on load it becomes the DemoChronogram's input limit.
		float maxInput = (float)chronogram.getMaxInputLimit();
		// These one-letter keys must match the ones parseDemo reads back.
		Map map = new HashMap();
		map.put("s", sampleRate);
		map.put("b", beatsPerSecond);
		map.put("m", maxInput);
		map.put("d", digitSignal);
		map.put("t", tArray);
		map.put("c", MapWrapper.toMap(calibre));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(bos);
		gos.write(SimpleMapSerializer.serialize(map, 0));
		gos.close();
		byte[] buff = bos.toByteArray();
		LogMessage.debug("samples: "+signal.length+" tAC: "+beatTimes.length);
		
		writeDemoCopies(buff);
		
	}
	
	
	/**
	 * If the download returns null, no file is written and DEMO_NOT_AVAILABLE is thrown. A failed
	 * write of a good download is only logged, and the bytes are still parsed.
	 */
	public static BeatProducer load() throws EntException{
		byte[] buff = null;
		//try to load from local store or bundle
		try{
			buff = readDemo();
		}
		catch(IOException e){
			LogMessage.debug("Can't get demo file, fetch from server");
			//load from server
			buff = SerializationHelper.fetchFromWebService("demo1");
			if(buff != null){
				try{
					FileOutputStream fos = new FileOutputStream(demoFile());
					fos.write(buff);
					fos.close();
					LogMessage.debug("Demo file, fetched from server");
				}
				catch(IOException e1){
					LogMessage.debug(e1);
				}
			}
		}
		if(buff != null){
			return parseDemo(buff);
		}
		throw new EntException(EntException.ERROR.DEMO_NOT_AVAILABLE);
	}
	
	
	/**
	 * A gzip or deserialization failure becomes DEMO_NOT_AVAILABLE. getValue yields null for a
	 * missing or mistyped entry, so an absent "s", "d", "t", "b" or "m" ends in a
	 * NullPointerException further down, while a bad calibre map only logs a warning and leaves
	 * calibre null.
	 */
	private static BeatProducer parseDemo(byte[] buff) throws EntException{
		Map map;
		ByteArrayInputStream bis = new ByteArrayInputStream(buff);
		try{
			GZIPInputStream gis = new GZIPInputStream(bis);
			byte[] s = SerializationHelper.readAllBytes(gis);
			gis.close();
			map = SimpleMapSerializer.deserialize(s);
		}
		catch(IOException e){
			LogMessage.debug(e);
			throw new EntException(EntException.ERROR.DEMO_NOT_AVAILABLE);
		}
		Float sampleRate = (Float)getValue(map, "s", Float.class);
		short[] digitSignal = (short[])getValue(map, "d", short[].class);
		float[] tArray = (float[])getValue(map, "t", float[].class);
		Float beatsPerSecond = (Float)getValue(map, "b", Float.class);
		Float maxInputLimit = (Float)getValue(map, "m", Float.class);
		Map cMap = (Map)getValue(map, "c", Map.class);
		Calibre calibre;
		try{
			calibre = (Calibre)MapWrapper.fromMap(cMap, Calibre.class);
		}
		catch(IOException e){
			LogMessage.warn(e, DemoData.class);
			calibre = null;
		}
		// Samples are widened back to doubles at their scaled amplitude; the saving ratio is not
		// undone.
		double[] signal = new double[digitSignal.length];
		for(int i=signal.length; i-->0;){
			signal[i] = digitSignal[i];
		}
		double[] beatTimes = new double[tArray.length];
		for(int i=beatTimes.length; i-->0;){
			beatTimes[i] = tArray[i];
		}
		try{
			return new DemoBeatProducer(sampleRate.floatValue(), signal, beatTimes, beatsPerSecond.floatValue(), maxInputLimit.floatValue(), calibre);
		}
		catch(IOException e){
			LogMessage.debug(e);
			throw new EntException(EntException.ERROR.DEMO_NOT_AVAILABLE);
		}
	}
	
	
	/**
	 * Returns the entry only if it is an instance of clazz; a Double stored under "s" would yield
	 * null when Float.class is asked for.
	 */
	private static Object getValue(Map map, String key, Class clazz){
		Object value = map.get(key);
		if(value != null){
			Class valueClass = value.getClass();
			if(clazz.isAssignableFrom(valueClass)){
				return value;
			}
		}
		return null;
	}
	
	
	/**
	 * The halted flag starts true, so isHalt reports halted until start is called.
	 */
	static final class DemoBeatProducer extends Thread implements BeatProducer{

		private double sampleRate;
		private PipedOutputStream pipeOut = new PipedOutputStream();
		private PipedInputStream pipeIn;
		private DataOutputStream dataOut = new DataOutputStream(pipeOut);
		private DataInputStream dataIn;
		private double[] signal;
		private double[] tacTimes;
		private DemoChronogram chronogram;
		private volatile boolean halted = true;
		private boolean overflow;

		DemoBeatProducer(double sampleRate, double[] signal, double[] tacTimes, double beatsPerSecond, double maxInputLimit, Calibre calibre) throws IOException{
			// The pipe holds 1024 bytes, i.e. 64 pairs of doubles; once it is full, writes in run
			// block until a reader drains it.
			this.pipeIn = new PipedInputStream(pipeOut, 1024);
			this.dataIn = new DataInputStream(pipeIn);
			this.sampleRate = sampleRate;
			this.signal = signal;
			this.tacTimes = tacTimes;
			this.chronogram = new DemoChronogram(sampleRate, beatsPerSecond, maxInputLimit);
			this.chronogram.setCalibre(calibre);
		}
		
		@Override
		public final void start(){
			// The flag is cleared before the thread starts, so run's loop sees it as false.
			this.halted = false;
			super.start();
		}
		
		@Override
		public final void halt(){
			this.halted = true;
			try{
				this.pipeIn.close();
			}
			catch(IOException e){
				LogMessage.debug(e);
			}
			LogMessage.debug("Demo beat producer stopped");
		}
		
		@Override
		public final boolean isHalt(){
			return this.halted;
		}
		
		@Override
		public final boolean isOverflow(){
			return this.overflow;
		}
		
		@Override
		public final Chronogram getChronogram(){
			return this.chronogram;
		}
		
		@Override
		public final void run(){
			// About once a second the elapsed wall-clock time is measured, and every sample below
			// elapsed times sampleRate is fed. Example: at 8000 Hz and 2.5 s elapsed, samples up
			// to index 19999 go out.
			double elapsed = 0;
			int nextSample = 0;
			int nextTac = 0;
			int sampleCount = this.signal.length;
			int tacCount = this.tacTimes.length;
			long start = System.currentTimeMillis();
			LogMessage.debug("Demo beat producer started halt="+halted);
			while(!halted && nextSample < sampleCount){
				try{
					Thread.sleep(1000);
				}
				catch(InterruptedException e){
				}
				LogMessage.debug("Demo beat producer running "+elapsed);
				elapsed = (System.currentTimeMillis()-start)/1000.0;
				int targetSample = (int)(elapsed*sampleRate);
				while(nextSample < sampleCount && nextSample < targetSample){
					this.chronogram.addSample(signal[nextSample++]);
				}
				//feed the tac pairs whose time has elapsed
				while(nextTac+1 < tacCount && tacTimes[nextTac+1] < elapsed){
					double p = tacTimes[nextTac++];
					double q = tacTimes[nextTac++];
					this.chronogram.addInterval(p, q);
					try{
						// Set when the pipe already held 1024 bytes before this write, meaning the
						// reader has fallen a full buffer behind.
						overflow = pipeIn.available() >= 1024;
						dataOut.writeDouble(p);
						dataOut.writeDouble(q);
					}
					catch(IOException e){
						LogMessage.debug(e);
					}
				}
			}
			try{
				// After the data runs out or a halt, waits 1.2 s and then closes the pipe, even if
				// it still holds unread pairs.
				Thread.sleep(1200);
			}
			catch(InterruptedException e){
			}
			halt();
		}
		
		@Override
		public final double readDouble() throws IOException{
			return this.dataIn.readDouble();
		}
		
		
		@Override
		public final int available() throws IOException{
			return this.dataIn.available();
		}	
		
	}
	
}
