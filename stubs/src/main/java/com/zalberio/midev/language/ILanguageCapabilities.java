// Stand-in for the absent framework: what a table supports of one query language.
package com.zalberio.midev.language;

/**
 * The parts of one {@link ILanguage} that a table supports.
 */
public interface ILanguageCapabilities {

}
