/*
 * Tests the command-line parsing that PGDBuilder relies on. Each test passes an argument array to
 * the static CommandLineParser.parse and checks the commons-cli CommandLine it returns, or the
 * exception it throws. Option values are read back with getParsedOptionValue, so the file comes
 * back as a File and the parallel count as a Number. The usage test captures System.out around
 * displayOptions and then restores it.
 */
package com.zalberio.midev.dp.util.pgd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.junit.jupiter.api.Test;

/**
 * PGDBuilder's command line: what CommandLineParser accepts and gives PGDBuilder, what it refuses
 * (PGDBuilder prints "ERROR - " with the exception's message and the usage, and exits 1), and the
 * usage text.
 */
class CommandLineTest {

    @Test
    void parsesTheFileAndTheParallelCount() throws ParseException {
        // The short and long spellings are both accepted and give the same values.
        CommandLine line = CommandLineParser.parse(new String[] {"-f", "dir/t.tab", "-p", "2"});
        assertEquals(new File("dir/t.tab"), line.getParsedOptionValue(CommandLineParser.FILE));
        // The parsed count comes back typed only as a Number, so intValue compares it whatever
        // numeric class the parser chose.
        assertEquals(2, ((Number) line.getParsedOptionValue(CommandLineParser.PARALLEL)).intValue());

        line = CommandLineParser.parse(new String[] {"--file", "t.tab", "--parallel", "3"});
        assertEquals(new File("t.tab"), line.getParsedOptionValue(CommandLineParser.FILE));
        assertEquals(3, ((Number) line.getParsedOptionValue(CommandLineParser.PARALLEL)).intValue());

        // Without -p PGDBuilder keeps its default, the number of processors.
        assertFalse(CommandLineParser.parse(new String[] {"-f", "t.tab"}).hasOption(CommandLineParser.PARALLEL));
        // -p 0 parses; PGDBuilder itself refuses counts below 1.
        line = CommandLineParser.parse(new String[] {"-f", "t.tab", "-p", "0"});
        assertEquals(0, ((Number) line.getParsedOptionValue(CommandLineParser.PARALLEL)).intValue());
    }

    @Test
    void refusesMissingFileUnknownOptionsAndBadCounts() throws ParseException {
        // The message names the required option by its short name, f.
        assertEquals("Missing required option: f",
            assertThrows(MissingOptionException.class, () -> CommandLineParser.parse(new String[0])).getMessage());
        assertThrows(MissingOptionException.class, () -> CommandLineParser.parse(new String[] {"-p", "2"}));
        // Here -f is present but has no value, so this fails as a missing argument rather than a
        // missing option.
        assertThrows(MissingArgumentException.class, () -> CommandLineParser.parse(new String[] {"-f"}));
        assertEquals("Unrecognized option: -q", assertThrows(UnrecognizedOptionException.class,
            () -> CommandLineParser.parse(new String[] {"-f", "t.tab", "-q"})).getMessage());
        // A count that is not a number passes the parse and fails when PGDBuilder reads its value.
        CommandLine line = CommandLineParser.parse(new String[] {"-f", "t.tab", "-p", "x"});
        assertThrows(ParseException.class, () -> line.getParsedOptionValue(CommandLineParser.PARALLEL));
    }

    @Test
    void usageNamesBothOptions() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush and UTF-8 match the toString call below, so the buffer holds everything
        // printed.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            CommandLineParser.displayOptions();
        }
        finally {
            // Restoring in finally keeps System.out working for later tests even if displayOptions
            // throws.
            System.setOut(stdout);
        }
        String usage = out.toString(StandardCharsets.UTF_8);
        // Passing the usage as the assertion message shows the whole printed text on a failure.
        assertTrue(usage.contains("usage: PGDBuilder -f <arg> [-p <arg>]"), usage);
        assertTrue(usage.contains("-f,--file <arg>"), usage);
        assertTrue(usage.contains("-p,--parallel <arg>"), usage);
    }
}
