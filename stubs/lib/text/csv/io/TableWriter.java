/*
 * Stand-in for the CSV table writer lib.text.csv.io.TableWriter, which no registry serves. It writes
 * rows with opencsv's CSVWriter, whose constructor takes the same arguments.
 */
package lib.text.csv.io;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

public class TableWriter implements Closeable {

    private final CSVWriter writer;

    /**
     * @param writer destination of the text
     * @param separator field separator
     * @param quote quote character
     * @param escape escape character
     * @param lineEnd text written after each row
     */
    public TableWriter(Writer writer, char separator, char quote, char escape, String lineEnd) {
        this.writer = new CSVWriter(writer, separator, quote, escape, lineEnd);
    }

    public void writeRow(String[] row) {
        writer.writeNext(row);
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }
}
