/*
 * Adapts the VCardInterpreter events of a VCardParser_V21 to the VCardHandler callbacks. Each
 * property name becomes startProperty followed by onProperty, the group and startProperty events
 * are dropped, and end turns into onFlush then onEnd. cancel and close only set the inner parser's
 * stop flag, and each parse clears it, so one instance can parse again afterwards.
 */
package jp.co.milarix.internal.android.pim.vcard;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.milarix.internal.android.pim.vcard.exception.VException;

/**
 * vCard 2.1 / 3.0 を読み、{@link VCardHandler} に知らせるパーサ。版は VERSION 行で決まる。
 */
public class VCardParser {

	private final VCardParser_V21 mParser;

	public VCardParser() {
		this(0);
	}

	/**
	 * @param maxLength 読み込む上限のバイト数 (0 なら上限なし)
	 */
	public VCardParser(int maxLength) {
		// Every input goes through the 2.1 parser, which picks up 3.0 rules from the VERSION line.
		mParser = new VCardParser_V21(maxLength);
	}

	public void parse(InputStream in, final VCardHandler handler) throws IOException, VException {
		mParser.parse(in, new VCardInterpreter() {
			@Override
			public void start() {
				handler.reset();
			}

			@Override
			public void end() {
				handler.onFlush();
				handler.onEnd();
			}

			@Override
			public void startEntry() {
				handler.startEntry();
			}

			@Override
			public void endEntry() {
				handler.endEntry();
			}

			// Nothing is sent here, because the handler's startProperty needs the name, which only
			// arrives in propertyName.
			@Override
			public void startProperty() {
			}

			@Override
			public void endProperty() {
				handler.endProperty();
			}

			@Override
			public void propertyGroup(String group) {
			}

			@Override
			public void propertyName(String name) {
				handler.startProperty(name);
				handler.onProperty(name);
			}

			@Override
			public void propertyParamType(String type) {
				handler.setParamType(type);
			}

			@Override
			public void propertyParamValue(String value) {
				handler.addParamValue(value);
			}

			@Override
			public void propertyValues(List<String> values) {
				handler.addValues(values);
			}
		});
	}

	/**
	 * 解析を途中で止める。
	 */
	public void cancel() {
		mParser.cancel();
	}

	/**
	 * 使い終わったパーサを閉じる。解析中なら止める。
	 */
	public void close() {
		cancel();
	}
}
