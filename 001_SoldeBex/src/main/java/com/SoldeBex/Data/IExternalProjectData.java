/*
 * Contract for a source of external project data: it takes a dataset path as a string and fills a
 * given Ensemble, either over four integer bounds or for one CDP chosen by line and trace number,
 * each time with the project passed in.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Project.ISeismicProject;

public interface IExternalProjectData
{
   public void setDatasetPath(String projectName);
   public void populateEnsemble(Ensemble ensemble,
                                int fx, int lx,
                                int fc, int lc,
                                ISeismicProject proj) throws Exception;
   public void ensembleCDP(Ensemble ensemble,
                           double lineNum, double traceNum,
                           int cdpNum, ISeismicProject proj) throws Exception;             
}
