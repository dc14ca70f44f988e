/*
 * Collects one timing measurement per POSITION together with the calibre settings (lift angle,
 * beats per hour) and combines them into summary figures. addMeasurement and addListMeasurement
 * derive the beat period from the current beats per hour, build a Measurement that fits its ticks
 * and averages its amplitudes at once, and store it under its position. The summary methods read
 * each stored Measurement through getRateErr or getRateErrAlt, chosen by the alg flag. Weight sets
 * per wearing mode come from static code shared by every instance.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.ent.WeightsManager.PORT_MODE;

import java.io.File;
import java.util.HashMap;

import unnamed.LinearTrend;

/*
 * Stocke et calcule les informations des lectures.
 * Gère les lectures.
 * Stocke les réglages du calibre.
 */

public final class Timegraph {

	private Calibre calibre = new Calibre();
	private double range = 600.0;
	private double rateSpread = 10.0;
	private double beatSpread = 10.0;
	public final double getRateSpread() {
		return rateSpread;
	}

	public final double getBeatSpread() {
		return beatSpread;
	}

	public final Calibre getCalibre() {
		return calibre;
	}

	/**
	 * Cached results of getRateResult: slot 1 for alg true, slot 0 for false. A null slot means
	 * either not computed yet or no rate available.
	 */
	private Double[] maxAbsCache = new Double[2];
	private WeightSet weights = new WeightSet();
	/**
	 * Raw map from POSITION to Measurement, or to null after clearMeasurement; every reader casts
	 * the value back to Measurement.
	 */
	private HashMap measurements = new HashMap(POSITION.values().length);
	
	/**
	 * A new timegraph starts with a 52.0 lift angle and the beat rate from Config.defaultBeatRate,
	 * so the beat period used by the first added measurement is defined.
	 */
	public Timegraph() {
		calibre.setLiftAngle(52.0);
		calibre.setBeatsPerHour(Config.defaultBeatRate);
	}
	
	public final Measurement getMeasurement(POSITION position) {
		return (position != null) ? (Measurement)measurements.get(position) : null;
	}

	public final Measurement addMeasurement(POSITION position, double[] leftTicks, double[] rightTicks, double[] amplitudes, double liftAngle, Chronogram chronogram) {
		// Beat period in milliseconds: at 28800 beats per hour, 28800 / 3600 = 8 beats per second,
		// so 1000 / 8 = 125 ms.
		double beatPeriodMs = 1000. / getBeatsPerSecond();
		Measurement instance = new Measurement(beatPeriodMs, leftTicks, rightTicks, amplitudes, liftAngle, chronogram);
		measurements.put(position, instance);
		// A fresh cache array drops both cached maxima, so getRateResult recomputes with the new
		// measurement included.
		maxAbsCache = new Double[2];
		return instance;
	}

	public final Measurement addListMeasurement(POSITION position, DoubleList leftTicks, DoubleList rightTicks, DoubleList amplitudes) {
		double beatPeriodMs = 1000. / getBeatsPerSecond();
		// Uses the calibre's current lift angle; the list contents are read once here and the
		// arrays are not kept by the measurement.
		ListMeasurement instance = new ListMeasurement(beatPeriodMs, leftTicks, rightTicks, amplitudes, getLiftAngle());
		measurements.put(position, instance);
		maxAbsCache = new Double[2];
		return instance;
	}

	/*
	 * Retourne (et garde en cache, par algorithme, jusqu'au prochain ajout ou effacement d'une lecture)
	 * la plus grande valeur absolue des marches des lectures.
	 */
	public final Double getRateResult(boolean alg) {
		// Rates of -7.2 and 5.0 give 7.2: the value with the largest magnitude wins, and only its
		// absolute value is cached. When no position has a rate, nothing is cached and the scan
		// repeats on the next call.
		if (maxAbsCache[alg ? 1 : 0] == null) {
			Double valueMax = null;
			for (POSITION position : POSITION.values()) {
				Measurement measurement = (Measurement) measurements.get(position);
				Double v = (measurement == null) ? null : alg ? measurement.getRateErr() : measurement.getRateErrAlt();
				if (v != null && (valueMax == null || Math.abs(v) > Math.abs(valueMax))) {
					valueMax = v;
				}
			}
			if (valueMax != null) {
				maxAbsCache[alg ? 1 : 0] = Math.abs(valueMax);
			}
		}
		return maxAbsCache[alg ? 1 : 0];
	}
	
