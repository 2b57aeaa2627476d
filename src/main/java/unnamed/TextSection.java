/*
 * Abstract base for a piece of text tied to a ParsedResultType owner. toString is final and
 * returns render(), which subclasses supply; they can build it with the static line-joining
 * helpers.
 */
package unnamed;

public abstract class TextSection {
	private final ParsedResultType owner;

	protected TextSection(ParsedResultType owner) {
		this.owner = owner;
	}

	/**
	 * Skips null or empty lines and puts a newline only between lines. Appending "a", "", "b" to
	 * an empty builder gives "a\nb".
	 */
	public static void appendLine(String line, StringBuilder x) {
		if (line != null && !line.isEmpty()) {
			if (x.length() > 0) {
				x.append('\n');
			}
			x.append(line);
		}
	}

	public static void appendLines(String[] lines, StringBuilder x) {
		if (lines != null) {
			for (String line : lines) {
				appendLine(line, x);
			}
		}
	}

	public final ParsedResultType getOwner() {
		return this.owner;
	}

	public abstract String render();


	@Override
	public final String toString() {
		return render();
	}
}
