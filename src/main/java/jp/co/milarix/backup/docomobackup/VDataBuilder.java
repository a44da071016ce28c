/*
 * Writes vCard and vMessage style records in the encoding given at construction, as lines made of
 * "BEGIN:" and "END:" markers, property names, ";"-separated attributes and values. Text goes
 * through the filtering writer mWriter. Headers, footers, property names, charset parameters and
 * raw or Base64 binary go straight to mOutputStream, and the byte length of each direct write is
 * passed to the writer with addSize, so getWrittenSize includes those bytes. addContent with a
 * type bit mask runs a value through width conversion, newline removal, phone-number conversion
 * and byte-length truncation, then applies quoted-printable encoding or escaping. The mIsField
 * flag is set when a binary value starts and is cleared by endElement.
 */
package jp.co.milarix.backup.docomobackup;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.co.milarix.backup.docomobackup.stub.AttributeInfo;
import jp.co.milarix.backup.docomobackup.stub.Base64Builder;
import jp.co.milarix.backup.docomobackup.stub.BuilderBase;
import jp.co.milarix.backup.docomobackup.stub.DcmLog;
import jp.co.milarix.backup.docomobackup.stub.ExecuteError;
import jp.co.milarix.backup.docomobackup.stub.ModelException;

/**
 * Each instance is bound to one stream and one encoding name. The constructor fixes which vMessage
 * and charset byte arrays exist, and that limits which begin, end and charset methods can be
 * called on the instance.
 */
public class VDataBuilder extends BuilderBase {
	
	// ログ　出力先
	private static final String TAG = "sdcardbackup";
	// クラス名
	private static final String CLASS_NAME = "VDataBuilder";
	// デバッグ用
	private static final boolean	D	= true;
	
	// エスケープが必要な文字の一覧
	private static final HashSet<String> ESCAPE_TARGET_TABLE = new HashSet<String>();
	
	/**
	 * quoted―printable 符号化で使う16進表現の文字。<br>
	 * 16進表現時の英字は全て大文字である。<br>
	 * 
	 */
	private static final String HEX_DATA_STRING = "0123456789ABCDEF";
	
	/** エスケープマーク*/
	private static final String ESCAPE_MARK = "\\";
	
	/** 半角の文字変換マップ */
	private static final HashMap<String, String> TO_HALFWIDTH_MAP =
		new HashMap<String, String>();
	/**
	 * Maps hiragana and full-width katakana to half-width katakana. It is filled in the static
	 * block and read only by convertToKatakanaString. Voiced kana map to two characters: the base
	 * kana plus a half-width sound mark.
	 */
	private static final HashMap<String, String> TO_KATAKANA_MAP =
		new HashMap<String, String>();
	
	/** VCardヘッダー */
	private static final String VCARD_HEADER =
			"BEGIN:VCARD" + String.valueOf(DataUtil.CHARS_NEW_LINE) + "VERSION:2.1"
					+ String.valueOf(DataUtil.CHARS_NEW_LINE);
	
	/** VMessageヘッダー */
	private static final String VMSG_HEADER =
			"BEGIN:VMSG" + String.valueOf(DataUtil.CHARS_NEW_LINE) + "VERSION:1.1"
					+ String.valueOf(DataUtil.CHARS_NEW_LINE);

	/**
	 * 文字列エンコーディング種別<br>
	 * 1:QP符号化
	 * 
	 */
	public static final int TYPE_ENCODE_QP = 1;

	/**
	 * 文字列エンコーディング種別<br>
	 * 2:B64符号化
	 * 
	 */
	public static final int TYPE_ENCODE_BASE64 = 2;

	/**
	 * 文字種別<br>
	 * 16:マルチバイトフラグ
	 * 
	 */
	public static final int TYPE_MULTI_BYTE = 16;

	/**
	 * キャラクタ種別<br>
	 * 32:エスケープ対応要
	 * 
	 */
	public static final int TYPE_INCLUDE_ESCAPE = 32;

	/**
	 * 文字タイプ変換種別<br>
	 * 64:半角変換
	 * 
	 */
	public static final int TYPE_CONVERT_HANKAKU = 64;

	/**
	 * 文字タイプ変換種別<br>
	 * 128:カタカナ変換
	 * 
	 */
	public static final int TYPE_CONVERT_HANKAKU_KANA = 128;

	/**
	 * 文字変換種別<br>
	 * 256:電話番号FOMA化
	 * 
	 */
	public static final int TYPE_CONVERT_FOMA_PHONE_NUMBER = 256;
	
	
	/**
	 * バイナリデータ種類
	 * 
	 */
	public enum ValueType {
		
		/**
		 * シフトJISのquoted-printable符号化
		 * 
		 */
		SHIFT_JIS_Q_ENCODING,
		
		/**
		 * base64とそれのヘッダ情報の追加
		 * 
		 */
		FILE_CONTENT_BASE64
	}
	
	/**
	 * パラメータキー：文字コード
	 * 
	 */
	public static final String PARAMETER_CHARSET = "CHARSET";
	
	/**
	 * パラメータ値：文字コード　UTF-8
	 * 
	 */
	public static final String PARAMETER_CHARSET_VALUE_UTF_8 = "UTF-8";
	
	/**
	 * パラメータ値：文字コード　SHIFT JIS
	 * 
	 */
	public static final String PARAMETER_CHARSET_VALUE_SHIFT_JIS = "SHIFT_JIS";

	/**
	 * Encoded into mCharSetUtf8 only when the builder's encoding is exactly "UTF-8".
	 */
	private static final String CHARSET_EQUAL_UTF_8 = ";CHARSET=UTF-8";
	
	/**
	 * Encoded into mCharSetSjis only when the builder's encoding is anything other than "UTF-8".
	 */
	private static final String CHARSET_EQUAL_SHIFT_JIS = ";CHARSET=SHIFT_JIS";
	
	/** ストリーム */
	private final OutputStream mOutputStream;
	/** ライター */
	private final DataUtil.EMojiFilterOutputStreamWriter mWriter;
	/** 文字列エンコーディング */
	private final String mEncode;
	/** vCardのヘッダー */
	private final byte[] mVCardHeader;
	/** vCardのフッタ */
	private final byte[] mVCardFooter;
	/** vMessageのヘッダー */
	private final byte[] mVMsgHeader;
	/** vMessageのフッタ */
	private final byte[] mVMsgFooter;
	
	/**
	 * 値の開始をフィールド開始から判断する
	 * 
	 */
	private boolean mIsField = false;

    /** 
     * パラメータ値：文字コード　UTF-8
     * 
     */
    private final byte[] mCharSetUtf8;

    /**
     * パラメータ値：文字コード　SHIFT JIS
     * 
     */
    private final byte[] mCharSetSjis;