	/**
	 * Reads this instance's own weights, which are separate from the static per-mode sets.
	 */
	public final Double getWeight(POSITION position) {
		return weights.getEntry(position).getWeight();
	}
	
	public final void setWeight(POSITION position, Double weight) {
		weights.getEntry(position).setWeight(weight);
	}

	/*
	 * Calcule l'écart entre les marches maximale et minimale des positions.
	 */
	public final Double getRateError(boolean alg) {
		// Spread between the highest and lowest rate: 3.0 and -2.5 give 5.5. A single measured
		// position gives 0.0, and none gives null.
		POSITION[] values = POSITION.values();
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		boolean undefined = true;
		for (POSITION position : values) {
			Measurement measurement = (Measurement) measurements.get(position);
			Double v = (measurement == null) ? null : alg ? measurement.getRateErr() : measurement.getRateErrAlt();
			if (v != null) {
				if (v < min) {
					min = v;
				}
				if (v > max) {
					max = v;
				}
				undefined = false;
			}
		}
		return undefined ? null : new Double(max - min);
	}
	
	/*
	 * Calcule la moyenne pondérée des marches, arrondie au dixième.
	 */
	public final Double getAverageRate(boolean alg) {
		// Only positions with a rate contribute. Rates 5.0 with weight 4 and 2.0 with weight 1
		// give (20 + 2) / 5 = 4.4.
		double r = 0.0;
		double weightSum = 0.0;
		boolean undefined = true;
		for (POSITION position : POSITION.values()) {
			Measurement measurement = (Measurement) measurements.get(position);
			Double rate = (measurement == null) ? null : alg ? measurement.getRateErr() : measurement.getRateErrAlt();
			double w = weights.getEntry(position).getWeight();
			if (rate != null) {
				r += w * rate;
				weightSum += w;
				undefined = false;
			}
		}
		if (undefined) {
			return null;
		}
		// If every contributing weight is zero, the result is 0.0 even though rates exist.
		if (weightSum != 0.0) {
			r /= weightSum;
		} else {
			r = 0.0;
		}
		// Math.rint rounds halves to even, so 4.25 becomes 42.5, then 42, then 4.2.
		return new Double(Math.rint(r * 10.0) / 10.0);
	}
	
	/*
	 * Calcule la durée totale d'acquisition des positions mesurées, en secondes.
	 */
	public final Integer getAcqTime() {
		// Sums the per-position times in milliseconds, then converts to whole seconds: 30000 +
		// 29875 = 59875 ms, and 59.875 rounds to 60.
		Double total = null;
		for (POSITION position : POSITION.values()) {
			Measurement measurement = (Measurement) measurements.get(position);
			if (measurement != null && measurement.getAcqTime() != null) {
				total = (total == null ? 0.0 : total) + measurement.getAcqTime();
			}
		}
		return total == null ? null : (int) Math.rint(total / 1000);
	}

	/*
	 * Calcule l'écart entre les amplitudes maximale et minimale des positions.
	 */
	public final Integer getAmplitudeRange() {
		// Null unless at least one position has an amplitude; a single one gives 0.
		Integer amplitudeMin = null;
		Integer amplitudeMax = null;
		for (POSITION position : POSITION.values()) {
			Measurement measurement = (Measurement) measurements.get(position);
			Integer amplitude = (measurement == null) ? null : measurement.getAmplitude();
			if (amplitude != null) {
				if (amplitudeMin == null || amplitude < amplitudeMin) {
					amplitudeMin = amplitude;
				}
				if (amplitudeMax == null || amplitude > amplitudeMax) {
					amplitudeMax = amplitude;
				}
			}
		}
		if (amplitudeMin != null && amplitudeMax != null) {
			return new Integer(amplitudeMax - amplitudeMin);
		}
		return null;
	}
	
	/*
	 * Retourne l'angle du calibre.
	 */
	public final double getLiftAngle() {
		return calibre.getLiftAngle();
	}
	
	/*
	 * Applique un angle au calibre.
	 */
	public final void setLiftAngle(double liftAngle) {
		calibre.setLiftAngle(liftAngle);
	}
	
	/*
	 * Retourne la fréquence du calibre en alternance par heure.
	 */
	public final double getBeatsPerHour() {
		return calibre.getBeatsPerHour();
	}
	
	/*
	 * Applique une fréquence au calibre en alternance par heure.
	 */
	public final void setBeatsPerHour(double beatsPerHour) {
		calibre.setBeatsPerHour(beatsPerHour);
	}
	
