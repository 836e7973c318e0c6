/*
 * Gives one shared object that reads JVM memory figures from two sources, the Runtime object and
 * the platform MemoryMXBean. It either returns them in bytes or prints them to standard output in
 * whole megabytes. Both sources are fetched once in the constructor, and getInstance creates the
 * object on first use. The reading and printing methods catch exceptions, print the stack trace
 * and then return 0 or stop printing, so callers do not see the failure.
 */
package com.SoldeBex.log;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

/**
 * MemoryMonitor.java.
 */
public class MemoryMonitor {
    /**
     * Both are set once by the constructor; if that fails they stay null, and the methods then
     * fall into their catch blocks.
     */
    Runtime runtime;
    MemoryMXBean memoryBean;
    
    protected static MemoryMonitor instance = null;
    
    // Protected constructor as part of singleton pattern
    // Use getInstance() instead of constructor
    protected MemoryMonitor() {
        try {
            // Get system components
            runtime = Runtime.getRuntime();
            memoryBean = ManagementFactory.getMemoryMXBean();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /** Gets instance.
     *
     * @return Instance.
     */
    static public MemoryMonitor getInstance() {
        try {
            if (instance == null) {
                instance = new MemoryMonitor();
            }
            return instance;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /** Internal JVM heap memory consumed.
     *
     * @return Used heap memory (bytes).
     */
    public long getHeapUsed() {
        try {
            // This is heap usage as reported by the memory bean; it can differ from
            // getJvmUsedMemory, which subtracts free memory from total memory.
            return memoryBean.getHeapMemoryUsage().getUsed();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
    
    public long getJvmUsedMemory() {
        try {
            // Example: with 512 MB allocated to the JVM and 200 MB of that free, this returns the
            // byte count of 312 MB.
            return runtime.totalMemory() - runtime.freeMemory();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Print heap memory usage to console. Convert bytes to MB.
     *
     * @param message Log prefix.
     */
    public void printHeapReport(String message) {
        try {
            MemoryUsage heapMemoryUsage = memoryBean.getHeapMemoryUsage();
            
            System.out.println(message + ", Heap Memory:");
            // Integer division by 1048576 truncates, so 1,572,864 bytes prints as 1 MB.
            System.out.println(message + ",   Init: " + heapMemoryUsage.getInit() / (1024 * 1024) + " MB");
            System.out.println(message + ",   Used: " + heapMemoryUsage.getUsed() / (1024 * 1024) + " MB");
            System.out.println(message + ",   Committed: " + heapMemoryUsage.getCommitted() / (1024 * 1024) + " MB");
            System.out.println(message + ",   Max: " + heapMemoryUsage.getMax() / (1024 * 1024) + " MB");
            
            MemoryUsage nonHeapMemoryUsage = memoryBean.getNonHeapMemoryUsage();
            // The embedded newline puts the heading on its own line after the prefix.
            System.out.println(message + ", \nNon-Heap Memory:");
            System.out.println(message + ",   Init: " + nonHeapMemoryUsage.getInit() / (1024 * 1024) + " MB");
            System.out.println(message + ",   Used: " + nonHeapMemoryUsage.getUsed() / (1024 * 1024) + " MB");
            System.out.println(message + ",   Committed: " + nonHeapMemoryUsage.getCommitted() / (1024 * 1024) + " MB");
            // MemoryUsage reports -1 when the maximum is undefined, which is printed as Unlimited
            // instead of a size.
            System.out.println(message + ",   Max: " + (nonHeapMemoryUsage.getMax() == -1 ? "Unlimited" : (nonHeapMemoryUsage.getMax() / (1024 * 1024) + " MB")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Print runtime memory usage to console. Convert bytes to MB.
     *
     * @param message Log prefix.
     */
    public void printRuntimeReport(String message) {
        try {
            long maxMemory = runtime.maxMemory();
            long allocatedMemory = runtime.totalMemory();
            long freeMemory = runtime.freeMemory();
            // Used memory is what the JVM has claimed minus what is free inside it; maxMemory is
            // the ceiling the JVM may grow to.
            long usedMemory = allocatedMemory - freeMemory;
            
            System.out.println(message + ", MemoryMonitor, runtime version ");
            System.out.println(message + ", Max Memory: " + maxMemory / (1024 * 1024) + " MB");
            System.out.println(message + ", Total Memory: " + allocatedMemory / (1024 * 1024) + " MB");
            System.out.println(message + ", Free Memory: " + freeMemory / (1024 * 1024) + " MB");
            System.out.println(message + ", Used Memory: " + usedMemory / (1024 * 1024) + " MB");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
