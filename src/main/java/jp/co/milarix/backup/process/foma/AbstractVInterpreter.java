package jp.co.milarix.backup.process.foma;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * {@link VInterpreter}の抽象クラス．
 * <br>
 * 各{@link VInterpreter}の実装は，特に{@link #entryInterpreted(VEntry)}などを参考にすると良い．
 */
public abstract class AbstractVInterpreter implements VInterpreter {

	/** 処理中のエントリの名前のスタック */
	private final LinkedList<String> mEntryNameStack = new LinkedList<String>();
	/**
	 * 基本となる文字セット．
	 */
	protected final String mDefaultCharset;
	
	/** 現在構築中のエントリ */
	protected VEntry mCurrentEntry;
	
	/** 現在構築中のプロパティ */
	protected VEntry.VProperty mCurrentProperty;
	/** 現在構築中のプロパティのパラメータの種類 */
	protected String mCurrentProperyParamType;
	
	/**
	 * @param defaultCharset 基本となる文字セット
	 */
	protected AbstractVInterpreter(String defaultCharset) {
		this.mDefaultCharset = defaultCharset;
	}
	
	/**
	 * {@link #mEntryNameStack}に文字列が積まれていたら，
	 * スタックの先頭をそのまま返す．
	 * {@link #mEntryNameStack}が空なら，{@code null}を返す．
	 * @return {@link #mEntryNameStack}の先頭，もしくは{@code null}．
	 */
	protected String getInterpretingEntryName() {
		return this.mEntryNameStack.isEmpty() ? null : this.mEntryNameStack.peek();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * {@code name}が，次に処理すべき項目である場合に，
	 * 項目の解釈を行うために{@link VEntry}のインスタンスを生成する．
	 * <p>
	 * 必要な時のみ{@link #createEntryFor(String)}で生成する．
	 */
	@Override
	public final void startEntry(String name) {
		// The name is pushed even when createEntryFor returns null, so the stack always tracks the
		// innermost entry, handled or not, and acceptsProperty can check it.
		this.mEntryNameStack.addFirst(name);
		VEntry entry = createEntryFor(name);
		// A null result leaves mCurrentEntry as it was, so properties of an unhandled nested entry
		// would go to the enclosing entry unless acceptsProperty rejects them.
		if (entry != null) {
			this.mCurrentEntry = entry;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public final void endEntry(String name) {
		// doEndEntry runs before the pop, so subclasses still see the ending entry's name through
		// getInterpretingEntryName.
		doEndEntry(name);

		String entryName = getInterpretingEntryName();
		// The stack is popped only when the name matches its top; an end whose name does not match
		// leaves the stack unchanged.
		if (entryName != null && entryName.equals(name)) {
			this.mEntryNameStack.removeFirst();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void start() {
		// 構築中の状態をクリアする
		this.mCurrentEntry = null;
		this.mCurrentProperty = null;
		this.mCurrentProperyParamType = null;
	}

	/** {@inheritDoc} */
	@Override
	public void end() {
		// 処理しない
	}

	/** {@inheritDoc} */
	@Override
	public void startProperty() {
		// 処理しない
		
	}
	
	/** {@inheritDoc} */
	@Override
	public void endProperty() {
		// Properties with the same name collect in one list in arrival order, e.g. two URL lines
		// give a list of two.
		if (acceptsProperty() && this.mCurrentEntry != null && this.mCurrentProperty != null) {
			if (!this.mCurrentEntry.properties.containsKey(this.mCurrentProperty.name)) {
				this.mCurrentEntry.properties.put(this.mCurrentProperty.name, new ArrayList<VEntry.VProperty>());
			}
			this.mCurrentEntry.properties.get(this.mCurrentProperty.name).add(this.mCurrentProperty);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void propertyGroup(String group) {
		// 処理しない
		
	}

	/** {@inheritDoc} */
	@Override
	public void propertyName(String name) {
		if (acceptsProperty() && this.mCurrentEntry != null) {
			// The new property is only held here; it reaches the entry in endProperty.
			this.mCurrentProperty = this.mCurrentEntry.new VProperty(name);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void propertyParamType(String paramType) {
		if (acceptsProperty()) {
			this.mCurrentProperyParamType = paramType;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void propertyParamValue(String paramValue) {
		// Values are grouped under the last param type seen, which is cleared only by start(); the
		// TreeSet keeps each value once and in sorted order.
		if (acceptsProperty() && this.mCurrentEntry != null && this.mCurrentProperty != null) {
			if (!this.mCurrentProperty.params.containsKey(this.mCurrentProperyParamType)) {
				this.mCurrentProperty.params.put(this.mCurrentProperyParamType, new TreeSet<String>());
			}
			this.mCurrentProperty.params.get(this.mCurrentProperyParamType).add(paramValue);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void propertyValues(List<String> values) {
		if (acceptsProperty() && this.mCurrentEntry != null && this.mCurrentProperty != null) {
			this.mCurrentProperty.values.addAll(values);
		}
	}
	
	/**
	 * エントリの終了時に呼び出される．
	 * 基本的に，エントリを処理する場合は，
	 * {@code entryName}が適切な値となっているか確認した方がいい．
	 * @param entryName エントリの名前
	 */
	protected abstract void doEndEntry(String entryName);
	
	/**
	 * {@link #mCurrentEntry}から情報を読み取った後に呼び出される．
	 * @param entry 解釈後のエントリ
	 */
	protected abstract void entryInterpreted(VEntry entry);
	
	/**
	 * 指定された項目名のエントリを処理できるか確認する．
	 * 処理できる場合，{@link VEntry}を生成・初期化して返す．
	 * 処理できない場合，{@code null}を返す．
	 * @param name 項目名
	 * @return 以下のいずれか
	 * <ul>
	 * <li>初期化された{@link VEntry}のインスタンス</li>
	 * <li>{@code null}</li>
	 * </ul>
	 */
	protected abstract VEntry createEntryFor(String name);
	
	/**
	 * {@link VEntry.VProperty}を保持するかどうか．
	 * 基本的には，{@code true}を返す．
	 * @return 保持する場合は{@code true}，そうでない場合は{@code false}
	 */
	@SuppressWarnings("static-method")
	protected boolean acceptsProperty() {
		return true;
	}
}
