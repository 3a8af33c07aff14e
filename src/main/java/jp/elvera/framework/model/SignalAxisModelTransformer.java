/*
 * Builds the axis model for one signal kind of a series from the measured signal values and an
 * optional per-series properties file. createAxisModel first loads the "<kind>.axis"
 * configuration. scanSignalRange then stores the smallest and largest finite value in two fields
 * that createAxisModel reads right afterwards, so calls must not overlap. Both a log axis and a
 * linear axis are built, each falling back to fixed settings when its keys hold bad values. They
 * are returned together with the chosen scale.
 */
package jp.elvera.framework.model;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.logging.Level;

import jp.elvera.framework.io.IOUtils;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;
import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

class SignalAxisModelTransformer implements Transformer {

	/**
	 * Supplies the series whose signals and settings folder are used; its series may be null.
	 */
	final SignalAxisMap axisMap;

	/**
	 * Written by scanSignalRange and read by createAxisModel within the same call.
	 */
	private float minSignal;
	private float maxSignal;

	SignalAxisModelTransformer(SignalAxisMap signalAxisMap) {
		Objects.requireNonNull(signalAxisMap);
		this.axisMap = signalAxisMap;
	}

	/**
	 * 軸範囲の初期値を算出するためのシグナルの最小値・最大値を取得します。
	 * これらの値は変数に格納されます。
	 */
	private void scanSignalRange(SignalKind kind) {
		// With no series the two fields keep the values left by the previous call, or 0 on the
		// first one.
		if (axisMap.series == null) {
			return;
		}

		// Starts from the opposite extremes. If no value qualifies, they stay there, which
		// createAxisModel detects.
		maxSignal = -Float.MAX_VALUE;
		minSignal = Float.MAX_VALUE;
		ISampleSignalMap signalMap = axisMap.series.getSampleSignalMap();

		int sampleNum = signalMap.getSampleIDList().size();
		int measurementNum = signalMap.getMeasurementIDList().size();
		for (int si = 0; si < sampleNum; si++) {
			for (int mi = 0; mi < measurementNum; mi++) {
				ISignal signal = signalMap.getSignal(mi, si);
				if (signal == null) {
					continue;
				}

				float sig = signal.get(kind);
				// NaN and infinities are skipped; an infinite value would give an endless axis.
				if (!Float.isFinite(sig)) {
					continue;
				}

				maxSignal = Math.max(maxSignal, sig);
				minSignal = Math.min(minSignal, sig);
			}
		}

	}

	/**
	 * Takes the larger magnitude of the two bounds and returns the power of ten at or below it,
	 * times 5 when the value exceeds five times that power. For -3 and 780 the power is 100, which
	 * becomes 500; for 0 and 1 it is 1. When both are 0 the logarithm is negative infinity and the
	 * step is 0.
	 */
	private float niceStep(float min, float max) {
		min = Math.abs(min);
		max = Math.abs(max);
		float value = Math.max(min, max);
		double pow = Math.pow(10, Math.floor(Math.log10(value)));
		if (value > pow * 5) {
			pow *= 5;
		}
		return (float) pow;
	}