	static {
		// エスケープ対象とした文字
		ESCAPE_TARGET_TABLE.add("\\");
		// Together with the backslash, these are the characters that escapeCharacters prefixes
		// with ESCAPE_MARK. Matching is done on single UTF-16 units.
		ESCAPE_TARGET_TABLE.add(";");
		ESCAPE_TARGET_TABLE.add("<");
		ESCAPE_TARGET_TABLE.add(">");
		
		// 半角変換マップの作成
		TO_HALFWIDTH_MAP.put("　", " ");
		// The half-width table covers punctuation, digits, Latin letters and katakana but no
		// hiragana, so TYPE_CONVERT_HANKAKU leaves hiragana unchanged while
		// TYPE_CONVERT_HANKAKU_KANA converts them.
		TO_HALFWIDTH_MAP.put("、", "､");
		TO_HALFWIDTH_MAP.put("。", "｡");
		TO_HALFWIDTH_MAP.put("，", ",");
		TO_HALFWIDTH_MAP.put("．", ".");
		TO_HALFWIDTH_MAP.put("・", "･");
		TO_HALFWIDTH_MAP.put("：", ":");
		// The full-width semicolon becomes ";". When TYPE_INCLUDE_ESCAPE is also set,
		// escapeCharacters runs after this conversion and escapes the produced ";".
		TO_HALFWIDTH_MAP.put("；", ";");
		TO_HALFWIDTH_MAP.put("？", "?");
		TO_HALFWIDTH_MAP.put("！", "!");
		TO_HALFWIDTH_MAP.put("゛", "ﾞ");
		TO_HALFWIDTH_MAP.put("゜", "ﾟ");
		TO_HALFWIDTH_MAP.put("｀", "`");
		TO_HALFWIDTH_MAP.put("＾", "^");
		TO_HALFWIDTH_MAP.put("＿", "_");
		TO_HALFWIDTH_MAP.put("ー", "ｰ");
		TO_HALFWIDTH_MAP.put("／", "/");
		TO_HALFWIDTH_MAP.put("～", "~");
		TO_HALFWIDTH_MAP.put("｜", "|");
		TO_HALFWIDTH_MAP.put("‘", "\'");
		TO_HALFWIDTH_MAP.put("’", "\'");
		TO_HALFWIDTH_MAP.put("“", "\"");
		TO_HALFWIDTH_MAP.put("”", "\"");
		TO_HALFWIDTH_MAP.put("（", "(");
		TO_HALFWIDTH_MAP.put("）", ")");
		TO_HALFWIDTH_MAP.put("［", "[");
		TO_HALFWIDTH_MAP.put("］", "]");
		TO_HALFWIDTH_MAP.put("｛", "{");
		TO_HALFWIDTH_MAP.put("｝", "}");
		TO_HALFWIDTH_MAP.put("〈", "<");
		TO_HALFWIDTH_MAP.put("〉", ">");
		TO_HALFWIDTH_MAP.put("「", "｢");
		TO_HALFWIDTH_MAP.put("」", "｣");
		TO_HALFWIDTH_MAP.put("＋", "+");
		TO_HALFWIDTH_MAP.put("－", "-");
		TO_HALFWIDTH_MAP.put("＝", "=");
		TO_HALFWIDTH_MAP.put("＜", "<");
		TO_HALFWIDTH_MAP.put("＞", ">");
		// The full-width yen sign becomes a backslash, which escapeCharacters then doubles when
		// the escape flag is also set.
		TO_HALFWIDTH_MAP.put("￥", "\\");
		TO_HALFWIDTH_MAP.put("＄", "$");
		TO_HALFWIDTH_MAP.put("％", "%");
		TO_HALFWIDTH_MAP.put("＃", "#");
		TO_HALFWIDTH_MAP.put("＆", "&");
		TO_HALFWIDTH_MAP.put("＊", "*");
		TO_HALFWIDTH_MAP.put("＠", "@");
		TO_HALFWIDTH_MAP.put("０", "0");
		TO_HALFWIDTH_MAP.put("１", "1");
		TO_HALFWIDTH_MAP.put("２", "2");
		TO_HALFWIDTH_MAP.put("３", "3");
		TO_HALFWIDTH_MAP.put("４", "4");
		TO_HALFWIDTH_MAP.put("５", "5");
		TO_HALFWIDTH_MAP.put("６", "6");
		TO_HALFWIDTH_MAP.put("７", "7");
		TO_HALFWIDTH_MAP.put("８", "8");
		TO_HALFWIDTH_MAP.put("９", "9");
		TO_HALFWIDTH_MAP.put("Ａ", "A");
		TO_HALFWIDTH_MAP.put("Ｂ", "B");
		TO_HALFWIDTH_MAP.put("Ｃ", "C");
		TO_HALFWIDTH_MAP.put("Ｄ", "D");
		TO_HALFWIDTH_MAP.put("Ｅ", "E");
		TO_HALFWIDTH_MAP.put("Ｆ", "F");
		TO_HALFWIDTH_MAP.put("Ｇ", "G");
		TO_HALFWIDTH_MAP.put("Ｈ", "H");
		TO_HALFWIDTH_MAP.put("Ｉ", "I");
		TO_HALFWIDTH_MAP.put("Ｊ", "J");
		TO_HALFWIDTH_MAP.put("Ｋ", "K");
		TO_HALFWIDTH_MAP.put("Ｌ", "L");
		TO_HALFWIDTH_MAP.put("Ｍ", "M");
		TO_HALFWIDTH_MAP.put("Ｎ", "N");
		TO_HALFWIDTH_MAP.put("Ｏ", "O");
		TO_HALFWIDTH_MAP.put("Ｐ", "P");
		TO_HALFWIDTH_MAP.put("Ｑ", "Q");
		TO_HALFWIDTH_MAP.put("Ｒ", "R");
		TO_HALFWIDTH_MAP.put("Ｓ", "S");
		TO_HALFWIDTH_MAP.put("Ｔ", "T");
		TO_HALFWIDTH_MAP.put("Ｕ", "U");
		TO_HALFWIDTH_MAP.put("Ｖ", "V");
		TO_HALFWIDTH_MAP.put("Ｗ", "W");
		TO_HALFWIDTH_MAP.put("Ｘ", "X");
		TO_HALFWIDTH_MAP.put("Ｙ", "Y");
		TO_HALFWIDTH_MAP.put("Ｚ", "Z");
		TO_HALFWIDTH_MAP.put("ａ", "a");
		TO_HALFWIDTH_MAP.put("ｂ", "b");
		TO_HALFWIDTH_MAP.put("ｃ", "c");
		TO_HALFWIDTH_MAP.put("ｄ", "d");
		TO_HALFWIDTH_MAP.put("ｅ", "e");
		TO_HALFWIDTH_MAP.put("ｆ", "f");
		TO_HALFWIDTH_MAP.put("ｇ", "g");
		TO_HALFWIDTH_MAP.put("ｈ", "h");
		TO_HALFWIDTH_MAP.put("ｉ", "i");
		TO_HALFWIDTH_MAP.put("ｊ", "j");
		TO_HALFWIDTH_MAP.put("ｋ", "k");
		TO_HALFWIDTH_MAP.put("ｌ", "l");
		TO_HALFWIDTH_MAP.put("ｍ", "m");
		TO_HALFWIDTH_MAP.put("ｎ", "n");
		TO_HALFWIDTH_MAP.put("ｏ", "o");
		TO_HALFWIDTH_MAP.put("ｐ", "p");
		TO_HALFWIDTH_MAP.put("ｑ", "q");
		TO_HALFWIDTH_MAP.put("ｒ", "r");
		TO_HALFWIDTH_MAP.put("ｓ", "s");
		TO_HALFWIDTH_MAP.put("ｔ", "t");
		TO_HALFWIDTH_MAP.put("ｕ", "u");
		TO_HALFWIDTH_MAP.put("ｖ", "v");
		TO_HALFWIDTH_MAP.put("ｗ", "w");
		TO_HALFWIDTH_MAP.put("ｘ", "x");
		TO_HALFWIDTH_MAP.put("ｙ", "y");
		TO_HALFWIDTH_MAP.put("ｚ", "z");
		TO_HALFWIDTH_MAP.put("ァ", "ｧ");
		TO_HALFWIDTH_MAP.put("ア", "ｱ");
		TO_HALFWIDTH_MAP.put("ィ", "ｨ");
		TO_HALFWIDTH_MAP.put("イ", "ｲ");
		TO_HALFWIDTH_MAP.put("ゥ", "ｩ");
		TO_HALFWIDTH_MAP.put("ウ", "ｳ");
		TO_HALFWIDTH_MAP.put("ェ", "ｪ");
		TO_HALFWIDTH_MAP.put("エ", "ｴ");
		TO_HALFWIDTH_MAP.put("ォ", "ｫ");
		TO_HALFWIDTH_MAP.put("オ", "ｵ");
		TO_HALFWIDTH_MAP.put("カ", "ｶ");
		// Voiced kana become two half-width characters, so converted text can be longer than its
		// source: "ガ" becomes "ｶﾞ" and costs two bytes when addContent truncates afterwards.
		TO_HALFWIDTH_MAP.put("ガ", "ｶﾞ");
		TO_HALFWIDTH_MAP.put("キ", "ｷ");
		TO_HALFWIDTH_MAP.put("ギ", "ｷﾞ");
		TO_HALFWIDTH_MAP.put("ク", "ｸ");
		TO_HALFWIDTH_MAP.put("グ", "ｸﾞ");
		TO_HALFWIDTH_MAP.put("ケ", "ｹ");
		TO_HALFWIDTH_MAP.put("ゲ", "ｹﾞ");
		TO_HALFWIDTH_MAP.put("コ", "ｺ");
		TO_HALFWIDTH_MAP.put("ゴ", "ｺﾞ");
		TO_HALFWIDTH_MAP.put("サ", "ｻ");
		TO_HALFWIDTH_MAP.put("ザ", "ｻﾞ");
		TO_HALFWIDTH_MAP.put("シ", "ｼ");
		TO_HALFWIDTH_MAP.put("ジ", "ｼﾞ");
		TO_HALFWIDTH_MAP.put("ス", "ｽ");
		TO_HALFWIDTH_MAP.put("ズ", "ｽﾞ");
		TO_HALFWIDTH_MAP.put("セ", "ｾ");
		TO_HALFWIDTH_MAP.put("ゼ", "ｾﾞ");
		TO_HALFWIDTH_MAP.put("ソ", "ｿ");
		TO_HALFWIDTH_MAP.put("ゾ", "ｿﾞ");
		TO_HALFWIDTH_MAP.put("タ", "ﾀ");
		TO_HALFWIDTH_MAP.put("ダ", "ﾀﾞ");
		TO_HALFWIDTH_MAP.put("チ", "ﾁ");
		TO_HALFWIDTH_MAP.put("ヂ", "ﾁﾞ");
		TO_HALFWIDTH_MAP.put("ッ", "ｯ");
		TO_HALFWIDTH_MAP.put("ツ", "ﾂ");
		TO_HALFWIDTH_MAP.put("ヅ", "ﾂﾞ");
		TO_HALFWIDTH_MAP.put("テ", "ﾃ");
		TO_HALFWIDTH_MAP.put("デ", "ﾃﾞ");
		TO_HALFWIDTH_MAP.put("ト", "ﾄ");
		TO_HALFWIDTH_MAP.put("ド", "ﾄﾞ");
		TO_HALFWIDTH_MAP.put("ナ", "ﾅ");
		TO_HALFWIDTH_MAP.put("ニ", "ﾆ");
		TO_HALFWIDTH_MAP.put("ヌ", "ﾇ");
		TO_HALFWIDTH_MAP.put("ネ", "ﾈ");
		TO_HALFWIDTH_MAP.put("ノ", "ﾉ");
		TO_HALFWIDTH_MAP.put("ハ", "ﾊ");
		TO_HALFWIDTH_MAP.put("バ", "ﾊﾞ");
		TO_HALFWIDTH_MAP.put("パ", "ﾊﾟ");
		TO_HALFWIDTH_MAP.put("ヒ", "ﾋ");
		TO_HALFWIDTH_MAP.put("ビ", "ﾋﾞ");
		TO_HALFWIDTH_MAP.put("ピ", "ﾋﾟ");
		TO_HALFWIDTH_MAP.put("フ", "ﾌ");
		TO_HALFWIDTH_MAP.put("ブ", "ﾌﾞ");
		TO_HALFWIDTH_MAP.put("プ", "ﾌﾟ");
		TO_HALFWIDTH_MAP.put("ヘ", "ﾍ");
		TO_HALFWIDTH_MAP.put("ベ", "ﾍﾞ");
		TO_HALFWIDTH_MAP.put("ペ", "ﾍﾟ");
		TO_HALFWIDTH_MAP.put("ホ", "ﾎ");
		TO_HALFWIDTH_MAP.put("ボ", "ﾎﾞ");
		TO_HALFWIDTH_MAP.put("ポ", "ﾎﾟ");
		TO_HALFWIDTH_MAP.put("マ", "ﾏ");
		TO_HALFWIDTH_MAP.put("ミ", "ﾐ");
		TO_HALFWIDTH_MAP.put("ム", "ﾑ");
		TO_HALFWIDTH_MAP.put("メ", "ﾒ");
		TO_HALFWIDTH_MAP.put("モ", "ﾓ");
		TO_HALFWIDTH_MAP.put("ャ", "ｬ");
		TO_HALFWIDTH_MAP.put("ヤ", "ﾔ");
		TO_HALFWIDTH_MAP.put("ュ", "ｭ");
		TO_HALFWIDTH_MAP.put("ユ", "ﾕ");
		TO_HALFWIDTH_MAP.put("ョ", "ｮ");
		TO_HALFWIDTH_MAP.put("ヨ", "ﾖ");
		TO_HALFWIDTH_MAP.put("ラ", "ﾗ");
		TO_HALFWIDTH_MAP.put("リ", "ﾘ");
		TO_HALFWIDTH_MAP.put("ル", "ﾙ");
		TO_HALFWIDTH_MAP.put("レ", "ﾚ");
		TO_HALFWIDTH_MAP.put("ロ", "ﾛ");
		TO_HALFWIDTH_MAP.put("ワ", "ﾜ");
		TO_HALFWIDTH_MAP.put("ヲ", "ｦ");
		TO_HALFWIDTH_MAP.put("ン", "ﾝ");
		TO_HALFWIDTH_MAP.put("ヴ", "ｳﾞ");
		TO_HALFWIDTH_MAP.put("￤", "|");
		TO_HALFWIDTH_MAP.put("＇", "'");
		TO_HALFWIDTH_MAP.put("＂", "\"");
		
		// カタカナ変換マップの作成
		TO_KATAKANA_MAP.put("ぁ", "ｧ");
		// Hiragana come first, followed by the same katakana entries as the half-width table, so
		// both scripts end in the same form. For example, "か" and "カ" both become "ｶ".
		TO_KATAKANA_MAP.put("あ", "ｱ");
		TO_KATAKANA_MAP.put("ぃ", "ｨ");
		TO_KATAKANA_MAP.put("い", "ｲ");
		TO_KATAKANA_MAP.put("ぅ", "ｩ");
		TO_KATAKANA_MAP.put("う", "ｳ");
		TO_KATAKANA_MAP.put("ぇ", "ｪ");
		TO_KATAKANA_MAP.put("え", "ｴ");
		TO_KATAKANA_MAP.put("ぉ", "ｫ");
		TO_KATAKANA_MAP.put("お", "ｵ");
		TO_KATAKANA_MAP.put("か", "ｶ");
		TO_KATAKANA_MAP.put("が", "ｶﾞ");
		TO_KATAKANA_MAP.put("き", "ｷ");
		TO_KATAKANA_MAP.put("ぎ", "ｷﾞ");
		TO_KATAKANA_MAP.put("く", "ｸ");
		TO_KATAKANA_MAP.put("ぐ", "ｸﾞ");
		TO_KATAKANA_MAP.put("け", "ｹ");
		TO_KATAKANA_MAP.put("げ", "ｹﾞ");
		TO_KATAKANA_MAP.put("こ", "ｺ");
		TO_KATAKANA_MAP.put("ご", "ｺﾞ");
		TO_KATAKANA_MAP.put("さ", "ｻ");
		TO_KATAKANA_MAP.put("ざ", "ｻﾞ");
		TO_KATAKANA_MAP.put("し", "ｼ");
		TO_KATAKANA_MAP.put("じ", "ｼﾞ");
		TO_KATAKANA_MAP.put("す", "ｽ");
		TO_KATAKANA_MAP.put("ず", "ｽﾞ");
		TO_KATAKANA_MAP.put("せ", "ｾ");
		TO_KATAKANA_MAP.put("ぜ", "ｾﾞ");
		TO_KATAKANA_MAP.put("そ", "ｿ");
		TO_KATAKANA_MAP.put("ぞ", "ｿﾞ");
		TO_KATAKANA_MAP.put("た", "ﾀ");
		TO_KATAKANA_MAP.put("だ", "ﾀﾞ");
		TO_KATAKANA_MAP.put("ち", "ﾁ");
		TO_KATAKANA_MAP.put("ぢ", "ﾁﾞ");
		TO_KATAKANA_MAP.put("っ", "ｯ");
		TO_KATAKANA_MAP.put("つ", "ﾂ");
		TO_KATAKANA_MAP.put("づ", "ﾂﾞ");
		TO_KATAKANA_MAP.put("て", "ﾃ");
		TO_KATAKANA_MAP.put("で", "ﾃﾞ");
		TO_KATAKANA_MAP.put("と", "ﾄ");
		TO_KATAKANA_MAP.put("ど", "ﾄﾞ");
		TO_KATAKANA_MAP.put("な", "ﾅ");
		TO_KATAKANA_MAP.put("に", "ﾆ");
		TO_KATAKANA_MAP.put("ぬ", "ﾇ");
		TO_KATAKANA_MAP.put("ね", "ﾈ");
		TO_KATAKANA_MAP.put("の", "ﾉ");
		TO_KATAKANA_MAP.put("は", "ﾊ");
		TO_KATAKANA_MAP.put("ば", "ﾊﾞ");
		TO_KATAKANA_MAP.put("ぱ", "ﾊﾟ");
		TO_KATAKANA_MAP.put("ひ", "ﾋ");
		TO_KATAKANA_MAP.put("び", "ﾋﾞ");
		TO_KATAKANA_MAP.put("ぴ", "ﾋﾟ");
		TO_KATAKANA_MAP.put("ふ", "ﾌ");
		TO_KATAKANA_MAP.put("ぶ", "ﾌﾞ");
		TO_KATAKANA_MAP.put("ぷ", "ﾌﾟ");
		TO_KATAKANA_MAP.put("へ", "ﾍ");
		TO_KATAKANA_MAP.put("べ", "ﾍﾞ");
		TO_KATAKANA_MAP.put("ぺ", "ﾍﾟ");
		TO_KATAKANA_MAP.put("ほ", "ﾎ");
		TO_KATAKANA_MAP.put("ぼ", "ﾎﾞ");
		TO_KATAKANA_MAP.put("ぽ", "ﾎﾟ");
		TO_KATAKANA_MAP.put("ま", "ﾏ");
		TO_KATAKANA_MAP.put("み", "ﾐ");
		TO_KATAKANA_MAP.put("む", "ﾑ");
		TO_KATAKANA_MAP.put("め", "ﾒ");
		TO_KATAKANA_MAP.put("も", "ﾓ");
		TO_KATAKANA_MAP.put("ゃ", "ｬ");
		TO_KATAKANA_MAP.put("や", "ﾔ");
		TO_KATAKANA_MAP.put("ゅ", "ｭ");
		TO_KATAKANA_MAP.put("ゆ", "ﾕ");
		TO_KATAKANA_MAP.put("ょ", "ｮ");
		TO_KATAKANA_MAP.put("よ", "ﾖ");
		TO_KATAKANA_MAP.put("ら", "ﾗ");
		TO_KATAKANA_MAP.put("り", "ﾘ");
		TO_KATAKANA_MAP.put("る", "ﾙ");
		TO_KATAKANA_MAP.put("れ", "ﾚ");
		TO_KATAKANA_MAP.put("ろ", "ﾛ");
		TO_KATAKANA_MAP.put("わ", "ﾜ");
		TO_KATAKANA_MAP.put("を", "ｦ");
		TO_KATAKANA_MAP.put("ん", "ﾝ");
		TO_KATAKANA_MAP.put("ァ", "ｧ");
		TO_KATAKANA_MAP.put("ア", "ｱ");
		TO_KATAKANA_MAP.put("ィ", "ｨ");
		TO_KATAKANA_MAP.put("イ", "ｲ");
		TO_KATAKANA_MAP.put("ゥ", "ｩ");
		TO_KATAKANA_MAP.put("ウ", "ｳ");
		TO_KATAKANA_MAP.put("ェ", "ｪ");
		TO_KATAKANA_MAP.put("エ", "ｴ");
		TO_KATAKANA_MAP.put("ォ", "ｫ");
		TO_KATAKANA_MAP.put("オ", "ｵ");
		TO_KATAKANA_MAP.put("カ", "ｶ");
		TO_KATAKANA_MAP.put("ガ", "ｶﾞ");
		TO_KATAKANA_MAP.put("キ", "ｷ");
		TO_KATAKANA_MAP.put("ギ", "ｷﾞ");
		TO_KATAKANA_MAP.put("ク", "ｸ");
		TO_KATAKANA_MAP.put("グ", "ｸﾞ");
		TO_KATAKANA_MAP.put("ケ", "ｹ");
		TO_KATAKANA_MAP.put("ゲ", "ｹﾞ");
		TO_KATAKANA_MAP.put("コ", "ｺ");
		TO_KATAKANA_MAP.put("ゴ", "ｺﾞ");
		TO_KATAKANA_MAP.put("サ", "ｻ");
		TO_KATAKANA_MAP.put("ザ", "ｻﾞ");
		TO_KATAKANA_MAP.put("シ", "ｼ");
		TO_KATAKANA_MAP.put("ジ", "ｼﾞ");
		TO_KATAKANA_MAP.put("ス", "ｽ");
		TO_KATAKANA_MAP.put("ズ", "ｽﾞ");
		TO_KATAKANA_MAP.put("セ", "ｾ");
		TO_KATAKANA_MAP.put("ゼ", "ｾﾞ");
		TO_KATAKANA_MAP.put("ソ", "ｿ");
		TO_KATAKANA_MAP.put("ゾ", "ｿﾞ");
		TO_KATAKANA_MAP.put("タ", "ﾀ");
		TO_KATAKANA_MAP.put("ダ", "ﾀﾞ");
		TO_KATAKANA_MAP.put("チ", "ﾁ");
		TO_KATAKANA_MAP.put("ヂ", "ﾁﾞ");
		TO_KATAKANA_MAP.put("ッ", "ｯ");
		TO_KATAKANA_MAP.put("ツ", "ﾂ");
		TO_KATAKANA_MAP.put("ヅ", "ﾂﾞ");
		TO_KATAKANA_MAP.put("テ", "ﾃ");
		TO_KATAKANA_MAP.put("デ", "ﾃﾞ");
		TO_KATAKANA_MAP.put("ト", "ﾄ");
		TO_KATAKANA_MAP.put("ド", "ﾄﾞ");
		TO_KATAKANA_MAP.put("ナ", "ﾅ");
		TO_KATAKANA_MAP.put("ニ", "ﾆ");
		TO_KATAKANA_MAP.put("ヌ", "ﾇ");
		TO_KATAKANA_MAP.put("ネ", "ﾈ");
		TO_KATAKANA_MAP.put("ノ", "ﾉ");
		TO_KATAKANA_MAP.put("ハ", "ﾊ");
		TO_KATAKANA_MAP.put("バ", "ﾊﾞ");
		TO_KATAKANA_MAP.put("パ", "ﾊﾟ");
		TO_KATAKANA_MAP.put("ヒ", "ﾋ");
		TO_KATAKANA_MAP.put("ビ", "ﾋﾞ");
		TO_KATAKANA_MAP.put("ピ", "ﾋﾟ");
		TO_KATAKANA_MAP.put("フ", "ﾌ");
		TO_KATAKANA_MAP.put("ブ", "ﾌﾞ");
		TO_KATAKANA_MAP.put("プ", "ﾌﾟ");
		TO_KATAKANA_MAP.put("ヘ", "ﾍ");
		TO_KATAKANA_MAP.put("ベ", "ﾍﾞ");
		TO_KATAKANA_MAP.put("ペ", "ﾍﾟ");
		TO_KATAKANA_MAP.put("ホ", "ﾎ");
		TO_KATAKANA_MAP.put("ボ", "ﾎﾞ");
		TO_KATAKANA_MAP.put("ポ", "ﾎﾟ");
		TO_KATAKANA_MAP.put("マ", "ﾏ");
		TO_KATAKANA_MAP.put("ミ", "ﾐ");
		TO_KATAKANA_MAP.put("ム", "ﾑ");
		TO_KATAKANA_MAP.put("メ", "ﾒ");
		TO_KATAKANA_MAP.put("モ", "ﾓ");
		TO_KATAKANA_MAP.put("ャ", "ｬ");
		TO_KATAKANA_MAP.put("ヤ", "ﾔ");
		TO_KATAKANA_MAP.put("ュ", "ｭ");
		TO_KATAKANA_MAP.put("ユ", "ﾕ");
		TO_KATAKANA_MAP.put("ョ", "ｮ");
		TO_KATAKANA_MAP.put("ヨ", "ﾖ");
		TO_KATAKANA_MAP.put("ラ", "ﾗ");
		TO_KATAKANA_MAP.put("リ", "ﾘ");
		TO_KATAKANA_MAP.put("ル", "ﾙ");
		TO_KATAKANA_MAP.put("レ", "ﾚ");
		TO_KATAKANA_MAP.put("ロ", "ﾛ");
		TO_KATAKANA_MAP.put("ワ", "ﾜ");
		TO_KATAKANA_MAP.put("ヲ", "ｦ");
		TO_KATAKANA_MAP.put("ン", "ﾝ");
		TO_KATAKANA_MAP.put("ヴ", "ｳﾞ");
	}
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param outputStream 出力ストリーム
	 * @param encode 文字列エンコーディング
	 */
	public VDataBuilder(OutputStream outputStream, String encode) {
		// The direct-write methods check mOutputStream for null before writing and still call
		// addSize, so a null stream yields size counting without output on those paths.
		mOutputStream = outputStream;
		mWriter = new DataUtil.EMojiFilterOutputStreamWriter(outputStream, encode);
		mEncode = encode;
		try {
			// Headers and footers are encoded once here, so the begin and end methods write fixed
			// byte arrays and add their exact byte length to the count.
			mVCardHeader = VCARD_HEADER.getBytes(encode);
			mVCardFooter = ("END:VCARD" + String.valueOf(DataUtil.CHARS_NEW_LINE))
					.getBytes(encode);
			// The comparison is case-sensitive, so "utf-8" takes the else branch. Only the UTF-8
			// branch builds the vMessage header and footer and the UTF-8 charset parameter.
			// beginVMsg, endVMsg and addCharsetParameterUtf8 therefore need a UTF-8 builder, and
			// addCharsetParameterShiftJis needs a non-UTF-8 one.
			if (encode.equals("UTF-8")) {
				mVMsgHeader = VMSG_HEADER.getBytes(encode);
				mVMsgFooter = ("END:VMSG" + String.valueOf(DataUtil.CHARS_NEW_LINE))
						.getBytes(encode);
				mCharSetUtf8 = CHARSET_EQUAL_UTF_8.getBytes(encode);
				mCharSetSjis = null;
			} else {
				mVMsgHeader = null;
				mVMsgFooter = null;
				mCharSetUtf8 = null;
				mCharSetSjis = CHARSET_EQUAL_SHIFT_JIS.getBytes(encode);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An encoding name the platform does not support becomes an unchecked ModelException,
			// so construction does not return a builder with unset byte arrays.
			throw new ModelException(ExecuteError.OTHER_ERROR);
		}
	}
	
	/**
	 * Nothing needs to be written when a document starts.
	 */
	@Override
	public void startDocument() throws IOException {
	}

	@Override
	public void endDocument() throws IOException {
		// Flushes the writer so that text written through it reaches the stream after the last
		// record.
		mWriter.flush();
	}
	
	/**
	 * ブロック開始を書き込む
	 * 
	 * @param name ブロック名
	 * @throws IOException 入出力例外
	 * 
	 */
	public void beginData(String name) throws IOException {
		// Unlike beginVCard, this writes through mWriter and makes no addSize call of its own.
		mWriter.write("BEGIN:");
		mWriter.write(name);
		mWriter.write(DataUtil.CHARS_NEW_LINE);
	}
	
	/**
	 * ブロック終了を書き込む
	 * 
	 * @param name ブロック名
	 * @throws IOException 入出力例外
	 * 
	 */
	public void endData(String name) throws IOException {
		mWriter.write("END:");
		mWriter.write(name);
		mWriter.write(DataUtil.CHARS_NEW_LINE);
	}
	
	/**
	 * vCardの開始ヘッダを書き込み
	 * 
	 * @throws IOException 入出力例外
	 * 
	 */
	public void beginVCard() throws IOException {
		// The header bytes bypass the writer, and their length is added to the count even when
		// there is no stream.
		if (mOutputStream != null) {
			mOutputStream.write(mVCardHeader);
		}
		mWriter.addSize(mVCardHeader.length);
	}

	/**
	 * vMessageの開始ヘッダを書き込み
	 * 
	 * @throws IOException 入出力例外
	 * 
	 */
	public void beginVMsg() throws IOException {
		if (mOutputStream != null) {
			// mVMsgHeader exists only for a UTF-8 builder (see the constructor).
			mOutputStream.write(mVMsgHeader);
		}
		mWriter.addSize(mVMsgHeader.length);
	}

	/**
	 * vCardのフッタを書き込む
	 * 
	 * @throws IOException 入出力例外
	 * 
	 */
	public void endVCard() throws IOException {
		if (mOutputStream != null) {
			// The footer takes the same direct path as the header, so beginVCard and endVCard
			// count symmetrically.
			mOutputStream.write(mVCardFooter);
		}
		mWriter.addSize(mVCardFooter.length);
	}

	/**
	 * vMessageのフッタを書き込む
	 * 
	 * @throws IOException 入出力例外
	 * 
	 */
	public void endVMsg() throws IOException {
		if (mOutputStream != null) {
			// Like beginVMsg, this depends on the UTF-8-only mVMsgFooter.
			mOutputStream.write(mVMsgFooter);
		}
		mWriter.addSize(mVMsgFooter.length);
	}

	@Override
	public void addElement(String element) throws IOException {
		// Writes the whole line, element text plus line break, through the writer.
		mWriter.write(element);
		mWriter.write(DataUtil.CHARS_NEW_LINE);
	}
	
	@Override
	public void addElement(String element, List<AttributeInfo> attrs)
			throws IOException {
		// The element name is turned into bytes in the builder's encoding and written directly.
		// The attributes go through the writer, then the line break is written directly. Only the
		// name and line-break bytes are passed to addSize here.
		final byte[] bytes = element.getBytes(mEncode);
		if (mOutputStream != null) {
			mOutputStream.write(bytes);
		}
		addAttributes(attrs);
		if (mOutputStream != null) {
			mOutputStream.write(DataUtil.BYTES_NEW_LINE);
		}
		mWriter.addSize(bytes.length + DataUtil.BYTES_NEW_LINE.length);
	}

    /**
     * 文字コードのシフトJIS署名を書き込み
     * 
     * @throws IOException 入出力例外
     * 
     */
    public void addCharsetParameterShiftJis() throws IOException {
        // mCharSetSjis is built only for a builder whose encoding is not "UTF-8".
        if (mOutputStream != null) {
            mOutputStream.write(mCharSetSjis);
        }
        mWriter.addSize(mCharSetSjis.length);
    }

    /**
     * 文字コードのUTF-8署名を書き込み
     * 
     * @throws IOException 入出力例外
     * 
     */
    public void addCharsetParameterUtf8() throws IOException {
        // mCharSetUtf8 is built only for a builder whose encoding is "UTF-8".
        if (mOutputStream != null) {
            mOutputStream.write(mCharSetUtf8);
        }
        mWriter.addSize(mCharSetUtf8.length);
    }

	@Override
	public void startElement(String element) throws IOException {
		// Writes the property name without a line break. The value follows, and endElement
		// supplies the line break.
		final byte[] bytes = element.getBytes(mEncode);
		if (mOutputStream != null) {
			mOutputStream.write(bytes);
		}
		mWriter.addSize(bytes.length);
	}
	
	@Override
	public void startElement(String element, List<AttributeInfo> attrs)
			throws IOException {
		
		final byte[] bytes = element.getBytes(mEncode);
		if (mOutputStream != null) {
			mOutputStream.write(bytes);
		}
		mWriter.addSize(bytes.length);
		// Attributes come directly after the name, each introduced by ";" in addAttributes.
		addAttributes(attrs);
	}

	@Override
	public void endElement(String element) throws IOException {
		if (mOutputStream != null) {
			mOutputStream.write(DataUtil.BYTES_NEW_LINE);
		}
		// Only the line-break bytes are counted, because the value was already counted by its own
		// write.
		mWriter.addSize(DataUtil.BYTES_NEW_LINE.length);
		// フィールド終了
		mIsField = false;
	}
	
	/**
	 * 属性値の追加
	 * 
	 * @param value 値
	 * @param type 文字列種別
	 * @param order 最大バイト数（負の場合は切り詰めない）
	 * @throws IOException 入出力例外
	 * 
	 */
	public final void addContent(int type, String value, int order) throws IOException {
		DcmLog.enter(TAG, CLASS_NAME + ".addContent");
		DcmLog.debug(TAG, CLASS_NAME + ".addContent:" + "type = " + Integer.toString(type));
		DcmLog.debug(TAG, CLASS_NAME + ".addContent:" + "max = " + Integer.toString(order));
		
		String encoded = null;
		// A null value writes nothing, not even a separator.
		if (value == null) {
			if (D) {
				DcmLog.exit(TAG, CLASS_NAME + ".addContent");
			}
			return;
		}
		// An empty value is handled like null.
		if (value.length() == 0) {
			if (D) {
				DcmLog.exit(TAG, CLASS_NAME + ".addContent");
			}
			return;
		}
		String src = value;
		    
		// When both conversion bits are set, the half-width conversion wins and the katakana table
		// is not used.
		if ((type & TYPE_CONVERT_HANKAKU) == TYPE_CONVERT_HANKAKU) {
			// 半角変換
			src = toHalfWidthString(src);
		} else if ((type & TYPE_CONVERT_HANKAKU_KANA) == TYPE_CONVERT_HANKAKU_KANA) {
			// カタカナ変換
			src = convertToKatakanaString(src);
		}
		
		// QUOTED-PRINTABLE/BASE64以外は改行を削除する
		if((type & TYPE_ENCODE_QP) != TYPE_ENCODE_QP && 
				(type & TYPE_ENCODE_BASE64) != TYPE_ENCODE_BASE64){
			// 改行削除
			src = src.replace("\r\n", "");
			// CRLF pairs are removed first, then lone LFs; a lone CR is kept. Values flagged QP or
			// BASE64 keep their line breaks, and the BASE64 bit has no other effect in this
			// method.
			src = src.replace("\n", "");
		}
		// Phone-number conversion runs after newline removal and before truncation, so the byte
		// limit applies to the converted number.
		if((type & TYPE_CONVERT_FOMA_PHONE_NUMBER) == TYPE_CONVERT_FOMA_PHONE_NUMBER){
			src = DataUtil.convertPhoneNumberToFoma(src);
		}
		// order is a byte limit counted in windows-31j after all conversions, and a negative order
		// keeps the whole value. The limit applies before escaping or QP encoding, so the written
		// text can be longer. For example, a limit of 3 keeps "a;b", which is then written as
		// "a\;b".
		if (order >= 0) {
			// 最大バイト数への切り詰め
			src = truncateStringData(src, order);
		}
		
		// QP takes priority over escaping, so with both bits set no escaping is done. For example,
		// type 64|32 with "Ａ；Ｂ" becomes "A;B" after conversion and is written as "A\;B".
		if ((type & TYPE_ENCODE_QP) == TYPE_ENCODE_QP) {
			// quoted-printableの符合化
			encoded = encodeShiftJisQuotedPrintable(src.toCharArray());
		} else if ((type & TYPE_INCLUDE_ESCAPE) == TYPE_INCLUDE_ESCAPE) {
			// エスケープの処理
			encoded = escapeCharacters(src);
		} else {
			encoded = src;
		}
		
		// The final text goes through the writer, which does the encoding and counting for this
		// path.
		mWriter.write(encoded.toCharArray(), 0, encoded.length());
		DcmLog.exit(TAG, CLASS_NAME + ".addContent");
	}
	
	/**
	 * S-JIS換算で、指定されたバイト数に文字列データを切り詰める<br>
	 * 
	 * @param str 対象文字列
	 * @param max 最大バイト数
	 * @return 変換後の文字列<br>
	 * 
	 */
	public static String truncateStringData(String str, int max) {
		DcmLog.enter(TAG, CLASS_NAME + ".truncateStringData");
		String retString = null;
		// A null input returns null.
		if(str == null){
			DcmLog.exit(TAG, CLASS_NAME + ".truncateStringData" + " null parameter.");
			return retString;
		}
		try {
			// 対象文字列のバイト化（S-JIS）
			retString = str;
			// Length is measured in windows-31j, where ASCII and half-width kana take one byte and
			// other Japanese characters two.
			byte[] byteData = str.getBytes("windows-31j");
			// 切り詰め位置
			int end = max;
			// 最大バイト数を超える場合のみ切り詰める
			if (byteData.length > max) {
				// This checks the last byte that would be kept. A byte with the high bit set that
				// lies outside 0xA1–0xDF (the single-byte half-width kana range) is treated as
				// part of a two-byte character that a plain cut would split.
				byte lastChar = byteData[max - 1];
				if ((lastChar & 0x80) != 0) {
					int data = lastChar & 0xff;
					if(data < 0xa1 || data > 0xdf){
						// 途中で折れている２バイト文字の場合は結果文字列を長さを保証して取り出す
						StringBuffer sb = new StringBuffer();
						// The result is rebuilt from a prefix of max/2 characters, which fits in
						// max bytes when each character takes at most two. It then grows one
						// character at a time until the next character would pass max. For
						// example, "あい" is 4 bytes; with max 3 the byte at index 2 is the lead
						// byte 0x82 of "い", so the loop starts from "あ", tries "あい" (4 bytes) and
						// returns "あ".
						int offset = max / 2;
						sb.append(str.substring(0, offset));
						for (int i = offset; i < str.length(); i++) {
							// 対象文字を追加
							sb.append(str.charAt(i));
							byte[] destData =
									sb.toString().getBytes("shift-jis");
							if (destData.length > max) {
								// 対象がオーバーしたので、一文字戻して終了
								sb.deleteCharAt(sb.length() - 1);
								retString = sb.toString();
								return retString;
							}
						}
					}
				}
				// 半角文字・半角カナで折れてるとき
				retString = new String(byteData, 0, end, "windows-31j");
			}
			DcmLog.exit(TAG, CLASS_NAME + ".truncateStringData");
			return retString;
		} catch (UnsupportedEncodingException exception) {
			// An unsupported charset name yields null instead of an exception.
			DcmLog.warning(TAG, CLASS_NAME + ".truncateStringData", exception);
			// エラーのときは、nullで返却する
			return null;
		}
	}
	
	
	/**
	 * バイナリ情報の追加
	 * 
	 * @param binary バイナリ
	 * @throws IOException 
	 * 
	 */
	public void addContent(byte[] binary) throws IOException {
		// 属性の終了
		// QP属性の終了と、値の開始（フィールドは同じ）
		int part;
		// The first binary value of a field is introduced with ':' and later values in the same
		// field with ';', until endElement clears the flag.
		if (mIsField) {
			// フラグが立っているので、既存のフィールドの開始なので値の開始（;）
			part = ';';
		}
		else {
			// フラグが立っていないので、新規のフィールドの開始（:）
			part = ':';
		}
		// フィールド開始のフラグを立てる
		mIsField = true;
		// The separator is flushed out of the writer before Base64Builder writes straight to the
		// stream, so it lands ahead of the encoded bytes.
		mWriter.write((char) part);
		// フィールド開始の文字、内容を書き出し
		mWriter.flush();
		// BASE64移行処理の実施
		Base64Builder builder = new Base64Builder(mOutputStream);
		// （1フィールド内の）改行設定の行えるようにしておく
		builder.setMaxLengthInLine(40, 73);
		// The whole array is encoded in one call, so the caller passes the complete binary value
		// at once.
		builder.encodeEnd(binary, 0, binary.length);
		// 改行追加
		if (mOutputStream != null) {
			// The size added afterwards is the Base64 output length plus the line break, not the
			// raw binary length.
			mOutputStream.write(DataUtil.BYTES_NEW_LINE);
		}
		// Base64で転送されているので、データサイズは変換されているものを使用
		mWriter.addSize(builder.getWrittenSize() + DataUtil.BYTES_NEW_LINE.length); 
	}
	
	/**
	 * バイナリ情報の追加（指定サイズもらう）
	 * 
	 * @param binary バイナリ
	 * @param length バイナリ配列のサイズ
	 * @throws IOException 
	 * 
	 */
	public void addContent(byte[] binary, int length) throws IOException {
		// Flushing first keeps earlier text ahead of the raw bytes, which bypass the writer. The
		// first length bytes are written unencoded and counted as they are.
		mWriter.flush();
		if (mOutputStream != null) {
			mOutputStream.write(binary, 0, length);
		}
		mWriter.addSize(length);
	}
	
	/**
	 * Same as the two-argument form, but for the slice starting at offset; only length bytes are
	 * counted.
	 */
	public void addContent(byte[] binary, int offset, int length) throws IOException {
		mWriter.flush();
		if (mOutputStream != null) {
			mOutputStream.write(binary, offset, length);
		}
		mWriter.addSize(length);
	}
	
	@Override
	public int getWrittenSize() {
		// Reads the writer's running count and then clears it with clearSize, so each call reports
		// what was written since the previous read.
		int size = mWriter.getWrittenSize();
		mWriter.clearSize();
		return size;
	}
	
    /**
     * 属性値の追加
     * 
     * @param attrs 追加対象の属性リスト
     * @throws IOException 入出力例外
     * 
     */
    private void addAttributes(List<AttributeInfo> attrs) throws IOException {
        // attrs must not be null; an empty list adds nothing. Each attribute becomes ";NAME",
        // followed by "=" and a value only when it has one. The string value is checked first, so
        // the byte array is used only when the string is null, and with both null only ";NAME" is
        // written.
        for (AttributeInfo attr : attrs) {
            mWriter.write(';');
            mWriter.write(attr.getName());

            // 値がnull、または値がない場合は、=とシーケンスは追加しない
            if (attr.getStringValue() != null) {
                mWriter.write('=');
                // SHIFT_JIS_Q_ENCODING values are quoted-printable encoded from Shift_JIS bytes.
                // FILE_CONTENT_BASE64 string values are written unchanged, with no encoding here.
                switch (attr.getType()) {
                    case SHIFT_JIS_Q_ENCODING:
                        addQEncodeValue(attr.getStringValue());
                        break;
                    case FILE_CONTENT_BASE64:
                        mWriter.write(attr.getStringValue());
                        break;
                    default:
                        break;
                }
            }
            else {
                if (attr.getByteArrayValue() != null) {
                    mWriter.write('=');
                    // Byte values go through the Base64 addContent, which writes its own ':' or
                    // ';' after this '=' and ends the line itself.
                    addContent(attr.getByteArrayValue());
                }
            }
        }
    }
	
	/**
	 * Quoted-Printableの符号化の要求を処理<br>
	 * 
	 * @param value 符号化対象の文字列
	 * @throws IOException 入出力例外
	 * 
	 */
	private void addQEncodeValue(String value) throws IOException {
		DcmLog.enter(TAG, CLASS_NAME + ".addQEncodeValue");
		// The value is converted with the Shift_JIS encoder whatever the builder's own encoding
		// is.
		final String b64Value = encodeShiftJisQuotedPrintable(value.toCharArray());
		mWriter.write(b64Value);
		DcmLog.exit(TAG, CLASS_NAME + ".addQEncodeValue");
	}
	
	/**
	 * 文字列のquoted―printable 符号化(文字セットの変換は行わない)<br>
	 * 
	 * @param data 変換対象の文字列
	 * @return 文字列への符号化文字列<br>
	 * @throws IOException 入出力例外
	 * 
	 */
	private String encodeQuotedPrintable(String data) throws IOException {
		// Alphanumerics pass through unchanged. Other characters are written as the hex of their
		// UTF-16 value with no charset conversion: one =XX group for values up to 255 and two for
		// larger ones. For example, '-' (0x2D) gives "=2D" and U+3042 gives "=30=42".
		DcmLog.enter(TAG, CLASS_NAME + ".encodeQuotedPrintable");
		StringBuffer builder = new StringBuffer();
		char c;
		for (int i = 0; i < data.length(); i++) {
			c = data.charAt(i);
			if (((c >= '0') && (c <= '9')) || (((c >= 'a') && (c <= 'z')))
					|| (((c >= 'A') && (c <= 'Z')))) {
				builder.append(c);
			} else {
				if (c > 255) {
					builder.append('=');
					builder.append(HEX_DATA_STRING.charAt((c >> 12) & 0x0f));
					builder.append(HEX_DATA_STRING.charAt((c >> 8) & 0x0f));
				}
				builder.append('=');
				builder.append(HEX_DATA_STRING.charAt((c >> 4) & 0x0f));
				builder.append(HEX_DATA_STRING.charAt(c & 0x0f));
			}
		}
		DcmLog.exit(TAG, CLASS_NAME + ".encodeQuotedPrintable");
		return builder.toString();
	}

	/**
	 * バイトのquoted―printable 符号化。StringBuilderへの配置のみ<br>
	 * エスケープマークと16進表現体で符号化される。16進表現時の英字は全て大文字である。<br>
	 * 
	 * @param builder　書込み対象のバッファ
	 * @param data 変換対象のバイト
	 * 
	 */
	private static void encodeQuotedPrintable(StringBuilder builder, byte data) {
		DcmLog.enter(TAG, CLASS_NAME + ".encodeQuotedPrintable");
		// Masking with 0xff turns a negative byte into 0–255; for example, byte 0x82 (-126)
		// becomes 130 and is written as "=82".
		final int destData = data & 0xff;
		if (destData > 255) {
			builder.append('=');
			builder.append(HEX_DATA_STRING.charAt((destData >> 12) & 0x0f));
			builder.append(HEX_DATA_STRING.charAt((destData >> 8) & 0x0f));
		}
		builder.append('=');
		builder.append(HEX_DATA_STRING.charAt((destData >> 4) & 0x0f));
		builder.append(HEX_DATA_STRING.charAt(destData & 0x0f));
		DcmLog.exit(TAG, CLASS_NAME + ".encodeQuotedPrintable");
	}
	
	/**
	 * バイト配列へのquoted―printable 符号化。StringBuilderへの配置のみ<br>
	 * エスケープマークと16進表現体で符号化される。16進表現時の英字は全て大文字である。<br>
	 * 
	 * @param builder 書込み対象のバッファ
	 * @param data 変換対象の配列
	 * 
	 */
	private static void encodeQuotedPrintable(StringBuilder builder, byte[] data) {
		DcmLog.enter(TAG, CLASS_NAME + ".encodeQuotedPrintable");
		// Every byte is written as its own =XX group, so a two-byte Shift_JIS character yields two
		// groups.
		for (int i = 0; i < data.length; i++) {
			encodeQuotedPrintable(builder, data[i]);
		}
		DcmLog.exit(TAG, CLASS_NAME + ".encodeQuotedPrintable");
	}
	
	/**
	 * 文字列のquoted―printable 符号化(シフトJISによる符号化)<br>
	 * 
	 * @param data 変換対象の文字列
	 * @return 文字列への符号化文字列<br>
	 * @throws IOException 入出力例外
	 * 
	 */
	private static String encodeShiftJisQuotedPrintable(char[] data) throws IOException {
		DcmLog.enter(TAG, CLASS_NAME + ".encodeShiftJisQuotedPrintable");
		// A new encoder is created for each call, so no encoder state carries over between values.
		DataUtil.ShiftJisEncoder encoder = new DataUtil.ShiftJisEncoder();
		final StringBuilder builder = new StringBuilder();
		
		int index = 0;
		final int length = data.length;
		while (index < length) {
			final char c = data[index];
			// ASCII digits and letters are copied as they are; every other character is encoded,
			// including space and '='.
			if (((c >= '0') && (c <= '9')) || (((c >= 'a') && (c <= 'z')))
					|| (((c >= 'A') && (c <= 'Z')))) {
				// 0-9,a-z,A-Zは変換しない
				builder.append(c);
				index++;
			}
			else if (!Character.isHighSurrogate(c)) {
				// 1文字をシフトJISで符号化
				byte[] destData = encoder.encodeOneChar(c);
				encodeQuotedPrintable(builder, destData);
				index++;
			}
			else {
				// 終端チェック
				if (index + 1 >= length) {
					// 変換できない文字を代替
					builder.append('?');
					index++;
					continue;
				}
				// 下位サロゲートのチェック
				if (!Character.isLowSurrogate(data[index + 1])) {
					// 変換できない文字を代替
					builder.append('?');
					index++;
					continue;
				}
				// サロゲートペアをシフトJISで符号化
				byte[] destData = encoder.encodeSurrogate(c, data[index + 1]);
				// A valid surrogate pair is encoded as a single character, and both units are
				// consumed.
				encodeQuotedPrintable(builder, destData);
				index += 2;
			}
		}
		DcmLog.exit(TAG, CLASS_NAME + ".encodeShiftJisQuotedPrintable");
		return builder.toString();
	}

	/**
	 * 文字列に改行が含まれるかを判定する<br>
	 * 
	 * @param value チェック対象の文字列<br>
	 * @return 改行あり:true、改行なし:false<br>
	 * 
	 */
	public static boolean checkQuotedPrintable(String value) {
		DcmLog.enter(TAG, CLASS_NAME + ".checkQuotedPrintable");
		// Only LF counts, so a value containing only a CR returns false.
		boolean isOverlap = value.contains("\n");
		DcmLog.exit(TAG, CLASS_NAME + ".checkQuotedPrintable " + isOverlap);
		return isOverlap;
	}

	/**
	 * 文字列のエスケープ処理<br>
	 * 
	 * @param source エスケープ処理対象の文字列
	 * @return エスケープ処理結果文字列<br>
	 * 
	 */
	private String escapeCharacters(String source) {
		DcmLog.enter(TAG, CLASS_NAME + ".escapeCharacters");
		DcmLog.debug(TAG, CLASS_NAME + ".escapeCharacters:" + "value = " + source);
		final StringBuffer builder = new StringBuffer();
		for (int i = 0; i < source.length(); i++) {
			// Works one UTF-16 unit at a time. For example, "a;b<c" becomes "a\;b\<c".
			String ch = source.substring(i, i + 1);
			if (ESCAPE_TARGET_TABLE.contains(ch)) {
				builder.append(ESCAPE_MARK);
			}
			builder.append(ch);
		}
		DcmLog.exit(TAG, CLASS_NAME + ".escapeCharacters");
		return builder.toString();
	}
	
	/**
	 * 全角文字列を半角文字列へ変換<br>
	 * 変換に該当しない文字はそのまま表示<br>
	 * 
	 * @param source 対象文字列<br>
	 * @return 変換後の文字列<br>
	 * 
	 */
	private String toHalfWidthString(String source) {
		DcmLog.enter(TAG, CLASS_NAME + ".toHalfWidthString");
		DcmLog.debug(TAG, CLASS_NAME + ".toHalfWidthString:" + "value = " + source);
		StringBuffer builder = new StringBuffer();
		for (int i = 0; i < source.length(); i++) {
			// Each UTF-16 unit is looked up on its own, and units with no entry are copied
			// unchanged.
			String ch = source.substring(i, i + 1);
			// マップにない場合は、nullがもどるのでそのまま
			String value = TO_HALFWIDTH_MAP.get(ch);
			if (value != null) {
				builder.append(value);
			} else {
				builder.append(ch);
			}
		}
		DcmLog.exit(TAG, CLASS_NAME + ".toHalfWidthString");
		return builder.toString();
	}
	
	/**
	 * ひらがな・カタカナを半角カタカナ文字列へ変換<br>
	 * 変換に該当しない文字はそのまま表示<br>
	 * 
	 * @param source 対象文字列<br>
	 * @return 変換後の文字列<br>
	 * 
	 */
	public static String convertToKatakanaString(String source) {
		DcmLog.enter(TAG, CLASS_NAME + ".convertToKatakanaString");
		DcmLog.debug(TAG, CLASS_NAME + ".convertToKatakanaString:" + "value = " + source);
		StringBuffer builder = new StringBuffer();
		for (int i = 0; i < source.length(); i++) {
			String ch = source.substring(i, i + 1);
			String value = ch;
			// Only listed kana are replaced; for example, "かな" becomes "ｶﾅ", and Latin letters and
			// kanji stay as they are.
			if (TO_KATAKANA_MAP.containsKey(ch)) {
				// マップにあるときだけ、置き換え
				value = TO_KATAKANA_MAP.get(ch);
				builder.append(value);
			} else {
				builder.append(ch);
			}
		}
		return builder.toString();
	}
	
}
