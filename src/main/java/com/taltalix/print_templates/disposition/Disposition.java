package com.taltalix.print_templates.disposition;

import com.taltalix.print_templates.DispositionType;

/**
 * Base class for dispositions.
 *
 * @param <T> the destination of the disposition.
 */
public abstract class Disposition<T>
{
	/**
	 * The type is fixed at construction; subclasses choose it, for example EmailDisposition picks
	 * EMAIL or EMAIL_PRINTER from its flag.
	 */
	private DispositionType dispositionType;
	private T destination;
	
	/**
	 * Primary constructor for Disposition
	 *
	 * @param dispositionType the type of disposition; printer, email, etc.
	 * @param destination the destination for the disposition.
	 */
	public Disposition(DispositionType dispositionType, T destination)
	{
		this.dispositionType = dispositionType;
		this.destination = destination;
	}
	
	/**
	 * Returns the disposition type.
	 *
	 * @return the disposition type.
	 */
	public DispositionType getDispositionType()
	{
		return dispositionType;
	}
	
	/**
	 * Returns the destination.
	 *
	 * @return the destination.
	 */
	public T getDestination()
	{
		return destination;
	}	
}
