/*
 * Iteration contract with restart, progress percentage, a halt flag and a second-level message.
 */
package com.SoldeBex.Data;

public interface ResetableIterator<E>
{
   public void          reset() throws Exception;
   public boolean       hasNext() throws Exception;
   public E             next() throws Exception;
   public double        getPercentDone();
   public boolean	getHalt();
   public void	        setHalt(boolean halt);
   public String	getMessageLevel2();
}