	/*
	 * Retourne la fréquence du calibre en alternance par seconde.
	 */
	public final double getBeatsPerSecond() {
		// 28800 beats per hour / 3600 = 8 beats per second.
		return getBeatsPerHour() / 3600.0;
	}
	
	/*
	 * Retourne la plage.
	 */
	public final double getRange() {
		return range;
	}
	
	/*
	 * Définit une plage donnée.
	 */
	public final void setRange(double newRange) {
		range = newRange;
	}
	
	/*
	 * Efface la mesure de la position donnée.
	 */
	public final void clearMeasurement(POSITION position) {
		// Stores null instead of removing the key; getMeasurement and the summary loops treat both
		// the same way.
		measurements.put(position, null);
		maxAbsCache = new Double[2];
	}
	
	public final WeightSet getWeights() {
		return weights;
	}
	
	/**
	 * Static and shared by all timegraphs, one slot per PORT_MODE ordinal. In the shown code only
	 * setManualWeight stores a set into it.
	 */
	private static WeightSet[] weightsByMode = new WeightSet[PORT_MODE.values().length];

	/**
	 * On first use this builds the manual set (4.0 everywhere) and stores it, so later edits and
	 * later getWeightsForMode(PORT_MANUEL) calls see the same object.
	 */
	public static void setManualWeight(POSITION position, double value) {
		WeightSet weighs = weightsByMode[PORT_MODE.PORT_MANUEL.ordinal()];
		if (weighs == null) {
			weighs = getWeightsForMode(PORT_MODE.PORT_MANUEL);
			weightsByMode[PORT_MODE.PORT_MANUEL.ordinal()] = weighs;
		}
		if (weighs != null) {
			weighs.getEntry(position).setWeight(value);
		}
	}

	/*
	 * Retourne les poids des mesures en fonction du mode de port.
	 */
	public static WeightSet getWeightsForMode(PORT_MODE mode) {
		// Returns the stored set when its slot is filled. Otherwise it builds a new set without
		// storing it, so each call for such a mode returns a fresh object, and edits to it are not
		// seen by later calls. Positions not named below keep the Weight default of 4.0.
		if (weightsByMode == null) {
			weightsByMode = new WeightSet[PORT_MODE.values().length];
		}
		WeightSet weigths = weightsByMode[mode.ordinal()];
		switch (mode) {
		// Equal weights make getAverageRate a plain mean of the measured positions.
		case PORT_MANUEL:
		case PORT_INDIFFERENT:
			if (weigths == null) {
				weigths = new WeightSet();
				weigths.getEntry(POSITION.HF).setWeight(4.0);
				weigths.getEntry(POSITION.HC).setWeight(4.0);
				weigths.getEntry(POSITION.H3).setWeight(4.0);
				weigths.getEntry(POSITION.H6).setWeight(4.0);
				weigths.getEntry(POSITION.H9).setWeight(4.0);
				weigths.getEntry(POSITION.H21).setWeight(4.0);
			}
			break;
		// With PORT_DROIT, HC and H3 at 9.0 each count nine times as much as HF or H21 at 1.0 in
		// the weighted average.
		case PORT_DROIT:
			if (weigths == null) {
				weigths = new WeightSet();
				weigths.getEntry(POSITION.HF).setWeight(1.0);
				weigths.getEntry(POSITION.HC).setWeight(9.0);
				weigths.getEntry(POSITION.H3).setWeight(9.0);
				weigths.getEntry(POSITION.H6).setWeight(2.0);
				weigths.getEntry(POSITION.H9).setWeight(2.0);
				weigths.getEntry(POSITION.H21).setWeight(1.0);
			}
			break;
		case PORT_DROIT_DESSOUS:
			if (weigths == null) {
				weigths = new WeightSet();
				weigths.getEntry(POSITION.HF).setWeight(9.0);
				weigths.getEntry(POSITION.HC).setWeight(1.0);
				weigths.getEntry(POSITION.H3).setWeight(1.0);
				weigths.getEntry(POSITION.H6).setWeight(2.0);
				weigths.getEntry(POSITION.H9).setWeight(2.0);
				weigths.getEntry(POSITION.H21).setWeight(9.0);
			}
			break;
		case PORT_GAUCHE:
			if (weigths == null) {
				weigths = new WeightSet();
				weigths.getEntry(POSITION.HF).setWeight(1.0);
				weigths.getEntry(POSITION.HC).setWeight(9.0);
				weigths.getEntry(POSITION.H3).setWeight(2.0);
				weigths.getEntry(POSITION.H6).setWeight(2.0);
				weigths.getEntry(POSITION.H9).setWeight(9.0);
				weigths.getEntry(POSITION.H21).setWeight(1.0);
			}
			break;
		case PORT_GAUCHE_DESSOUS:
			if (weigths == null) {
				weigths = new WeightSet();
				weigths.getEntry(POSITION.HF).setWeight(9.0);
				weigths.getEntry(POSITION.HC).setWeight(1.0);
				weigths.getEntry(POSITION.H3).setWeight(2.0);
				weigths.getEntry(POSITION.H6).setWeight(2.0);
				weigths.getEntry(POSITION.H9).setWeight(1.0);
				weigths.getEntry(POSITION.H21).setWeight(9.0);
			}
			break;
		case PORT_MONTRE_POCHE:
			if (weigths == null) {
				weigths = new WeightSet();
				// Zero weights drop HF and H6 from the weighted average even when they were
				// measured.
				weigths.getEntry(POSITION.HF).setWeight(0.0);
				weigths.getEntry(POSITION.HC).setWeight(9.0);
				weigths.getEntry(POSITION.H3).setWeight(3.0);
				weigths.getEntry(POSITION.H6).setWeight(0.0);
				weigths.getEntry(POSITION.H9).setWeight(3.0);
				weigths.getEntry(POSITION.H21).setWeight(9.0);
			}
			break;
		}
		return weigths;
	}

