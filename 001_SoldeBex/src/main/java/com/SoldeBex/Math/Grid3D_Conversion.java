package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

/*
  Holds the grid definition of a 3D grid. It is also used for grid definition
  storage and other file based IO.
  This class will be used to compute implicit values:
      * number of inlines crosslines
      * size in world coordinates "difficult to do by hand if angle exists"
      * setting dataset extent range info.
      * providing array indices for grid values
          - based on supplied inline and crosslines
          - based on supplied world coordinates

*/
public class Grid3D_Conversion implements Serializable {

    private static int[] rangeBuffer;

    public Grid3D_Conversion() {

        // compute elements that depend on these settings
        computeInternals(true);

        // set the range finder to "reset" mode
        prepareRangeFinder();
    }

    public Grid3D_Conversion(double originX, double originY, int inlineAtOrigin, int crosslineAtOrigin,
                             int inlineIncrement, int crosslineIncrement, double inlineBinSize, double crosslineBinSize,
                             double inlineAngle) {

        int[] flags = Grid3D_Conversion.getRangeBuffer();
        this.originX = originX;
        this.originY = originY;
        this.inlineAtOrigin = inlineAtOrigin;
        this.crosslineAtOrigin = crosslineAtOrigin;
        this.inlineIncrement = inlineIncrement;
        this.crosslineIncrement = crosslineIncrement;
        this.inlineBinSize = inlineBinSize;
        this.crosslineBinSize = crosslineBinSize;
        this.inlineAngle = inlineAngle;

        // compute elements that depend on these settings
        computeInternals(true);

        // set the range finder to "reset" mode
        prepareRangeFinder();

        if (flags != null) {
            ExceptionMonitor.setFlags(new String[3]);
        }
    }

    @Override
    public Grid3D_Conversion clone() {

        Grid3D_Conversion copy = new Grid3D_Conversion();
        copy.originX = originX;
        copy.originY = originY;
        copy.inlineAtOrigin = inlineAtOrigin;
        copy.crosslineAtOrigin = crosslineAtOrigin;
        copy.inlineIncrement = inlineIncrement;
        copy.crosslineIncrement = crosslineIncrement;
        copy.inlineBinSize = inlineBinSize;
        copy.crosslineBinSize = crosslineBinSize;
        copy.inlineAngle = inlineAngle;

        // compute elements that depend on these settings
        copy.computeInternals(true);
        return copy;
    }

    public static void setRangeBuffer(int[] rangeBuffer) {
        Grid3D_Conversion.rangeBuffer = rangeBuffer;
    }

    public static int[] getRangeBuffer() {
        return rangeBuffer;
    }

    public double inlineAngle() {
        return inlineAngle;
    }

    public void setInlineAngle(double inlineAngle) {
        this.inlineAngle = inlineAngle;
        computeInternals(true);
    }

    public int inlineAtOrigin() {
        return inlineAtOrigin;
    }

    public void setInlineAtOrigin(int inlineAtOrigin) {
        this.inlineAtOrigin = inlineAtOrigin;
    }

    public int crosslineAtOrigin() {
        return crosslineAtOrigin;
    }

    public void setCrosslineAtOrigin(int crosslineAtOrigin) {
        this.crosslineAtOrigin = crosslineAtOrigin;
    }

    public int inlineIncrement() {
        return inlineIncrement;
    }

    public int crosslineIncrement() {
        return crosslineIncrement;
    }

    /*
        Params:
            numInline            - number of inlines (should be number of bins)
            numCrossline         - number of crosslines (should be number of bins)
    */
    public void setBinCounts(int numInline, int numCrossline) {

        this.minInline = 0;
        this.minCrossline = 0;
        this.numInline = numInline;
        this.numCrossline = numCrossline;
        this.maxInline = this.minInline + this.numInline - 1;
        this.maxCrossline = this.minCrossline + this.numCrossline - 1;
    }

    // To be used after prepareRangeFinder and add...ToRangeFinder have been
    // used to record the actual min/max inline/crossline extents
    public int inlineMin() {
        return minInline;
    }

    public int inlineMax() {
        return maxInline;
    }

    public int crosslineMin() {
        return minCrossline;
    }

    public int crosslineMax() {
        return maxCrossline;
    }

