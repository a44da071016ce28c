package jp.co.milarix.backup.api.jscloud;

import java.util.List;

/**
 * A helper class containing the {@link MetaFile}.
 */
public class MetaData
{
    /**
     * Either list may be null, so check before iterating.
     */
    public List<MetaFile> fileList;
    public List<MetaFile> dataList;
}