	/*
	 * Représente une lecture sur un chronographe.
	 */
	public class Measurement {
		
		/**
		 * Protected so the ListMeasurement constructor can set it before calling computeRates,
		 * which reads it.
		 */
		protected double beatPeriodMs;
		
		private double[] leftTicks;
		private double[] rightTicks;

		/**
		 * Null until fitted. An invalid fit is still kept, so the lazy compute methods do not
		 * refit it, and the matching rate stays null.
		 */
		private LinearTrend leftFit;
		private LinearTrend rightFit;
		private double liftAngle = 52.0;
		
		private Double acqTime;
		private Double refTime;
		private Double rateErr;
		private Double rateErrAlt;
		private Double beatErr;
		private Double beatErrAlt;
		private Integer amplitude;
		/**
		 * Ranges from 0 to 1, derived from the filtered amplitude spread; isAmplitudeOk compares
		 * it to 0.5.
		 */
		private double amplitudeQuality;
		/**
		 * True when the amplitude samples are not all equal.
		 */
		private boolean hasDeviation;
		
		private File file;
		private int startIndex;
		private int count;
		private double offset;
		private double qualityA;
		private double qualityB;
		private Chronogram chronogram;

		public final double getLiftAngle() {
			return liftAngle;
		}
		
		/*
		 * Calcule le taux de marche et l'amplitude.
		 */
		protected final void computeRates(int startIndex, double[] leftTicks, double[] rightTicks, int count, double[] amplitudes, int length) {
			// Stores the start index and count first, because computeRate reuses them for lazy
			// refits.
			this.startIndex = startIndex;
			this.count = count;
			
			if (leftTicks != null && count != 0) {
				// Covers count - 1 beat intervals: 125 ms × (241 - 1) = 30000 ms.
				this.refTime = (new Double(beatPeriodMs * (count - 1)));
				this.acqTime = refTime;
				LogMessage.debug("acqTime(ms)=" + acqTime);
				LogMessage.debug("refTime(ms)=" + refTime);
				// The fit gets the beat period in seconds and reads count ticks starting at
				// startIndex.
				leftFit = LinearTrend.fit(beatPeriodMs / 1000.0, leftTicks, count, startIndex);
				if (LinearTrend.isValid(leftFit)) {
					// 86.4 is 86400 / 1000, matching the s/j label logged below: a slope of 0.5
					// gives 43.2.
					rateErr = new Double(86.4 * leftFit.getSlope());
					beatErr = new Double(Math.abs(leftFit.getDiscrepancy()));
					LogMessage.debug("rateErr(s/j)=" + rateErr + " beatErr(ms)=" + beatErr);
				}
				rightFit = LinearTrend.fit(beatPeriodMs / 1000.0, rightTicks, count, startIndex);
				if (LinearTrend.isValid(rightFit)) {
					rateErrAlt = new Double(86.4 * rightFit.getSlope());
					beatErrAlt = new Double(Math.abs(rightFit.getDiscrepancy()));
					LogMessage.debug("rateErr(s/j)=" + rateErrAlt + " beatErr(ms)=" + beatErrAlt);
				}
			}
			// Calcul l'amplitude.
			amplitude = null;
			// Stays 1.0 when amplitudes are missing or fewer than 4 samples remain, so
			// isAmplitudeOk is true while amplitude is null.
			amplitudeQuality = 1.0;
			if (amplitudes != null) {
				// Clips the requested length to the samples available after startIndex.
				if (length > amplitudes.length - startIndex) {
					length = amplitudes.length - startIndex;
				}
				if (length >= 4) {
					double sum = 0.0;
					double sumS = 0.0;
					for (int i = 0; i < length; i++) {
						double amplitudeMs = amplitudes[startIndex + i];
						sum += amplitudeMs;
						sumS += amplitudeMs * amplitudeMs;
					}
					double mean = sum / length;
					// The variance is computed as the mean of squares minus the square of the
					// mean; Math.abs keeps tiny negative rounding results out of sqrt.
					double sd = Math.sqrt(Math.abs(sumS / length - mean * mean));
					if (!Double.isNaN(sd)) {
						hasDeviation = sd != 0.0;
						// Keeps only samples within 1.5 standard deviations of the mean. When sd
						// is 0, every sample equals the mean and all are kept.
						double s = sd * 1.5;
						double acp = mean;
						sum = 0.0;
						sumS = 0.0;
						int j = 0;
						for (int i = 0; i < length; i++) {
							double d = amplitudes[startIndex + i];
							if (Math.abs(d - mean) <= s) {
								sum += d;
								sumS += d * d;
								j++;
							}
						}
						if (j != 0) {
							acp = sum / j;
							sd = Math.sqrt(Math.abs(sumS / j - acp * acp));
						}
						double thetaMax;
						// getBeatsPerHour here is Measurement's own, derived from beatPeriodMs,
						// and liftAngle is this measurement's field. Example: 3600 × 52 / π /
						// 28800 / (8 / 1000) ≈ 258.6, which rounds to 259.
						if (!Double.isNaN(thetaMax = 3600. * liftAngle / Math.PI / getBeatsPerHour() / (acp / 1000.))) {
							amplitude = new Integer((int) Math.rint(thetaMax));
							// Mean 8 ms with sd 1 ms gives (8 - 1) / 8 = 0.875; an sd above the
							// mean would go negative and is clamped to 0.
							amplitudeQuality = (acp - sd) / acp;
							if (amplitudeQuality < 0.0) {
								amplitudeQuality = 0.0;
							}
							// Values outside 0 to 360 discard the amplitude but leave the computed
							// quality.
							if (thetaMax < 0.0 || thetaMax > 360.0) {
								amplitude = null;
							}
						} else {
							amplitude = null;
							amplitudeQuality = 0.0;
						}
						LogMessage.debug("thetaMax=" + thetaMax);
					} else {
						amplitudeQuality = 1.0;
					}
				}
				LogMessage.debug("amplitude=" + amplitude + " qualité tAC=" + amplitudeQuality);
			}
		}
		