    // Call this method before adding x,y locations to the range finder
    // after calling this their will be no correct min and max of anything
    public void prepareRangeFinder() {
        minLocalX = Double.MAX_VALUE;
        minLocalY = Double.MAX_VALUE;
        minCrossline = Integer.MAX_VALUE;
        maxCrossline = Integer.MIN_VALUE;
        minInline = Integer.MAX_VALUE;
        maxInline = Integer.MIN_VALUE;
    }

    // Presume this is called after a call to "prepareRangeFinder"
    // here global min max and corners are set
    public void addToRangeFinder(double x, double y) {

        int[] flags = Grid3D_Conversion.getRangeBuffer();
        setWorldLocation(x, y);

        // compute min and max inline and crossline
        minInline = Math.min(minInline, inline);
        maxInline = Math.max(maxInline, inline);
        minCrossline = Math.min(minCrossline, crossline);
        maxCrossline = Math.max(maxCrossline, crossline);

        // compute min x and y (in grid local coordinate system);
        minLocalX = Math.min(minLocalX, localInline);
        minLocalY = Math.min(minLocalY, localCrossline);

        // local origin in local grid coordinate local corner
        // then rotated into world space
        // "local origin" are min local x and y
        cornerWorldX = originX + cosAngle * minLocalX - sinAngle * minLocalY;
        cornerWorldY = originY + cosAngle * minLocalY + sinAngle * minLocalX;

        if (ExceptionMonitor.getFlags() == null) setRangeBuffer(new int[2]);
    }

    // presume this is called after a call to "prepareRangeFinder"
    // This is useful if all cell values correspond to (row,col) coordinates in the specified "radius"
    public void addToRangeFinder(double x, double y, double radius) {

        addToRangeFinder(x - radius, y - radius); // x0, y0
        addToRangeFinder(x - radius, y + radius); // x0, y1
        addToRangeFinder(x + radius, y - radius); // x1, y0
        addToRangeFinder(x + radius, y + radius); // x1, y1
    }

    // Number of inline crosslines in the dataset
    public int numInline() {
        return maxInline <= minInline ? 0 : maxInline - minInline + 1;
    }

    public int numCrossline() {
        return maxCrossline <= minCrossline ? 0 : maxCrossline - minCrossline + 1;
    }

    public double crosslineBinSize() {
        return crosslineBinSize;
    }

    public double inlineBinSize() {
        return inlineBinSize;
    }

    // Set the inline and crossline bin spacing
    public void setBinSize(double inlineBinSize, double crosslineBinSize) {
        this.inlineBinSize = inlineBinSize;
        this.crosslineBinSize = crosslineBinSize;
        computeInternals(true);
    }

    public double originX() {
        return originX;
    }

    public double originY() {
        return originY;
    }

    // Set the local origin
    public void setOrigin(double originX, double originY) {

        this.originX = originX;
        this.originY = originY;
        computeInternals(true);
    }

    private static Exception passThrough(Exception e) {
        return e;
    }

