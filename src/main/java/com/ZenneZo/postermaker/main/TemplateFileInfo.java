package com.ZenneZo.postermaker.main;

/**
 * path starts non-null, so getPath returns non-null until setPath(null); kind stays null until
 * set.
 */
public class TemplateFileInfo {

    private int type;
    private String path = "";

    private FileKind kind;

    public TemplateFileInfo() {
    }

    public int getType() {
        return this.type;
    }

    public String getPath() {
        return this.path;
    }

    public FileKind getKind() {
        return this.kind;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setPath(String str) {
        this.path = str;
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
