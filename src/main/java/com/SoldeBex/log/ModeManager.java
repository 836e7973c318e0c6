/*
 * Holds the application's current mode as one shared value, starting at Refraction. setMode
 * changes it, and the static isResidualMode, isVelocityMode and isRefractionMode helpers compare
 * it through getInstance. No listeners are notified when the mode changes, so readers only see the
 * new value the next time they query it.
 */
package com.SoldeBex.log;

public class ModeManager {
    
    public enum Mode {
        Refraction, Residual, Velocity, Geometry, TestFWi2D
    };
    
    protected Mode mode = Mode.Refraction;
    
    public Mode getMode() {
        return mode;
    }
    
    public void setMode(Mode rMode) {
        try {
            mode = rMode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static boolean isResidualMode() {
        try {
            // If the check throws, the helper prints the trace and answers false instead of
            // propagating the exception.
            return getInstance().getMode() == Mode.Residual;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    public static boolean isVelocityMode() {
        try {
            return getInstance().getMode() == Mode.Velocity;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    public static boolean isRefractionMode() {
        try {
            return getInstance().getMode() == Mode.Refraction;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    protected static ModeManager instance = null;
    
    /**
     * Creates the manager on the first call, which puts the mode at Refraction, and returns the
     * same object afterwards.
     */
    static public ModeManager getInstance() {
        try {
            if (instance == null) {
                instance = new ModeManager();
            }
            
            return instance;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
