/*
 * Reports JVM memory use in two ways: heap and non-heap usage from the platform MemoryMXBean, and
 * totals from Runtime. One lazily created shared instance holds both handles. Callers get it
 * through singleton(), then call the used_* getters for byte counts or the print_* methods to
 * write megabyte figures to standard output. Label text comes from a static table built when the
 * class loads. Any failure is printed as a stack trace and yields 0 or no output.
 */
package com.SoldeBex.Shared;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

public class MemoryMonitor {
	
	/* -- OBJECT DATA -- */
	Runtime runtime;
	MemoryMXBean memoryBean;
	
	/* -- SINGLETON INSTANCE -- */
	protected static MemoryMonitor instance;
	
	/*
	 * CONSTRUCTOR
	 * -- instantiate Runtime object at startup
	 */
	protected MemoryMonitor() {
		try
		{
			runtime = Runtime.getRuntime();
			memoryBean = ManagementFactory.getMemoryMXBean();
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	/*
	 * SINGLETON ACCESSOR
	 * -- return the singleton instance, creating it on the first call
	 */
	public static MemoryMonitor singleton() {
		try
		{
			if (instance == null)
				instance = new MemoryMonitor();
			return instance;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * MEMORY BEAN USED
	 * -- return the amount of used heap memory
	 */
	public long used_bean() {
		try
		{
			// getUsed counts bytes currently occupied on the heap, which can be lower than the
			// committed size reported alongside it.
			return memoryBean.getHeapMemoryUsage().getUsed();
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/*
	 * RUNTIME USED
	 * -- return the amount of used memory
	 */
	public long used_runtime() {
		try
		{
			long max = runtime.totalMemory();
			long free = runtime.freeMemory();
			// Despite the local name, totalMemory is the heap reserved now, not its ceiling; e.g.
			// 256 MB total with 100 MB free gives 156 MB used.
			long used = max - free;
			return used;
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
 	
	/*
	 * PRINT_BEAN
	 * -- print memory usage to console
	 */
	public void print_bean(String prefix)
	{
		try
		{
			// Each figure is divided by 1024*1024 with integer division, so it is truncated to
			// whole megabytes: 1,572,864 bytes prints as 1.
			MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
            System.out.println(prefix + labels[1]);
            System.out.println(prefix + labels[9] + heapUsage.getInit()/(1024*1024) + labels[8]);
            System.out.println(prefix + labels[3] + heapUsage.getUsed()/(1024*1024) + labels[14]);
            System.out.println(prefix + labels[6] + heapUsage.getCommitted()/(1024*1024) + labels[14]);
            System.out.println(prefix + labels[15] + heapUsage.getMax()/(1024*1024) + labels[14]);
            //  Non-heap memory use
            MemoryUsage nonHeapUsage = memoryBean.getNonHeapMemoryUsage();
            System.out.println(prefix + labels[4]);
            System.out.println(prefix + labels[0] + nonHeapUsage.getInit()/(1024*1024) + labels[14]);
            System.out.println(prefix + labels[10] + nonHeapUsage.getUsed()/(1024*1024) + labels[14]);
            System.out.println(prefix + labels[5] + nonHeapUsage.getCommitted()/(1024*1024) + labels[14]);
            // getMax returns -1 when no maximum is defined, so that case prints a fixed label
            // instead of a negative size.
            System.out.println(prefix + labels[17] + ((nonHeapUsage.getMax() == -1) ? labels[12] : (nonHeapUsage.getMax()/(1024*1024) + labels[14])));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * PRINT_RUNTIME
	 * -- print memory usage to console
	 */
	public void print_runtime(String prefix)
	{
		try
		{
			// maxMemory is the ceiling the heap may grow to, while totalMemory is what is reserved
			// now; used is derived from the reserved amount.
			long max = runtime.maxMemory();
			long total = runtime.totalMemory();
			long free = runtime.freeMemory();
			long used = total - free;
			System.out.println(prefix + labels[16]);
			System.out.println(prefix + labels[7] + max/(1024*1024) + labels[14]);
			System.out.println(prefix + labels[13] + total/(1024*1024) + labels[14]);
			System.out.println(prefix + labels[11] + free/(1024*1024) + labels[14]);
			System.out.println(prefix + labels[2] + used/(1024*1024) + labels[14]);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* -- LABEL STRINGS, decoded once when the class is loaded -- */
	private static final String[] labels;

	static {
		// Builds the label table by walking a packed source string; each part's length is read
		// from the character just before it.
		String[] decoded = new String[18];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char partLength = '\n';
		int index = -1;
		// One part is handled per pass. The first stage uses key 11; when its source runs out, the
		// code swaps in a second source with key 6 and stage 0.
		outer: while (true) {
			int key = 11;
			index++;
			String part = source.substring(index, index + partLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				while (true) {
					// Once every character of the part is transformed, it is interned and stored
					// in the next slot, and the stage decides whether to continue or finish.
					if (charCount <= pos) {
						String value = new String(chars).intern();
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((index += partLength) < sourceLength) {
									partLength = source.charAt(index);
									break;
								}
								// Only the stage-0 branch, after its source is exhausted,
								// publishes the array and leaves all loops.
								labels = decoded;
								instance = null;
								break outer;
							default:
								decoded[count++] = value;
								if ((index += partLength) < sourceLength) {
									partLength = source.charAt(index);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								partLength = '!';
								index = -1;
								break;
						}
						key = 6;
						index++;
						part = source.substring(index, index + partLength);
						stage = 0;
						break;
					}
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 73;
							break;
						case 1:
							mask = 39;
							break;
						case 2:
							mask = 125;
							break;
						case 3:
							mask = 7;
							break;
						case 4:
							mask = 52;
							break;
						case 5:
							mask = 37;
							break;
						default:
							mask = 5;
							break;
					}
					// Each character is XORed with key ^ mask; with key 11 at position 0 (mask
					// 73), the factor is 11 ^ 73 = 66.
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				}
			}
		}
	}

}