		Measurement(double beatPeriodMs, double[] leftTicks, double[] rightTicks, double[] amplitudes, double liftAngle, Chronogram chronogram) {
			// Both leftTicks and amplitudes must be non-null here, because their lengths are read
			// to cover the whole arrays.
			this(liftAngle);
			this.chronogram = chronogram;
			this.beatPeriodMs = beatPeriodMs;
			this.leftTicks = leftTicks;
			this.rightTicks = rightTicks;
			computeRates(0, leftTicks, rightTicks, this.leftTicks.length, amplitudes, amplitudes.length);
		}

		/**
		 * Sets only the lift angle; the caller must set beatPeriodMs and call computeRates itself.
		 */
		protected Measurement(double liftAngle) {
			this.liftAngle = liftAngle;
		}

		public final double[] getLeftTicks() {
			return leftTicks;
		}
		
		public final double[] getRightTicks() {
			return rightTicks;
		}
		
		public final Double getAcqTime() {
			return acqTime;
		}
		
		/**
		 * Fits only when no fit is stored yet, and sets rateErr and beatErr only for a valid fit.
		 */
		private LinearTrend computeRateA() {
			if (leftFit == null) {
				leftFit = computeRate(leftTicks);
				if (LinearTrend.isValid(leftFit)) {
					rateErr = new Double(86.4 * leftFit.getSlope());
					beatErr = new Double(Math.abs(leftFit.getDiscrepancy()));
					LogMessage.debug("rateErr(s/j)=" + rateErr + " beatErr(ms)=" + beatErr);
				}
			}
			return leftFit;
		}
		
