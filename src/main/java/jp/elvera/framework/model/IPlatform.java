/*
 * Declares a platform that is identified, named and observable for property changes. It gives gene
 * names, platform and sample columns, series names and per-sample information, and accepts added
 * annotations and sample data.
 */
package jp.elvera.framework.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;
import jp.elvera.framework.IPropertyChangeObservable;

public interface IPlatform extends IIdentified, INamed, IPropertyChangeObservable {

    String GENE_NAME_MAP_PROPERTY = "geneNameMap";

    Map getGeneNameMap();

    ColumnDataMap getPlatformColumnDataMap(String []columnNames);

    /**
     * Returns an empty map for any implementation that does not override it; probes and limit are
     * not read.
     */
    default Map samplePlatformColumnValues(final String []probes, int limit) {
        return Collections.emptyMap();
    }

    SelectableColumnModel []getPlatformColumns();

    SelectableColumnModel []getColumns();

    void addAnnotations(ColumnDataMap annotations);

    String getGeneNameColumnName();

    String[] getSeriesNames();

    SelectableColumnModel []getSampleColumns();

    Map getSampleInformationMap();

    List getSeriesList();

    void addSampleInformation(String id, Map data);

    boolean hasSamples();

}
