package com.zalberio.midev.dp.util.pgd;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PatternOptionBuilder;

/**
 * Command line parser for the PGD builder.
 * This handles parsing and help output for the command line options.
 */
public final class CommandLineParser {

    private static final Options OPTIONS = new Options();

    /**
     * Option to specify the source file.
     */
    public static String FILE = "f";

    /**
     * Option to specify the number of parallel processes to run.
     */
    public static String PARALLEL = "p";

    static {
        // The option must be registered before parse is called; a missing -f makes parse throw,
        // and FILE_VALUE makes getParsedOptionValue return a File.
        OPTIONS.addOption(Option.builder(FILE).longOpt("file").hasArg().type(PatternOptionBuilder.FILE_VALUE).required().
            desc("The source file to generate PGD for").build());
        // NUMBER_VALUE parses the value as a Number rather than an int, so callers convert it and
        // must check the range themselves.
        OPTIONS.addOption(Option.builder(PARALLEL).longOpt("parallel").hasArg().type(PatternOptionBuilder.NUMBER_VALUE).
            desc("The maximum number of concurrent processes to run (default: Number of CPUs)").build());

    }

    /**
     * Display help text for the options for this command.
     */
    public static void displayOptions() {
        HelpFormatter helpFormatter = new HelpFormatter();
        // The final true prints a usage line built from OPTIONS, with no footer.
        helpFormatter.printHelp(120, "PGDBuilder", "\nGenerate Prepared Geometry File:", OPTIONS, null, true);
    }

    /**
     * Parse the command line arguments.
     * @param args the command line arguments
     * @return the parsed command line options
     * @throws ParseException if parsing fails
     */
    public static CommandLine parse(String[] args) throws ParseException {
        DefaultParser parser = new DefaultParser();
        // Unknown options and a missing required file option both surface here as a
        // ParseException.
        return parser.parse( OPTIONS, args);
    }
}
