/*
 * Converts number strings written with a chosen grouping separator and decimal separator into
 * plain dot-decimal form. The constructor compiles a pattern from both separators.
 * removeGropingReplaceDecimalSeparators strips grouping separators only when one appears after the
 * first character and the whole string fits that pattern, and it returns any non-fitting string
 * unchanged. Grouping removal runs before the decimal swap, because with a dot as grouping
 * separator the swapped decimal dot would otherwise be stripped: "1.234,5" becomes "1234,5", then
 * "1234.5".
 */
package jp.elvera.framework.math;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * @brief   thousand-separator[,.' -1234 e-567]の文字列数値を文字列解析するためのクラス
 */
public class NumberSeparator {

	final public static String COMMA = ",";
	final public static String DOT = ".";
	final public static String SPACE = " ";
	final public static String APOSTROPHE = "'";

	public static String[] DECIMAL_SEPARATOR_OPTIONS = {COMMA, DOT};		/*!< 小数点設定用・区切り文字候補 */
	public static String[] GROUPING_SEPARATOR_OPTIONS = {COMMA, DOT, SPACE, APOSTROPHE};	/*!< 3桁区切り設定用・区切り文字候補 */

	private String decimalSeparator;	/*!< 小数点の区切り文字 */
	private String groupingSeparator;	/*!< 3桁ごとの区切り文字（nullの場合は無効）*/
	private Pattern numberPattern;	/*!< NumberSeparator.decimalSeparatorとNumberSeparator.groupingSeparatorが設定された
	 時点で、NumberSeparator.matchesNumber()をさっさと実行できるようにするためのもの */

	/**
	 * @brief	デフォルトロケールの小数点区切り文字を取得する
	 * @return	区切り文字(実際にはgetInstance()でどこの国のデフォルトになっているかに依存)
	 */
	public static String getDefaultDecimalSeparatorOption(){
		return String.valueOf(( (DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator() );
	}

	/**
	 * @brief	デフォルトロケールの3桁区切り文字を取得する
	 * @return	区切り文字(実際にはgetInstance()でどこの国のデフォルトになっているかに依存)
	 */
	public static String getDefaultGroupingSeparatorOption(){
		return String.valueOf(( (DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getGroupingSeparator() );
	}

	/**
	 * @brief   コンストラクタ
	 * @param   groupingSeparator   数字3桁ごとに入る区切り文字
	 * @param   decimalSeparator    小数点の区切り文字
	 */
	public NumberSeparator(final String groupingSeparator, final String decimalSeparator) {
		// A null grouping separator skips grouping removal, so only the decimal swap applies.
		this.groupingSeparator = groupingSeparator;
		this.decimalSeparator = decimalSeparator;
		// The pattern needs an optional sign, at least one grouping separator followed by exactly
		// three digits, an optional decimal part and an optional exponent with an explicit sign.
		// With "," and ".", "-1,234.5e-6" fits but "1,23" does not.
		this.numberPattern =
				Pattern.compile("[+-]?([0-9]{0,3}("+Pattern.quote(String.valueOf(groupingSeparator))+"[0-9]{3}))+("+Pattern.quote(String.valueOf(decimalSeparator))+"[0-9]+)?([eE][+-][0-9]+)?$");
	}

	/**
	 * @brief	数値を表す引数文字列から桁区切り文字を除去し、小数点文字をドット(.)に置換する
	 */
	public String removeGropingReplaceDecimalSeparators(final String i_message){
		/* 演算結果1 */
		String value = i_message;
		/* 桁区切りの文字を削除する */
		if (this.groupingSeparator != null
				&& i_message.indexOf(this.groupingSeparator) > 0) {

			/* 1-3.	[n1] 数値か?	*/

			if (!matchesNumber(i_message)) {
				/* [n1]	数値ではない */
				return i_message;
			}

			/* 演算結果2 */
			value = StringUtils.replace(value, this.groupingSeparator, "");
		}/* /桁区切りの文字を削除する */

		/* 1-5.	小数点文字をドット(.)に変換する */
		if( !DOT.equals(this.decimalSeparator) ){
			/* 小数点文字をドット(.)に変換する */
			return StringUtils.replace(value, this.decimalSeparator, DOT);
		}
		/* /1-5.	*/

		return value;
	}; // /removeGropingReplaceDecimalSeparator

	/**
	 * @brief	引数として与えられた文字列が数値を表すかどうかを判定する。
	 * @return	実際の判断は正規表現をもとにしている。
	 * @return	[true][false]
	 */
	private boolean matchesNumber(final String str) {
		// matches() requires the whole string to fit.
		return numberPattern.matcher(str).matches();
	}; // /matchesNumber

};
