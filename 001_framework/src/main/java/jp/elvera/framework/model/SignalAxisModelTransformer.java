/*
 * Builds a SignalAxisModel for one SignalKind from two sources: the range of that kind's values
 * across the owner's series, and the axis settings in the series' series.settings file.
 * computeValueRange writes the minValue and maxValue fields, and createAxisModel reads them right
 * after to seed both a log and a linear axis model. Each model takes its own key subset, with
 * defaults for missing keys. If a key cannot be converted or a builder rejects the values, that
 * model is rebuilt with fixed defaults and a warning is logged.
 */
package jp.elvera.framework.model;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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

/**
 * 
 * <p>
 * {@link SignalKind}ごとに軸情報を作成して変換を行います。
 * </p>
 *
 */
class SignalAxisModelTransformer implements Transformer {

    /**
     * Range of the last scanned kind's values, shared between computeValueRange and
     * createAxisModel; both start at 0.
     */
    private float minValue;
    private float maxValue;

    /**
     * オーナーのSignalAxisMapです。
     */
    final SignalAxisMap owner;

    /**
     * コンストラクタ。
     * 
     * @param owner オーナーのSignalAxisMap
     */
    SignalAxisModelTransformer(SignalAxisMap owner) {
        this.owner = owner;
    }

    /**
     * スコープ範囲を計算します。
     * 
     * @param kind シグナルの種別
     */
    private void computeValueRange(final SignalKind kind) {
        // Without a series the fields are left as they are, so the previous call's range, or 0 on
        // first use, is what createAxisModel sees.
        if (owner.series == null) return;
        // Starting at the opposite extremes lets the first real value replace both. If every
        // signal is null or NaN they stay inverted, and Range.between later puts the two ends in
        // order itself.
        maxValue = -Float.MAX_VALUE;
        minValue = Float.MAX_VALUE;
        ISampleSignalMap map = owner.series.getSampleSignalMap();
        int numOfSamples = map.getSampleIDList().size();
        int numOfMeasurements = map.getMeasurementIDList().size();
        // Visits every sample and measurement pair by index; null signals and NaN values of this
        // kind never widen the range.
        for (int i = 0; i < numOfSamples; ++i) {
            for (int j = 0; j < numOfMeasurements; ++j) {
                ISignal signal = map.getSignal(i, j);
                if (signal == null) continue;
                float value = signal.get(kind);
                if (Float.isNaN(value)) continue;
                this.maxValue = Math.max(this.maxValue, value);
                this.minValue = Math.min(this.minValue, value);
            }
        }
    }

    /**
     * 目盛の間隔(majorTicksInterval)を求めます。
     * @param minValue スコープの最小値
     * @param maxValue スコープの最大値
     * @return 目盛の間隔
     */
    private float computeTickStep(final float minValue, final float maxValue) {
        // Works from the larger absolute end, so negative data gets the same step as positive.
        // Example: min -3, max 42 gives 42, log10 1.62 floored to 1, magnitude 10; 42 is not above
        // 50, so the step is 10. Max 70 gives 50. If both ends are 0, log10 is negative infinity,
        // the magnitude is 0 and the step is 0.
        final float min = Math.abs(minValue);
        final float max = Math.max(Math.abs(maxValue), min);
        final double magnitude = Math.pow(10d, Math.floor(Math.log10(max)));
        if (max > 5 * magnitude) { return (float) (5 * magnitude); }
        return (float) magnitude;
    }

