package com.taltalix.service.message;

/**
 * A message version: major and minor number.
 * 
 * 
 */
public final class Version implements Comparable<Version>
{
	private final int major;
	private final int minor;

	private Version(int major, int minor)
	{
		this.major = major;
		this.minor = minor;
	}

	public static Version fromMajorAndMinor(int major, int minor)
	{
		return new Version(major, minor);
	}

	/**
	 * @return the version of the message header, or null if there is no header
	 */
	public static Version fromHeader(MessageHeader header)
	{
		if (header == null)
		{
			return null;
		}
		return new Version(header.getMajorVersion(), header.getMinorVersion());
	}

	public int getMajor()
	{
		return major;
	}

	public int getMinor()
	{
		return minor;
	}

	/**
	 * @return true if this version is equal to or higher than major.minor
	 */
	public boolean atLeast(int major, int minor)
	{
		return this.major > major || (this.major == major && this.minor >= minor);
	}

	@Override
	public int compareTo(Version that)
	{
		if (this.major != that.major)
		{
			return this.major < that.major ? -1 : 1;
		}
		return this.minor < that.minor ? -1 : (this.minor == that.minor ? 0 : 1);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Version))
		{
			return false;
		}
		Version that = (Version) o;
		return this.major == that.major && this.minor == that.minor;
	}

	@Override
	public int hashCode()
	{
		return 31 * major + minor;
	}

	@Override
	public String toString()
	{
		return major + "." + minor;
	}
}
