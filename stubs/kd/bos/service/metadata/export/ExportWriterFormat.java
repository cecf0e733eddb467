// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.service.metadata.export;

import java.util.List;

/**
 * The export format of an entity or an
 * entry, with the formats of its entries in next.
 */
public class ExportWriterFormat {

    public String name;
    public String displayName;
    public List<String> fields;
    public List<ExportWriterFormat> next;
}
