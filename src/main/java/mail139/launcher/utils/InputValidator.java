/*
 * Validates phone numbers, URLs and passwords using regular expressions. checkPasswordLevel
 * applies its checks in a fixed order and returns the code of the first check that fails, or 0
 * when all pass. The pattern checks depend on isSimplePart: a piece counts as simple if it is one
 * character repeated, or if it is a contiguous run of one of the CHAR_SEQUENCES strings. Any
 * single character is therefore simple.
 */
package mail139.launcher.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class InputValidator {

	public static final int RESULT_EMPTY = 1;

	public static final int RESULT_LENGTH_INVALID = 2;

	public static final int RESULT_INVALID_CHARS = 3;

	public static final int RESULT_REPEATED = 4;

	public static final int RESULT_SEQUENTIAL = 5;

	public static final int RESULT_STRONG = 6;

	public static final int RESULT_DIGITS_ONLY = 7;

	/**
	 * Ascending and descending alphabets and digit runs, plus the two orders of "$#". Any
	 * substring of one of these counts as a sequence fragment.
	 */
	private static final String[] CHAR_SEQUENCES = { "abcdefghijklmnopqrstuvwxyz",
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ", "0123456789", "9876543210",
			"zyxwvutsrqponmlkjihgfedcba", "ZYXWVUTSRQPONMLKJIHGFEDCBA", "$#", "#$" };

	/**
	 * Accepts an optional 86 prefix before 11 digits that begin with one of the listed prefixes;
	 * for example 8613812345678 matches. target must be non-null.
	 */
	public static boolean isMobileNumber(String target) {
		String telRegex = "^(86)?13[0-9]{9}$|^(86)?14[57][0-9]{8}$|"
				+ "^(86)?15[012356789][0-9]{8}$|^(86)?18[0123456789][0-9]{8}$"
				+ "|^(86)?17[35678][0-9]{8}$|^(86)?170[0124579][0-9]{7}$|"
				+ "^(86)?171[89][0-9]{7}$|" + "^(86)?19803[0123][0-9]{5}$|^(86)?19801[4569][0-9]{5}$";
		return target.matches(telRegex);
	}

	/**
	 * Uses the same alternatives as isMobileNumber, so both methods accept the same strings.
	 */
	public static boolean isValidMobileNumber(String target) {
		String telRegex = "^(86)?13[0-9]{9}$|^(86)?14[57][0-9]{8}$|"
				+ "^(86)?15[012356789][0-9]{8}$|^(86)?18[0123456789][0-9]{8}$|"
				+ "^(86)?17[35678][0-9]{8}$|^(86)?170[0124579][0-9]{7}$|^(86)?171[89][0-9]{7}$|"
				+ "^(86)?19803[0123][0-9]{5}$|^(86)?19801[4569][0-9]{5}$";
		return target.matches(telRegex);
	}

	/**
	 * 验证密码强度，并返回提示信息
	 * 
	 * @param passwd
	 * @param account 账号
	 * @return 0:密码强度符合规范; RESULT_EMPTY:密码为空; RESULT_LENGTH_INVALID:密码长度不符合要求;
	 *         RESULT_INVALID_CHARS:密码含有非法字符; RESULT_REPEATED:密码去掉首字符或末字符后为简单密码;
	 *         RESULT_SEQUENTIAL:密码可被分割成两段简单密码;
	 *         RESULT_STRONG:密码与账号相同;
	 *         RESULT_DIGITS_ONLY:密码只包含数字，且长度小于8位
	 */
	public static int checkPasswordLevel(String passwd, String account) {
		final int len = passwd.length();
		if (len == 0) {
			return RESULT_EMPTY;
		}
		// The minimum length of 6 also guarantees that every substring taken by the pattern checks
		// below is non-empty. isRepeatedChar needs this because it reads charAt(0).
		if (len < 6 || len > 30) {
			return RESULT_LENGTH_INVALID;
		}
		// Allowed characters are ASCII letters, digits, _, ~, @, # and $. Flag (?s) lets . match
		// newlines, so a newline is rejected as well.
		if (passwd.matches("(?s).*[^\\da-zA-Z_~@#$].*")) {
			return RESULT_INVALID_CHARS;
		}
		// For example "aaaaab": dropping the last character leaves "aaaaa", which is a repeated
		// character, so the result is RESULT_REPEATED.
		if (isPaddedPattern(passwd)) {
			return RESULT_REPEATED;
		}
		// For example "abc123": split at index 3 gives "abc" and "123", both sequence fragments,
		// so the result is RESULT_SEQUENTIAL.
		if (isSplitPattern(passwd)) {
			return RESULT_SEQUENTIAL;
		}
		if (isSameAs(passwd, account)) {
			return RESULT_STRONG;
		}
		// For example "135790" passes every earlier check and is all digits with length 6, so the
		// result is RESULT_DIGITS_ONLY; "13579024" would return 0.
		if (isShortNumeric(passwd)) {
			return RESULT_DIGITS_ONLY;
		}
		return 0;
	}

	/**
	 * 判断密码去掉首字符或末字符后是否为简单密码
	 * 
	 * @param passwd
	 * @return
	 */
	private static boolean isPaddedPattern(String passwd) {
		return isSimplePart(passwd.substring(1))
				|| isSimplePart(passwd.substring(0, passwd.length() - 1));
	}

	/**
	 * 判断密码是否可以被分割成两段，且每一段都为简单密码
	 * 
	 * @param passwd
	 * @return
	 */
	private static boolean isSplitPattern(String passwd) {
		// Each split leaves both parts non-empty.
		for (int i = 1; i < passwd.length(); i++) {
			if (isSimplePart(passwd.substring(0, i))
					&& isSimplePart(passwd.substring(i, passwd.length()))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSameAs(String passwd, String all) {
		return passwd.equals(all);
	}

	/**
	 * 纯数字，小于8位也视强度不足
	 * 
	 * @param passwd
	 * @return
	 */
	private static boolean isShortNumeric(String passwd) {
		return passwd.matches("^[\\d]+$") && passwd.length() < 8;
	}

	/**
	 * 判断密码是否是由简单的相同字符组成或者是类似1234,abcd之类的连续字符的一部分
	 * 
	 * @param subpwd
	 * @return
	 */
	private static boolean isSimplePart(String subpwd) {
		if (isRepeatedChar(subpwd) || isSequenceFragment(subpwd)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符是否为连续的相同字符
	 * 
	 * @param subpwd
	 * @return
	 */
	private static boolean isRepeatedChar(String subpwd) {
		// Pattern.quote is needed so that characters like $ in the password are matched literally
		// and not read as regex syntax.
		return subpwd.matches("^(?:" + Pattern.quote(String.valueOf(subpwd.charAt(0))) + ")+$");
	}

	/**
	 * 判断字符是否属于排列连续的
	 * 
	 * @param subpwd
	 * @return
	 */
	private static boolean isSequenceFragment(String subpwd) {
		boolean flag = false;
		for (String sequence : CHAR_SEQUENCES) {
			if (sequence.indexOf(subpwd) >= 0) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public static boolean isValidUrl(String url) {
		if(TextUtils.isEmpty(url))
			return false;
		String regex = "^(https?:\\/\\/)?([\\da-z\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w \\.-]*)*\\/?$";
		if(url.matches(regex))
			return true;
				
		return false;
	}
}
