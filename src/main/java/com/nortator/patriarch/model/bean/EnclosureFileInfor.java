/*
 * Pairs a File with a selection flag; the constructor sets both, and the setters change either in
 * place.
 */
package com.nortator.patriarch.model.bean;

import java.io.File;
import java.io.Serializable;

public class EnclosureFileInfor implements Serializable {


    /**
     * The File is stored as given, with no null or existence check.
     */
    public EnclosureFileInfor(File file, boolean isSelece) {
        this.file = file;
        this.isSelece = isSelece;
    }

    private File  file;
    private boolean  isSelece;


    public void setFile(File file) {
        this.file = file;
    }

    public void setSelece(boolean selece) {
        isSelece = selece;
    }



    public File getFile() {
        return file;
    }

    public boolean isSelece() {
        return isSelece;
    }


}
