/*
 * Immutable pairing of an integer count with a label, both fixed at construction.
 */
package unnamed;

public class CountedLabel {
	private final int count;
	private final String label;

	public CountedLabel(int count, String label) {
		this.count = count;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
		return count;
	}
}
