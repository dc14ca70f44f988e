/*
 * Finds the sound cards once, on the first getInstance() call, and lets callers read and set
 * volume, balance and mute on them. scanMixers() walks every AudioSystem mixer and groups the
 * mixers into SoundCard objects in the static cards map. On Linux it groups them by the card
 * number in "[hw:N]" and "[plughw:N,M]" names; elsewhere each mixer gets its own number from a
 * counter. scanPort() wraps port controls in PortControls, including a master set per card. The
 * static methods walk the capture or playback card list, preferring a card's master and falling
 * back to its listed control sets.
 */
package com.ixsavio.chronocomp.lib.audio;

import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.licman.lib.win.Win32Utils;

import java.awt.EventQueue;
import java.lang.module.ModuleDescriptor.Version;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.CompoundControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public final class MixerManager {
	/**
	 * Wraps the controls of one port, or of one compound control on it, and maps their float
	 * ranges to 0–100. scanPort() fills the fields directly, and a null field makes its accessors
	 * do nothing or return null.
	 */
	public final class PortControls {
		private MixerManager owner;

		List listeners;
		private Port.Info portInfo;
		private Control.Type type;
		private boolean isCapture;
		private FloatControl volume;
		private BooleanControl select;
		List floatControls;
		private FloatControl balance;
		List booleanControls;
		private BooleanControl mute;

		private PortControls(Port.Info portInfo, Control.Type type, boolean isCapture) {
			this.owner = MixerManager.this;
			this.listeners = new Vector();
			this.floatControls = new ArrayList();
			this.booleanControls = new ArrayList();
			this.portInfo = portInfo;
			this.type = type;
			this.isCapture = isCapture;
		}

		public final boolean isPlaybackRelevant() {
			return this.owner.isRelevantPort(portInfo, true);
		}

		public final boolean isCaptureRelevant() {
			return this.owner.isRelevantPort(portInfo, false);
		}

		/**
		 * True when the label (compound type name or port name) contains "wave" in any case;
		 * applyToPlaybackControls acts only on these.
		 */
		public final boolean isWaveControl() {
			String label;
			if ((label = getLabel()) != null) {
				label = label.toLowerCase();
				return label.contains("wave");
			}
			return false;
		}

		/**
		 * A port-level master has a null type, so it is labelled by the port name.
		 */
		private String getLabel() {
			if (this.type != null) {
				return this.type.toString();
			}
			return this.portInfo.getName();
		}

		public final String toString() {
			return getLabel();
		}

		/**
		 * Linear map to 0–100, rounded: with min 0, max 1 and value 0.75 the result is 75; with
		 * min -10, max 10 and value 0 it is 50.
		 */
		public final Integer getVolume() {
			Integer result = null;
			if (this.volume != null) {
				float min = this.volume.getMinimum();
				result = Integer.valueOf((int) Math.rint(100.0F
						* (this.volume.getValue() - min)
						/ (this.volume.getMaximum() - min)));
			}
			return result;
		}

		/**
		 * Inverse of getVolume: 50 on a 0–1 control sets 0.5. Callers clamp to 0–100 first,
		 * because FloatControl.setValue throws IllegalArgumentException outside its range.
		 * Listeners are then told on the AWT event thread, as capture or playback by isCapture.
		 */
		public final void setVolume(final int level) {
			if (this.volume != null) {
				float min = this.volume.getMinimum();
				this.volume.setValue(level
						* (this.volume.getMaximum() - min) / 100.0F
						+ min);
				EventQueue.invokeLater(new Runnable() {
					public final void run() {
						for (Iterator i = PortControls.this.listeners
								.iterator(); i.hasNext();) {
							LevelListener l = (LevelListener) i.next();
							if (PortControls.this.isCapture) {
								l.onCaptureLevel(level);
							} else {
								l.onPlaybackLevel(level);
							}
						}
					}
				});
			}
		}

		/**
		 * On a -1 to 1 balance control, 50 gives 0, the center; no listeners are told.
		 */
		public final void setBalance(int level) {
			if (this.balance != null) {
				float min = this.balance.getMinimum();
				this.balance.setValue(level
						* (this.balance.getMaximum() - min) / 100.0F
						+ min);
			}
		}

		public final Integer getBalance() {
			Integer result = null;
			if (this.balance != null) {
				float min = this.balance.getMinimum();
				result = Integer.valueOf((int) Math.rint(100.0F
						* (this.balance.getValue() - min)
						/ (this.balance.getMaximum() - min)));
			}
			return result;
		}

		/**
		 * Without a MUTE control, a Select switch stands in inverted, so a selected port reads as
		 * not muted.
		 */
		public final Boolean getMute() {
			Boolean result = null;
			if (this.mute != null) {
				result = Boolean.valueOf(this.mute.getValue());
			} else if (this.select != null) {
				result = Boolean.valueOf(!this.select.getValue());
			}
			return result;
		}

		public final void setMute(boolean muted) {
			if (this.mute != null) {
				this.mute.setValue(muted);
			} else if (this.select != null) {
				this.select.setValue(!muted);
			}
		}

		public final boolean isSource() {
			return this.portInfo.isSource();
		}
	}

	public static final class SoundCard {
		private static final javax.sound.sampled.Line.Info portLineInfo = new javax.sound.sampled.Line.Info(
				Port.class);
		private static final javax.sound.sampled.Line.Info sourceLineInfo = new javax.sound.sampled.Line.Info(
				SourceDataLine.class);
		private static final javax.sound.sampled.Line.Info targetLineInfo = new javax.sound.sampled.Line.Info(
				TargetDataLine.class);
		private String label;
		private int index;
		/**
		 * Device number from "[plughw:card,device]" mapped to that mixer's info; filled only on
		 * Linux.
		 */
		private Map devices = new HashMap();
		private boolean lineSupported;
		private List playbackDevices = new ArrayList();
		private List captureDevices = new ArrayList();
		/**
		 * The last hw mixer seen for this card; null for a card known only from plughw mixers.
		 */
		private Mixer.Info mixerInfo;
		/**
		 * Set from plughw mixers on Linux, or from the MICROPHONE port elsewhere; decides
		 * capture-list membership and how scanPort assigns the master.
		 */
		private boolean hasCapture;
		private boolean hasPlayback;
		private PortControls captureControls;
		private PortControls playbackControls;
		/**
		 * Compound control sets from scanPort, without those merged into a Linux master; the
		 * fallback when a card has no master.
		 */
		private List controls = new ArrayList();
		List lines = new ArrayList();

		private SoundCard(int index) {
			this.index = index;
		}

		/**
		 * Cached. On Linux the label is the name up to "[hw:" plus the index. Elsewhere it is the
		 * text before a parenthesized part: "Port Speakers (USB Audio)" gives "Port Speakers ",
		 * and cutting "Port" and trimming gives "Speakers".
		 */
		public final String toString() {
			if (this.label == null) {
				String name = this.mixerInfo.getName();
				int i;
				if (MixerManager.isLinux) {
					i = name.indexOf("[hw:" + this.index);
					this.label = name.substring(0, i);
				} else if (((i = name.indexOf('(')) > 0) && (i < name.indexOf(')'))) {
					this.label = name.substring(0, i);
				} else {
					this.label = name;
				}
				if (this.label.startsWith("Port")) {
					this.label = this.label.substring(4).trim();
				}
			}
			return this.label;
		}

		public final Boolean getPlaybackMute() {
			if (this.playbackControls != null) {
				return this.playbackControls.getMute();
			}
			return null;
		}

		public final PortControls getCaptureControls() {
			return this.captureControls;
		}

		public final PortControls getPlaybackControls() {
			return this.playbackControls;
		}

		public final List<PortControls> getControls() {
			return this.controls;
		}

		/**
		 * Returns the first plughw device, in map order, whose mixer can supply a TargetDataLine
		 * for the format, or null. Off Linux devices is empty, so the result is always null.
		 */
		public final Mixer.Info findCaptureMixer(AudioFormat format) {
			for (Iterator i = this.devices.values().iterator(); i.hasNext();) {
				Mixer.Info info = (Mixer.Info) i.next();
				try {
					AudioSystem.getTargetDataLine(format, info);
					return info;
				} catch (Exception ex) {
				}
			}
			return null;
		}

		public final Mixer.Info findPlaybackMixer(AudioFormat format) {
			for (Iterator i = this.devices.values().iterator(); i.hasNext();) {
				Mixer.Info info = (Mixer.Info) i.next();
				try {
					AudioSystem.getSourceDataLine(format, info);
					return info;
				} catch (Exception ex) {
				}
			}
			return null;
		}
	}

	private static Map cards = new HashMap();
	private List captureCards = new ArrayList(2);
	private List playbackCards = new ArrayList(2);
	private Map captureByMixer = new HashMap(2);
	private Map playbackByMixer = new HashMap(2);
	private static MixerManager instance;
	private static final boolean isLinux = OS.isLinux();
	private String[] speakerNames;
	private String[] micNames;
	/**
	 * Card numbers handed out off Linux, where each mixer is its own card.
	 */
	private static int nextIndex;

	/**
	 * On Linux, finds a whitespace-separated token such as "[plughw:1,3]" and returns {1, 3}. The
	 * card number is read from index 8 to the comma, and the device from after the comma to before
	 * the closing bracket. "[plughw:,3]" matches the pattern but fails parseInt and is skipped.
	 */
	private static int[] parsePlughwIds(Mixer.Info mi) {
		if (isLinux) {
			String[] tokens = mi.getName().split("\\s");
			for (int i = 0, j = tokens.length; i < j; i++) {
				String token = tokens[i];
				if (Pattern.matches("\\[plughw:\\d*,\\d*\\]", token)) {
					int div = token.indexOf(',');
					try {
						int card = Integer.parseInt(token.substring(8, div));
						int num = Integer.parseInt(token.substring(1 + div, token.length() - 1));
						return new int[] { card, num };
					} catch (NumberFormatException ex) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * On Linux, "[hw:2]" gives 2, and -1 when no token parses, which sends scanMixers to the
	 * plughw form. Elsewhere each call returns a new number, so the plughw branch is never
	 * reached.
	 */
	private static int parseHwCard(Mixer.Info mixerInfo) {
		if (isLinux) {
			String[] tokens = mixerInfo.getName().split("\\s");
			for (int i = 0, j = tokens.length; i < j; i++) {
				String token = tokens[i];
				if (Pattern.matches("\\[hw:\\d*\\]", token)) {
					try {
						return Integer.parseInt(token.substring(4, token.length() - 1));
					} catch (NumberFormatException ex) {
					}
				}
			}
			return -1;
		}
		return nextIndex++;
	}

	public final List getCaptureCards() {
		return captureCards;
	}

	public final List getPlaybackCards() {
		return this.playbackCards;
	}

	/**
	 * A null card means every capture card; otherwise only the equal card, and the loop stops
	 * after it. With a master, the relevant controls are unmuted, centered and set to 100, and the
	 * master takes the level, so 40 leaves the master at 40 and the rest at 100. Without a master,
	 * each relevant control takes the level.
	 */
	public static void setCaptureVolume(SoundCard card, int level) {
		if (level < 0) {
			level = 0;
		} else if (level > 100) {
			level = 100;
		}
		MixerManager mgr = getInstance();
		List cds = mgr.captureCards;
		for (Iterator it = cds.iterator(); it.hasNext();) {
			SoundCard cd = (SoundCard) it.next();
			if ((card == null) || (cd.equals(card))) {
				PortControls master;
				if ((master = cd.getCaptureControls()) != null) {
					for (Iterator c = cd.getControls().iterator(); c.hasNext();) {
						PortControls pc = (PortControls) c.next();
						if (pc.isCaptureRelevant()) {
							pc.setMute(false);
							pc.setBalance(50);
							pc.setVolume(100);
						}
					}
					master.setVolume(level);
				} else {
					for (Iterator c = cd.getControls().iterator(); c
							.hasNext();) {
						PortControls pc = (PortControls) c.next();
						if (pc.isCaptureRelevant()) {
							pc.setMute(false);
							pc.setBalance(50);
							pc.setVolume(level);
						}
					}
				}
				if (card != null) {
					break;
				}
			}
		}
	}

	/**
	 * As setCaptureVolume, but a card without a playback master is left unchanged.
	 */
	public static void setPlaybackVolume(SoundCard card, int level) {
		if (level < 0) {
			level = 0;
		} else if (level > 100) {
			level = 100;
		}
		MixerManager mgr = getInstance();
		List cds = mgr.playbackCards;
		for (Iterator it = cds.iterator(); it.hasNext();) {
			SoundCard cd = (SoundCard) it.next();
			if ((card == null) || (cd.equals(card))) {
				PortControls master;
				if ((master = cd.getPlaybackControls()) != null) {
					for (Iterator c = cd.getControls().iterator(); c.hasNext();) {
						PortControls pc = (PortControls) c.next();
						if (pc.isPlaybackRelevant()) {
							pc.setMute(false);
							pc.setBalance(50);
							pc.setVolume(100);
						}
					}
					master.setVolume(level);
				}
				if (card != null) {
					break;
				}
			}
		}
	}

	/**
	 * Null when the card is not a playback card (a null card included), or when the chosen control
	 * has no volume. Without a master, it uses the first playback-relevant or wave control.
	 */
	public static Integer getPlaybackVolume(SoundCard card) {
		Integer level = null;
		MixerManager mgr = getInstance();
		List cds = mgr.playbackCards;
		for (Iterator it = cds.iterator(); it.hasNext();) {
			SoundCard cd = (SoundCard) it.next();
			if (cd.equals(card)) {
				PortControls master;
				if ((master = cd.getPlaybackControls()) != null) {
					level = master.getVolume();
				} else {
					for (Iterator c = cd.getControls().iterator(); c.hasNext();) {
						PortControls pc = (PortControls) c.next();
						if ((pc.isPlaybackRelevant()) || (pc.isWaveControl())) {
							level = pc.getVolume();
							break;
						}
					}
				}
				break;
			}
		}
		return level;
	}

	public static Integer getCaptureVolume(SoundCard card) {
		Integer level = null;
		MixerManager mgr = getInstance();
		List cds = mgr.captureCards;
		for (Iterator it = cds.iterator(); it.hasNext();) {
			SoundCard cd = (SoundCard) it.next();
			if (cd.equals(card)) {
				PortControls master;
				if ((master = cd.getCaptureControls()) != null) {
					level = master.getVolume();
				} else {
					for (Iterator c = cd.getControls().iterator(); c.hasNext();) {
						PortControls pc = (PortControls) c.next();
						if (pc.isCaptureRelevant()) {
							level = pc.getVolume();
							break;
						}
					}
				}
				break;
			}
		}
		return level;
	}

	/**
	 * Afterwards, on Windows whose OS.version compares as at least "6.0" as a module version
	 * ("10.0" does, since 6 < 10), Win32Utils.sendShellKeys also gets the flag.
	 */
	public static void setPlaybackMute(boolean muted) {
		MixerManager mgr = getInstance();
		List cds = mgr.playbackCards;
		for (Iterator it = cds.iterator(); it.hasNext();) {
			SoundCard cd = (SoundCard) it.next();
			PortControls master;
			if ((master = cd.getPlaybackControls()) != null) {
				master.setMute(muted);
			} else {
				for (Iterator c = cd.getControls().iterator(); c.hasNext();) {
					PortControls pc = (PortControls) c.next();
					if (!pc.isCapture) {
						pc.setMute(muted);
					}
				}
			}
		}
		if ((OS.isWin()) && (Version.parse("6.0").compareTo(Version.parse(OS.version)) <= 0)) {
			Win32Utils.sendShellKeys(muted);
		}
	}

	public static void unmuteCapture() {
		MixerManager mgr = getInstance();
		List cds = mgr.captureCards;
		for (Iterator it = cds.iterator(); it.hasNext();) {
			SoundCard cd = (SoundCard) it.next();
			PortControls master;
			if ((master = cd.getCaptureControls()) != null) {
				master.setMute(false);
			} else {
				for (Iterator c = cd.getControls().iterator(); c.hasNext();) {
					PortControls pc = (PortControls) c.next();
					if (pc.isCapture) {
						pc.setMute(false);
					}
				}
			}
		}
	}

	public static void maxPlaybackVolume() {
		applyToPlaybackControls(Integer.valueOf(100), null);
	}

	public static void unmutePlayback() {
		applyToPlaybackControls(null, Boolean.valueOf(false));
	}

	/**
	 * A null level or muted leaves that setting alone.
	 */
	private static void applyToPlaybackControls(Integer level, Boolean muted) {
		if (level != null) {
			if (level.intValue() < 0) {
				level = Integer.valueOf(0);
			} else if (level.intValue() > 100) {
				level = Integer.valueOf(100);
			}
		}
		MixerManager mgr = getInstance();
		for (Iterator it = mgr.playbackCards.iterator(); it.hasNext();) {
			SoundCard cd = (SoundCard) it.next();
			for (Iterator c = cd.getControls().iterator(); c.hasNext();) {
				PortControls pc = (PortControls) c.next();
				if (pc.isWaveControl()) {
					if (level != null) {
						pc.setVolume(level.intValue());
					}
					if (muted != null) {
						pc.setMute(muted.booleanValue());
					}
				}
			}
		}
	}

	/**
	 * These name lists are used by isRelevantPort, so they must be set before scanMixers runs.
	 */
	private MixerManager() {
		if (isLinux) {
			this.micNames = new String[] { "Capture", "Digital", "Mic" };
			this.speakerNames = new String[] { "Master", "Speaker",
					"Headphone" };
		} else {
			this.micNames = new String[] { "MICROPHONE" };
			this.speakerNames = new String[] { "SPEAKER" };
		}
		scanMixers();
	}

	/**
	 * Synchronized so that concurrent first calls build and scan only one instance.
	 */
	public static synchronized MixerManager getInstance() {
		if (instance == null) {
			instance = new MixerManager();
		}
		return instance;
	}

	/**
	 * True when any whitespace-separated word of the port name equals a listed name, ignoring
	 * case: on Linux "Front Mic" matches through "Mic".
	 */
	final boolean isRelevantPort(Port.Info info,
			boolean isSpeaker) {
		String[] tokens = info.getName().split("\\s");
		for (int i = 0, j = tokens.length; i < j; i++) {
			String token = tokens[i];
			String[] rel = isSpeaker ? this.speakerNames : this.micNames;
			int n = rel.length;
			for (int p = 0; p < n; p++) {
				if (rel[p].equalsIgnoreCase(token)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * On Linux, a port named exactly "Master" (playback) or "Capture" (capture) is relevant. Its
	 * compound members also fill the master set, and its compounds are left out of card.controls.
	 * Top-level volume, balance, mute and Select controls always go to the master set. Compounds
	 * of type "CD audio" are skipped.
	 */
	private void scanPort(SoundCard card, Mixer mixer,
			Port.Info info, boolean isCapture)
			throws LineUnavailableException {
		String portName = info.getName();
		System.out.println(portName);
		boolean relevant;
		if (isLinux) {
			relevant = ((!isCapture) && ("Master".equalsIgnoreCase(portName)))
					|| ((isCapture) && ("Capture".equalsIgnoreCase(portName)));
		} else {
			relevant = false;
		}
		Port line;
		card.lines.add(line = (Port) mixer.getLine(info));
		if (!line.isOpen()) {
			line.open();
		}
		PortControls masterTune = new PortControls(info, null, isCapture);
		for (Control c : line.getControls()) {
			System.out.println("*    " + c);
			if ((c instanceof CompoundControl)) {
				if (!c.getType().toString().equals("CD audio")) {
					PortControls controlTune = new PortControls(info, c.getType(),
							isCapture);
					if (!relevant) {
						card.getControls().add(controlTune);
					}
					for (Control sub : ((CompoundControl) c)
							.getMemberControls()) {
						System.out.println("*     - " + sub);
						if ((sub instanceof FloatControl)) {
							if (sub.getType().equals(FloatControl.Type.VOLUME)) {
								controlTune.volume = ((FloatControl) sub);
								if (relevant) {
									masterTune.volume = ((FloatControl) sub);
								}
							} else if (sub.getType().equals(
									FloatControl.Type.BALANCE)) {
								controlTune.balance = ((FloatControl) sub);
								if (relevant) {
									masterTune.balance = ((FloatControl) sub);
								}
							} else {
								controlTune.floatControls.add((FloatControl) sub);
								if (relevant) {
									masterTune.floatControls
											.add((FloatControl) sub);
								}
							}
						} else if ((sub instanceof BooleanControl)) {
							Control.Type type;
							String tname = (type = sub.getType()).toString();
							if (type.equals(BooleanControl.Type.MUTE)) {
								controlTune.mute = ((BooleanControl) sub);
								if (relevant) {
									masterTune.mute = ((BooleanControl) sub);
								}
							} else if ("Select".equals(tname)) {
								controlTune.select = ((BooleanControl) sub);
								if (relevant) {
									masterTune.select = ((BooleanControl) sub);
								}
							} else {
								controlTune.booleanControls
										.add((BooleanControl) sub);
								if (relevant) {
									masterTune.booleanControls
											.add((BooleanControl) sub);
								}
							}
						}
					}
				}
			} else if ((c instanceof BooleanControl)) {
				if (c.getType().equals(BooleanControl.Type.MUTE)) {
					masterTune.mute = ((BooleanControl) c);
				} else if ("Select".equals(c.getType().toString())) {
					masterTune.select = ((BooleanControl) c);
				}
			} else if ((c instanceof FloatControl)) {
				if (c.getType().equals(FloatControl.Type.VOLUME)) {
					masterTune.volume = ((FloatControl) c);
				} else if (c.getType().equals(FloatControl.Type.BALANCE)) {
					masterTune.balance = ((FloatControl) c);
				}
			}
		}
		// A master with none of the four controls is dropped, so the card keeps any earlier
		// master.
		if ((masterTune.volume == null) && (masterTune.balance == null)
				&& (masterTune.mute == null) && (masterTune.select == null)) {
			masterTune = null;
		}
		// The master goes to capture unless the port name is a speaker name, so off Linux
		// SPEAKER's master becomes playback. The flags must already be set; on Linux they come
		// from plughw mixers earlier in getMixerInfo order. A later port overwrites an earlier
		// master.
		if (masterTune != null) {
			if (card.hasCapture && !masterTune.isPlaybackRelevant()) {
				card.captureControls = masterTune;
			} else if (card.hasPlayback) {
				card.playbackControls = masterTune;
			}
		}
		System.out
				.println("*   -----> " + info + " maintune: " + masterTune);
	}

	private void scanMixers() {
		for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
			Mixer mixer = AudioSystem.getMixer(mixerInfo);
			SoundCard card;
			int cardIndex;
			if ((cardIndex = parseHwCard(mixerInfo)) != -1) {
				if (cards.get(cardIndex) != null) {
					card = (SoundCard) cards.get(cardIndex);
				} else {
					card = new SoundCard(cardIndex);
					cards.put(cardIndex, card);
				}
				card.mixerInfo = mixerInfo;
				card.lineSupported = mixer
						.isLineSupported(SoundCard.portLineInfo);
				if (card.lineSupported) {
					for (javax.sound.sampled.Line.Info info : mixer
							.getSourceLineInfo()) {
						Port.Info pi = (Port.Info) info;
						if (isRelevantPort(pi, false)) {
							try {
								// Off Linux, this must be set before scanPort, which reads the
								// flag.
								if ((!isLinux)
										&& (pi.equals(Port.Info.MICROPHONE))) {
									card.hasCapture = true;
								}
								scanPort(card, mixer, pi, true);
							} catch (LineUnavailableException ex) {
								System.out.println(ex);
							}
						}
					}
					for (javax.sound.sampled.Line.Info info : mixer
							.getTargetLineInfo()) {
						Port.Info pi = (Port.Info) info;
						if (isRelevantPort(pi, true)) {
							try {
								if ((!isLinux)
										&& (pi.equals(Port.Info.SPEAKER))) {
									card.hasPlayback = true;
								}
								scanPort(card, mixer, pi, false);
							} catch (LineUnavailableException ex) {
								System.out.println(ex);
							}
						}
					}
				}
			} else {
				int[] ids;
				if ((ids = parsePlughwIds(mixerInfo)) != null) {
					int cardNumber;
					if (cards.get(cardNumber = ids[0]) != null) {
						card = (SoundCard) cards.get(cardNumber);
					} else {
						card = new SoundCard(cardNumber);
						cards.put(cardNumber, card);
					}
					card.devices.put(Integer.valueOf(ids[1]), mixerInfo);
					if (mixer.isLineSupported(SoundCard.sourceLineInfo)) {
						card.playbackDevices.add(mixerInfo);
						card.hasPlayback = true;
					}
					if (mixer.isLineSupported(SoundCard.targetLineInfo)) {
						card.captureDevices.add(mixerInfo);
						card.hasCapture = true;
					}
				}
			}
		}
		// A card can be in both lists; the maps key it by mixerInfo, which is null for plughw-only
		// cards.
		for (Iterator it = cards.values().iterator(); it.hasNext();) {
			SoundCard cd = (SoundCard) it.next();
			if (cd.hasCapture) {
				captureByMixer.put(cd.mixerInfo, cd);
				captureCards.add(cd);
			}
			if (cd.hasPlayback) {
				playbackByMixer.put(cd.mixerInfo, cd);
				playbackCards.add(cd);
			}
		}
	}
}
