/*
 * Declares the write operations on TAB tables, each naming its target by its .tab file. It also
 * declares the query-language capabilities an implementation reports and whether it supports the
 * current platform.
 */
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
 * Write operations on TAB tables. Each takes the table's .tab file.
 */
public interface ITABWriteHandler {

    void createTable(AttributeDefinitionCollection attributeDefinitions, File tabFile);

    InsertResponse insert(IInsert insertLang, File tabFile);

    long insert(IFeatureIterator iterator, File tabFile);

    long update(IUpdate updateLang, AttributeDefinitionCollection metadata, File tabFile);

    long delete(IDelete deleteLang, File tabFile);

    Map<ILanguage, ILanguageCapabilities> getLanguageCapabilities();

    boolean isPlatformSupported();
}
