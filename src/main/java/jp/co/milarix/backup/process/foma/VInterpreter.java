/*
 * Receives parse events as callbacks: the start and end of the input, of an entry with its type,
 * and of a property, plus each property's name, group, parameters and values.
 */
package jp.co.milarix.backup.process.foma;

import java.util.List;

public interface VInterpreter {
    public void start();
    public void end();
    public void startProperty();
    public void endProperty();
    public void startEntry(final String entryType);
    public void endEntry(final String entryType);

    public void propertyName(final String name);
    public void propertyGroup(final String group);
    public void propertyParamType(final String type);
    public void propertyParamValue(final String value);
    public void propertyValues(final List<String> values);
}
