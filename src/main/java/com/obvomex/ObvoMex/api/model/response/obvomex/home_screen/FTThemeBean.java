/*
 * Plain mutable holder for a set of theme values: four strings and one texture flag, each with a
 * getter and setter. Unlike the other beans in this package, it carries no @Expose markers, has
 * setters and does not extend Response.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

public class FTThemeBean {
    private String ftTitle;
    private String ftBoxFill;
    private String ftBoxBorder;
    private String ftFont;
    /**
     * Defaults to false until set.
     */
    private boolean ftApplyTexture;

    public String getFtTitle() {
        return ftTitle;
    }

    public void setFtTitle(final String ftTitle) {
        this.ftTitle = ftTitle;
    }

    public String getFtBoxFill() {
        return ftBoxFill;
    }

    public void setFtBoxFill(final String ftBoxFill) {
        this.ftBoxFill = ftBoxFill;
    }

    public String getFtBoxBorder() {
        return ftBoxBorder;
    }

    public void setFtBoxBorder(final String ftBoxBorder) {
        this.ftBoxBorder = ftBoxBorder;
    }

    public String getFtFont() {
        return ftFont;
    }

    public void setFtFont(final String ftFont) {
        this.ftFont = ftFont;
    }

    public boolean isFtApplyTexture() {
        return ftApplyTexture;
    }

    public void setFtApplyTexture(final boolean ftApplyTexture) {
        this.ftApplyTexture = ftApplyTexture;
    }
}