    /**
     * {@link SignalKind}の軸モデルを生成します。
     * 
     * @param kind 入力のシグナルの種別
     * @return 軸モデル
     * @throws NullPointerException kindがnullの場合
     */
    public SignalAxisModel createAxisModel(final SignalKind kind) {
        Validate.notNull(kind, "input is null");
        final Configuration config = loadConfiguration(kind);

        // Must run before the loop below copies minValue and maxValue into each builder.
        computeValueRange(kind);

        // Every kind except PROCESSED_SIGNAL defaults to a log scale. The plain key "log"
        // overrides this, and an unconvertible value keeps the default.
        boolean logScale = !SignalKind.PROCESSED_SIGNAL.equals(kind);
        try {
            logScale = config.getBoolean("log", logScale);
        } catch (ConversionException e) {
            SignalAxisMap.LOGGER.log(Level.WARNING,
                    "Failed to read the axis scale from series.settings. The default value is used instead", e);
        }

        LogAxisModel logModel = null;
        LinearAxisModel linearModel = null;

        // Both models are always built, one per pass. Keys are read from "log." and "linear."
        // subsets, which do not clash with the plain "log" key read above.
        for (String type : new String[] {"log", "linear"}) {
            final Configuration sub = config.subset(type);

            boolean maxUsed = true;
            boolean minUsed = true;
            float configScopeMin = Float.NaN;
            float configScopeMax = Float.NaN;
            boolean minorTicksEnabled = true;
            // A conversion error is held rather than handled here, and each branch below rethrows
            // it into its own fallback. Keys after the failing one keep their defaults, but none
            // of them are used.
            ConversionException readError = null;
            try {
                maxUsed = sub.getBoolean("maxUsed", true);
                minUsed = sub.getBoolean("minUsed", true);
                configScopeMin = sub.getFloat("scopeMin", Float.NaN);
                configScopeMax = sub.getFloat("scopeMax", Float.NaN);
                minorTicksEnabled = sub.getBoolean("minorTicksEnabled", true);
            } catch (ConversionException e) {
                readError = e;
            }

            final float scopeMin = minValue;
            final float scopeMax = maxValue;
            // A fixed scope is applied only when both scopeMin and scopeMax are present; a single
            // bound is ignored.
            final boolean scope =
                    !Float.isNaN(configScopeMin) && !Float.isNaN(configScopeMax) ? true : false;
            if ("log".equals(type)) {
                try {
                    if (readError != null) throw readError;
                    final float majorTicksInterval = sub.getFloat("majorTicksInterval", 10f);
                    final float minorTicksInterval = sub.getFloat("minorTicksInterval", 1f);
                    final LogAxisModel.Builder logBuilder =
                            new LogAxisModel.Builder(Range.between(scopeMin, scopeMax)).maxUsed(
                                    maxUsed).minUsed(minUsed).minorTicksEnabled(minorTicksEnabled)
                                    .majorTicksInterval(majorTicksInterval).minorTicksInterval(
                                            minorTicksInterval);
                    if (scope) logBuilder.scope(Range.between(configScopeMin, configScopeMax));
                    logModel = logBuilder.build();
                } catch (IllegalArgumentException | ConversionException e) {
                    SignalAxisMap.LOGGER
                            .log(
                                    Level.WARNING,
                                    "Failed to create axis model from series.settings. The default value is used instead",
                                    e);
                    final LogAxisModel.Builder logBuilder =
                            new LogAxisModel.Builder(Range.between(scopeMin, scopeMax)).maxUsed(
                                    true).minUsed(true).minorTicksEnabled(true)
                                    .majorTicksInterval(10f).minorTicksInterval(1f);
                    logModel = logBuilder.build();
                }

            } else {
                try {
                    if (readError != null) throw readError;
                    // Linear ticks default to a step derived from the data, halved for minor
                    // ticks: data 0 to 42 gives 10 and 5.
                    final float defaultTick = computeTickStep(scopeMin, scopeMax);
                    final float defaultMinorTick = defaultTick / 2f;
                    final float majorTicksInterval = sub.getFloat("majorTicksInterval", defaultTick);
                    final float minorTicksInterval =
                            sub.getFloat("minorTicksInterval", defaultMinorTick);
                    final LinearAxisModel.Builder linearBuilder =
                            new LinearAxisModel.Builder(Range.between(scopeMin, scopeMax)).maxUsed(
                                    maxUsed).minUsed(minUsed).minorTicksEnabled(minorTicksEnabled)
                                    .majorTicksInterval(majorTicksInterval).minorTicksInterval(
                                            minorTicksInterval);
                    if (scope) linearBuilder.scope(Range.between(configScopeMin, configScopeMax));
                    linearModel = linearBuilder.build();
                } catch (IllegalArgumentException | ConversionException e) {
                    SignalAxisMap.LOGGER
                            .log(
                                    Level.WARNING,
                                    "Failed to create axis model from series.settings. The default value is used instead",
                                    e);
                    // The linear fallback uses fixed ticks of 10000 and 5000, not the computed
                    // step.
                    final LinearAxisModel.Builder linearBuilder =
                            new LinearAxisModel.Builder(Range.between(scopeMin, scopeMax)).maxUsed(
                                    true).minUsed(true).minorTicksEnabled(true).majorTicksInterval(
                                    10000f).minorTicksInterval(5000f);
                    linearModel = linearBuilder.build();
                }

            }
        }
        return new SignalAxisModel(linearModel, logModel, logScale, kind);
    }

    private Configuration loadConfiguration(SignalKind kind) {
        final Path load = owner.series == null ? null
                : Paths.get(IOUtils.FOLDER_SERIES, owner.series.getID(), "series.settings");
        PropertiesConfiguration config;
        // A null series, a missing file or a read failure all give an empty configuration, so
        // every getter in createAxisModel returns its default.
        if (load != null && Files.exists(load)) {
            final FileBasedConfigurationBuilder<PropertiesConfiguration> builder =
                    new Configurations().propertiesBuilder(load.toString());
            try {
                config = builder.getConfiguration();
            } catch (ConfigurationException e) {
                SignalAxisMap.LOGGER.log(Level.WARNING, "Failed to read configuration.", e);
                config = new PropertiesConfiguration();
            }
        } else {
            config = new PropertiesConfiguration();
        }
        // Keys are prefixed by the kind's string form; for example,
        // <kind>.axis.log.majorTicksInterval appears as log.majorTicksInterval in the returned
        // subset.
        return config.subset(kind + ".axis");
    }

    /**
     * {@inheritDoc}
     * <p>
     * 入力の{@link SignalKind}に対して最大・最小を計算し、軸モデルを生成します。スコープ情報は{@link Configuration}から取得し、存在しない場合のデフォルト値はオーナーの{@link ISeries}から計算されます。
     * </p>
     * 
     * @return 入力{@link SignalKind}に対応する{@link SignalAxisModel}
     */
    public Object transform(Object input) {
        // Input that is not a SignalKind throws ClassCastException; null passes the cast and fails
        // in createAxisModel's null check.
        return createAxisModel((SignalKind) input);
    }
}
