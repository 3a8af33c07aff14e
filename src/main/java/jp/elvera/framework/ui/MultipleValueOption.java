package jp.elvera.framework.ui;

/**
 * How the lookup treats a key that has several values in the import file. The constants are
 * listed in the order of the wizard's combo box.
 */
enum MultipleValueOption {
    FIRST_VALUE("Take the first value"),
    ALL_VALUES("Join all values"),
    IGNORE("Ignore");

    private final String text;

    MultipleValueOption(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
