/*
 * Settings data pairing a taste name with a colour value, with equals and hashCode kept in step so
 * both look only at the name.
 */
package com.torvovan.mo;

/**
 * The colour shown for a taste, kept in the settings. Equal by name.
 */
public class TasteColor {
    private String name;
    private String value;

    public TasteColor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        String other = ((TasteColor) o).name;
        // Two null names count as equal, so unnamed entries match each other, and hashCode gives 0
        // for them.
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
