/*
 * Stand-in for the CSV table reader lib.text.csv.io.TableReader, which no registry serves. It reads
 * rows with opencsv's CSVReader, whose constructor takes the same arguments.
 */
package lib.text.csv.io;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public class TableReader implements Closeable {

    private final CSVReader reader;

    /**
     * @param reader source of the text
     * @param separator field separator
     * @param quote quote character
     * @param escape escape character
     * @param skipLines lines skipped at the start
     * @param strictQuotes ignore characters outside quotes
     * @param ignoreLeadingWhiteSpace ignore white space before a quote
     */
    public TableReader(Reader reader, char separator, char quote, char escape, int skipLines,
            boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
        // An escape equal to the quote means a doubled quote, which opencsv reads by itself when
        // it has no escape character of its own.
        this.reader = new CSVReader(reader, separator, quote,
                escape == quote ? CSVParser.NULL_CHARACTER : escape, skipLines, strictQuotes,
                ignoreLeadingWhiteSpace);
    }

    /** The next row, or null at the end. */
    public String[] readRow() throws IOException {
        return reader.readNext();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
