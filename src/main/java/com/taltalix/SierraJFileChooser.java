/*
 * File chooser whose six constructors each defer to the matching JFileChooser constructor and then
 * set the orientation from computil's default.
 */
package com.taltalix;

import java.awt.ComponentOrientation;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class SierraJFileChooser
    extends JFileChooser
{
    public SierraJFileChooser()
    {
        super();
        setOrientation();
    }

    public SierraJFileChooser(File currentDirectory)
    {
        super(currentDirectory);
        setOrientation();
    }

    public SierraJFileChooser(File currentDirectory, FileSystemView fsv)
    {
        super(currentDirectory, fsv);
        setOrientation();
    }

    public SierraJFileChooser(FileSystemView fsv)
    {
        super(fsv);
        setOrientation();
    }

    public SierraJFileChooser(String currentDirectoryPath, FileSystemView fsv)
    {
        super(currentDirectoryPath, fsv);
        setOrientation();
    }

    public SierraJFileChooser(String currentDirectoryPath)
    {
        super(currentDirectoryPath);
        setOrientation();
    }

    /**
     * Called last in each constructor, after JFileChooser has finished its own setup; a default
     * that reports left-to-right is copied as is, and any other default maps to RIGHT_TO_LEFT.
     */
    private void setOrientation()
    {
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
}