	public SignalAxisModel createAxisModel(SignalKind kind) {
		// A null kind throws NullPointerException through Validate.
		Validate.notNull(kind, "input is null");

		Configuration config = loadConfiguration(kind);

		scanSignalRange(kind);
		// With no finite value of the kind, the range falls back to 0 to 1.
		if (minSignal == Float.MAX_VALUE) {
			// DO NOT HAVE VALID VALUE
			minSignal = 0f;
			maxSignal = 1f;
		}

		// Intermediate signals default to a log axis when there is no series or the data has log
		// base NONE. Processed signals default to linear, and the raw and reserved kinds default
		// to log.
		boolean defaultLogScale = kind == SignalKind.INTERMEDIATE_SIGNAL
				? axisMap.series == null || axisMap.series.getSampleSignalMap().getLogBase(kind) == ISampleSignalMap.LogBase.NONE
				: kind != SignalKind.PROCESSED_SIGNAL;
		boolean logScale = defaultLogScale;
		try {
			// A value that is not a boolean keeps the default and is logged.
			logScale = config.getBoolean("log", defaultLogScale);
		} catch (ConversionException e) {
			SignalAxisMap.logger.log(Level.WARNING,
					"Failed to read the axis scale from series.settings. The default value is used instead", e);
		}

		LogAxisModel logAxis = null;
		LinearAxisModel linearAxis = null;
		final String[] TYPES = { "log", "linear" };
		// Both axis types are always built, each from its own "log" or "linear" key subset.
		for (String type : TYPES) {
			Configuration subset = config.subset(type);

			boolean maxUsed = true;
			boolean minUsed = true;
			float scopeMin = Float.NaN;
			float scopeMax = Float.NaN;
			boolean minorTicksEnabled = true;
			// A conversion error on these shared keys is held and rethrown inside the
			// type-specific try, so that axis type takes its fixed fallback while the other type
			// is unaffected.
			ConversionException readError = null;
			try {
				maxUsed = subset.getBoolean("maxUsed", true);
				minUsed = subset.getBoolean("minUsed", true);

				scopeMin = subset.getFloat("scopeMin", Float.NaN);
				scopeMax = subset.getFloat("scopeMax", Float.NaN);
				minorTicksEnabled = subset.getBoolean("minorTicksEnabled", true);
			} catch (ConversionException e) {
				readError = e;
			}

			float min = minSignal;
			float max = maxSignal;
			// A scope is applied only when both scopeMin and scopeMax are set; one alone is
			// ignored.
			boolean useScopedRange = !Float.isNaN(scopeMin) && !Float.isNaN(scopeMax);

			if ("log".equals(type)) {
				try {
					if (readError != null) {
						throw readError;
					}
					float majorTicksInterval = subset.getFloat("majorTicksInterval", 10);
					float minorTicksInterval = subset.getFloat("minorTicksInterval", 1);

					LogAxisModel.Builder builder = new LogAxisModel.Builder(Range.between(min, max))
							.maxUsed(maxUsed)
							.minUsed(minUsed)
							.minorTicksEnabled(minorTicksEnabled)
							.majorTicksInterval(majorTicksInterval)
							.minorTicksInterval(minorTicksInterval);
					if (useScopedRange) {
						builder.scope(Range.between(scopeMin, scopeMax));
					}
					logAxis = builder.build();
				} catch (IllegalArgumentException | ConversionException e) {
					// An IllegalArgumentException thrown while building also leads to this
					// fallback, which keeps the scanned range but drops any scope.
					SignalAxisMap.logger.log(Level.WARNING,
							"Failed to create axis model from series.settings. The default value is used instead", e);
					logAxis = new LogAxisModel.Builder(Range.between(min, max))
							.maxUsed(true)
							.minUsed(true)
							.minorTicksEnabled(true)
							.majorTicksInterval(10)
							.minorTicksInterval(1)
							.build();
				}
			} else {
				try {
					if (readError != null) {
						throw readError;
					}
					// The default major interval is niceStep of the range and the minor one is
					// half of it; for 0 to 1 that gives 1 and 0.5.
					float step = niceStep(min, max);
					float majorTicksInterval = subset.getFloat("majorTicksInterval", step);
					float minorTicksInterval = subset.getFloat("minorTicksInterval", step / 2);

					LinearAxisModel.Builder builder = new LinearAxisModel.Builder(Range.between(min, max))
							.maxUsed(maxUsed)
							.minUsed(minUsed)
							.minorTicksEnabled(minorTicksEnabled)
							.majorTicksInterval(majorTicksInterval)
							.minorTicksInterval(minorTicksInterval);
					if (useScopedRange) {
						builder.scope(Range.between(scopeMin, scopeMax));
					}
					linearAxis = builder.build();
				} catch (IllegalArgumentException | ConversionException e) {
					SignalAxisMap.logger.log(Level.WARNING,
							"Failed to create axis model from series.settings. The default value is used instead", e);
					// Unlike the configured path, this fallback uses fixed intervals of 10000 and
					// 5000 instead of niceStep.
					linearAxis = new LinearAxisModel.Builder(Range.between(min, max))
							.maxUsed(true)
							.minUsed(true)
							.minorTicksEnabled(true)
							.majorTicksInterval(10000)
							.minorTicksInterval(5000)
							.build();
				}
			}

		}
		return new SignalAxisModel(linearAxis, logAxis, logScale, kind);
	}


	/**
	 * No series, or a missing or unreadable file, yields an empty configuration, so every getter
	 * returns its default. Nothing is written back.
	 */
	private Configuration loadConfiguration(SignalKind kind) {
		// For example, PROCESSED_SIGNAL reads series.settings in the series' folder under
		// IOUtils.FOLDER_SERIES, while INTERMEDIATE_SIGNAL reads intermediate-axis.settings.
		Path path = axisMap.series == null ? null : Paths.get(IOUtils.FOLDER_SERIES, axisMap.series.getID(),
				kind == SignalKind.INTERMEDIATE_SIGNAL ? "intermediate-axis.settings" : "series.settings");
		PropertiesConfiguration root;

		if (path != null && Files.exists(path)) {
			FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new Configurations()
					.propertiesBuilder(path.toString());

			try {
				root = builder.getConfiguration();
			} catch (ConfigurationException e) {
				SignalAxisMap.logger.log(Level.WARNING, "Failed to read configuration.", e);
				root = new PropertiesConfiguration();
			}
		} else {
			root = new PropertiesConfiguration();
		}

		// The kind becomes its label here, so keys look like "Processed Signal.axis.log.maxUsed".
		return root.subset(kind + ".axis");
	}

	@Override
	public Object transform(Object input) {
		// An input that is not a SignalKind throws ClassCastException.
		return createAxisModel((SignalKind) input);
	}

}
