package com.renvozo.cplusplusbase;

/**
 * Immutable pair of dimensions; equals compares both fields.
 */
public final class Size
{
	private final int width;
	private final int height;

	/**
	 * Creates a new instance of Size with the specified values.
	 *
	 * @param width  Width of this size, in pixels.
	 * @param height Height of this size, in pixels.
	 */
	public Size(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString()
	{
		// Formats as width "x" height, e.g. 1280x720.
		return width + "x" + height;
	}

	/**
	 * Overrides equals together with hashCode, so equal sizes hash alike in hash-based
	 * collections.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;

		if (obj != null)
		{
			if (this == obj)
			{
				result = true;
			}
			else if (obj instanceof Size)
			{
				Size other = (Size) obj;
				// Matches only when both width and height are equal; 720x1280 is not equal to
				// 1280x720.
				result = width == other.width && height == other.height;
			}
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		return 31 * width + height;
	}

	/**
	 * Gets the width of this size, in pixels.
	 *
	 * @return Width of this size in pixels.
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Gets the height of this size, in pixels.
	 *
	 * @return Height of this size in pixels.
	 */
	public int getHeight()
	{
		return height;
	}

}
