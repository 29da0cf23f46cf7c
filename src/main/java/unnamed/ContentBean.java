/*
 * Mutable holder for five text values: header, title, body, footer and label. Each is a public
 * field and also has a getter/setter pair, so writes through either path are seen by the other.
 * Unset values are null.
 */
package unnamed;

public class ContentBean {
    public String header;
    public String title;
    public String body;
    public String footer;
    public String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
