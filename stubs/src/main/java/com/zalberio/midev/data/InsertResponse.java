package com.zalberio.midev.data;

import com.zalberio.midev.feature.IKey;
import java.util.List;

public class InsertResponse {
    public List<IKey> getKeys() { throw new UnsupportedOperationException(); }
}
