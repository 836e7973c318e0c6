/*
 * Declares what a host application must supply: feature flags, the current project and dataset
 * location and name, how a selected tree node maps to a name, path and type, and the import and
 * export actions. The interface holds no state, so implementations decide how each setter relates
 * to its getter.
 */
package com.SoldeBex.Shared;

import com.SoldeBex.Data.IDataTreeWrapper;
import com.SoldeBex.Data.IExternalProjectData;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

public interface IAppDataOverride {
	
	public boolean SeisSpace();
	public boolean Echos();
	public boolean Refraction();
	public boolean Residual();
	
	public String overrideProjectsPath();
	
	public String projectPath();
	public void setProjectPath(String inputProjectPath);
	
	public String datasetPath();
	public void setDatasetPath(String inputPath);
	
	public String projectName();
	public void setProjectName(String inputProjectName);

	public void setLinePath(String path);
	
	public String getProjectType();
    public String getTreeNameSelection(DefaultMutableTreeNode node);
    public String getTreePathSelection(DefaultMutableTreeNode node);
    public String getTreeSelectionType(DefaultMutableTreeNode node);
	
	public IDataTreeWrapper prepareTree();
	
	/**
	 * Implementations may throw any checked exception, so every caller must catch it or declare
	 * it.
	 */
	public void runImportJob(javax.swing.JFrame parent, String importFileName) throws Exception;
	
	public com.SoldeBex.Data.IExternalProjectData initExternalProjectData(String importFileName, String linePath);

	public void exportResiduals(String path);
}
