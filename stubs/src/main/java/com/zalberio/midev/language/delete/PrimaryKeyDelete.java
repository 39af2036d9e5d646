// Stand-in for the absent framework: a delete request naming the rows to delete by primary key.
package com.zalberio.midev.language.delete;

import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.language.IDelete;

import java.util.List;

/**
 * Deletes the rows whose primary keys are listed.
 */
public class PrimaryKeyDelete implements IDelete {
    private final List<IKey> m_keys;

    /**
     * @param keys           the keys of the rows to delete
     * @param commitInterval how many deletions the writer may group into one commit (not kept: nothing asks for it)
     */
    public PrimaryKeyDelete(List<IKey> keys, int commitInterval) {
        m_keys = keys;
    }

    public List<IKey> getKeys() {
        return m_keys;
    }
}
