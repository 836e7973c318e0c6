/*
 * Tracks an inclusive integer interval that starts empty and grows to cover every value fed to it.
 * The valid flag gates everything: until an expandRange call seeds it, insideRange answers false
 * and the accessors throw with a message from the static messages table. The first value sets both
 * bounds, later values only widen them, and clearRange empties the range without resetting min and
 * max.
 */
package com.SoldeBex.Shared;

public class Range_Int {
    protected boolean valid = false;

    protected int min = 0, max = 0;

    public boolean insideRange( int num ) {
        // An empty range contains nothing, so stale bounds left by clearRange are never consulted.
        if( valid == false ) return false;

        return num >= min && num <= max;
    }

    public void clearRange() { valid = false; }
    public boolean rangeValid() { return valid; }
    /**
     * Width is max minus min, so a single-value range such as 5..5 reports 0, not 1.
     */
    public int range() throws Exception {
        if( valid == false )
            throw new Exception( messages[ 0 ] );
        //end if

        return max - min;
    }
    public int rangeMin() throws Exception {
        if( valid == false )
            throw new Exception( messages[ 1 ] );
        //end if

        return min;
    }
    public int rangeMax() throws Exception {
        if( valid == false )
            throw new Exception( messages[ 0 ] );
        //end if

        return max;
    }

    public void expandRange( final Range_Int range ) {
        try {
            if( range == null ) return;
            if( range.rangeValid() == false ) return;

            // Feeding both bounds of the other range through the int overload covers its whole
            // span; merging 3..9 into 5..6 gives 3..9.
            expandRange( range.rangeMax() );
            expandRange( range.rangeMin() );
        } catch( final Exception e ) {
            e.printStackTrace();
        }
    }

    public void expandRange( final int[] nums ) {
        try {
            if( nums == null ) return;
            if( nums.length < 1 ) return;

            // Seeding with the first element keeps the default zero bounds out of an empty range;
            // without it, {4,7} would give 0..7 instead of 4..7.
            expandRange( nums[ 0 ] );
            for( int index = 0; index < nums.length; ++index ) {
                min = Math.min( min, nums[ index ] );
                max = Math.max( max, nums[ index ] );
            }
        } catch( final Exception e ) {
            ExceptionMonitor.add( e );
        }
    }

    public void expandRange( final int num ) {
        if( valid == true ) {
            min = Math.min(min, num);
            max = Math.max(max, num);

            return;
        }

        // The first value becomes both bounds, e.g. 8 gives 8..8.
        min = num;
        max = num;

        valid = true;
    }

    /**
     * Exception messages for the accessors, filled once by the static initializer below.
     */
    private static final String[] messages;

    static {
        final String[] _messages = { "", "" };

        int messageIndex = 0;
        {
            // Encoded chunks: each chunk is preceded by a char holding the next chunk's length
            String str = "";
            int strOffset = str.length();
            int strPos = -1;
            int strChunkSize = 15;

            char[] strChars;
            int strCharKey = 25;
            while( true ) {
                ++strPos;

                strChars = str.substring(strPos, strPos + strChunkSize).toCharArray();
                for (int strIdx = 0, n = strChars.length; strIdx < n; ++strIdx)
                    strChars[strIdx] ^= (strCharKey ^ _MixFunc(strIdx));

                _messages[messageIndex++] = new String(strChars).intern();
                if ((strPos += strChunkSize) < strOffset)
                    strChunkSize = str.charAt(strPos);
                else break;
            }
        }

        messages = _messages;
    }

    private static int _MixFunc(final int idx) {
        switch (idx % 7) {
            case 0: return 0x4C;
            case 1: return 0x60;
            case 2: return 0x61;
            case 3: return 0x5F;
            case 4: return 0x72;
            case 5: return 0x25;
            default: return 0x28;
        }
    }
}
//end class
