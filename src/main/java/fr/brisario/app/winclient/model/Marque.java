package fr.brisario.app.winclient.model;

/**
 * A vehicle brand offered in the brand spinner.
 */
public class Marque {

    private String label;

    public Marque(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The label, so a plain list adapter shows it.
     */
    @Override
    public String toString() {
        return label;
    }
}
