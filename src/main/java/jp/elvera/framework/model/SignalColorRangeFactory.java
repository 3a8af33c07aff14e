/*
 * Builds the color range for one signal kind of a series, first from the series' settings file and
 * otherwise from the preference colors and fixed value bounds. createColorRange asks loadSettings
 * for the '<kind>.colorRange' subset of that file. An empty subset, or a bad value while the range
 * is being built, sends it to createDefaultColorRange. Whether the values count as log data
 * decides both the value bounds and the scale type, and both paths use the same rule. transform
 * lets the factory act as a Transformer by casting its input to SignalKind.
 */
package jp.elvera.framework.model;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.logging.Level;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;
import org.apache.commons.lang3.Validate;

/**
 * マップに正確なカラールールがなかった場合に新しいカラールールを生成したり、
 * 以前のシリーズ設定で設定されたカラールールがある場合にそれを復元する機能を提供します。
 */
//signal と intermediate で値と色のパターンを持つ.
//intermediate の場合は lower, upper, anchor の色を individualに設定できる.
class SignalColorRangeFactory implements Transformer
{
	/**
	 * The owning map supplies the series id for the settings path and tells whether intermediate
	 * values are log data.
	 */
	final SignalColorRangeMap rangeMap;

	SignalColorRangeFactory(final SignalColorRangeMap rangeMap)
	{
		// A null map fails here with NullPointerException, so later reads of seriesId and
		// hasLogIntermediate never meet null.
		Objects.requireNonNull(rangeMap);
		this.rangeMap = rangeMap;
	}

	/**
	 * カラー範囲を作成します。シリーズが明示的なカラールールを持たない場合、
	 * または明示的なカラールールが失敗した場合、デフォルトのカラー範囲が使用されます。
	 *
	 * @param kind 信号の種類
	 * @return カラー範囲のインスタンス
	 */
	public IColorRange createColorRange(final SignalKind kind) {
		// transform's cast lets null through, so a null kind from either entry point is rejected
		// here.
		Validate.notNull(kind, "input is null");

		// シリーズの明示的なカラールールを読み取る
		final Configuration config = loadSettings(kind);
		//ないとき
		if (config.isEmpty()) {
			// デフォルトのカラールールを生成する
			return createDefaultColorRange(kind);
		}

		// 既定の色を取得
		final IPlatformPreference pref = SubioPlatform.getInstance()
			.getPreferenceManager().getPlatformPreference();
		// Processed signals always count as log data, and intermediate ones only when the map says
		// so. Log data gets bounds -2..2 around 0, and other data gets 10..100000 around 1000, the
		// same numbers createDefaultColorRange uses.
		final boolean isLogScale =
			kind == SignalKind.PROCESSED_SIGNAL || //signal
			(kind == SignalKind.INTERMEDIATE_SIGNAL &&			//intermediate
				rangeMap.hasLogIntermediate());
		try {
			// Each missing key takes the default for its scale. A file with only upperValue=3 on
			// log data yields lower -2, anchor 0 and upper 3.
			final float lowerValue = config.getFloat("lowerValue",
				isLogScale ? -2.0f : 10.0f);
			final float anchorValue = config.getFloat("anchorValue",
				isLogScale ? 0.0f : 1000.0f);
			final float upperValue = config.getFloat("upperValue",
				isLogScale ? 2.0f : 100000.0f);
			// Log data is mapped linearly and other data on a log scale, matching the defaults.
			final ScaleType scaleType = isLogScale ? ScaleType.LINEAR : ScaleType.LOG;
			Color lowerColor = pref.getLowerColor();
			Color upperColor = pref.getUpperColor();
			Color anchorColor = pref.getMiddleColor();
			// Only intermediate settings may override the colors. Stored colors are ARGB ints, and
			// the true flag keeps their alpha. Signal settings always use the preference colors.
			if (kind == SignalKind.INTERMEDIATE_SIGNAL) {
				lowerColor = new Color(config.getInt("lowerColor", lowerColor.getRGB()),
					true);
				upperColor = new Color(config.getInt("upperColor", upperColor.getRGB()),
					true);
				anchorColor = new Color(config.getInt("anchorColor",
					anchorColor.getRGB()), true);
			}
			// The hsb flag is read only for intermediate settings, and without it an RGB range is
			// built.
			if (kind == SignalKind.INTERMEDIATE_SIGNAL &&
				config.getBoolean("hsb", false)) {
				return new HSBColorRange(lowerValue, lowerColor, upperValue,
					upperColor, scaleType, anchorValue, anchorColor);
			}
			return new RGBColorRange(lowerValue, lowerColor, upperValue, upperColor,
				scaleType, anchorValue, anchorColor);
		}
		catch (final IllegalArgumentException | ConversionException e) {
			// Any value that is not a number, or any IllegalArgumentException while building the
			// range, discards the whole file setting, not just the bad key.
			SignalColorRangeMap.logger.log(Level.WARNING,
				"Failed to create a color range from series.settings. The default value is used instead.",
				e);
			return createDefaultColorRange(kind);
		}
	}

