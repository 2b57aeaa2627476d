/*
 * Wraps an ISBN string as an ISBN-typed text section; render and getIsbn both return it unchanged.
 */
package unnamed;

public final class IsbnValue extends TextSection {

  private final String isbn;

  IsbnValue(String isbn) {
    super(ParsedResultType.ISBN);
    this.isbn = isbn;
  }

  @Override
  public String render() {
    return isbn;
  }

  public String getIsbn() {
    return isbn;
  }

}
