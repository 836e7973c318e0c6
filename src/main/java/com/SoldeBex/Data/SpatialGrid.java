/*
 * Bins points into square cells of side cellSize so a distance query only looks at points in cells
 * near the query. insert rounds the coordinates to a cell index, appends the point to that cell or
 * to a newly created one, and getNearMe uses the same rounding to pick cells within a window
 * around the query. Every point in those cells is offered to a TopValueKeeper with its Euclidean
 * distance.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;

import java.util.ArrayList;

public class SpatialGrid {
    /**
     * The three lists are parallel: index i in pointIds, pointXs and pointYs describes the same
     * point, so they must always grow together, as add does.
     */
    public class GridCell {

        public double originX;
        public double originY;
        public long gridX;
        public long gridY;
        public ArrayList<Long> pointIds = new ArrayList<>();
        public ArrayList<Double> pointXs = new ArrayList<>();
        public ArrayList<Double> pointYs = new ArrayList<>();

        public void add(long id, double x, double y) {
            pointIds.add(id);
            pointXs.add(x);
            pointYs.add(y);
        }
    }
    /////////////////////////////////////////
    public double cellSize = 1000;
    /**
     * Unsorted list of occupied cells, at most one per (gridX, gridY) pair, because insert reuses
     * a matching cell before creating one.
     */
    public ArrayList<GridCell> cells = new ArrayList<>();

    public SpatialGrid(double gridCellSize) {
        cellSize = gridCellSize;
    }

    /**
     * The window spans skip_cells cells on each side of the target cell; with cellSize 1000 and
     * prune_distance 2500, skip_cells is 3 + 2 = 5, giving an 11 by 11 cell window. Cells are
     * filtered by a scan of the whole list, and points are not filtered by distance here; each is
     * handed to the keeper.
     */
    public TopValueKeeper getNearMe(long skipId, double x, double y, int maxResults, double prune_distance) throws Exception {
        try {
            TopValueKeeper tvk = new TopValueKeeper(skipId, maxResults, prune_distance);

            // search radius in cells
            int skip_cells = 3 + (int) (prune_distance / cellSize);

            // get the target cell
            long search_x = (long) (0.5 + x / cellSize);
            // Uses the same rounding as insert, so a query at a point's own coordinates lands in
            // that point's cell; with cellSize 1000, x = 1499 gives 1 and x = 1500 gives 2.
            long search_y = (long) (0.5 + y / cellSize);

            // get list of cells near me
            ArrayList<GridCell> near_me = new ArrayList<>();
            for (int i = 0; i < cells.size(); i++) {
                GridCell c = cells.get(i);
                if (c.gridX < search_x - skip_cells) {
                    continue;
                }
                if (c.gridX > search_x + skip_cells) {
                    continue;
                }
                if (c.gridY < search_y - skip_cells) {
                    continue;
                }
                if (c.gridY > search_y + skip_cells) {
                    continue;
                }
                near_me.add(c);
            }

            // compare against each possible near cell
            for (GridCell c : near_me) {
                // The plain Euclidean distance from the query to each point, including the point
                // with skipId, is offered to the keeper.
                for (int i = 0; i < c.pointIds.size(); i++) {
                    double delta_x = x - c.pointXs.get(i);
                    double delta_y = y - c.pointYs.get(i);
                    double distance = Math.sqrt(delta_x * delta_x + delta_y * delta_y);
                    tvk.offer(c.pointIds.get(i), distance);
                }
            }
            return tvk;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Finds the cell by a scan of all cells, so each insert takes time in proportion to the number
     * of occupied cells; errors are reported and not rethrown.
     */
    public void insert(long id, double x, double y) {
        try {

            // what cell am I in?
            long bin_x = (long) (0.5 + x / cellSize);
            long bin_y = (long) (0.5 + y / cellSize);

            // already exists?
            for (int i = 0; i < cells.size(); i++) {
                GridCell c = cells.get(i);
                if (bin_x == c.gridX && bin_y == c.gridY) {
                    c.add(id, x, y);
                    return;
                }
            }

            // create a new cell
            GridCell newcell = new GridCell();
            // originX and originY are set to index times cellSize, e.g. index 3 with cellSize 1000
            // gives 3000.
            newcell.gridX = bin_x;
            newcell.gridY = bin_y;
            newcell.originX = bin_x * cellSize;
            newcell.originY = bin_y * cellSize;
            newcell.add(id, x, y);

            cells.add(newcell);

        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }
}
