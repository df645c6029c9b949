/*
 * A fixed pair of two nullable values with value equality. equals compares both fields with
 * Objects.equals, and hashCode combines the same fields, so equal tuples hash alike.
 */
package app.util;

import java.io.Serializable;
import java.util.Objects;

public final class Tuple implements Serializable
{
	public final Object first, second;
	
	public Tuple(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
	
	@Override
	public final boolean equals(Object other) {
		if(this == other)
		{
			return true;
		}
	
		 if (!(other instanceof Tuple))
		 {
			 return false;
		 }
		 
		 Tuple that = (Tuple)other;
		 
		 if(!Objects.equals(first, that.first))
		 {
			return false;
		 }
		 
		 if(!Objects.equals(second, that.second))
		 {
			 return false;
		 }
		
		return true;
	}

	@Override
	public final int hashCode()
	{
		 // A null field counts as 0, e.g. hashes 2 and 5 give 2*31+5 = 67.
		 return (first == null ? 0 : first.hashCode()) * 31
	                + (second == null ? 0 : second.hashCode());
	}
	
	@Override
	 public final String toString()
	 {
		 // Prints e.g. "(a, null)" when the second value is null.
		 return "("+first + ", " + second+")";
	 }
}
