package unnamed;

/**
 * Substring check that treats a null text as not matching
 */

public class TextMatcher {

    private String text = "";


    public TextMatcher(String text) {
        setText(text);
    }


    private void setText(String text) {
        this.text = text;
    }

    private String getText() {
        return this.text;
    }


    public boolean contains(String search) {
        // A null search with non-null text throws, because String.contains rejects null.
        return getText() == null ? false : getText().contains(search);
    }


}
