/*
 * Builds the header block of a news article. From, Newsgroups and Subject come first, followed by
 * any extra headers in the order they were added, and toString ends the block with an empty line.
 * Extra headers are kept in body as ready-made "field: value" lines.
 */
package unnamed;

public class UsenetArticle {
    private final String from;
    private final StringBuilder newsgroups;
    private final String subject;
    private final StringBuilder body;
    private int newsgroupCount;

    public UsenetArticle(String from, String subject) {
        this.from = from;
        this.subject = subject;
        this.newsgroups = new StringBuilder();
        this.body = new StringBuilder();
        this.newsgroupCount = 0;
    }

    public void addHeader(String field, String value) {
        this.body.append(field);
        this.body.append(": ");
        this.body.append(value);
        this.body.append('\n');
    }

    public void addNewsgroup(String group) {
        // The post-increment puts a comma before every group except the first: adding "a" then "b"
        // gives "a,b".
        if (this.newsgroupCount++ > 0) {
            this.newsgroups.append(',');
        }

        this.newsgroups.append(group);
    }

    public String getFrom() {
        return this.from;
    }

    public String getNewsgroups() {
        return this.newsgroups.toString();
    }

    public String getSubject() {
        return this.subject;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("From: ");
        sb.append(this.from);
        sb.append("\nNewsgroups: ");
        sb.append(this.newsgroups.toString());
        sb.append("\nSubject: ");
        sb.append(this.subject);
        sb.append('\n');
        if (this.body.length() > 0) {
            sb.append(this.body.toString());
        }

        // This newline leaves a blank line after the last header, ending the header block.
        sb.append('\n');
        return sb.toString();
    }
}
