package app.util;

import java.io.Serializable;
import java.util.Objects;

public final class LazyValue implements Serializable 
{
	public LazyInitializer initializer;
	/**
	 * Volatile so a value written under the lock is seen by the unlocked fast-path read.
	 */
	public volatile Object value;
	public final Object lock;
	
	public LazyValue(LazyInitializer initializer) {
		this.initializer = initializer;
		this.value = Uninitialized.INSTANCE;
		this.lock = this;
	}
	
	public final Object getValue()
	{
		Object result;
		Object current = this.value;
		
		if (current != Uninitialized.INSTANCE)
		{
			result = current; 
		}
		else
		{
			// Double-checked initialization under the lock
			synchronized (this.lock)
			{
				current = this.value;
				
				if (current == Uninitialized.INSTANCE) 
				{
					LazyInitializer c = initializer;
					Objects.requireNonNull(c);
					current = c.compute();
					this.value = current;
					// Dropping the initializer lets it be collected. If c.compute() throws, value stays
					// uninitialized and the next call retries.
					this.initializer = null;
				}
				
				result = current;
			}
		}
		
		return result;
	}
	
	@Override
	public final String toString()
	{
		// Never triggers initialization.
		return this.value != Uninitialized.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
	}
}
