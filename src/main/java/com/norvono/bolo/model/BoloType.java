/*
 * Holds one type's display text and numeric id; SpinAdapter shows the text in a spinner.
 */
package com.norvono.bolo.model;

public class BoloType {
    private String bolotype;
    private int id;

    public String getBolotype() {
        return bolotype;
    }

    public void setBolotype(String bolotype) {
        this.bolotype = bolotype;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
