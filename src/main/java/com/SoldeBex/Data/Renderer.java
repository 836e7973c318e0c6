/*
 * Declares three drawing calls. Two take a TraceEnsemble, coordinates and a ProjectStore and may
 * throw; the third takes a label.
 */
package com.SoldeBex.Data;

import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.project.ProjectStore;

public interface Renderer {
   void drawShape(TraceEnsemble ensemble, double x, double y, int z0, ProjectStore store) throws Exception;
   void drawGrid(TraceEnsemble ensemble, int w, int h, int x0, int y0, ProjectStore store) throws Exception;
   void drawLabel(String label);

}
