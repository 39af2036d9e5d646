// Stand-in for the absent framework: a query language a table understands (a key of its capability map).
package com.zalberio.midev.language;

/**
 * A query language; tables map each language they support to its {@link ILanguageCapabilities}.
 */
public interface ILanguage {

}
