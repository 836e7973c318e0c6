/*
 * Defines what a project class must expose to the rest of the application. This covers its state
 * flags, its naming and location settings along with version and owner, and opening it under a
 * parent window with data to import. It also covers the tree nodes and datasets used for display.
 */
package com.SoldeBex.log;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import com.SoldeBex.Data.Renderer;
import com.SoldeBex.Data.TreeProvider;

/**
 * Interface to a project's state and datasets.
 */
public interface ProjectHost {

    /** Get "project loaded" state. */
    public boolean isLoaded();
    
    public boolean isSaved();
    public boolean isReadOnly();
    public boolean isModified();
    
    public String getProjectName();
    public String getProjectPath();
    
    public void setProjectName(String name);
    public String getProjectDir();
    public void setProjectPath(String dir);
    public String getProjectVersion();
    public void setProjectVersion(String version);
    public void setProjectDir(String dir);
    public String getProjectOwner();
    /**
     * Declared to throw, so callers must handle a project that fails to open.
     */
    public void openProject(JFrame parent, String dataToImport) throws Exception;
    
    public String getNodeName(DefaultMutableTreeNode node);
    public String getNodePath(DefaultMutableTreeNode node);
    public String getNodeType(DefaultMutableTreeNode node);
    public TreeProvider getDataset();
    /**
     * Looks up one series by dataset name and series name and returns it as a Renderer.
     */
    public Renderer getDataSeries(String datasetName, String seriesName);
    public void setProjectOwner(String projectOwner);
}