	/**
	 * signal または intermediate の色設定をロードします。
	 *
	 * @param kind 信号の種類
	 * @return 色設定
	 */
	private Configuration loadSettings(final SignalKind kind) {
		// Intermediate settings come from their own file, and every other kind reads
		// series.settings in the series folder.
		final Path path = Paths.get(IOUtils.FOLDER_SERIES,
			rangeMap.seriesId,
			(kind == SignalKind.INTERMEDIATE_SIGNAL) ? //intermediate or  signal 
				"intermediate-color.settings" : "series.settings");
		PropertiesConfiguration rootConfig;
		// A missing or unreadable file gives an empty configuration, so createColorRange falls
		// back to the defaults instead of failing.
		if (Files.exists(path)) {
			final FileBasedConfigurationBuilder<PropertiesConfiguration> builder =
				new Configurations().propertiesBuilder(path.toString());
			try {
				rootConfig = builder.getConfiguration();
			}
			catch (final ConfigurationException e) {
				SignalColorRangeMap.logger.log(Level.WARNING,
					"Failed to read configuration.", e);
				rootConfig = new PropertiesConfiguration();
			}
		}
		else {
			rootConfig = new PropertiesConfiguration();
		}
		// Keys are prefixed with the kind's string form plus '.colorRange'. subset strips that
		// prefix, so createColorRange can read plain keys such as lowerValue.
		return rootConfig.subset(kind + ".colorRange"); //.settingsファイル参照
	}

	/**
	 * デフォルトのカラールールを作成します。
	 *
	 * @param kind 信号の種類
	 * @return カラー範囲のインスタンス
	 */
	private RGBColorRange createDefaultColorRange(final SignalKind kind) {
		final IPlatformPreference pref = SubioPlatform.getInstance().getPreferenceManager()
			.getPlatformPreference();
		// This is the same log-data rule as in createColorRange, and both must stay in step.
		if (kind == SignalKind.PROCESSED_SIGNAL ||
			(kind == SignalKind.INTERMEDIATE_SIGNAL &&
				rangeMap.hasLogIntermediate()))
		{
			return new RGBColorRange(-2.0f, pref.getLowerColor(), 2.0f, pref
				.getUpperColor(), ScaleType.LINEAR, 0.0f, pref.getMiddleColor());
		}
		return new RGBColorRange(10.0f, pref.getLowerColor(), 100000.0f, pref
			.getUpperColor(), ScaleType.LOG, 1000.0f, pref.getMiddleColor());
	}

	@Override
	public Object transform(final Object input) {
		// An input that is not a SignalKind fails the cast with ClassCastException before any file
		// is read.
		return createColorRange((SignalKind) input);
	}
}
