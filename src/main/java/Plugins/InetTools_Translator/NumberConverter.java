package Plugins.InetTools_Translator;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text and number helpers for the settings form, the traffic alert and the text wrapping.
 */
public final class NumberConverter
{
	/**
	 * The number typed in a numeric field; empty or unreadable text gives 0. A leading '-' is
	 * allowed, since a negative height increase shortens the canvas.
	 */
	public static int parse(String s)
	{
		try
		{
			// A leading '-' is accepted. Null, empty, malformed and out-of-range text throw
			// NumberFormatException and come back as 0.
			return Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Bytes as kilobytes, rounded to one decimal: 1536 gives "1.5", 100 gives "0.1".
	 */
	public static String convert(int bytes)
	{
		// Adding 512, half of 1024, rounds to the nearest tenth: 1536 * 10 + 512 = 15872, and
		// 15872 / 1024 = 15, giving "1.5". bytes * 10 overflows above Integer.MAX_VALUE / 10.
		int tenths = (bytes * 10 + 512) / 1024;
		return (tenths / 10) + "." + (tenths % 10);
	}

	/**
	 * Replaces every occurrence of from, left to right; a replaced part is not searched again.
	 */
	public static String replace(String s, String from, String to)
	{
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int pos;
		while((pos = s.indexOf(from, start)) >= 0)
		{
			sb.append(s.substring(start, pos)).append(to);
			// The search resumes after the match, so replace("aaa", "aa", "b") gives "ba".
			start = pos + from.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/**
	 * The pieces between the delimiters, empty ones included: "a\n\nb" gives {"a", "", "b"} and
	 * "a\n" gives {"a", ""}. Text without the delimiter gives {s}.
	 */
	public static String[] split(String s, String delim)
	{
		Vector pieces = new Vector();
		int start = 0;
		int pos;
		while((pos = s.indexOf(delim, start)) >= 0)
		{
			pieces.addElement(s.substring(start, pos));
			start = pos + delim.length();
		}
		// The tail after the last delimiter is always added, which is why a trailing delimiter
		// gives an empty last piece.
		pieces.addElement(s.substring(start));

		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	/**
	 * Cuts a word too wide for a line into consecutive pieces no wider than maxWidth. Each piece
	 * has at least one character, even one that alone is wider than maxWidth.
	 */
	public static String[] splitToWidth(String word, Font font, int maxWidth)
	{
		Vector pieces = new Vector();
		int start = 0;
		while(start < word.length())
		{
			// Starting one past start guarantees every piece at least one character, so start
			// always advances.
			int end = start + 1;
			while((end < word.length()) &&
				(font.substringWidth(word, start, end + 1 - start) <= maxWidth))
				end++;
			pieces.addElement(word.substring(start, end));
			start = end;
		}

		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}
}
