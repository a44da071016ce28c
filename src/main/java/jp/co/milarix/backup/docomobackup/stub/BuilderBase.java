/*
 * Base class whose document and element callbacks do nothing and whose getWrittenSize returns 0,
 * so a subclass overrides only the events it handles. The Base64 limits, 40 for the first line and
 * 73 for later ones, match the two parameters of Base64Builder.setMaxLengthInLine.
 */
package jp.co.milarix.backup.docomobackup.stub;

import java.io.IOException;
import java.util.List;

public class BuilderBase {

	protected static final int STRING = 1;
	protected static final int NONE = 2;
	public static final int MAX_LINE_SIZE_BASE64 = 73;
	public static final int MAX_FIRSTLINE_SIZE_BASE64 = 40;

	public void startDocument() throws IOException {
	}

	public void endDocument() throws IOException {
	}

	public void addElement(String name) throws IOException {
	}

	public void addElement(String name, List<AttributeInfo> infoList) throws IOException {
	}

	public void startElement(String name) throws IOException {
	}

	public void startElement(String name, List<AttributeInfo> infoList) throws IOException {
	}

	public void endElement(String name) throws IOException {
	}

	public int getWrittenSize() {
		return 0;
	}
	
}
