/*
 * Defines the project services that refraction statics code calls: moveout trend data, shot,
 * receiver and trace tables, branch assignments per location, unit choice, shot-ensemble iteration
 * and project paths. Implementations supply the data, and callers only read through these methods.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.util.ArrayList;

/**
 * The RefractionStatics only needs access to a very limited view of the project,
 * which we've laid out in this interface.
 */
public interface IRefractionStaticsProject {
  public IMoveoutTrendData getMoveoutTrendData();
  
  public String projectPath();
  
  public Table_Abstract getShotTable();
  
  public Table_Abstract getRecTable();
  
  public ITraceTable getTraceTable();
  
  public boolean units_feet();
  
  /**
   * Each BranchAssignmentLocation holds an X and Y position and its branch entries, indexed by
   * branch.
   */
  public ArrayList<BranchAssignmentLocation> getBranchAssignment();
  
  public void ensemble_Indices(Ensemble ens, long[] rows, int firstSampleIndex,
      boolean loadHeaders);
  
  public ResetableIterator<Ensemble> getShotEnsembleIterator(boolean forwardDataFlag,
      EnsembleWorker_Sequence worker, String workerID);
  
  public String getProjectSubDirectory(String prefix);
  
  public ArrayList<String> getListOfGeomDBColumnNames(String tableName);
}