		private LinearTrend computeRateB() {
			if (rightFit == null) {
				rightFit = computeRate(rightTicks);
				if (LinearTrend.isValid(rightFit)) {
					rateErrAlt = new Double(86.4 * rightFit.getSlope());
					beatErrAlt = new Double(Math.abs(rightFit.getDiscrepancy()));
					LogMessage.debug("rateErr(s/j)=" + rateErrAlt + " beatErr(ms)=" + beatErrAlt);
				}
			}
			return rightFit;
		}
		
		/**
		 * Reads the count and startIndex stored by computeRates. For a ListMeasurement the tick
		 * fields stay null, so this returns null.
		 */
		private LinearTrend computeRate(double[] values) {
			LinearTrend fit = null;
			if (values != null && count != 0) {
				refTime = (new Double(beatPeriodMs * (count - 1)));
				acqTime = refTime;
				LogMessage.debug("acqTime(ms)=" + acqTime + " refTime(ms)=" + refTime);
				fit = LinearTrend.fit(beatPeriodMs / 1000.0, values, count, startIndex);
			}
			return fit;
		}
		
		/**
		 * Retries the lazy fit on each call while rateErr is null.
		 */
		public final Double getRateErr() {
			if (rateErr == null) {
				computeRateA();
			}
			return rateErr;
		}

		public final Double getRateErrAlt() {
			if (rateErrAlt == null) {
				computeRateB();
			}
			return rateErrAlt;
		}

		public final Integer getAmplitude() {
			return amplitude;
		}

		public final LinearTrend getRateResult(boolean alg) {
			return alg ? computeRateA() : computeRateB();
		}
		
		public final Double getRateError(boolean alg) {
			return alg ? getRateErr() : getRateErrAlt();
		}
		
		/**
		 * Beat error is the absolute discrepancy of the chosen fit, computed lazily like the
		 * rates.
		 */
		public final Double getBeatError(boolean alg) {
			if (alg) {
				if (beatErr == null) {
					computeRateA();
				}
				return beatErr;
			}
			if (beatErrAlt == null) {
				computeRateB();
			}
			return beatErrAlt;
		}

		public final double getPeriodSeconds() {
			return beatPeriodMs / 1000.0;
		}
		
		/**
		 * 3.6e6 ms per hour / 125 ms = 28800 beats per hour.
		 */
		public final double getBeatsPerHour() {
			return 3.6E06 / beatPeriodMs;
		}
		
		public final File getFile() {
			return file;
		}
		
		public final void setFile(File filePath) {
			file = filePath;
		}
		
		public final double getOffset() {
			return offset;
		}
		
		public final void setOffset(double ms) {
			this.offset = ms;
		}

		public final double getQuality(boolean alg) {
			return alg ? qualityA : qualityB;
		}
		
		public final void setQualityPair(double quality, double qualityAlt) {
			qualityA = quality;
			qualityB = qualityAlt;
		}

		public final Chronogram getChronogram() {
			return chronogram;
		}
		
		public final boolean isAmplitudeOk() {
			// True when the filtered standard deviation is below half of the filtered mean
			// amplitude, or when quality kept its default of 1.0.
			return amplitudeQuality > 0.5 ? true : false;
		}

		public final boolean isVariable() {
			return hasDeviation;
		}
	}
	
	/*
	 * Coquille pour le taux de marche et l'amplitude sur une liste de mesures.
	 */
	public final class ListMeasurement extends Measurement {
		
		ListMeasurement(double beatPeriodMs, DoubleList onTicks, DoubleList offTicks, DoubleList amplitudes, double liftAngle) {
			super(liftAngle);
			this.beatPeriodMs = beatPeriodMs;
			// Les tableaux ne sont pas conservés ; lecture synchronisée sur la liste des amplitudes.
			synchronized (amplitudes) {
				// The off-tick array is read with the on-tick offset and size, and the amplitude
				// list's size is clipped against its array from that same offset.
				computeRates(onTicks.getInternalOffset(),
					onTicks.getInternalArray(),
					offTicks.getInternalArray(),
					onTicks.size(),
					amplitudes.getInternalArray(),
					amplitudes.size());
			}
		}
	}
}
