/*
 * Translates fixed English error texts into Japanese through a lookup table built once in the
 * constructor. getMessage returns the Japanese text only for the Japanese locale and only when the
 * table has a non-empty entry; otherwise it returns the input unchanged. The static format and
 * createError helpers pass the shared instance to Localization, so every formatted message or
 * exception from them goes through this lookup.
 */
package DravoNex;

import java.util.Hashtable;

public class LocalizedMessages implements MessageLocalizer {

	/**
	 * Shared instance used by format and createError; it is public, static and not final, so
	 * assigning another localizer here changes what those helpers translate.
	 */
	public static LocalizedMessages INSTANCE =
		new LocalizedMessages();

	/**
	 * Keys are the exact English texts, {0} placeholders included, so a lookup succeeds only on a
	 * character-for-character match.
	 */
	private Hashtable<String, String> messages = null;

	/**
	 * Protected so that only this class, its package and subclasses can build another table; the
	 * table is filled once here and never changed afterwards by this class.
	 */
	protected LocalizedMessages() {
		messages = new Hashtable<String, String>();
		messages.put("You must set one parameter.", "1つのパラメータを設定する必要があります。");
		messages.put("You must provide an integer. Provided [{0}].", "整数を設定する必要があります。[{0}]が提供されています。");
		messages.put("Invalid date part string [{0}].", "datepartの文字列が無効です。[{0}]。");
		messages.put("At least one parameter is required.", "少なくとも1つのパラメータを設定する必要があります。");
		messages.put("You must set three parameters.", "3つのパラメータを設定する必要があります。");
		messages.put("The value is not a valid datetime. Provided [{0}].", "値は有効な日時ではありません。[{0}]が提供されています。");
		messages.put("Year is not yet supported.", "年はまだサポートされていません。");
		messages.put("Quarter is not yet supported.", "四半期はまだサポートされていません。");
		messages.put("Month is not yet supported.", "月はまだサポートされていません。");
		messages.put("Dayofyear is not yet supported.", "年間積算日はまだサポートされていません。");
		messages.put("Week is not yet supported.", "週はまだサポートされていません。");
		messages.put("Weekday is not yet supported.", "曜日はまだサポートされていません。");
		messages.put("Microsecond is not yet supported.", "マイクロ秒はまだサポートされていません。");
		messages.put("Nanosecond is not yet supported.", "ナノ秒はまだサポートされていません。");
		messages.put("Year is not a valid value.", "年の値が無効です。");
		messages.put("Month is not a valid value.", "月の値が無効です。");
		messages.put("Day is not a valid value.", "日付の値が無効です。");
		messages.put("TZoffset is not yet supported.", "TZoffsetはまだサポートされていません。");
		messages.put("The date part cannot be null.", "datepartの値をnullにすることはできません。");
		messages.put("Invalid date-time string.", "値は有効な日時文字列ではありません！");
		messages.put("Invalid date-part string.", "datepartの文字列が無効です！");
		messages.put("You must set at least two parameters.", "少なくとも2つのパラメータを設定する必要があります。");
		messages.put("You can set at most three parameters.", "最大で3つのパラメータを設定することができます。");
		messages.put("The datefirst parameter must be an integer from 1 to 7.",
				"datefirstパラメータの値は、1～7間の整数値である必要があります。");
		messages.put("Precision parameter is not valid.", "有効桁数の値が無効です。");
		messages.put("Fraction is not valid.", "小数部分の値が無効です。");
		messages.put("Seconds is not a valid value.", "秒の値が無効です。");
		messages.put("Minutes is not a valid value.", "分の値が無効です。");
		messages.put("Hour is not a valid value.", "時間の値が無効です。");
		messages.put("Eight parameters are required.", "8つのパラメータを設定する必要があります。");
		messages.put("Milliseconds are not a valid value.", "ミリ秒の値が無効です！");
		messages.put("You must set seven parameters.", "7つのパラメータを設定する必要があります。");
		messages.put("The value for month_to_add must be an integer.", "month_to_addは整数値である必要があります。");
		messages.put("tart_date is not a valid date.", "tart_dateは有効な日付ではありません。");
		messages.put("The value for start_date is not a valid date.", "start_dateは有効な日付ではありません。");
		messages.put("You must set two parameters.", "最大で2つのパラメータを設定することができます。");
		messages.put("The count value requires a positive number.", "集計する値に正数を設定する必要があります。");
		messages.put("Unable to cast [{0}] to a float.", "[{0}]を浮動小数点数にキャストできません。");
		messages.put("Unable to cast [{0}] to an integer.", "[{0}]を整数にキャストできません。");
		messages.put("Unable to cast [{0}] to number.", "[{0}]を数値にキャストできません。");
		messages.put("This argument requires a positive number. Provided: [{0}].",
				"この引数に正数を設定する必要があります。[{0}]が提供されています。");
		messages.put("You must provide a positive number for the repeat count.",
				"繰り返して集計するために正数を設定する必要があります。");
		messages.put("You must provide a positive number for the characters to count.",
				"集計する文字の値に正数を設定する必要があります。");
		messages.put("You must set five parameters.", "5つのパラメータを設定する必要があります。");
		messages.put("You must provide a positive number for the decimal parameter.", "小数のパラメータの値に正数を設定する必要があります。");
		messages.put("You must provide a number to convert.", "変換する数値を設定する必要があります。");
		messages.put("You must specify an integer for the start position.", "開始位置の値に整数を指定する必要があります。");
		messages.put("You must specify an integer for the length.", "長さの値に整数を指定する必要があります。");
		messages.put("You must specify a positive number for the length.", "長さの値に正数を指定する必要があります。");
		messages.put("No parameters are accepted.", "引数はありません。");
		messages.put("Two parameters are required.", "2つのパラメータを設定する必要があります。");
	}


	@Override
	public String getMessage(String locale, String message) {
		// The English text is the default result, so any locale other than Japanese, or any
		// unknown message, comes back as given; locale must not be null, since equals is called on
		// it.
		String localizedMessage = message;

		// Only change the message if the
		// current language is Japanese.
		if (locale.equals(Localization.JAPANESE)) {
			// For example, "Two parameters are required." with the Japanese locale yields its
			// Japanese entry, while a text with no entry yields null and falls through to the
			// original.
			String m = messages.get(message);
			if (!SettingsUtil.isNullOrEmpty(m)) {
				localizedMessage = m;
			}
		}
		return localizedMessage;
	}


	/**
	 * Formats messageText with arguments through this localizer, so placeholders such as {0}
	 * survive translation and are filled afterwards.
	 */
	public static String format(String messageText, Object... arguments) {
		return Localization.formatMessage(INSTANCE, messageText, arguments);
	}


	/**
	 * Builds a QueryException carrying errorKey and the translated, formatted text.
	 */
	public static QueryException createError(String errorKey,
			String messageText, Object... arguments) {
		return Localization.createException(INSTANCE, errorKey, messageText, arguments);
	}
}
