/*
 * Checks the command line arguments for a TAB source file and an optional limit on concurrent
 * processes, then passes them to PGDWriter to write the prepared geometry output. main runs two
 * phases in order. In the first, parsing and checking, any exception prints the error and the help
 * text, then exits with status 1. In the second, writing, a failure prints only the error and
 * exits with status 1. The process count defaults to the number of available CPUs and changes only
 * when a parallel value of at least 1 is given.
 */
package com.zalberio.midev.dp.util.pgd;

import com.zalberio.midev.dp.tab.pgd.PGDWriter;
import com.zalberio.midev.dp.tab.pgd.PGDWriterOptions;

import java.io.File;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.SuppressPropertiesBeanIntrospector;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command line entrypoint for building prepared geometry files.
 */
public final class PGDBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(PGDBuilder.class);

    /**
     * Command line entrypoint.
     * This will parse command line options and generate a PGD file.
     * @param args command line options
     */
    public static void main(String[] args) {
        //Suppress the "class" property during bean introspection
        PropertyUtils.addBeanIntrospector(SuppressPropertiesBeanIntrospector.SUPPRESS_CLASS);
        // Stays null only on paths that call System.exit in the first phase, so the writer never
        // receives null.
        File file = null;
        int numProcessors = Runtime.getRuntime().availableProcessors();
        try {
            CommandLine cmd = CommandLineParser.parse(args);
            file = (File)cmd.getParsedOptionValue(CommandLineParser.FILE);
            if (!file.exists()) {
                throw new IllegalArgumentException("Specified file does not exist");
            }

            // Lower-casing the path makes the extension check ignore case, so "roads.TAB" passes,
            // while isFile rejects directories.
            if (!file.isFile() || !FilenameUtils.isExtension(file.getAbsolutePath().toLowerCase(), "tab")) {
                throw new IllegalArgumentException("File parameter should point to a TAB file.");
            }

            if (cmd.hasOption(CommandLineParser.PARALLEL)) {
                // The option's number type yields a Number, and intValue truncates, so 2.5 becomes
                // 2 and 0.5 becomes 0, which is rejected below.
                numProcessors = ((Number) cmd.getParsedOptionValue(CommandLineParser.PARALLEL)).intValue();
                if (numProcessors < 1) {
                    throw new IllegalArgumentException("Invalid value for option '" + CommandLineParser.PARALLEL + "'");
                }
            }
        } catch (Exception ex) {
            LOG.info("Error parsing parameters", ex);
            System.out.println("ERROR - " + ex.getMessage());
            System.out.println();
            CommandLineParser.displayOptions();
            System.exit(1);
        }

        try {
            PGDWriterOptions options = new PGDWriterOptions(numProcessors);
            PGDWriter writer = new PGDWriter(file, options);
            writer.write();
        } catch (Exception ex) {
            LOG.info("Error writing PGD", ex);
            System.out.println("ERROR - " + ex.getMessage());
            System.exit(1);
        }

    }
}
