/*
 * Plain holder pairing a row id and a file path with a FileKind tag. path starts as an empty
 * string, and kind stays null until setKind is called.
 */
package com.ZenneZo.postermaker.main;

public class TemplateFileInfo {

    private int rowId;
    private String path = "";

    private FileKind kind;

    public TemplateFileInfo() {
    }

    public int getRowId() {
        return this.rowId;
    }

    public String getPath() {
        return this.path;
    }

    public FileKind getKind() {
        return this.kind;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setKind(FileKind fileKind) {
        this.kind = fileKind;
    }


    public enum FileKind {
        TEMPLATE_MASTER_THUMB,
        TEMPLATE_INFO_THUMB,
        TEMPLATE_INFO_TEMP_PATH,
        COMPONENT_INFO_STICKER_PATH;

    }
}
