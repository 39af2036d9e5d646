package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.IInsert;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.IUpdate;

import java.io.File;
import java.util.Map;

/**
 * Write operations on TAB tables. Each takes the directory in which the table files are resolved.
 */
public interface ITABWriteHandler {

    void createTable(AttributeDefinitionCollection attributeDefinitions, File activeDirectory);

    InsertResponse insert(IInsert insertLang, File activeDirectory);

    /**
     * Returns the number of features inserted from the iterator.
     */
    long insert(IFeatureIterator iterator, File activeDirectory);

    long update(IUpdate updateLang, AttributeDefinitionCollection metadata, File activeDirectory);

    long delete(IDelete deleteLang, File activeDirectory);

    Map<ILanguage, ILanguageCapabilities> getLanguageCapabilities();

    /**
     * Writers report whether the current OS is supported before any write is attempted.
     */
    boolean isPlatformSupported();
}
