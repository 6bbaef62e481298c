/**
 * Parses a string by consuming it from the front: readLine and readInt take the text up to the
 * next newline, and readCsvInt takes it up to the next comma or the end. Line reads drop the
 * character just before the newline, so "12\r\n" yields 12; each line needs one such character
 * before its newline.
 */
public final class TextReader {
	String text;

	public TextReader(String str) {
		this.text = str;
	}

	public final String readLine() {
		int pos;
		if ((pos = this.text.indexOf("\n")) < 0) {
			pos = this.text.length() + 1;
		}

		String line = this.text.substring(0, pos - 1);
		this.text = this.text.substring(this.text.indexOf("\n") + 1);
		return line;
	}

	public final int readInt() {
		String remaining;
		int pos;
		if ((pos = this.text.indexOf("\n")) < 0) {
			pos = this.text.length() + 1;
		}

		int value = Integer.parseInt(this.text.substring(0, pos - 1));
		remaining = "";
		if (pos < this.text.length()) {
			remaining = this.text.substring(pos + 1);
		}

		this.text = remaining;
		return value;
	}

	public final int readCsvInt() {
		String remaining;
		int pos;
		if ((pos = this.text.indexOf(",")) < 0) {
			pos = this.text.length();
		}

		int value = Integer.parseInt(this.text.substring(0, pos));
		remaining = "";
		if (pos < this.text.length()) {
			remaining = this.text.substring(pos + 1);
		}

		this.text = remaining;
		return value;
	}
}
