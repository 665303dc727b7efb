/*
 * Orders files so directories come before plain files, and sorts files of the same kind by name,
 * ignoring case.
 */
package com.zenradex.app.views.playground.common;

import java.io.File;
import java.util.Comparator;

public class ComparatorFilesAlpha implements Comparator<File> {
    @Override
    public int compare(File file1, File file2) {
        if(file1.isDirectory() && !file2.isDirectory()){
            return -1; // file1 before file2
        }
        if(!file1.isDirectory() && file2.isDirectory()){
            return 1; // file1 after file2
        }
        // Lowercasing both names puts "b.txt" after "A.txt", although a plain compareTo would put
        // it first.
        String name1 = file1.getName().toLowerCase();
        String name2 = file2.getName().toLowerCase();
        return name1.compareTo(name2);
    }
}