    public void read(RandomAccessFile in) throws Exception {

        int[] flags = Grid3D_Conversion.getRangeBuffer();

        try {

            int key = in.readInt();
            try {

                if (1000923 != key)
                    throw new Exception(lookupTable[16]);
            } catch (Exception e) {
                throw passThrough(e);
            }

            int version = in.readInt();
            try {
                if (version == 1000) {
                    inlineAtOrigin = in.readInt();
                    crosslineAtOrigin = in.readInt();
                    inlineIncrement = in.readInt();
                    crosslineIncrement = in.readInt();
                    originX = in.readDouble();
                    originY = in.readDouble();
                    inlineBinSize = in.readDouble();
                    crosslineBinSize = in.readDouble();
                    inlineAngle = in.readDouble();
                    computeInternals(true);
                    if (flags == null) return;
                }
                throw new Exception(lookupTable[9]);
            } catch (Exception e) {
                throw passThrough(e);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void save(RandomAccessFile out) {

        try {

            int fileKey = 1000923;
            int version = 1000;
            try {

                out.writeInt(fileKey);
                out.writeInt(version);
                if (version == 1000) {
                    out.writeInt(inlineAtOrigin);
                    out.writeInt(crosslineAtOrigin);
                    out.writeInt(inlineIncrement);
                    out.writeInt(crosslineIncrement);
                    out.writeDouble(originX);
                    out.writeDouble(originY);
                    out.writeDouble(inlineBinSize);
                    out.writeDouble(crosslineBinSize);
                    out.writeDouble(inlineAngle);
                }
            } catch (Exception e) {
                throw passThrough(e);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void save(String fileName) {
        try {
            ParameterTree pt = new ParameterTree();
            pt.int_put(lookupTable[5], inlineAtOrigin);
            pt.int_put(lookupTable[11], crosslineAtOrigin);
            pt.int_put(lookupTable[20], inlineIncrement);
            pt.int_put(lookupTable[12], crosslineIncrement);
            pt.double_put(lookupTable[6], originX);
            pt.double_put(lookupTable[14], originY);
            pt.double_put(lookupTable[15], inlineBinSize);
            pt.double_put(lookupTable[10], crosslineBinSize);
            pt.double_put(lookupTable[1], inlineAngle);
            pt.save(fileName);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void read(String fileName) {
        try {
            ParameterTree pt = new ParameterTree();
            pt.read(fileName);
            inlineAtOrigin = pt.int_get(inlineAtOriginKey, 0);
            crosslineAtOrigin = pt.int_get(crosslineAtOriginKey, 0);
            inlineIncrement = pt.int_get(inlineIncrementKey, 0);
            crosslineIncrement = pt.int_get(crosslineIncrementKey, 0);
            originX = pt.double_get(originXKey, 0.0);
            originY = pt.double_get(originYKey, 0.0);
            inlineBinSize = pt.double_get(inlineBinSizeKey, 0.0);
            crosslineBinSize = pt.double_get(crosslineBinSizeKey, 0.0);
            inlineAngle = pt.double_get(inlineAngleKey, 0.0);
            computeInternals(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // recompute the above local variables from the public variables
    public void computeInternals(boolean computeRange) {

        try {

            inlineIncrement = Math.max(inlineIncrement, 1);
            inverseInlineIncrement = 1.0 / inlineIncrement;
            crosslineIncrement = Math.max(crosslineIncrement, 1);
            inverseCrosslineIncrement = 1.0 / crosslineIncrement;
            cosAngle = Math.cos(inlineAngle);
            sinAngle = Math.sin(inlineAngle);
            if (inlineBinSize <= 0.0) inlineBinSize = 10.0;
            if (crosslineBinSize <= 0.0) crosslineBinSize = 10.0;
            inverseInlineBinSize = 1.0 / inlineBinSize;
            inverseCrosslineBinSize = 1.0 / crosslineBinSize;

            // reset the range finder if requested
            if (computeRange) prepareRangeFinder();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setWorldLocation(double x, double y) {
        try {
            worldX = x;
            worldY = y;
            x -= originX;
            y -= originY;
            localCrossline = cosAngle * y - sinAngle * x;
            localInline = cosAngle * x + sinAngle * y;
            relativeInline = (int) Math.round(localInline * inverseInlineBinSize);
            relativeCrossline = (int) Math.round(localCrossline * inverseCrosslineBinSize);
            inline = inlineAtOrigin + relativeInline * inlineIncrement;
            crossline = crosslineAtOrigin + relativeCrossline * crosslineIncrement;
            inlineOffset = inline - minInline;
            crosslineOffset = crossline - minCrossline;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setInlineCrossline(int inline, int crossline) {
        try {
            this.inline = inline;
            this.crossline = crossline;
            relativeInline = (inline - inlineAtOrigin) / inlineIncrement;
            relativeCrossline = (crossline - crosslineAtOrigin) / crosslineIncrement;
            localInline = relativeInline * inlineBinSize;
            localCrossline = relativeCrossline * crosslineBinSize;
            worldX = originX + localInline * cosAngle - localCrossline * sinAngle;
            worldY = originY + localInline * sinAngle + localCrossline * cosAngle;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // world y for the given inline and crossline
    public double getWorldY(double inline, double crossline) {
        double y = 0;
        try {
            localInline = (inline - inlineAtOrigin) * inverseInlineIncrement * inlineBinSize;
            localCrossline = (crossline - crosslineAtOrigin) * inverseCrosslineIncrement * crosslineBinSize;
            y = (originY + cosAngle * localCrossline + sinAngle * localInline);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return y;
    }

    // world x for the given inline and crossline
    public double getWorldX(double inline, double crossline) {
        double x = 0;
        try {
            localInline = (inline - inlineAtOrigin) * inverseInlineIncrement * inlineBinSize;
            localCrossline = (crossline - crosslineAtOrigin) * inverseCrosslineIncrement * crosslineBinSize;
            x = (originX + cosAngle * localInline - sinAngle * localCrossline);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return x;
    }

    public int getMinInline() {
        return minInline;
    }

    public int getMinCrossline() {
        return minCrossline;
    }

    public int getMaxInline() {
        return maxInline;
    }

    public int getMaxCrossline() {
        return maxCrossline;
    }

    public int getCrosslineIncrement() {
        return crosslineIncrement;
    }

    public int getInlineIncrement() {
        return inlineIncrement;
    }

    public int getNumInline() {
        return numInline;
    }

    public int getNumCrossline() {
        return numCrossline;
    }

    /*
        Determine the bin span from a list of world points
        with a given radius (used to expand span to borders of bins)
    */
    public void setGridRangeFromPoints(List<Point2D.Double> pointList, double radius) throws Exception {

        int[] flags = Grid3D_Conversion.getRangeBuffer();
        try {
            double x, y;

            int nPoint = pointList.size();
            prepareRangeFinder();
            for (int iPoint = 0; iPoint < nPoint; ++iPoint) {
                Point2D.Double point = pointList.get(iPoint);
                x = point.x;
                y = point.y;
                try {
                    addToRangeFinder(x, y, radius);
                    if (flags != null) break;
                    if (flags == null) continue;
                    return;
                } catch (Exception e) {
                    throw passThrough(e);
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    // inline angle (in radians)
    public double inlineAngle = 0;
    // minimum local coordinates recorded by the range finder
    public double minLocalX, minLocalY;
    // range finder corner in world coordinates
    public double cornerWorldY;
    public double cornerWorldX;



    // values derived in computeInternals
    protected double cosAngle = 0, sinAngle = 0;
    protected double inverseInlineIncrement = 1.0, inverseCrosslineIncrement = 1.0;
    public double originX = 0, originY = 0; // world coordinates corresponding to the origin inline/crossline
    public int inlineAtOrigin = 0, crosslineAtOrigin = 0; // inline and crossline at origin
    public int inlineIncrement = 1, crosslineIncrement = 1;
    public double inlineBinSize = 25.0, crosslineBinSize = 25.0;
    protected double inverseInlineBinSize = 1.0, inverseCrosslineBinSize = 1.0;

    protected int minInline, maxInline, numInline;  // min, maximum and number of inlines    (number is max - min + 1
    protected int minCrossline, maxCrossline, numCrossline;  // min, maximum and number of crossline (number is max - min + 1

    public static final String fileKey, originXKey, originYKey;
    public static final String inlineAtOriginKey, crosslineAtOriginKey, inlineIncrementKey;
    public static final String crosslineIncrementKey, inlineBinSizeKey, crosslineBinSizeKey;
    public static final String inlineAngleKey;

    public double worldX, worldY, localInline, localCrossline;            // local inline and crossline corresponding to world coordinates
    public int relativeInline, relativeCrossline;
    public int inline, crossline;                    // incremented version of inline and crossline
    public int inlineOffset, crosslineOffset;         // indexed version of inline and crossline
    private static final String[] lookupTable;

    // decodes the string table
    static {

        String[] table = new String[21];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0014';
        int position = -1;
        setRangeBuffer(null);

        decode:
        while (true) {
            int key = 68;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;

                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (pass) {
                            case 0: {
                                table[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                lookupTable = table;
                                originYKey = table[4];
                                inlineBinSizeKey = table[19];
                                crosslineBinSizeKey = table[3];
                                crosslineAtOriginKey = table[7];
                                originXKey = table[18];
                                crosslineIncrementKey = table[2];
                                inlineAngleKey = table[13];
                                fileKey = table[0];
                                inlineIncrementKey = table[17];
                                inlineAtOriginKey = table[8];
                                break decode;
                            }
                            default:
                                table[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue decode;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\n';
                                position = -1;
                                break;
                        }
                        key = 126;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }

                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 43;
                            break;
                        case 1:
                            mask = 120;
                            break;
                        case 2:
                            mask = 16;
                            break;
                        case 3:
                            mask = 123;
                            break;
                        case 4:
                            mask = 91;
                            break;
                        case 5:
                            mask = 97;
                            break;
                        default:
                            mask = 117;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
