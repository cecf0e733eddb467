package kd.bos.service.metadata.export;

import java.util.List;

/**
 * Stand-in for the host platform, which cannot be had: the export format of an entity or an
 * entry, with the formats of its entries in next.
 */
public class ExportWriterFormat {

    public String name;
    public String displayName;
    public List<String> fields;
    public List<ExportWriterFormat> next;
}
