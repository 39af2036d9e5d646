package com.zalberio.midev.language.delete;

import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.feature.IKey;
import java.util.List;

public class PrimaryKeyDelete implements IDelete {
    public PrimaryKeyDelete(List<IKey> a0, int a1) {  }
}
